/*
 * Runs the main menu. enter() builds the views; onTouch marks which control was pressed; refresh()
 * acts on those marks once per frame; tick() drives the fader and an auto-scrolling strip of app
 * icons. Play and logo first start a fade, and refresh() switches bean.mode to 3 or 1 only when
 * the fader reports state 2. The strip, page and video controls post messages 1 to 3 to the UI
 * handler. Back sets mode -2.
 */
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
    public DeckView backdrop, title;
    public AnimationView fader;
    public Label versionLabel, cardSetLabel;
    public MenuButtonView cardSetButton, logoButton, playButton;
    public PileView pageButton, videoButton;
    public DigitCounter appsStrip;

    public MenuScene( GameBean g )
    {
        super( g );
    }

    @Override
    public void draw( Canvas c )
    {
        backdrop.drawIcon( c );
        cardSetLabel.draw( c );
        versionLabel.draw( c );
        title.drawIcon( c );
        cardSetButton.draw( c );
        playButton.draw( c );
        // Image 149 is drawn unclipped at the strip's origin before the clip is applied.
        appsStrip.drawImage( c, 149, appsStrip.posX, appsStrip.posY );
        // The clip is the appsClip window offset from the strip, so icons scrolled outside it are
        // cut off.
        appsStrip.clip( c, appsStrip.posX + LayoutData.appsClip[ 0 ], appsStrip.posY + LayoutData.appsClip[ 1 ], LayoutData.appsClip[ 2 ], LayoutData.appsClip[ 3 ] );
        int i;

        for ( i = 0; i < LayoutData.appIconIds.length; i++ )
        {
            int code = LayoutData.appIconIds[ i ];
            // Subtracting scroll moves the strip left; its maxScroll is the strip width minus one
            // cell.
            int x = appsStrip.posX + LayoutData.appsCells[ 0 ] + i * LayoutData.appsCells[ 2 ] - appsStrip.scroll;
            int y = appsStrip.posY + LayoutData.appsCells[ 1 ];
            appsStrip.drawImage( c, code, x, y );
        }

        // This restore must pair with the save made inside the appsStrip's clip call; otherwise
        // the canvas stack is unbalanced.
        c.restore();
        logoButton.draw( c );
        pageButton.drawIcon( c );
        videoButton.drawIcon( c );
        fader.draw( c );
    }

    @Override
    public void enter()
    {
        backdrop = new DeckView( bean );
        versionLabel = new Label( bean );
        // The label reads "v" followed by the application version.
        versionLabel.text = AppUtils.newBuilderWith( "v" ).append( bean.getApplicationVersion() ).toString();
        versionLabel.setPosition( LayoutData.versionPosition );
        versionLabel.setState( 1 );
        cardSetLabel = new Label( bean );
        cardSetLabel.setPosition( LayoutData.cardSetNamePosition );
        title = new DeckView( bean );
        title.setPosition( LayoutData.titlePosition );
        title.setState( 2 );
        cardSetButton = new MenuButtonView( bean );
        cardSetButton.setPosition( LayoutData.cardSetPosition );
        cardSetButton.setBounds( LayoutData.cardSetBounds );
        cardSetButton.setState( 3 );
        playButton = new MenuButtonView( bean );
        playButton.setPosition( LayoutData.playPosition );
        playButton.setBounds( LayoutData.playBounds );
        playButton.setState( 2 );
        appsStrip = new DigitCounter( bean );
        appsStrip.setPosition( LayoutData.appsPosition );
        appsStrip.setBounds( LayoutData.appsBounds );
        appsStrip.setState( 1 );
        // maxScroll is the scroll distance needed to bring the last cell into view: cell width
        // times (count - 1).
        appsStrip.maxScroll = LayoutData.appsCells[ 2 ] * ( LayoutData.appIconIds.length - 1 );
        logoButton = new MenuButtonView( bean );
        logoButton.setPosition( LayoutData.logoPosition );
        logoButton.setBounds( LayoutData.logoBounds );
        logoButton.setState( 1 );
        pageButton = new PileView( bean );
        pageButton.setPosition( LayoutData.pagePosition );
        pageButton.setBounds( LayoutData.pageBounds );
        pageButton.setState( 1 );
        videoButton = new PileView( bean );
        videoButton.setPosition( LayoutData.videoPosition );
        videoButton.setBounds( LayoutData.videoBounds );
        videoButton.setState( 2 );
        fader = new AnimationView( bean );
        fader.setState( 3 );
    }

    @Override
    public void refresh()
    {
        if ( phase == 0 )
        {
            // Phase 0 runs once on entry: it posts message 5 and shows the label state that
            // matches the current card set.
            bean.uiHandler.sendEmptyMessage( 5 );
            cardSetLabel.setState( bean.classicCards ? 3 : 4 );
            phase = 1;
        }
        else if ( phase == 1 )
        {
            if ( cardSetButton.active )
            {
                // The card-set button toggles bean.classicCards and its name follows it; nothing
                // changes scene here.
                bean.classicCards = !bean.classicCards;

                if ( bean.classicCards )
                {
                    cardSetLabel.setState( 3 );
                }
                else
                {
                    cardSetLabel.setState( 4 );
                }

                // The flag is cleared so that one press toggles the card set only once.
                cardSetButton.setActive( false );
            }

            // Play and logo only take effect once the fade reports state 2, so the change
            // happens after the fade ends.
            if ( fader.state == 2 )
            {
                if ( playButton.active )
                {
                    bean.mode = 3;
                    playButton.setActive( false );
                }
                else if ( logoButton.active )
                {
                    bean.mode = 1;
                    // The logo button stays pressed because the scene is being left.
                    logoButton.setActive( true );
                }

                // Resetting the fader to 3 ends the fade handling; taps are accepted only while
                // fader.state is 0.
                fader.setState( 3 );
            }
        }
    }

    @Override
    public void tick( long interval )
    {
        fader.updateFade( interval );
        int[] area = LayoutData.appsCells;

        // Strip cycle: wait area[3] frames, scroll to maxScroll one pixel per frame, wait again,
        // scroll back to 0, then repeat.
        if ( appsStrip.state == 1 )
        {
            // Each state returns early, so one step runs per tick; the state change on the frame a
            // wait ends makes the next tick start scrolling.
            if ( appsStrip.phase < area[ 3 ] )
            {
                appsStrip.phase++;
                return;
            }
            else
            {
                appsStrip.state = 2;
            }
        }
        else if ( appsStrip.state == 2 )
        {
            appsStrip.scroll++;

            // Clamped to maxScroll and the wait counter reset. Example: 4 icons 50 wide give
            // maxScroll 150, reached after 150 ticks and clamped on the next.
            if ( appsStrip.scroll > appsStrip.maxScroll )
            {
                appsStrip.scroll = appsStrip.maxScroll;
                appsStrip.phase = 0;
                appsStrip.state = 3;
            }

            return;
        }
        else if ( appsStrip.state == 3 )
        {
            if ( appsStrip.phase < area[ 3 ] )
            {
                appsStrip.phase++;
                return;
            }
            else
            {
                appsStrip.state = 4;
            }
        }
        else if ( appsStrip.state == 4 )
        {
            appsStrip.scroll--;

            // Clamped back to 0, and the cycle restarts from the first wait.
            if ( appsStrip.scroll < 0 )
            {
                appsStrip.scroll = 0;
                appsStrip.phase = 0;
                appsStrip.state = 1;
            }

            return;
        }
    }

    @Override
    public void onBack()
    {
        bean.mode = -2;
    }

    @Override
    public void onTouch( float mx, float my, MotionEvent e )
    {
        int x = ( int ) mx, y = ( int ) my;

        // Only ACTION_DOWN in phase 1 is handled; the first control containing the point wins, in
        // the order tested.
        if ( phase == 1 && e.getAction() == MotionEvent.ACTION_DOWN )
        {
            if ( fader.state != 0 )
            {
                return;
            }

            if ( cardSetButton.contains( x, y ) )
            {
                cardSetButton.setActive( true );
            }
            else if ( playButton.contains( x, y ) )
            {
                fader.setState( 1 );
                playButton.setActive( true );
            }
            else if ( logoButton.contains( x, y ) )
            {
                fader.setState( 1 );
                logoButton.setActive( true );
            }
            else if ( appsStrip.contains( x, y ) )
            {
                bean.uiHandler.sendEmptyMessage( 1 );
            }
            else if ( pageButton.contains( x, y ) )
            {
                bean.uiHandler.sendEmptyMessage( 2 );
            }
            else if ( videoButton.contains( x, y ) )
            {
                bean.uiHandler.sendEmptyMessage( 3 );
            }
        }
    }
}
