/*
 * Plays a guest game against a second process that runs HostsAGame, coordinated through Peer
 * signals. This device joins from the lobby, waits for the game mode and the deal, then plays its
 * turns, watches the other seats' moves replayed, and sees the round end. The peer reacts to
 * signals by ending the round, leaving, or checking the guest's seat after the guest has gone.
 */
package app.game.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.discovery.Message2;

import com.game.core.Device;
import com.game.core.Peer;

import core.util.card.CardUtils;

import game.ui.sprite.CardView;
import game.ui.sprite.ChildWidget;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** A guest's game: this device joins a room that the peer device hosts and starts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h752dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuestGameTest {
    static final long NET = LobbyTest.NET;

    @After
    public void close() throws Exception {
        // Closes every Device after each test so the next test starts without earlier devices
        // still open.
        Device.closeAll();
    }

    static GameScene toGuestGame(Device d) {
        LobbyTest.join(d);
        d.waitForMode(7, NET);
        GameScene g = d.scene();
        // Phases 0 and 2 come before the deal is shown; waiting past them means the hand views are
        // ready to inspect.
        d.waitUntil("the deal", NET, () -> g.phase != 0 && g.phase != 2);
        return g;
    }

    /** A card that is dropped rather than aimed: not a 5, 10 or Q. */
    static CardView playable(GameScene g) {
        for (CardView v : g.handViews[0]) {
            int kind = GameState.kindOf(v.frame);
            // State 6 marks a raised card, one the game lets the player drop.
            if (v.state == 6 && kind != 4 && kind != 9 && kind != 11) {
                return v;
            }
        }
        return null;
    }

    static void sendMove(Device d, int card) {
        Message2 m = CardUtils.createMessage(5);
        Move move = new Move();
        move.card = card;
        move.target = -1;
        m.move = move;
        m.peerId = 1;
        m.text = d.bean().playerName;
        d.bean().link.queueRequest(m);
    }

    @Test
    public void guestPlaysItsTurnSeesTheOthersAndCountsTheRoundOnce() throws Exception {
        Process peer = Peer.start(HostsAGame.class);
        Device d = LobbyTest.toLobby();
        GameScene g = toGuestGame(d);
        assertEquals(5, g.handViews[0].size());
        for (CardView v : g.handViews[0]) {
            assertTrue("own cards face up", v.state == 1 || v.state == 6);
        }
        for (int seat = 1; seat < 4; seat++) {
            assertEquals(5, g.handViews[seat].size());
            // Seat 2's cards show state 13 and seats 1 and 3 state 14, as on the host's own table
            // in HostGameTest.
            assertEquals(seat == 2 ? 13 : 14, g.handViews[seat].get(0).state);
        }

        // moves of the other seats: one at a time, each shown for its pause
        int lastKey = g.timeline.currentKey;
        int lastState = g.phase;
        int framesSince = 0;
        CardView card = null;
        // Polls every 30 ms, at most 3000 times. When the timeline's current key changes right
        // after phase 6, at least 6 polls must have passed since the previous change. The loop
        // stops at the guest's turn (phase 3) once a card can be dropped.
        for (int i = 0; i < 3000 && card == null; i++) {
            d.waitMs(30);
            framesSince++;
            if (g.timeline.currentKey != lastKey) {
                if (lastState == 6) {
                    assertTrue("a shown move pauses the replay", framesSince >= 6);
                }
                lastKey = g.timeline.currentKey;
                framesSince = 0;
            }
            lastState = g.phase;
            if (g.phase == 3) {
                card = playable(g);
            }
        }
        assertTrue("the guest's turn with a card to drop", card != null);

        int count = g.timeline.count;
        int score = g.timeline.getCurrent().score;
        // Card 60 is not in the guest's hand. The host answers with a new view whose score is
        // unchanged and whose phase is still 3, the guest's turn.
        sendMove(d, 60);
        d.waitUntil("the view sent again", NET, () -> g.timeline.count > count);
        assertEquals("an unlisted card changes nothing", score, g.timeline.entries.get(count).score);
        assertEquals(3, g.timeline.entries.get(count).phase);

        d.waitUntil("the resent turn", NET, () -> g.phase == 3);
        d.waitMs(1000);
        CardView v = playable(g);
        int id = v.frame;
        // Dragging from inside the card to y 620 releases it below the table, so it goes back to
        // the hand raised.
        d.drag(v.posX + 76, v.posY + 108, v.posX + 76, 620);
        assertEquals(5, g.handViews[0].size());
        for (CardView back : g.handViews[0]) {
            assertTrue("dropped below the table: back", back.frame != id || back.state == 6);
        }
        int sent = g.timeline.count;
        d.drag(v.posX + 76, v.posY + 108, 640, 300);
        // The hand shrinks before the host replies. The wait below then looks for any later view
        // whose last move is that card played from seat 0, the guest's own seat in its view.
        assertEquals("leaves the hand at once", 4, g.handViews[0].size());
        d.waitUntil("the host's answer", NET, () -> {
            for (int k = sent; k < g.timeline.count; k++) {
                Move m = g.timeline.entries.get(k).lastMove;
                if (m.card == id && m.seat == 0) {
                    return true;
                }
            }
            return false;
        });
        // A score change is awaited only when kindOf gives -1; in either case the shown score must
        // then match the latest view.
        if (GameState.kindOf(id) == -1) {
            d.waitUntil("the new score", NET, () -> g.scoreView.value != score);
        }
        assertEquals(g.timeline.getCurrent().score, g.scoreView.value);

        int before = g.timeline.count;
        d.waitUntil("not the guest's turn", NET, () -> g.phase != 3 && g.phase != 8);
        // Sends a move while it is not the guest's turn; the host still answers with a fresh view.
        sendMove(d, g.timeline.getCurrent().hand[0]);
        d.waitUntil("the view sent again", NET, () -> g.timeline.count > before);

        Peer.signal("end-round");
        d.waitUntil("the ranking", NET, () -> g.rankingBar.state == 1);
        assertEquals(1, d.bean().saveData.gamesPlayed);
        // Applying the latest state a second time must not count the round again.
        g.applyState(g.timeline.getCurrent());
        d.waitMs(1000);
        assertEquals("counted once", 1, d.bean().saveData.gamesPlayed);

        d.back();
        d.press("positive");
        // Phase 12 is the closing fade after the guest confirmed leaving. A game state passed to
        // onRequest now must not stop the switch to mode 2 within 5 s.
        d.waitUntil("the closing fade", NET, () -> g.phase == 12);
        Message2 late = CardUtils.createMessage(4);
        late.players = g.link.clients;
        late.state = g.timeline.getCurrent();
        g.onRequest(late, 1);
        d.waitForMode(2, 5000);
        // Tells the peer to check that the guest's seat went to the computer before both sides
        // finish.
        Peer.signal("guest-left");
        Peer.finish(peer, HostsAGame.class);
    }

    @Test
    public void hostLeavingShowsTheNoticeAndATapReturnsToTheMenu() throws Exception {
        Process peer = Peer.start(HostsAGame.class);
        Device d = LobbyTest.toLobby();
        GameScene g = toGuestGame(d);
        Peer.signal("leave");
        d.waitUntil("the notice", NET, () -> g.phase == 10);
        // Dialog state 2 is the notice; a tap in the middle of the screen then brings back mode 2.
        assertEquals(2, g.dialog.state);
        d.tap(640, 400);
        d.waitForMode(2, 3000);
        Peer.finish(peer, HostsAGame.class);
    }

    /**
     * Peer side: hosts a room, starts the game once a guest joined and plays the host's own turns.
     * On signals it ends the round ("end-round"), leaves ("leave"), or checks that the guest's seat
     * went to the computer ("guest-left").
     */
    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = "w1280dp-h752dp-land-mdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class HostsAGame {
        static boolean signalled(String name) {
            // A signal counts as sent once a file with that name exists in Peer.signals.
            return new File(Peer.signals, name).exists();
        }

        @Test
        public void host() {
            Device d = LobbyTest.toRoom();
            ServerScene room = d.scene();
            d.waitUntil("a guest", NET, () -> room.players.size() == 2);
            d.waitMs(500);
            // The same tap at (250, 660) that HostGameTest.toGame uses to start the game from the
            // room.
            d.tap(250, 660);
            d.waitForMode(6, 5000);
            GameScreen gs = d.scene();
            // The guest is the room's second player. Its seat is looked up once here so that the
            // guest-left check reads the right seat.
            int guestSeat = gs.findSeat(room.players.keyAt(1));
            boolean rigged = false;
            // Runs up to 6000 steps of 100 ms. Each step checks the signals before playing, and
            // the test fails if no ending signal arrives.
            for (int i = 0; i < 6000; i++) {
                if (signalled("leave")) {
                    LobbyTest.leave(d);
                    return;
                }
                if (signalled("guest-left")) {
                    d.waitUntil("the guest's seat to be the computer's", NET, () -> gs.seats[guestSeat].seatType == 2);
                    return;
                }
                // rigged makes this setup happen once: every hand becomes the same five cards at
                // score 99 with seat 0 to move, and startTurn works out the turn from that state.
                if (!rigged && signalled("end-round")) {
                    int[] stuck = {5, 6, 7, 8, 18};
                    for (int seat = 0; seat < 4; seat++) {
                        gs.gameState.hands[seat] = HostGameTest.cards(stuck);
                    }
                    gs.gameState.score = 99;
                    gs.gameState.turn = 0;
                    gs.startTurn();
                    rigged = true;
                }
                // Phase 1 is the host's own turn; the first raised card is dragged onto the table.
                if (gs.phase == 1) {
                    for (CardView v : gs.handViews[0]) {
                        if (v.state == 6) {
                            d.drag(v.posX + 76, v.posY + 108, 640, 300);
                            break;
                        }
                    }
                    // a picker (a 5, or a 10 or Q with both signs in range): the first real choice
                    for (ChildWidget c : gs.dragCard.choices) {
                        // Skips state -1 and state 4, the choice that cancels a pick in
                        // HostGameTest.
                        if (gs.phase == 4 && c.state != -1 && c.state != 4) {
                            HostGameTest.tapChild(d, gs, c.state);
                            break;
                        }
                    }
                }
                d.waitMs(100);
            }
            throw new AssertionError("no signal");
        }
    }
}
