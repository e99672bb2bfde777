package app.game.scene;

import android.graphics.Canvas;
import android.view.MotionEvent;

import app.game.base.BaseScene;
import app.layout.LayoutData;
import app.game.view.AnimationView;
import app.game.view.DeckView;
import app.game.view.DigitCounter;
import app.game.view.Label;
import app.game.view.MenuButtonView;
import app.game.view.PileView;
import app.util.AppUtils;
import com.game.core.GameBean;

public class MenuScene extends BaseScene
{
    public DeckView logo, backdrop;
    public AnimationView fader;
    public Label versionLabel, titleLabel;
    public MenuButtonView startButton, quitButton, optionsButton;
    public PileView helpButton, aboutButton;
    public DigitCounter counter;

    public MenuScene( GameBean g )
    {
        super( g );
    }

    @Override
    public void draw( Canvas c )
    {
        logo.draw( c );
        titleLabel.draw( c );
        versionLabel.draw( c );
        backdrop.draw( c );
        startButton.render( c );
        optionsButton.render( c );
        counter.drawDigit( c, 149, counter.x, counter.y );
        counter.drawFrame( c, counter.x + LayoutData.panelRect[ 0 ], counter.y + LayoutData.panelRect[ 1 ], LayoutData.panelRect[ 2 ], LayoutData.panelRect[ 3 ] );
        int i;

        for ( i = 0; i < LayoutData.cardIds.length; i++ )
        {
            int code = LayoutData.cardIds[ i ];
            // Subtracting count scrolls the strip left; its limit is the strip width minus one
            // cell.
            int x = counter.x + LayoutData.labelRect[ 0 ] + i * LayoutData.labelRect[ 2 ] - counter.count;
            int y = counter.y + LayoutData.labelRect[ 1 ];
            counter.drawDigit( c, code, x, y );
        }

        // This restore must pair with a save made inside the counter's drawFrame call; otherwise
        // the canvas stack is unbalanced.
        c.restore();
        quitButton.render( c );
        helpButton.draw( c );
        aboutButton.draw( c );
        fader.draw( c );
    }

    @Override
    public void onEnter()
    {
        logo = new DeckView( game );
        versionLabel = new Label( game );
        versionLabel.text = AppUtils.newBuilderWith( "v" ).append( game.getApplicationVersion() ).toString();
        versionLabel.setBounds( LayoutData.screenSize );
        versionLabel.setState( 1 );
        titleLabel = new Label( game );
        titleLabel.setBounds( LayoutData.bannerSize );
        backdrop = new DeckView( game );
        backdrop.setBounds( LayoutData.tipSize );
        backdrop.setState( 2 );
        startButton = new MenuButtonView( game );
        startButton.setBounds( LayoutData.boardSize );
        startButton.setFrame( LayoutData.startFrame );
        startButton.setState( 3 );
        optionsButton = new MenuButtonView( game );
        optionsButton.setBounds( LayoutData.dialogSize );
        optionsButton.setFrame( LayoutData.topBarRect );
        optionsButton.setState( 2 );
        counter = new DigitCounter( game );
        counter.setBounds( LayoutData.hintPosition );
        counter.setFrame( LayoutData.iconRect );
        counter.setState( 1 );
        // The limit is the scroll distance needed to bring the last cell into view: cell width
        // times (count - 1).
        counter.setLimit( LayoutData.labelRect[ 2 ] * ( LayoutData.cardIds.length - 1 ) );
        quitButton = new MenuButtonView( game );
        quitButton.setBounds( LayoutData.menuSize );
        quitButton.setFrame( LayoutData.thumbRect );
        quitButton.setState( 1 );
        helpButton = new PileView( game );
        helpButton.setBounds( LayoutData.tableSize );
        helpButton.setFrame( LayoutData.statusRect );
        helpButton.setState( 1 );
        aboutButton = new PileView( game );
        aboutButton.setBounds( LayoutData.handPosition );
        aboutButton.setFrame( LayoutData.chatRect );
        aboutButton.setState( 2 );
        fader = new AnimationView( game );
        fader.setState( 3 );
    }

    @Override
    public void step()
    {
        if ( state == 0 )
        {
            game.uiHandler.sendEmptyMessage( 5 );
            titleLabel.setState( game.initialized ? 3 : 4 );
            state = 1;
        }
        else if ( state == 1 )
        {
            if ( startButton.pressed )
            {
                // The start button toggles the initialized flag and the title follows it; nothing
                // changes scene here.
                game.initialized = !game.initialized;

                if ( game.initialized )
                {
                    titleLabel.setState( 3 );
                }
                else
                {
                    titleLabel.setState( 4 );
                }

                startButton.setPressed( false );
            }

            // Options and quit only take effect once the fade reports state 2, so the change
            // happens after the fade ends.
            if ( fader.state == 2 )
            {
                if ( optionsButton.pressed )
                {
                    game.mode = 3;
                    optionsButton.setPressed( false );
                }
                else if ( quitButton.pressed )
                {
                    game.mode = 1;
                    // The quit button stays pressed because the scene is being left.
                    quitButton.setPressed( true );
                }

                fader.setState( 3 );
            }
        }
    }

    @Override
    public void advance( long interval )
    {
        fader.update( interval );
        int[] area = LayoutData.labelRect;

        // Counter cycle: wait area[3] frames, scroll to limit one pixel per frame, wait again,
        // scroll back to 0, then repeat.
        if ( counter.state == 1 )
        {
            if ( counter.frame < area[ 3 ] )
            {
                counter.frame++;
                return;
            }
            else
            {
                counter.state = 2;
            }
        }
        else if ( counter.state == 2 )
        {
            counter.count++;

            if ( counter.count > counter.limit )
            {
                counter.count = counter.limit;
                counter.frame = 0;
                counter.state = 3;
            }

            return;
        }
        else if ( counter.state == 3 )
        {
            if ( counter.frame < area[ 3 ] )
            {
                counter.frame++;
                return;
            }
            else
            {
                counter.state = 4;
            }
        }
        else if ( counter.state == 4 )
        {
            counter.count--;

            if ( counter.count < 0 )
            {
                counter.count = 0;
                counter.frame = 0;
                counter.state = 1;
            }

            return;
        }
    }

    @Override
    public void onBack()
    {
        // Back from the menu sets mode -2, unlike the positive modes used to switch scenes.
        game.mode = -2;
    }

    @Override
    public void onTouch( float mx, float my, MotionEvent e )
    {
        int x = ( int ) mx, y = ( int ) my;

        if ( state == 1 && e.getAction() == MotionEvent.ACTION_DOWN )
        {
            // Touches are ignored while a fade runs.
            if ( fader.state != 0 )
            {
                return;
            }

            if ( startButton.contains( x, y ) )
            {
                startButton.setPressed( true );
            }
            else if ( optionsButton.contains( x, y ) )
            {
                fader.setState( 1 );
                optionsButton.setPressed( true );
            }
            else if ( quitButton.contains( x, y ) )
            {
                fader.setState( 1 );
                quitButton.setPressed( true );
            }
            else if ( counter.contains( x, y ) )
            {
                game.uiHandler.sendEmptyMessage( 1 );
            }
            else if ( helpButton.contains( x, y ) )
            {
                game.uiHandler.sendEmptyMessage( 2 );
            }
            else if ( aboutButton.contains( x, y ) )
            {
                game.uiHandler.sendEmptyMessage( 3 );
            }
        }
    }
}
