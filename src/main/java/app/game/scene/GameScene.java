/*
 * Runs the client side of a networked card table. onRequest stores the host's recorded states in a
 * shared timeline. refresh() replays them one per frame through applyState(), which rebuilds the
 * hand, row, played-card and seat views and sets the scene phase. The phase then decides how
 * touches are handled (drag or picker in 3 and 7), which frame-counted holds run (2, 5 and 6), and
 * the quit sequence (10 to 12). sendMove() sends the player's chosen card back to the host. Every
 * other method relies on the views and the link that enter() creates.
 */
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
    /**
     * dragCard is both the card that follows the finger and the seat or sign picker; its frame,
     * target and savedState carry the pending move between touch events.
     */
    public CardView lastMoveCard, dragCard;
    public PileView[] seatBadges;
    public Vector<CardView> playedCards;
    public FoundationView[] seatViews;
    /**
     * Index 0 is the local hand; indexes 1 to 3 hold the neighbour rows; layoutHand(n) replaces
     * the contents of index n.
     */
    public Vector<CardView>[] handViews;
    public Counter scoreView;
    public CardView deck;
    public Button dropArea;
    public DialogView dialog;
    public ActionBarView rankingBar;
    public AnimationView fader;
    public Timeline timeline;
    public Link link;
    /**
     * dragging is 1 only while a phase-3 drag is live; pauseFrames, waitFrames and endFrames count
     * frames for phases 5, 6 and 11; dealCount is how many cards per row the deal currently shows.
     */
    public int dragging, pauseFrames, waitFrames, dealCount, endFrames;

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
            // Type 4 carries the player list and one recorded state.
            if ( type == 4 )
            {
                // Incoming events are appended under the next free index and played later by
                // refresh(), never here.
                link.clients = msg.players;
                ActionMessage data = msg.state;
                // timeline.count is the next free key, and refresh() replays from currentKey + 1,
                // so events are applied in arrival order.
                timeline.entries.put( timeline.count, data );
                timeline.count++;
            }
            else if ( type == 2 )
            {
                // Type 2 from the host ends play: dialog state 2 is shown, the link stops, and
                // phase 10 waits for a tap or a back press before fading out.
                dialog.setState( 2 );
                link.stop();
                phase = 10;
            }
        }
    }

    @Override
    public void enter()
    {
        int[][] badgePos = LayoutData.seatBadgePositions;
        int[][] viewPos = LayoutData.seatViewPositions;

        link = bean.link;
        // Registering as listener routes the link's messages into onRequest.
        link.listener = this;
        backdrop = new DeckView( bean );
        backdrop.setState( 1 );
        seatViews = new FoundationView[ viewPos.length ];

        for ( int i = 0; i < seatViews.length; i++ )
        {
            seatViews[ i ] = new FoundationView( bean );
            seatViews[ i ].setPosition( viewPos[ i ] );
        }

        deck = new CardView( bean );
        deck.setPosition( LayoutData.deckPosition );
        // Four rows: the local hand plus up to three neighbour rows, so applyState needs
        // data.neighbors to hold at most three entries.
        handViews = new Vector[ 4 ];

        for ( int i = 0; i < handViews.length; i++ )
        {
            handViews[ i ] = new Vector<>();
        }

        scoreView = new Counter( bean );
        scoreView.setPosition( LayoutData.scorePosition );
        playedCards = new Vector<>();
        dragCard = new CardView( bean );
        dropArea = new Button( bean );
        dropArea.setBounds( LayoutData.tableBounds );

        lastMoveCard = new CardView( bean );
        seatBadges = new PileView[ badgePos.length ];

        for ( int i = 0; i < seatBadges.length; i++ )
        {
            seatBadges[ i ] = new PileView( bean );
            seatBadges[ i ].setPosition( badgePos[ i ] );
        }

        rankingBar = new ActionBarView( bean );
        rankingBar.setPosition( LayoutData.rankingPosition );
        dialog = new DialogView( bean );
        dialog.setPosition( LayoutData.dialogPosition );
        // The bean's timeline is shared, so entries stored by onRequest are the ones refresh()
        // replays.
        timeline = bean.timeline;
        fader = new AnimationView( bean );
        fader.setState( 3 );
    }

    @Override
    public void draw( Canvas c )
    {
        int i, k;
        // Draw order is the stacking order: the dragged card comes after the hands so it floats
        // above them, and the fader comes last so it covers everything.
        backdrop.drawIcon( c );

        for ( FoundationView tile : seatViews )
        {
            tile.draw( c );
        }

        deck.draw( c );

        for ( i = 0; i < playedCards.size(); i++ )
        {
            playedCards.get( i ).draw( c );
        }

        for ( i = 0; i < handViews.length; i++ )
        {
            for ( k = 0; k < handViews[ i ].size(); k++ )
            {
                handViews[ i ].get( k ).draw( c );
            }
        }

        scoreView.draw( c );

        for ( PileView badge : seatBadges )
        {
            badge.drawIcon( c );
        }

        lastMoveCard.draw( c );
        dragCard.draw( c );
        rankingBar.draw( c );
        dialog.drawScene( c );
        fader.draw( c );
    }

    @Override
    public void tick( long interval )
    {
        int i;

        if ( phase == 1 )
        {
            // Only in phase 1 do the local hand's cards advance their glow.
            for ( i = 0; i < handViews[ 0 ].size(); i++ )
            {
                CardView cv = handViews[ 0 ].get( i );
                cv.advanceGlow();
            }
        }

        dialog.rotate();
        fader.updateFade( interval );
    }

    @Override
    public void onBack()
    {
        // Phase 10 is reached only after the host ends the game, so back goes straight to the
        // fade; during 11 and 12 back is ignored.
        if ( phase == 10 )
        {
            fader.setState( 1 );
            phase = 12;
        }
        else if ( phase != 11 && phase != 12 )
        {
            // Message 8 is posted to the UI handler; onDialogResult acts on result id 8.
            bean.uiHandler.sendEmptyMessage( 8 );
        }
    }

    @Override
    public void onDialogResult( int id )
    {
        if ( id == 8 )
        {
            // Quitting sends a type-2 message to the host. Phase 11 then counts frames in
            // refresh() before starting the fade.
            dialog.setState( 1 );
            Message2 m = CardUtils.createMessage( 2 );
            m.peerId = 1;
            link.queueRequest( m );
            phase = 11;
        }
    }

    @Override
    public void onTouch( float mx, float my, MotionEvent e )
    {
        int[] pickerPos = LayoutData.pickerPosition;
        int x = ( int ) mx, y = ( int ) my;
        int i, k;

        if ( e.getAction() == MotionEvent.ACTION_DOWN )
        {
            if ( phase == 3 )
            {
                // The scan runs from the last card to the first, matching the draw order, so the
                // topmost card under the finger wins where cards overlap.
                for ( i = handViews[ 0 ].size() - 1; i >= 0; i-- )
                {
                    CardView cv = handViews[ 0 ].get( i );

                    // State 6 marks the cards applyState() listed as playable; all others are
                    // skipped.
                    if ( cv.contains( x, y ) && cv.state == 6 )
                    {
                        k = cv.frame;
                        ButtonState options = timeline.getCurrent().options;
                        // The card kind picks the drag state and where the target comes from. For
                        // example, kind 3 takes options.reverseTarget and drags in state 9, while
                        // kind 10 drags in state 7 with no target set here.
                        int kind = GameState.kindOf( k );
                        int value = GameState.pointsOf( k );

                        dragCard.setScore( value );

                        if ( kind == 3 )
                        {
                            startDrag( cv, x, y );
                            dragCard.target = options.reverseTarget;
                            dragCard.setState( 9 );
                        }
                        else if ( kind == 10 )
                        {
                            startDrag( cv, x, y );
                            dragCard.setState( 7 );
                        }
                        else if ( kind == 4 )
                        {
                            // With no seat target the card is not dragged; a seat picker is shown
                            // instead and state 7 waits for a second tap.
                            if ( options.seatTarget == -1 )
                            {
                                dragCard.savedState = cv.state;
                                cv.setState( 0 );
                                dragCard.frame = k;
                                dragCard.setPosition( pickerPos );
                                dragCard.showChoices( options.seatChoices );
                                dragCard.setState( 10 );
                                phase = 7;
                                break;
                            }
                            else
                            {
                                startDrag( cv, x, y );
                                dragCard.target = options.seatTarget;
                                dragCard.setState( 11 );
                            }

                        }
                        else if ( kind == 9 || kind == 11 )
                        {
                            // Example: kind 9 with tenTarget 7 drags the card showing -value with
                            // target 7; tenTarget -1 opens the plus/minus picker instead.
                            i = kind == 9 ? options.tenTarget : kind == 11 ? options.twentyTarget : -1;
                            if ( i == -1 )
                            {
                                dragCard.savedState = cv.state;
                                cv.setState( 0 );
                                dragCard.frame = k;
                                dragCard.setPosition( pickerPos );
                                dragCard.showChoices( GameState.plusMinusChoices );
                                dragCard.setState( 10 );
                                phase = 7;
                                break;
                            }
                            else
                            {
                                startDrag( cv, x, y );

                                // Target 7 shows the rank negated, so the two side targets can be
                                // told apart by sign.
                                if ( i == 6 )
                                {
                                    dragCard.setScore( value );
                                }
                                else if ( i == 7 )
                                {
                                    dragCard.setScore( -value );
                                }

                                dragCard.target = i;
                                dragCard.setState( 8 );
                            }
                        }
                        else if ( kind == -1 || kind == 12 )
                        {
                            startDrag( cv, x, y );
                            dragCard.setState( 8 );
                        }
                        else
                        {
                            // Other kinds end the scan with no drag, so dragging stays 0 and MOVE
                            // and UP ignore the touch.
                            break;
                        }

                        // Reached only when a drag began; the picker branches break earlier and
                        // leave dragging at 0.
                        dragging = 1;
                        break;
                    }
                }
            }
            else if ( phase == 7 )
            {
                // Choice 4 or a tap outside the choices (-1) cancels and restores the card; any
                // other index becomes the move target.
                i = dragCard.choiceAt( x, y );

                if ( i == 4 || i == -1 )
                {
                    resetDrag();
                    phase = 3;
                }
                else
                {
                    Move m = new Move();
                    m.card = dragCard.frame;
                    m.target = i;
                    sendMove( m );
                    // Phase 8 ignores touches until the next host state sets a new phase through
                    // applyState().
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
                // Same offset as startDrag, so the card keeps its position relative to the finger.
                dragCard.posX = x - LayoutData.dragOffset[ 0 ];
                dragCard.posY = y - LayoutData.dragOffset[ 1 ];
            }
        }
        else if ( e.getAction() == MotionEvent.ACTION_UP )
        {
            if ( phase == 3 && dragging == 1 )
            {
                // A drop only counts inside the table area; anywhere else the card goes
                // back.
                if ( dropArea.contains( x, y ) )
                {
                    Move m = new Move();
                    m.card = dragCard.frame;
                    m.target = dragCard.target;
                    sendMove( m );
                    phase = 8;
                }
                else
                {
                    resetDrag();
                }

                // Cleared whether the card was dropped or returned, so a new drag needs a fresh
                // ACTION_DOWN.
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
            // Phase 0 zeroes the stock and score displays, then applies the entry the timeline
            // currently points at.
            deck.setScore( 0 );
            deck.setState( 3 );
            scoreView.setValue( 0 );
            scoreView.setState( 1 );
            applyState( timeline.getCurrent() );
        }
        else if ( phase == 2 )
        {
            // Each frame deals one more card: with dealCount 3, the first three hand cards are
            // shown face up and every other row shows three face-down cards.
            if ( dealCount < LayoutData.dealStockCounts.length )
            {
                // dealStockCounts gives the stock size for each step; the deal ends once dealCount
                // reaches its length.
                deck.setScore( LayoutData.dealStockCounts[ dealCount ] );
                deck.setState( 3 );
                int[] ids = timeline.getCurrent().hand;
                // Copying the first dealCount ids requires the current hand to hold at least as
                // many cards as there are deal steps.
                int[] temp = new int[ dealCount ];

                for ( i = 0; i < temp.length; i++ )
                {
                    temp[ i ] = ids[ i ];
                }

                layoutHand( temp, 0 );

                // -53 stands for a card whose face is not shown
                for ( i = 0; i < temp.length; i++ )
                {
                    temp[ i ] = -53;
                }

                for ( i = 1; i < 4; i++ )
                {
                    layoutHand( temp, i );
                }

                dealCount++;
            }
            else
            {
                // Releasing the hold lets the replay at the end of refresh() continue from the
                // next event.
                phase = 1;
                timeline.held = 0;
            }
        }
        else if ( phase == 6 )
        {
            // The last move stays for six frames (0 to 5) before play resumes.
            if ( waitFrames == 5 )
            {
                lastMoveCard.setState( 0 );
                phase = 1;
                timeline.held = 0;
            }

            waitFrames++;
        }
        else if ( phase == 5 )
        {
            // Same six-frame hold as phase 6, without a shown move.
            if ( pauseFrames == 5 )
            {
                phase = 1;
                timeline.held = 0;
            }

            pauseFrames++;
        }
        else if ( phase == 11 )
        {
            // Five frames are counted before the fade starts on the sixth.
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
            // The scene is left only once the fader reports state 2; then the link stops and the
            // bean switches to mode 2.
            if ( fader.state == 2 )
            {
                link.stop();
                bean.mode = 2;
            }
        }

        // Events are applied one per frame, in index order, and only while no pause, shown move or
        // deal is holding the timeline; a gap in the indices stops replay until that event arrives.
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
     * Restores the first hand card whose frame matches dragCard.frame to its saved state, then
     * hides dragCard; cards with duplicate ids after the first are not touched.
     */
    public final void resetDrag()
    {
        int i;

        for ( i = 0; i < handViews[ 0 ].size(); i++ )
        {
            CardView cv = handViews[ 0 ].get( i );

            if ( cv.frame == dragCard.frame )
            {
                cv.setState( dragCard.savedState );
                break;
            }
        }

        dragCard.setState( 0 );
    }

    /**
     * area holds x, y, row length, the largest allowed gap, and a layout kind in index 4. Example:
     * length 400 with 5 cards gives a gap of 100; with a maximum gap of 60 the row is centred from
     * x = (400 - 4*60) / 2 = 80. A single card is placed at half the length. An empty array only
     * clears the row.
     */
    public final void layoutHand( int[] data, int n )
    {
        int[] area = LayoutData.handRects[ n ];
        int gap = data.length > 1 ? area[ 2 ] / ( data.length - 1 ) : area[ 2 ] / 2;
        int x = 0;

        if ( gap > area[ 3 ] )
        {
            x = area[ 2 ] - ( data.length - 1 ) * area[ 3 ];
            x /= 2;
            gap = area[ 3 ];
        }

        // The row is rebuilt from new CardViews each call, so any per-card state such as the
        // playable state 6 must be set again afterwards.
        handViews[ n ].clear();

        for ( int i = 0; i < data.length; i++ )
        {
            CardView cv = new CardView( bean );
            int cardId = data[ i ];

            // Kind 1 is the local row, laid out horizontally with bounds for touch. Kind 13 lays
            // out horizontally and kind 14 vertically. Any other kind adds views without a
            // position.
            if ( area[ 4 ] == 1 )
            {
                cv.setBounds( LayoutData.cardBounds );
                cv.posX = area[ 0 ] + x + gap * i;
                cv.posY = area[ 1 ];
                cv.frame = cardId;
                // -53 gives the face-down state; any other id shows its face.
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

            handViews[ n ].add( cv );
        }
    }

    /**
     * Removes every copy of the card id from the current hand and lays out the rest right away,
     * before the host answers; the next applied state lays the hand out again from the host's
     * data.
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

        layoutHand( CardUtils.toIntArray( items ), 0 );
        dragCard.setState( 0 );
        lastMoveCard.load( m );
        // The type-5 request to peer 1 carries the move with the player's name and colour.
        Message2 msg = CardUtils.createMessage( 5 );
        msg.peerId = 1;
        msg.move = m;
        msg.text = bean.playerName;
        msg.value = bean.playerColor;
        link.queueRequest( msg );
    }

    /**
     * The card's previous state is saved so that resetDrag can restore it.
     */
    public final void startDrag( CardView src, int x, int y )
    {
        dragCard.savedState = src.state;
        src.setState( 0 );
        dragCard.frame = src.frame;
        dragCard.posX = x - LayoutData.dragOffset[ 0 ];
        dragCard.posY = y - LayoutData.dragOffset[ 1 ];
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
        // Overlays left from the previous event are cleared first, so only this event's move, drag
        // and ranking can show.
        lastMoveCard.setState( 0 );
        dragCard.setState( 0 );
        rankingBar.setState( 0 );
        scoreView.setValue( data.score );
        scoreView.clockwise = data.clockwise;
        deck.setScore( data.stockSize );
        boolean[] seatsOut = data.seatsOut;

        // seatsOut is read in parallel with seatBadges and must be at least as long.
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

        layoutHand( data.hand, 0 );
        rows = data.neighbors;

        for ( i = 0; i < rows.length; i++ )
        {
            // Neighbour row i goes into handViews[i + 1], after the local hand at index 0.
            layoutHand( rows[ i ].cards, i + 1 );
        }

        Move[] moves = data.moves;
        playedCards.clear();

        for ( i = 0; i < moves.length; i++ )
        {
            Move m = moves[ i ];
            CardView cv = new CardView( bean );
            cv.frame = m.card;
            // m.seat indexes playedCardPositions, so it must fall within that table.
            cv.setPosition( LayoutData.playedCardPositions[ m.seat ] );
            cv.setState( 1 );
            playedCards.add( cv );
        }

        // State 2 starts a deal animation: all cards are hidden, the timeline is held, and refresh()
        // reveals the rows one position per frame from dealCount 0.
        if ( phase == 2 )
        {
            for ( CardView cv : playedCards )
            {
                cv.setState( 0 );
            }

            timeline.held = 1;

            for ( i = 0; i < handViews.length; i++ )
            {
                for ( k = 0; k < handViews[ i ].size(); k++ )
                {
                    handViews[ i ].get( k ).setState( 0 );
                }
            }

            dealCount = 0;
        }
        else if ( phase == 6 )
        {
            timeline.held = 1;
            lastMoveCard.load( data.lastMove );
            waitFrames = 0;
        }
        else if ( phase == 3 )
        {
            // Only cards listed in options.playable become draggable (state 6); every other card in
            // the hand stays inert to touch.
            int[] playable = data.options.playable;

            for ( i = 0; i < handViews[ 0 ].size(); i++ )
            {
                CardView cv = handViews[ 0 ].get( i );

                for ( k = 0; k < playable.length; k++ )
                {
                    if ( playable[ k ] == cv.frame )
                    {
                        cv.setState( 6 );
                        // Playable cards are moved to the fixed y of 500, setting them apart from
                        // the rest of the row.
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
            rankingBar.setRanking( data.ranking );
            rankingBar.setState( 1 );
        }
        else if ( phase == 9 )
        {
            rankingBar.setRanking( data.ranking );
            rankingBar.setState( 1 );
            // The final ranking is counted only when ownPlace is not -1. ownPlace also indexes
            // placeCounts.
            ChoiceState choice = data.ranking;

            if ( choice.ownPlace != -1 )
            {
                EventLog saveData = bean.saveData;
                saveData.gamesPlayed++;
                saveData.placeCounts[ choice.ownPlace ]++;
                saveData.append( choice.names );
            }
            
            // Rewriting the entry's phase to 4 means that if the same entry is applied again, it
            // takes the plain ranking path and the game is not counted twice.
            data.phase = 4;
            phase = 4;
        }

        // Rows are applied to seatViews by index, so data.neighbors must not be longer than
        // seatViews.
        rows = data.neighbors;

        for ( i = 0; i < rows.length; i++ )
        {
            Row r = rows[ i ];
            seatViews[ i ].label = r.name;
            seatViews[ i ].colorPaint = new Speed( r.color );
            seatViews[ i ].hasTurn = r.hasTurn;
            seatViews[ i ].setState( r.seatType );
        }
    }
}
