package app.game.scene;

import android.graphics.Canvas;
import android.view.MotionEvent;

import ui.base.BaseScene;
import ui.base.Button;
import ui.base.Speed;
import app.layout.LayoutData;
import app.discovery.EventListener;
import app.discovery.Link;
import app.discovery.Message2;
import game.ui.sprite.ActionBarView;
import game.ui.sprite.AnimationView;
import game.ui.sprite.CardView;
import game.ui.sprite.Counter;
import game.ui.sprite.DeckView;
import game.ui.sprite.DialogView;
import game.ui.sprite.FoundationView;
import game.ui.sprite.PileView;
import com.game.core.GameBean;
import core.util.card.CardUtils;

import java.util.Vector;

public class GameScene extends BaseScene implements EventListener
{
    public DeckView backdrop;
    public CardView hint, dragItem;
    public PileView[] seatBadges;
    public Vector<CardView> extras;
    public FoundationView[] tiles;
    public Vector<CardView>[] lanes;
    public Counter counter;
    public CardView banner;
    public Button exitButton;
    public DialogView score;
    public ActionBarView meter;
    public AnimationView fader;
    public Timeline timeline;
    public Link link;
    public int dragging, pauseFrames, waitFrames, resetIndex, endFrames;

    public GameScene( GameBean g )
    {
        super( g );
    }

    @Override
    public void onStartFailed( int n )
    {
    }

    @Override
    public void onRequest( Message2 msg, int peerId )
    {
        int type = msg.protocol;

        // Only messages from peer 1, the host, are acted on.
        if ( peerId == 1 )
        {
            if ( type == 4 )
            {
                // Incoming events are appended under the next free index and played later by
                // step(), never here.
                link.clients = msg.players;
                ActionMessage data = msg.state;
                timeline.entries.put( timeline.count, data );
                timeline.count++;
            }
            else if ( type == 2 )
            {
                score.setState( 2 );
                link.stop();
                phase = 10;
            }
        }
    }

    @Override
    public void enter()
    {
        int[][] badgePos = LayoutData.seatBadgePositions;
        int[][] tilePos = LayoutData.seatViewPositions;

        link = bean.link;
        link.listener = this;
        backdrop = new DeckView( bean );
        backdrop.setState( 1 );
        tiles = new FoundationView[ tilePos.length ];

        for ( int i = 0; i < tiles.length; i++ )
        {
            tiles[ i ] = new FoundationView( bean );
            tiles[ i ].setPosition( tilePos[ i ] );
        }

        banner = new CardView( bean );
        banner.setPosition( LayoutData.deckPosition );
        lanes = new Vector[ 4 ];

        for ( int i = 0; i < lanes.length; i++ )
        {
            lanes[ i ] = new Vector<>();
        }

        counter = new Counter( bean );
        counter.setPosition( LayoutData.scorePosition );
        extras = new Vector<>();
        dragItem = new CardView( bean );
        exitButton = new Button( bean );
        exitButton.setBounds( LayoutData.tableBounds );

        hint = new CardView( bean );
        seatBadges = new PileView[ badgePos.length ];

        for ( int i = 0; i < seatBadges.length; i++ )
        {
            seatBadges[ i ] = new PileView( bean );
            seatBadges[ i ].setPosition( badgePos[ i ] );
        }

        meter = new ActionBarView( bean );
        meter.setPosition( LayoutData.rankingPosition );
        score = new DialogView( bean );
        score.setPosition( LayoutData.dialogPosition );
        timeline = bean.timeline;
        fader = new AnimationView( bean );
        fader.setState( 3 );
    }

    @Override
    public void draw( Canvas c )
    {
        int i, k;
        backdrop.drawIcon( c );

        for ( FoundationView tile : tiles )
        {
            tile.draw( c );
        }

        banner.draw( c );

        for ( i = 0; i < extras.size(); i++ )
        {
            extras.get( i ).draw( c );
        }

        for ( i = 0; i < lanes.length; i++ )
        {
            for ( k = 0; k < lanes[ i ].size(); k++ )
            {
                lanes[ i ].get( k ).draw( c );
            }
        }

        counter.draw( c );

        for ( PileView badge : seatBadges )
        {
            badge.drawIcon( c );
        }

        hint.draw( c );
        dragItem.draw( c );
        meter.draw( c );
        score.drawScene( c );
        fader.draw( c );
    }

    @Override
    public void tick( long interval )
    {
        int i;

        if ( phase == 1 )
        {
            for ( i = 0; i < lanes[ 0 ].size(); i++ )
            {
                CardView cv = lanes[ 0 ].get( i );
                cv.advanceGlow();
            }
        }

        score.rotate();
        fader.updateFade( interval );
    }

    @Override
    public void onBack()
    {
        // Back on the result screen closes the scene; while a quit is already in progress (11 or
        // 12) Back does nothing.
        if ( phase == 10 )
        {
            fader.setState( 1 );
            phase = 12;
        }
        else if ( phase != 11 && phase != 12 )
        {
            bean.uiHandler.sendEmptyMessage( 8 );
        }
    }

    @Override
    public void onDialogResult( int id )
    {
        // Asks the link to end the session and enters state 11, which applyState keeps so that
        // later events cannot change it.
        if ( id == 8 )
        {
            score.setState( 1 );
            Message2 m = CardUtils.createMessage( 2 );
            m.peerId = 1;
            link.queueRequest( m );
            phase = 11;
        }
    }

    @Override
    public void onTouch( float mx, float my, MotionEvent e )
    {
        int[] tilePos = LayoutData.pickerPosition;
        int x = ( int ) mx, y = ( int ) my;
        int i, k;

        if ( e.getAction() == MotionEvent.ACTION_DOWN )
        {
            if ( phase == 3 )
            {
                // Walks the hand from the last card to the first so the card drawn on top is the
                // one picked when cards overlap.
                for ( i = lanes[ 0 ].size() - 1; i >= 0; i-- )
                {
                    CardView cv = lanes[ 0 ].get( i );

                    if ( cv.contains( x, y ) && cv.state == 6 )
                    {
                        k = cv.frame;
                        ButtonState options = timeline.getCurrent().options;
                        int kind = GameState.kindOf( k );
                        int value = GameState.pointsOf( k );

                        dragItem.setScore( value );

                        // The kind of the touched card chooses the drag target and drag state; an
                        // unknown kind leaves the card where it is and starts no drag.
                        if ( kind == 3 )
                        {
                            pickUp( cv, x, y );
                            dragItem.target = options.reverseTarget;
                            dragItem.setState( 9 );
                        }
                        else if ( kind == 10 )
                        {
                            pickUp( cv, x, y );
                            dragItem.setState( 7 );
                        }
                        else if ( kind == 4 )
                        {
                            // With no seat target the card is not dragged; a seat picker is shown
                            // instead and state 7 waits for a second tap.
                            if ( options.seatTarget == -1 )
                            {
                                dragItem.savedState = cv.state;
                                cv.setState( 0 );
                                dragItem.frame = k;
                                dragItem.setPosition( tilePos );
                                dragItem.showChoices( options.seatChoices );
                                dragItem.setState( 10 );
                                phase = 7;
                                break;
                            }
                            else
                            {
                                pickUp( cv, x, y );
                                dragItem.target = options.seatTarget;
                                dragItem.setState( 11 );
                            }

                        }
                        else if ( kind == 9 || kind == 11 )
                        {
                            // The else value of -1 is never reached here, since kind is always 9
                            // or 11 at this point.
                            i = kind == 9 ? options.tenTarget : kind == 11 ? options.twentyTarget : -1;
                            if ( i == -1 )
                            {
                                dragItem.savedState = cv.state;
                                cv.setState( 0 );
                                dragItem.frame = k;
                                dragItem.setPosition( tilePos );
                                dragItem.showChoices( GameState.plusMinusChoices );
                                dragItem.setState( 10 );
                                phase = 7;
                                break;
                            }
                            else
                            {
                                pickUp( cv, x, y );

                                // Slot 7 stores the rank negated, so the two side seatBadges can be
                                // told apart by sign.
                                if ( i == 6 )
                                {
                                    dragItem.setScore( value );
                                }
                                else if ( i == 7 )
                                {
                                    dragItem.setScore( -value );
                                }

                                dragItem.target = i;
                                dragItem.setState( 8 );
                            }
                        }
                        else if ( kind == -1 || kind == 12 )
                        {
                            pickUp( cv, x, y );
                            dragItem.setState( 8 );
                        }
                        else
                        {
                            break;
                        }

                        dragging = 1;
                        break;
                    }
                }
            }
            else if ( phase == 7 )
            {
                i = dragItem.choiceAt( x, y );

                // A tap on zone 4 or outside any zone cancels and returns the card to the hand.
                if ( i == 4 || i == -1 )
                {
                    resetSelection();
                    phase = 3;
                }
                else
                {
                    Move m = new Move();
                    m.card = dragItem.frame;
                    m.target = i;
                    sendMove( m );
                    phase = 8;
                }
            }
            else if ( phase == 10 )
            {
                fader.setState( 1 );
                phase = 12;
            }
        }
        else if ( e.getAction() == MotionEvent.ACTION_MOVE )
        {
            if ( phase == 3 && dragging == 1 )
            {
                dragItem.posX = x - LayoutData.dragOffset[ 0 ];
                dragItem.posY = y - LayoutData.dragOffset[ 1 ];
            }
        }
        else if ( e.getAction() == MotionEvent.ACTION_UP )
        {
            if ( phase == 3 && dragging == 1 )
            {
                // A drop only counts inside the table area; anywhere else the card goes
                // back.
                if ( exitButton.contains( x, y ) )
                {
                    Move m = new Move();
                    m.card = dragItem.frame;
                    m.target = dragItem.target;
                    sendMove( m );
                    phase = 8;
                }
                else
                {
                    resetSelection();
                }

                dragging = 0;
            }
        }
    }

    @Override
    public void refresh()
    {
        int i;

        if ( phase == 0 )
        {
            banner.setScore( 0 );
            banner.setState( 3 );
            counter.setValue( 0 );
            counter.setState( 1 );
            applyState( timeline.getCurrent() );
        }
        else if ( phase == 2 )
        {
            // Each frame deals one more card: with resetIndex 3, the first three hand cards are
            // shown face up and every other row shows three face-down cards.
            if ( resetIndex < LayoutData.dealStockCounts.length )
            {
                banner.setScore( LayoutData.dealStockCounts[ resetIndex ] );
                banner.setState( 3 );
                int[] ids = timeline.getCurrent().hand;
                int[] temp = new int[ resetIndex ];

                for ( i = 0; i < temp.length; i++ )
                {
                    temp[ i ] = ids[ i ];
                }

                layoutRow( temp, 0 );

                // -53 stands for a card whose face is not shown
                for ( i = 0; i < temp.length; i++ )
                {
                    temp[ i ] = -53;
                }

                for ( i = 1; i < 4; i++ )
                {
                    layoutRow( temp, i );
                }

                resetIndex++;
            }
            else
            {
                phase = 1;
                timeline.held = 0;
            }
        }
        else if ( phase == 6 )
        {
            // The hint stays for six frames (0 to 5) before play resumes.
            if ( waitFrames == 5 )
            {
                hint.setState( 0 );
                phase = 1;
                timeline.held = 0;
            }

            waitFrames++;
        }
        else if ( phase == 5 )
        {
            // Pauses six frames, counting 0 to 5, before releasing the timeline.
            if ( pauseFrames == 5 )
            {
                phase = 1;
                timeline.held = 0;
            }

            pauseFrames++;
        }
        else if ( phase == 11 )
        {
            // Waits five frames after a quit request before starting the closing fade.
            if ( endFrames < 5 )
            {
                endFrames++;
            }
            else
            {
                fader.setState( 1 );
                phase = 12;
            }
        }
        else if ( phase == 12 )
        {
            if ( fader.state == 2 )
            {
                link.stop();
                bean.mode = 2;
            }
        }

        // Events are applied one per frame, in index order, and only while no pause, hint or deal
        // is holding the timeline; a gap in the indices stops replay until that event arrives.
        if ( timeline.held != 1 )
        {
            if ( timeline.entries.get( timeline.currentKey + 1 ) != null )
            {
                timeline.currentKey++;
                applyState( timeline.getCurrent() );
            }
        }
    }

    /**
     * Puts the dragged card back into its former state by matching cardId; if it is no longer in
     * the hand, only the drag view is cleared.
     */
    public final void resetSelection()
    {
        int i;

        for ( i = 0; i < lanes[ 0 ].size(); i++ )
        {
            CardView cv = lanes[ 0 ].get( i );

            if ( cv.frame == dragItem.frame )
            {
                cv.setState( dragItem.savedState );
                break;
            }
        }

        dragItem.setState( 0 );
    }

    /**
     * Spaces the cards evenly across the row's width in area[2], with the spacing capped at
     * area[3] and the row centred. Example: 3 cards, width 300, cap 60 gives a gap of 150, capped
     * to 60, x = (300 - 120) / 2 = 90. area[4] picks horizontal face-up (1), horizontal backs (13)
     * or vertical (14).
     */
    public final void layoutRow( int[] data, int n )
    {
        int[] area = LayoutData.handRects[ n ];
        // A single card would divide by zero, so half the width is used instead.
        int gap = data.length > 1 ? area[ 2 ] / ( data.length - 1 ) : area[ 2 ] / 2;
        int x = 0;

        if ( gap > area[ 3 ] )
        {
            x = area[ 2 ] - ( data.length - 1 ) * area[ 3 ];
            x /= 2;
            gap = area[ 3 ];
        }

        lanes[ n ].clear();

        for ( int i = 0; i < data.length; i++ )
        {
            CardView cv = new CardView( bean );
            int cardId = data[ i ];

            if ( area[ 4 ] == 1 )
            {
                cv.setBounds( LayoutData.cardBounds );
                cv.posX = area[ 0 ] + x + gap * i;
                cv.posY = area[ 1 ];
                cv.frame = cardId;
                cv.setState( cardId != -53 ? 1 : 12 );
            }
            else if ( area[ 4 ] == 13 )
            {
                cv.posX = area[ 0 ] + x + gap * i;
                cv.posY = area[ 1 ];

                if ( cardId == -53 )
                {
                    cv.setState( 13 );
                }
                else
                {
                    cv.frame = cardId;
                    cv.setState( 16 );
                }
            }
            else if ( area[ 4 ] == 14 )
            {
                cv.posX = area[ 0 ];
                cv.posY = area[ 1 ] + x + gap * i;

                if ( cardId == -53 )
                {
                    cv.setState( 14 );
                }
                else
                {
                    cv.frame = cardId;
                    cv.setState( 15 );
                }
            }

            lanes[ n ].add( cv );
        }
    }

    /**
     * Removes the played card from the hand at once, before the server replies; every copy of that
     * id is dropped.
     */
    public final void sendMove( Move m )
    {
        int cardId = m.card;
        int[] cards = timeline.getCurrent().hand;
        Vector<Integer> items = new Vector<>();

        for ( int i = 0; i < cards.length; i++ )
        {
            if ( cards[ i ] != cardId )
            {
                items.add( cards[ i ] );
            }
        }

        layoutRow( CardUtils.toIntArray( items ), 0 );
        dragItem.setState( 0 );
        hint.load( m );
        Message2 msg = CardUtils.createMessage( 5 );
        msg.peerId = 1;
        msg.move = m;
        msg.text = bean.playerName;
        msg.value = bean.playerColor;
        link.queueRequest( msg );
    }

    /**
     * The card's previous state is saved so that resetSelection can restore it.
     */
    public final void pickUp( CardView src, int x, int y )
    {
        dragItem.savedState = src.state;
        src.setState( 0 );
        dragItem.frame = src.frame;
        dragItem.posX = x - LayoutData.dragOffset[ 0 ];
        dragItem.posY = y - LayoutData.dragOffset[ 1 ];
    }

    /**
     * Copies one recorded event onto every view. States 11 and 12 are kept so that an event
     * arriving after a quit request cannot reopen play or stop the close.
     */
    public final void applyState( ActionMessage data )
    {
        if ( phase != 11 && phase != 12 )
        {
            phase = data.phase;
        }

        Row[] rows;
        int i, k;
        hint.setState( 0 );
        dragItem.setState( 0 );
        meter.setState( 0 );
        counter.setValue( data.score );
        counter.clockwise = data.clockwise;
        banner.setScore( data.stockSize );
        boolean[] seatsOut = data.seatsOut;

        for ( i = 0; i < seatBadges.length; i++ )
        {
            if ( seatsOut[ i ] )
            {
                seatBadges[ i ].setState( 5 );
            }
            else
            {
                seatBadges[ i ].setState( 0 );
            }
        }

        layoutRow( data.hand, 0 );
        rows = data.neighbors;

        for ( i = 0; i < rows.length; i++ )
        {
            layoutRow( rows[ i ].cards, i + 1 );
        }

        Move[] moves = data.moves;
        extras.clear();

        for ( i = 0; i < moves.length; i++ )
        {
            Move m = moves[ i ];
            CardView cv = new CardView( bean );
            cv.frame = m.card;
            cv.setPosition( LayoutData.playedCardPositions[ m.seat ] );
            cv.setState( 1 );
            extras.add( cv );
        }

        // State 2 starts a deal animation: all cards are hidden, the timeline is held, and step()
        // reveals the rows one position per frame from resetIndex 0.
        if ( phase == 2 )
        {
            for ( CardView cv : extras )
            {
                cv.setState( 0 );
            }

            timeline.held = 1;

            for ( i = 0; i < lanes.length; i++ )
            {
                for ( k = 0; k < lanes[ i ].size(); k++ )
                {
                    lanes[ i ].get( k ).setState( 0 );
                }
            }

            resetIndex = 0;
        }
        else if ( phase == 6 )
        {
            timeline.held = 1;
            hint.load( data.lastMove );
            waitFrames = 0;
        }
        else if ( phase == 3 )
        {
            // Only cards listed in matchIds become draggable (state 6); every other card in the
            // hand stays inert to touch.
            int[] playable = data.options.playable;

            for ( i = 0; i < lanes[ 0 ].size(); i++ )
            {
                CardView cv = lanes[ 0 ].get( i );

                for ( k = 0; k < playable.length; k++ )
                {
                    if ( playable[ k ] == cv.frame )
                    {
                        cv.setState( 6 );
                        cv.posY = 500;
                        break;
                    }
                }
            }
        }
        else if ( phase == 5 )
        {
            timeline.held = 1;
            pauseFrames = 0;
        }
        else if ( phase == 4 )
        {
            meter.setRanking( data.ranking );
            meter.setState( 1 );
        }
        else if ( phase == 9 )
        {
            meter.setRanking( data.ranking );
            meter.setState( 1 );
            ChoiceState choice = data.ranking;

            if ( choice.ownPlace != -1 )
            {
                EventLog saveData = bean.saveData;
                saveData.gamesPlayed++;
                saveData.placeCounts[ choice.ownPlace ]++;
                saveData.append( choice.names );
            }
            
            // State 9 counts the result once and is then rewritten to 4 on the event itself, so
            // replaying this event never counts it again.
            data.phase = 4;
            phase = 4;
        }

        // Rows are applied to tiles by index, so data.rows must not be longer than tiles.
        rows = data.neighbors;

        for ( i = 0; i < rows.length; i++ )
        {
            Row r = rows[ i ];
            tiles[ i ].label = r.name;
            tiles[ i ].colorPaint = new Speed( r.color );
            tiles[ i ].hasTurn = r.hasTurn;
            tiles[ i ].setState( r.seatType );
        }
    }
}
