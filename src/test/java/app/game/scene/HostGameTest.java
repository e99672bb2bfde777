/*
 * Drives GameScreen on a single device. Each test reaches the game through the launcher, lobby and
 * room and lets the deal run. It then overwrites GameState (turn, score, direction, hands, out
 * seats) and calls startTurn or refresh, to check card rules, computer play, turn order, stock
 * refill and ranking from a known position. Taps and drags use layout coordinates, and d.fast
 * steps the game forward between checks.
 */
package app.game.scene;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.layout.LayoutData;

import com.game.core.Device;

import game.ui.sprite.CardView;
import game.ui.sprite.ChildWidget;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Vector;

/** The host's game, reached from the launcher through the lobby's create and the room's ready. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h752dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostGameTest {
    @After
    public void close() throws Exception {
        Device.closeAll();
    }

    /**
     * Values of gs.phase as these tests read them.
     */
    static final int OWN_TURN = 1, MOVING = 3, PICKING = 4, COMPUTER_TURN = 5, ROUND_OVER = 7, RANKING = 8;

    public static Device toGame() {
        Device d = LobbyTest.toRoom();
        d.tap(250, 660);
        // Waits at most 100 steps of 30 for the view to show mode 6, the game scene.
        for (int i = 0; i < 100 && d.activity.view.shownMode != 6; i++) {
            d.fast(30);
        }
        return d;
    }

    static Vector<Integer> cards(int... ids) {
        Vector<Integer> v = new Vector<>();
        for (int id : ids) {
            v.add(id);
        }
        return v;
    }

    /** Card ids: suit * 13 + rank index, A = 0 ... K = 12. */
    static GameScreen deal(Device d, int turn, int score, boolean clockwise, int[]... hands) {
        // Lets the real deal run first; any seat whose hand is not passed in keeps the cards dealt
        // to it.
        d.fast(500);
        GameScreen gs = d.scene();
        GameState s = gs.gameState;
        s.turn = turn;
        s.score = score;
        s.clockwise = clockwise;
        for (int i = 0; i < hands.length; i++) {
            s.hands[i] = cards(hands[i]);
        }
        // startTurn works out from the state just set which cards rise and who moves.
        gs.startTurn();
        return gs;
    }

    static CardView own(GameScreen gs, int cardId) {
        for (CardView v : gs.handViews[0]) {
            if (v.frame == cardId) {
                return v;
            }
        }
        throw new AssertionError("card " + cardId + " not in hand");
    }

    static void tapChild(Device d, GameScreen gs, int state) {
        for (ChildWidget c : gs.dragCard.choices) {
            if (c.state == state) {
                // Taps 50 units in from the choice's corner, inside the choice.
                d.tap(c.posX + 50, c.posY + 50);
                return;
            }
        }
        throw new AssertionError("no child in state " + state);
    }

    /** Applies a move the way the game does: commit, then the MOVING phase after its pause. */
    static void play(GameScreen gs, int card, int target) {
        Move m = new Move();
        m.card = card;
        m.target = target;
        gs.commitMove(m);
        gs.phase = MOVING;
        gs.waitTicks = 5;
        gs.refresh();
    }

    @Test
    public void dealCountsTheStockDownAndShowsTheHands() {
        Device d = toGame();
        GameScreen gs = d.scene();
        Vector<Integer> shown = new Vector<>();
        for (int i = 0; i < 12; i++) {
            d.fast(30);
            // A value is recorded only while the deck is in state 3 and only when it differs from
            // the last one, so each shown count appears once.
            if (gs.deck.state == 3 && (shown.isEmpty() || shown.lastElement() != gs.deck.score)) {
                shown.add(gs.deck.score);
                assertEquals(0, gs.scoreView.value);
                assertEquals(gs.gameState.clockwise, gs.scoreView.clockwise);
            }
        }
        // The shown stock drops by 4 at each step, from 52 down to 32, while the score stays 0.
        assertEquals(Arrays.asList(52, 48, 44, 40, 36, 32), shown);
        GameScreen fresh = deal(d, 1, 0, false);
        assertEquals(5, fresh.handViews[0].size());
        for (CardView v : fresh.handViews[0]) {
            assertTrue("face up", v.state == 1 || v.state == 6);
        }
        for (int seat = 1; seat < 4; seat++) {
            assertEquals(5, fresh.handViews[seat].size());
            assertEquals(seat == 2 ? 13 : 14, fresh.handViews[seat].get(0).state);
        }
    }

    @Test
    public void onlyPlayableCardsRiseAndADropOnTheTablePlaysIt() {
        Device d = toGame();
        // score 95: a 2 (97) and the specials 4 and K may be played; a 6 and a 9 may not
        GameScreen gs = deal(d, 0, 95, false, new int[] {1, 3, 5, 8, 12});
        assertEquals(OWN_TURN, gs.phase);
        for (CardView v : gs.handViews[0]) {
            // By the id rule, ids 1, 3 and 12 are the 2, the 4 and the K of the first suit.
            boolean playable = v.frame == 1 || v.frame == 3 || v.frame == 12;
            assertEquals("card " + v.frame, playable ? 6 : 1, v.state);
            // Raised cards sit at y 500 and the others at 516.
            assertEquals(playable ? 500 : 516, v.posY);
        }
        int stock = gs.gameState.stock.size();
        CardView two = own(gs, 1);
        // Released at y 600, below the table, so the play is not made.
        d.drag(two.posX + 76, two.posY + 108, two.posX + 76, 600);
        assertEquals("released below the table: back", 6, own(gs, 1).state);
        assertEquals(95, gs.gameState.score);

        d.drag(two.posX + 76, two.posY + 108, 640, 300);
        d.fast(300);
        assertEquals(97, gs.gameState.score);
        assertEquals(97, gs.scoreView.value);
        // The hand still holds 5 cards because a card is drawn after the play, which shrinks the
        // stock by one.
        assertEquals(5, gs.gameState.hands[0].size());
        assertFalse(gs.gameState.hands[0].contains(1));
        assertEquals(stock - 1, gs.gameState.stock.size());
        CardView shown = gs.playedCards.lastElement();
        assertEquals(1, shown.frame);
        // The played card is placed at seat 0's slot among the played-card positions.
        assertEquals(LayoutData.playedCardPositions[0][0], shown.posX);
    }

    @Test
    public void fivePicksASeatAndTenAsksPlusOrMinus() {
        Device d = toGame();
        // Ids 4, 9, 0, 1, 2 are the 5, 10, A, 2 and 3, at score 50.
        GameScreen gs = deal(d, 0, 50, false, new int[] {4, 9, 0, 1, 2});
        CardView five = own(gs, 4);
        d.tap(five.posX + 76, five.posY + 108);
        assertEquals(PICKING, gs.phase);
        assertEquals(10, gs.dragCard.state);
        // Choice state 4 cancels the pick and puts the card back.
        tapChild(d, gs, 4);
        assertEquals("cancel puts it back", OWN_TURN, gs.phase);
        assertEquals(6, own(gs, 4).state);

        d.tap(five.posX + 76, five.posY + 108);
        tapChild(d, gs, 2);
        d.fast(300);
        assertEquals("seat 2 goes next", 2, gs.gameState.turn);

        gs = deal(d, 0, 50, false, new int[] {9, 0, 1, 2, 3});
        CardView ten = own(gs, 9);
        d.tap(ten.posX + 76, ten.posY + 108);
        int[] states = new int[4];
        for (int i = 0; i < 4; i++) {
            states[i] = gs.dragCard.choices[i].state;
        }
        // At 50 the ten offers states 7 and 6, the minus and plus targets seen in the special-card
        // test, with -1 in the second slot and 4 to cancel.
        assertArrayEquals(new int[] {7, -1, 6, 4}, states);
        tapChild(d, gs, 7);
        d.fast(300);
        assertEquals(40, gs.gameState.score);
    }

    @Test
    public void computerSeatsPlayInTheCurrentDirection() {
        Device d = toGame();
        int[] low = {0, 1, 2, 13, 14};
        // Seat 0 holds cards of suits 2 and 3. Seats 1 to 3 each get A, 2, 3, A, 2.
        GameScreen gs = deal(d, 1, 0, false, new int[] {26, 27, 28, 39, 40}, low, low.clone(), low.clone());
        Vector<Integer> seats = new Vector<>();
        for (int i = 0; i < 200 && gs.gameState.turn != 0; i++) {
            d.fast(30);
            if (gs.phase == MOVING && (seats.isEmpty() || seats.lastElement() != gs.gameState.lastMove.seat)) {
                seats.add(gs.gameState.lastMove.seat);
                CardView hint = gs.lastMoveCard;
                assertEquals(LayoutData.lastMovePositions[gs.gameState.lastMove.seat][0], hint.posX);
            }
        }
        // Counterclockwise, the seat after seat 1 is 0, so only seat 1 plays. Clockwise, seats 1,
        // 2 and 3 play before seat 0 comes up.
        assertEquals(Arrays.asList(1), seats);
        assertEquals(0, gs.gameState.turn);

        gs = deal(d, 1, 0, true, new int[] {26, 27, 28, 39, 40}, low, low.clone(), low.clone());
        seats.clear();
        for (int i = 0; i < 400 && gs.gameState.turn != 0; i++) {
            d.fast(30);
            if (gs.phase == MOVING && (seats.isEmpty() || seats.lastElement() != gs.gameState.lastMove.seat)) {
                seats.add(gs.gameState.lastMove.seat);
            }
        }
        assertEquals(Arrays.asList(1, 2, 3), seats);
    }

    @Test
    public void seatsGoOutThenTheRankingShowsAndAgainDealsAnewRound() {
        Device d = toGame();
        int[] stuck = {5, 6, 7, 8, 18};
        // Seats 1 to 3 hold the same five cards at score 99, clockwise from seat 1.
        GameScreen gs = deal(d, 1, 99, true, new int[] {0, 1, 2, 13, 14}, stuck, stuck.clone(), stuck.clone());
        EventLog log = d.bean().saveData;
        for (int i = 0; i < 200 && gs.phase != ROUND_OVER; i++) {
            d.fast(30);
        }
        assertEquals(ROUND_OVER, gs.phase);
        for (int seat = 1; seat < 4; seat++) {
            assertEquals("out badge", 5, gs.seatBadges[seat].state);
        }
        // Seat 0, still in, ranks first, then the out seats with the latest out first: 3, 2, 1.
        assertEquals(Arrays.asList(0, 3, 2, 1), gs.standings.seatOrder);
        assertEquals(1, gs.rankingBar.state);
        assertEquals(10, gs.againButton.state);
        assertEquals(1, log.gamesPlayed);
        // placeCounts[0] counts this device's first place; in the saved entry, name 1 is the
        // computer's name.
        assertEquals(1, log.placeCounts[0]);
        assertEquals(1, log.entries.size());
        assertEquals(LayoutData.aiName, log.entries.get(0).names[1]);

        // Tapping the again button at (1100, 680) deals a new round and hides the ranking bar.
        d.tap(1100, 680);
        d.fast(600);
        assertTrue("a new deal", gs.gameState.stock.size() >= 30 && gs.phase != ROUND_OVER);
        assertEquals(0, gs.rankingBar.state);
    }

    @Test
    public void skipEndsTheRoundOnceEveryHumanIsOut() {
        Device d = toGame();
        int[] low = {0, 1, 2, 13, 14};
        // Seat 0 starts with an empty hand, so it is out at once and the skip button shows.
        GameScreen gs = deal(d, 0, 0, false, new int[0], low, low.clone(), low.clone());
        d.fast(300);
        assertEquals(5, gs.seatBadges[0].state);
        assertEquals(6, gs.skipButton.state);
        d.tap(1000, 500);
        d.fast(100);
        assertEquals(ROUND_OVER, gs.phase);
        assertEquals(0, (int) gs.standings.seatOrder.lastElement());
    }

    @Test
    public void backAsksThenLeavesAndClosesTheRoom() {
        Device d = toGame();
        d.fast(500);
        d.back();
        d.press("positive");
        d.waitForMode(2, 4000);
        // Leaving the game stops both the link and the multicast server.
        assertFalse(d.bean().link.running);
        assertFalse(d.bean().multicastServer.running);
    }

    @Test
    public void specialCardsApplyTheirRules() {
        Device d = toGame();
        // Seat 0 holds the 4, 5, 10, J and Q (ids 3, 4, 9, 10, 11) and seat 1 a K, at score 50.
        // turn is reset to 0 before each play so that seat 0 moves again.
        GameScreen gs = deal(d, 0, 50, false, new int[] {3, 4, 9, 10, 11}, new int[] {12});
        GameState s = gs.gameState;
        play(gs, 3, -1);
        assertTrue("4 reverses", s.clockwise);
        assertEquals(50, s.score);
        s.turn = 0;
        play(gs, 4, 2);
        assertEquals("5 hands the turn to the picked seat", 2, s.turn);
        s.turn = 0;
        // Target 6 adds the ten: 50 becomes 60. Target 7 then takes the Q's 20 off: 60 becomes 40.
        play(gs, 9, 6);
        assertEquals(60, s.score);
        s.turn = 0;
        play(gs, 11, 7);
        assertEquals("Q subtracts 20", 40, s.score);
        s.turn = 0;
        play(gs, 10, -1);
        assertEquals("J passes", 40, s.score);
        s.turn = 0;
        s.clockwise = false;
        play(gs, 12, -1);
        assertEquals("K sets 99", 99, s.score);
        // Counterclockwise, the seat after 0 is 3.
        assertEquals(3, s.turn);
    }

    @Test
    public void playableCardsAndTheComputersChoice() {
        Device d = toGame();
        GameScreen gs = deal(d, 1, 90, false, new int[] {0}, new int[] {0, 8, 9, 12});
        GameState s = gs.gameState;
        // At 90, seat 1's A, 9, 10 and K all fit.
        assertEquals(cards(0, 8, 9, 12), s.playableCards(1));
        s.score = 92;
        assertEquals("a 9 would pass 99", cards(0, 9, 12), s.playableCards(1));

        gs.phase = COMPUTER_TURN;
        gs.refresh();
        assertEquals("the highest weight: the 10", 9, s.lastMove.card);
        assertEquals("92 + 10 passes 99: minus", 7, s.lastMove.target);
        s.score = 20;
        Move m = new Move();
        s.chooseTarget(9, m);
        assertEquals("plus while it fits", 6, m.target);
        // With seat 2 in order and seat 1 to move, a 5 may only target seat 0 or 3. The rule is
        // checked over 20 calls.
        s.order = cards(2);
        s.turn = 1;
        for (int i = 0; i < 20; i++) {
            s.chooseTarget(4, m);
            assertTrue("a 5 picks a seat that is in and not its own", m.target == 0 || m.target == 3);
        }
    }

    @Test
    public void turnsSkipSeatsThatAreOutAndTheStockRefills() {
        Device d = toGame();
        GameScreen gs = deal(d, 0, 0, false, new int[] {0, 1});
        GameState s = gs.gameState;
        // order holds the seats that are out. Counterclockwise, the seat after 0 is 3; clockwise
        // from 3, the turn wraps to 0.
        s.order = cards(1, 2);
        s.turn = 0;
        s.advanceTurn();
        assertEquals(3, s.turn);
        s.clockwise = true;
        s.advanceTurn();
        assertEquals(0, s.turn);

        s.order = cards(2);
        s.hands[2] = cards(20, 21);
        s.stock = new Vector<>();
        s.discard = cards(30, 31, 32);
        s.turn = 0;
        play(gs, 0, -1);
        // 5 is the 3 discards plus seat 2's 2 cards plus the played 0, less the 1 card seat 0
        // draws, which keeps seat 0 at 2 cards.
        assertEquals("discards and the out seat's hand, less the card drawn", 5, s.stock.size());
        assertTrue(s.hands[2].isEmpty());
        assertTrue(s.discard.isEmpty());
        assertEquals(2, s.hands[0].size());
    }

    @Test
    public void rankingPutsSeatsStillInFirstThenTheLatestOut() {
        Device d = toGame();
        GameScreen gs = deal(d, 0, 0, false);
        gs.gameState.order = cards(0, 2);
        gs.phase = RANKING;
        gs.refresh();
        // Seats 3 and 1, not in order, rank first. ownPlace 2 is seat 0's index in seatOrder.
        assertEquals(Arrays.asList(3, 1, 0, 2), gs.standings.seatOrder);
        assertEquals(2, gs.standings.ownPlace);
    }
}
