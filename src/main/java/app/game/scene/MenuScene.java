package app.game.scene;

import android.graphics.Canvas;
import android.view.MotionEvent;

import ui.base.BaseScene;
import app.layout.LayoutData;
import game.ui.sprite.AnimationView;
import game.ui.sprite.DeckView;
import game.ui.sprite.DigitCounter;
import game.ui.sprite.Label;
import game.ui.sprite.MenuButtonView;
import game.ui.sprite.PileView;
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
        logo.drawIcon( c );
        titleLabel.draw( c );
        versionLabel.draw( c );
        backdrop.drawIcon( c );
        startButton.draw( c );
        optionsButton.draw( c );
        counter.drawImage( c, 149, counter.posX, counter.posY );
        counter.clip( c, counter.posX + LayoutData.appsClip[ 0 ], counter.posY + LayoutData.appsClip[ 1 ], LayoutData.appsClip[ 2 ], LayoutData.appsClip[ 3 ] );
        int i;

        for ( i = 0; i < LayoutData.appIconIds.length; i++ )
        {
            int code = LayoutData.appIconIds[ i ];
            // Subtracting count scrolls the strip left; its limit is the strip width minus one
            // cell.
            int x = counter.posX + LayoutData.appsStrip[ 0 ] + i * LayoutData.appsStrip[ 2 ] - counter.scroll;
            int y = counter.posY + LayoutData.appsStrip[ 1 ];
            counter.drawImage( c, code, x, y );
        }

        // This restore must pair with a save made inside the counter's drawFrame call; otherwise
        // the canvas stack is unbalanced.
        c.restore();
        quitButton.draw( c );
        helpButton.drawIcon( c );
        aboutButton.drawIcon( c );
        fader.draw( c );
    }

    @Override
    public void enter()
    {
        logo = new DeckView( bean );
        versionLabel = new Label( bean );
        versionLabel.text = AppUtils.newBuilderWith( "v" ).append( bean.getApplicationVersion() ).toString();
        versionLabel.setPosition( LayoutData.versionPosition );
        versionLabel.setState( 1 );
        titleLabel = new Label( bean );
        titleLabel.setPosition( LayoutData.cardSetNamePosition );
        backdrop = new DeckView( bean );
        backdrop.setPosition( LayoutData.titlePosition );
        backdrop.setState( 2 );
        startButton = new MenuButtonView( bean );
        startButton.setPosition( LayoutData.cardSetPosition );
        startButton.setBounds( LayoutData.cardSetBounds );
        startButton.setState( 3 );
        optionsButton = new MenuButtonView( bean );
        optionsButton.setPosition( LayoutData.playPosition );
        optionsButton.setBounds( LayoutData.playBounds );
        optionsButton.setState( 2 );
        counter = new DigitCounter( bean );
        counter.setPosition( LayoutData.appsPosition );
        counter.setBounds( LayoutData.appsBounds );
        counter.setState( 1 );
        // The limit is the scroll distance needed to bring the last cell into view: cell width
        // times (count - 1).
        counter.maxScroll = LayoutData.appsStrip[ 2 ] * ( LayoutData.appIconIds.length - 1 );
        quitButton = new MenuButtonView( bean );
        quitButton.setPosition( LayoutData.logoPosition );
        quitButton.setBounds( LayoutData.logoBounds );
        quitButton.setState( 1 );
        helpButton = new PileView( bean );
        helpButton.setPosition( LayoutData.pagePosition );
        helpButton.setBounds( LayoutData.pageBounds );
        helpButton.setState( 1 );
        aboutButton = new PileView( bean );
        aboutButton.setPosition( LayoutData.videoPosition );
        aboutButton.setBounds( LayoutData.videoBounds );
        aboutButton.setState( 2 );
        fader = new AnimationView( bean );
        fader.setState( 3 );
    }

    @Override
    public void refresh()
    {
        if ( phase == 0 )
        {
            bean.uiHandler.sendEmptyMessage( 5 );
            titleLabel.setState( bean.classicCards ? 3 : 4 );
            phase = 1;
        }
        else if ( phase == 1 )
        {
            if ( startButton.active )
            {
                // The card-set button toggles bean.classicCards and its name follows it; nothing
                // changes scene here.
                bean.classicCards = !bean.classicCards;

                if ( bean.classicCards )
                {
                    titleLabel.setState( 3 );
                }
                else
                {
                    titleLabel.setState( 4 );
                }

                startButton.setActive( false );
            }

            // Options and quit only take effect once the fade reports state 2, so the change
            // happens after the fade ends.
            if ( fader.state == 2 )
            {
                if ( optionsButton.active )
                {
                    bean.mode = 3;
                    optionsButton.setActive( false );
                }
                else if ( quitButton.active )
                {
                    bean.mode = 1;
                    // The quit button stays pressed because the scene is being left.
                    quitButton.setActive( true );
                }

                fader.setState( 3 );
            }
        }
    }

    @Override
    public void tick( long interval )
    {
        fader.updateFade( interval );
        int[] area = LayoutData.appsStrip;

        // Counter cycle: wait area[3] frames, scroll to limit one pixel per frame, wait again,
        // scroll back to 0, then repeat.
        if ( counter.state == 1 )
        {
            if ( counter.phase < area[ 3 ] )
            {
                counter.phase++;
                return;
            }
            else
            {
                counter.state = 2;
            }
        }
        else if ( counter.state == 2 )
        {
            counter.scroll++;

            if ( counter.scroll > counter.maxScroll )
            {
                counter.scroll = counter.maxScroll;
                counter.phase = 0;
                counter.state = 3;
            }

            return;
        }
        else if ( counter.state == 3 )
        {
            if ( counter.phase < area[ 3 ] )
            {
                counter.phase++;
                return;
            }
            else
            {
                counter.state = 4;
            }
        }
        else if ( counter.state == 4 )
        {
            counter.scroll--;

            if ( counter.scroll < 0 )
            {
                counter.scroll = 0;
                counter.phase = 0;
                counter.state = 1;
            }

            return;
        }
    }

    @Override
    public void onBack()
    {
        // Back from the menu sets mode -2, unlike the positive modes used to switch scenes.
        bean.mode = -2;
    }

    @Override
    public void onTouch( float mx, float my, MotionEvent e )
    {
        int x = ( int ) mx, y = ( int ) my;

        if ( phase == 1 && e.getAction() == MotionEvent.ACTION_DOWN )
        {
            // Touches are ignored while a fade runs.
            if ( fader.state != 0 )
            {
                return;
            }

            if ( startButton.contains( x, y ) )
            {
                startButton.setActive( true );
            }
            else if ( optionsButton.contains( x, y ) )
            {
                fader.setState( 1 );
                optionsButton.setActive( true );
            }
            else if ( quitButton.contains( x, y ) )
            {
                fader.setState( 1 );
                quitButton.setActive( true );
            }
            else if ( counter.contains( x, y ) )
            {
                bean.uiHandler.sendEmptyMessage( 1 );
            }
            else if ( helpButton.contains( x, y ) )
            {
                bean.uiHandler.sendEmptyMessage( 2 );
            }
            else if ( aboutButton.contains( x, y ) )
            {
                bean.uiHandler.sendEmptyMessage( 3 );
            }
        }
    }
}
