package app.game.scene;

import android.graphics.Canvas;
import android.view.MotionEvent;

import app.game.base.BaseScene;
import app.game.base.Button;
import app.game.base.Speed;
import app.layout.LayoutData;
import app.game.link.EventListener;
import app.game.link.Link;
import app.game.link.Message;
import app.game.view.ActionBarView;
import app.game.view.AnimationView;
import app.game.view.CardView;
import app.game.view.Counter;
import app.game.view.DeckView;
import app.game.view.DialogView;
import app.game.view.FoundationView;
import app.game.view.PileView;
import com.game.core.GameBean;
import common.cards.util.CardUtils;

import java.util.Vector;

public class GameScene extends BaseScene implements EventListener
{
    public DeckView backdrop;
    public CardView hint, dragItem;
    public PileView[] slots;
    public Vector<CardView> extras;
    public FoundationView[] tiles;
    public Vector<CardView>[] lanes;
    public Counter counter;
    public CardView banner;
    public Button exitButton;
    public DialogView score;
    public ActionBarView meter;
    public AnimationView timer;
    public Timeline timeline;
    public Link link;
    public int dragging, pauseFrames, waitFrames, resetIndex, endFrames;

    public GameScene( GameBean g )
    {
        super( g );
    }

    @Override
    public void onPause( int n )
    {
    }

    @Override
    public void onEvent( Message msg, int result )
    {
        int type = msg.type;

        // Only results equal to 1 are acted on; any other result value is ignored.
        if ( result == 1 )
        {
            if ( type == 4 )
            {
                // Incoming events are appended under the next free index and played later by
                // step(), never here.
                link.session = msg.session;
                ActionMessage data = msg.data;
                timeline.events.put( timeline.count, data );
                timeline.count++;
            }
            else if ( type == 2 )
            {
                score.setState( 2 );
                link.flush();
                state = 10;
            }
        }
    }

    @Override
    public void onEnter()
    {
        int[][] slotPos = LayoutData.playerPositions;
        int[][] tilePos = LayoutData.columnPositions;

        link = game.gameState;
        link.listener = this;
        backdrop = new DeckView( game );
        backdrop.setState( 1 );
        tiles = new FoundationView[ tilePos.length ];

        for ( int i = 0; i < tiles.length; i++ )
        {
            tiles[ i ] = new FoundationView( game );
            tiles[ i ].setBounds( tilePos[ i ] );
        }

        banner = new CardView( game );
        banner.setBounds( LayoutData.trumpPosition );
        lanes = new Vector[ 4 ];

        for ( int i = 0; i < lanes.length; i++ )
        {
            lanes[ i ] = new Vector<>();
        }

        counter = new Counter( game );
        counter.setBounds( LayoutData.winTextPosition );
        extras = new Vector<>();
        dragItem = new CardView( game );
        exitButton = new Button( game );
        exitButton.setFrame( LayoutData.boardRect );

        hint = new CardView( game );
        slots = new PileView[ slotPos.length ];

        for ( int i = 0; i < slots.length; i++ )
        {
            slots[ i ] = new PileView( game );
            slots[ i ].setBounds( slotPos[ i ] );
        }

        meter = new ActionBarView( game );
        meter.setBounds( LayoutData.countdownSize );
        score = new DialogView( game );
        score.setBounds( LayoutData.buttonPosition );
        timeline = game.scoreTable;
        timer = new AnimationView( game );
        timer.setState( 3 );
    }

    @Override
    public void draw( Canvas c )
    {
        int i, k;
        backdrop.draw( c );

        for ( FoundationView tile : tiles )
        {
            tile.draw( c );
        }

        banner.render( c );

        for ( i = 0; i < extras.size(); i++ )
        {
            extras.get( i ).render( c );
        }

        for ( i = 0; i < lanes.length; i++ )
        {
            for ( k = 0; k < lanes[ i ].size(); k++ )
            {
                lanes[ i ].get( k ).render( c );
            }
        }

        counter.draw( c );

        for ( PileView slot : slots )
        {
            slot.draw( c );
        }

        hint.render( c );
        dragItem.render( c );
        meter.draw( c );
        score.draw( c );
        timer.draw( c );
    }

    @Override
    public void advance( long interval )
    {
        int i;

        if ( state == 1 )
        {
            for ( i = 0; i < lanes[ 0 ].size(); i++ )
            {
                CardView cv = lanes[ 0 ].get( i );
                cv.animate();
            }
        }

        score.tick();
        timer.update( interval );
    }

    @Override
    public void onBack()
    {
        // Back on the result screen closes the scene; while a quit is already in progress (11 or
        // 12) Back does nothing.
        if ( state == 10 )
        {
            timer.setState( 1 );
            state = 12;
        }
        else if ( state != 11 && state != 12 )
        {
            game.uiHandler.sendEmptyMessage( 8 );
        }
    }

    @Override
    public void onCommand( int id )
    {
        // Asks the link to end the session and enters state 11, which applyState keeps so that
        // later events cannot change it.
        if ( id == 8 )
        {
            score.setState( 1 );
            Message m = CardUtils.newMessage( 2 );
            m.priority = 1;
            link.send( m );
            state = 11;
        }
    }

    @Override
    public void onTouch( float mx, float my, MotionEvent e )
    {
        int[] tilePos = LayoutData.dealerPosition;
        int x = ( int ) mx, y = ( int ) my;
        int i, k;

        if ( e.getAction() == MotionEvent.ACTION_DOWN )
        {
            if ( state == 3 )
            {
                // Walks the hand from the last card to the first so the card drawn on top is the
                // one picked when cards overlap.
                for ( i = lanes[ 0 ].size() - 1; i >= 0; i-- )
                {
                    CardView cv = lanes[ 0 ].get( i );

                    if ( cv.contains( x, y ) && cv.state == 6 )
                    {
                        k = cv.cardId;
                        ButtonState buttons = timeline.current().buttons;
                        int kind = CardDecoder.kindOf( k );
                        int value = CardDecoder.rankOf( k );

                        dragItem.setValue( value );

                        // The kind of the touched card chooses the drag target and drag state; an
                        // unknown kind leaves the card where it is and starts no drag.
                        if ( kind == 3 )
                        {
                            pickUp( cv, x, y );
                            dragItem.target = buttons.slotIndex;
                            dragItem.setState( 9 );
                        }
                        else if ( kind == 10 )
                        {
                            pickUp( cv, x, y );
                            dragItem.setState( 7 );
                        }
                        else if ( kind == 4 )
                        {
                            // With no waste slot the card is not dragged; a zone picker is shown
                            // instead and state 7 waits for a second tap.
                            if ( buttons.wasteSlot == -1 )
                            {
                                dragItem.originZone = cv.state;
                                cv.setState( 0 );
                                dragItem.cardId = k;
                                dragItem.setBounds( tilePos );
                                dragItem.setOffset( buttons.dropPosition );
                                dragItem.setState( 10 );
                                state = 7;
                                break;
                            }
                            else
                            {
                                pickUp( cv, x, y );
                                dragItem.target = buttons.wasteSlot;
                                dragItem.setState( 11 );
                            }

                        }
                        else if ( kind == 9 || kind == 11 )
                        {
                            // The else value of -1 is never reached here, since kind is always 9
                            // or 11 at this point.
                            i = kind == 9 ? buttons.leftSlot : kind == 11 ? buttons.rightSlot : -1;
                            if ( i == -1 )
                            {
                                dragItem.originZone = cv.state;
                                cv.setState( 0 );
                                dragItem.cardId = k;
                                dragItem.setBounds( tilePos );
                                dragItem.setOffset( CardDecoder.defaultOffset );
                                dragItem.setState( 10 );
                                state = 7;
                                break;
                            }
                            else
                            {
                                pickUp( cv, x, y );

                                // Slot 7 stores the rank negated, so the two side slots can be
                                // told apart by sign.
                                if ( i == 6 )
                                {
                                    dragItem.setValue( value );
                                }
                                else if ( i == 7 )
                                {
                                    dragItem.setValue( -value );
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
            else if ( state == 7 )
            {
                i = dragItem.zoneAt( x, y );

                // A tap on zone 4 or outside any zone cancels and returns the card to the hand.
                if ( i == 4 || i == -1 )
                {
                    resetSelection();
                    state = 3;
                }
                else
                {
                    Move m = new Move();
                    m.cardId = dragItem.cardId;
                    m.target = i;
                    sendMove( m );
                    state = 8;
                }
            }
            else if ( state == 10 )
            {
                timer.setState( 1 );
                state = 12;
            }
        }
        else if ( e.getAction() == MotionEvent.ACTION_MOVE )
        {
            if ( state == 3 && dragging == 1 )
            {
                dragItem.x = x - LayoutData.readyPosition[ 0 ];
                dragItem.y = y - LayoutData.readyPosition[ 1 ];
            }
        }
        else if ( e.getAction() == MotionEvent.ACTION_UP )
        {
            if ( state == 3 && dragging == 1 )
            {
                // A drop only counts inside the exit button frame; anywhere else the card goes
                // back.
                if ( exitButton.contains( x, y ) )
                {
                    Move m = new Move();
                    m.cardId = dragItem.cardId;
                    m.target = dragItem.target;
                    sendMove( m );
                    state = 8;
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
    public void step()
    {
        int i;

        if ( state == 0 )
        {
            banner.setValue( 0 );
            banner.setState( 3 );
            counter.setValue( 0 );
            counter.setState( 1 );
            applyState( timeline.current() );
        }
        else if ( state == 2 )
        {
            // Each frame deals one more card: with resetIndex 3, the first three hand cards are
            // shown face up and every other row shows three face-down cards.
            if ( resetIndex < LayoutData.fontSizes.length )
            {
                banner.setValue( LayoutData.fontSizes[ resetIndex ] );
                banner.setState( 3 );
                int[] ids = timeline.current().cards;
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
                state = 1;
                timeline.waiting = 0;
            }
        }
        else if ( state == 6 )
        {
            // The hint stays for six frames (0 to 5) before play resumes.
            if ( waitFrames == 5 )
            {
                hint.setState( 0 );
                state = 1;
                timeline.waiting = 0;
            }

            waitFrames++;
        }
        else if ( state == 5 )
        {
            // Pauses six frames, counting 0 to 5, before releasing the timeline.
            if ( pauseFrames == 5 )
            {
                state = 1;
                timeline.waiting = 0;
            }

            pauseFrames++;
        }
        else if ( state == 11 )
        {
            // Waits five frames after a quit request before starting the closing fade.
            if ( endFrames < 5 )
            {
                endFrames++;
            }
            else
            {
                timer.setState( 1 );
                state = 12;
            }
        }
        else if ( state == 12 )
        {
            if ( timer.state == 2 )
            {
                link.flush();
                game.mode = 2;
            }
        }

        // Events are applied one per frame, in index order, and only while no pause, hint or deal
        // is holding the timeline; a gap in the indices stops replay until that event arrives.
        if ( timeline.waiting != 1 )
        {
            if ( timeline.events.get( timeline.index + 1 ) != null )
            {
                timeline.index++;
                applyState( timeline.current() );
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

            if ( cv.cardId == dragItem.cardId )
            {
                cv.setState( dragItem.originZone );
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
        int[] area = LayoutData.playerRects[ n ];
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
            CardView cv = new CardView( game );
            int cardId = data[ i ];

            if ( area[ 4 ] == 1 )
            {
                cv.setFrame( LayoutData.sidebarRect );
                cv.x = area[ 0 ] + x + gap * i;
                cv.y = area[ 1 ];
                cv.cardId = cardId;
                cv.setState( cardId != -53 ? 1 : 12 );
            }
            else if ( area[ 4 ] == 13 )
            {
                cv.x = area[ 0 ] + x + gap * i;
                cv.y = area[ 1 ];

                if ( cardId == -53 )
                {
                    cv.setState( 13 );
                }
                else
                {
                    cv.cardId = cardId;
                    cv.setState( 16 );
                }
            }
            else if ( area[ 4 ] == 14 )
            {
                cv.x = area[ 0 ];
                cv.y = area[ 1 ] + x + gap * i;

                if ( cardId == -53 )
                {
                    cv.setState( 14 );
                }
                else
                {
                    cv.cardId = cardId;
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
        int cardId = m.cardId;
        int[] cards = timeline.current().cards;
        Vector<Integer> items = new Vector<>();

        for ( int i = 0; i < cards.length; i++ )
        {
            if ( cards[ i ] != cardId )
            {
                items.add( cards[ i ] );
            }
        }

        layoutRow( CardUtils.toArray( items ), 0 );
        dragItem.setState( 0 );
        hint.setMove( m );
        Message msg = CardUtils.newMessage( 5 );
        msg.priority = 1;
        msg.move = m;
        msg.playerName = game.playerName;
        msg.seed = game.seed;
        link.send( msg );
    }

    /**
     * The card's previous state is saved so that resetSelection can restore it.
     */
    public final void pickUp( CardView src, int x, int y )
    {
        dragItem.originZone = src.state;
        src.setState( 0 );
        dragItem.cardId = src.cardId;
        dragItem.x = x - LayoutData.readyPosition[ 0 ];
        dragItem.y = y - LayoutData.readyPosition[ 1 ];
    }

    /**
     * Copies one recorded event onto every view. State 11 is kept so that an event arriving after
     * a quit request cannot reopen play; the scene only moves on to state 12.
     */
    public final void applyState( ActionMessage data )
    {
        if ( state != 11 )
        {
            state = data.nextState;
        }

        Row[] rows;
        int i, k;
        hint.setState( 0 );
        dragItem.setState( 0 );
        meter.setState( 0 );
        counter.setValue( data.counter );
        counter.text = data.counterText;
        banner.setValue( data.cardValue );
        boolean[] flags = data.locked;

        for ( i = 0; i < slots.length; i++ )
        {
            if ( flags[ i ] )
            {
                slots[ i ].setState( 5 );
            }
            else
            {
                slots[ i ].setState( 0 );
            }
        }

        layoutRow( data.cards, 0 );
        rows = data.rows;

        for ( i = 0; i < rows.length; i++ )
        {
            layoutRow( rows[ i ].values, i + 1 );
        }

        Move[] moves = data.moves;
        extras.clear();

        for ( i = 0; i < moves.length; i++ )
        {
            Move m = moves[ i ];
            CardView cv = new CardView( game );
            cv.cardId = m.cardId;
            cv.setBounds( LayoutData.seatPositions[ m.textureIndex ] );
            cv.setState( 1 );
            extras.add( cv );
        }

        // State 2 starts a deal animation: all cards are hidden, the timeline is held, and step()
        // reveals the rows one position per frame from resetIndex 0.
        if ( state == 2 )
        {
            for ( CardView cv : extras )
            {
                cv.setState( 0 );
            }

            timeline.waiting = 1;

            for ( i = 0; i < lanes.length; i++ )
            {
                for ( k = 0; k < lanes[ i ].size(); k++ )
                {
                    lanes[ i ].get( k ).setState( 0 );
                }
            }

            resetIndex = 0;
        }
        else if ( state == 6 )
        {
            timeline.waiting = 1;
            hint.setMove( data.move );
            waitFrames = 0;
        }
        else if ( state == 3 )
        {
            // Only cards listed in matchIds become draggable (state 6); every other card in the
            // hand stays inert to touch.
            int[] selected = data.buttons.matchIds;

            for ( i = 0; i < lanes[ 0 ].size(); i++ )
            {
                CardView cv = lanes[ 0 ].get( i );

                for ( k = 0; k < selected.length; k++ )
                {
                    if ( selected[ k ] == cv.cardId )
                    {
                        cv.setState( 6 );
                        cv.y = 500;
                        break;
                    }
                }
            }
        }
        else if ( state == 5 )
        {
            timeline.waiting = 1;
            pauseFrames = 0;
        }
        else if ( state == 4 )
        {
            meter.setChoice( data.choice );
            meter.setState( 1 );
        }
        else if ( state == 9 )
        {
            meter.setChoice( data.choice );
            meter.setState( 1 );
            ChoiceState choice = data.choice;

            if ( choice.slot != -1 )
            {
                SaveData saveData = game.saveData;
                saveData.total++;
                saveData.bySlot[ choice.slot ]++;
                saveData.addPoints( choice.points );
            }
            
            // State 9 counts the result once and is then rewritten to 4 on the event itself, so
            // replaying this event never counts it again.
            data.nextState = 4;
            state = 4;
        }

        // Rows are applied to tiles by index, so data.rows must not be longer than tiles.
        rows = data.rows;

        for ( i = 0; i < rows.length; i++ )
        {
            Row r = rows[ i ];
            tiles[ i ].label = r.label;
            tiles[ i ].speed = new Speed( r.kind );
            tiles[ i ].locked = r.locked;
            tiles[ i ].setState( r.startY );
        }
    }
}
