/*
 * Drives the lobby (mode 3) and a hosted room (mode 4) with taps on a Robolectric Device, and for
 * two-player cases starts one of the nested peer-side classes in a second JVM through Peer.start.
 * The sides coordinate only over the network and through signal files: the device side calls
 * Peer.signal, the peer side blocks in Peer.await, and Peer.finish fails the test with the peer's
 * log when the peer's JUnit run exits non-zero. toLobby, toRoom, join and leave are shared steps,
 * and both peer classes reuse them.
 */
package app.game.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.MotionEvent;

import app.discovery.Message2;
import app.discovery.PlayerInfo;
import app.layout.LayoutData;

import com.game.core.Device;
import com.game.core.Peer;
import com.game.core.StartTest;
import com.game.wifininety.R;

import core.util.card.CardUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.net.ServerSocket;

/** The lobby and the two rooms, with a second device in the peer network namespace. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h752dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LobbyTest {
    /**
     * Device.closeAll stops any peer JVMs still running and each device's link and multicast
     * parts, so the next test can bind the same ports.
     */
    @After
    public void close() throws Exception {
        Device.closeAll();
    }

    /**
     * Game-time limit in ms for anything that waits on the other JVM; the hosting peer waits twice
     * this long for its close signal, so it outlasts the device side's waits.
     */
    static final long NET = 90000;

    /**
     * From the menu, the start tap leads to the lobby (mode 3); the extra second runs through
     * fast, so it costs no real time.
     */
    public static Device toLobby() {
        Device d = StartTest.toMenu();
        d.tap(600, 610);
        d.waitForMode(3, 3000);
        d.fast(1000);
        return d;
    }

    /**
     * From the lobby, the tap at 900,220 opens a hosted room, shown as mode 4 with a ServerScene.
     */
    public static Device toRoom() {
        Device d = toLobby();
        d.tap(900, 220);
        d.waitForMode(4, 3000);
        d.fast(1000);
        return d;
    }

    /** From the lobby: waits for a room and picks it. */
    public static MultiplayerGame join(Device d) {
        ClientScene lobby = d.scene();
        // Needs exactly one room listed, so the row at y 380 is that room.
        d.waitUntil("a room", NET, () -> lobby.playerList.items.size() == 1);
        d.tap(600, 380);
        // Polls for the joined game (mode 5) for at most 100 steps of 30 ms, which is 3 s of game
        // time with no real waiting.
        for (int i = 0; i < 100 && d.activity.view.shownMode != 5; i++) {
            d.fast(30);
        }
        return d.scene();
    }

    /**
     * Back asks for confirmation; the positive button confirms, and the menu (mode 2) must follow
     * within 5 s.
     */
    static void leave(Device d) {
        d.back();
        d.press("positive");
        d.waitForMode(2, 5000);
    }

    @Test
    public void roomsAppearAnswerTheSearchLeaveWhenClosedAndStayInHistory() throws Exception {
        Process peer = Peer.start(HostsARoom.class);
        Device d = toLobby();
        ClientScene lobby = d.scene();
        d.waitUntil("the announced room", NET, () -> lobby.playerList.items.size() == 1);
        PlayerInfo room = lobby.playerList.items.valueAt(0);
        assertEquals("Host", room.name);
        assertEquals(0xffcc3300, room.color);

        // Keeps the current list object, because the search tap swaps in a new list rather than
        // clearing this one.
        Object seen = lobby.playerList.items;
        d.tap(215, 590);
        d.fast(30);
        assertNotSame("the list was emptied", seen, lobby.playerList.items);
        // The same host reappears within 5 s, well below NET, so it answered the search directly.
        d.waitUntil("the room answering the probe", 5000, () -> lobby.playerList.items.size() == 1);

        Peer.signal("close");
        d.waitUntil("the closed room to leave", NET, () -> lobby.playerList.items.size() == 0);
        // With the live list empty, this tap switches to the history, which is the bean's
        // roomsSeen list itself and still holds "Host".
        d.tap(1065, 590);
        d.fast(30);
        assertSame(d.bean().roomsSeen, lobby.playerList.items);
        assertEquals("Host", d.bean().roomsSeen.valueAt(0).name);
        // Tapping the search button again leaves the history, so the lobby no longer shows
        // roomsSeen.
        d.tap(215, 590);
        d.fast(30);
        assertNotSame(d.bean().roomsSeen, lobby.playerList.items);
        Peer.finish(peer, HostsARoom.class);
    }

    @Test
    public void roomListsGuestsWhoJoinAndLeaveAndReadyStartsTheirGames() throws Exception {
        Process peer = Peer.start(JoinsLeavesAndJoinsAgain.class);
        Device d = StartTest.toMenu();
        // The records are set before the room opens, so the room must show them as the strings "2"
        // and "1".
        d.bean().saveData.gamesPlayed = 2;
        d.bean().saveData.placeCounts[1] = 1;
        d.tap(600, 610);
        d.waitForMode(3, 3000);
        d.fast(1000);
        d.tap(900, 220);
        d.waitForMode(4, 3000);
        ServerScene room = d.scene();
        assertEquals("2", room.records.gamesPlayed);
        assertEquals("1", room.records.placeCounts[1]);
        // The host is listed alone at first.
        assertEquals(1, room.playerList.items.size());

        d.waitUntil("a guest", NET, () -> room.players.size() == 2);
        assertEquals(2, room.playerList.items.size());
        d.waitUntil("the guest to leave", NET, () -> room.players.size() == 1);
        // After the guest leaves, the link holds no pending request for key 2.
        assertNull(room.link.pendingRequests.get(2));
        d.waitUntil("the guest again", NET, () -> room.players.size() == 2);
        // One second of real-time frames lets the rejoined guest settle before the host taps
        // ready; ready moves the host to mode 6, and the peer side waits for mode 7.
        d.waitMs(1000);
        d.tap(250, 660);
        d.waitForMode(6, 3000);
        Peer.finish(peer, JoinsLeavesAndJoinsAgain.class);
    }

    @Test
    public void hostLeavingShowsTheNoticeAndATapReturnsToTheMenu() throws Exception {
        Process peer = Peer.start(HostsARoom.class);
        Device d = toLobby();
        MultiplayerGame guest = join(d);
        // The guest's list is null until the room sends it, hence the null check.
        d.waitUntil("the list", NET, () -> guest.playerList.items != null && guest.playerList.items.size() == 2);
        Peer.signal("close");
        // Once the host closes its room, the guest reaches phase 3 with dialog state 2, and a tap
        // at the centre returns to the menu.
        d.waitUntil("the notice", NET, () -> guest.phase == 3);
        assertEquals(2, guest.dialog.state);
        d.tap(640, 400);
        d.waitForMode(2, 3000);
        Peer.finish(peer, HostsARoom.class);
    }

    @Test
    public void lobbyButtonsAskNameColourAndHelpAndBackReturnsToTheMenu() {
        Device d = toLobby();
        ClientScene lobby = d.scene();
        d.tap(445, 85);
        d.fast(30);
        // The name button opens an AlertDialog whose title must be LayoutData.nameText; the typed
        // name then shows on the lobby's label.
        assertEquals(LayoutData.nameText, shadowOf((AlertDialog) d.dialog()).getTitle().toString());
        d.type("Zed");
        d.press("positive");
        assertEquals("Zed", lobby.nameLabel.text);

        d.tap(175, 85);
        d.fast(30);
        // The colour dialog is touched at fractions of its own view's size, first low and then at
        // the centre; the chosen colour must reach both the bean and the lobby's paint, and it
        // must differ from 0xff3366cc.
        d.touchDialog(0.5f, 0.85f);
        d.touchDialog(0.5f, 0.5f);
        assertEquals(d.bean().playerColor, lobby.colorPaint.getColor());
        assertTrue(d.bean().playerColor != 0xff3366cc);

        // The help button shows R.string.how_to_play, and Back after closing it returns to the
        // menu.
        d.tap(1200, 85);
        d.fast(30);
        assertEquals(d.activity.getString(R.string.how_to_play),
                shadowOf((AlertDialog) d.dialog()).getMessage().toString());
        d.press("positive");
        d.back();
        d.waitForMode(2, 3000);
    }

    @Test
    public void aScrolledRoomListStillTakesATap() {
        Device d = toLobby();
        ClientScene lobby = d.scene();
        for (int i = 0; i < 6; i++) {
            Message2 room = CardUtils.createMessage(7);
            room.text = "Room " + i;
            lobby.handleMessage(room, "10.77.9." + i);
        }
        // The drag covers 250 layout px upward, and the test expects a scroll offset of 240 with
        // the lobby still in phase 1, so nothing was picked.
        d.drag(600, 650, 600, 400);
        assertEquals("a drag scrolls and picks nothing", 240, lobby.playerList.scrollOffset);
        assertEquals(1, lobby.phase);
        d.touch(MotionEvent.ACTION_DOWN, 600, 380);
        d.touch(MotionEvent.ACTION_MOVE, 600, 380);
        d.touch(MotionEvent.ACTION_UP, 600, 380);
        assertEquals(3, lobby.phase);
        assertEquals("10.77.9.2", d.bean().hostAddress);
    }

    @Test
    public void roomThatCannotOpenItsPortSaysSo() throws Exception {
        // Holding port 9901 makes the room fail to open; try-with-resources frees the port again
        // at the end.
        try (ServerSocket taken = new ServerSocket(9901)) {
            Device d = toRoom();
            d.waitUntil("the message", 5000, () -> d.dialog() != null);
            assertEquals(d.activity.getString(R.string.room_failed),
                    shadowOf((AlertDialog) d.dialog()).getMessage().toString());
        }
    }

    /** Peer side: opens a room as "Host" and closes it (Back, yes) on the signal "close". */
    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = "w1280dp-h752dp-land-mdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class HostsARoom {
        /**
         * Name and colour are set before entering the lobby, so the announced room carries the
         * values the device side checks; the wait is 2 * NET, so the room stays open until the
         * close signal arrives.
         */
        @Test
        public void host() {
            Device d = StartTest.toMenu();
            d.bean().playerName = "Host";
            d.bean().playerColor = 0xffcc3300;
            d.tap(600, 610);
            d.waitForMode(3, 3000);
            d.fast(1000);
            d.tap(900, 220);
            d.waitForMode(4, 3000);
            Peer.await(d, "close", 2 * NET);
            leave(d);
        }
    }

    /** Peer side: joins the room, sees the list, leaves, joins again and waits for the game. */
    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = "w1280dp-h752dp-land-mdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class JoinsLeavesAndJoinsAgain {
        /**
         * Dialog state is 3 while joining and 0 once the two-player list arrives, with records
         * state 1. After leaving, the second start tap goes back to the lobby, and the second join
         * waits up to NET for mode 7, which follows the host's ready tap.
         */
        @Test
        public void guest() {
            Device d = toLobby();
            MultiplayerGame room = join(d);
            assertEquals("joining", 3, room.dialog.state);
            d.waitUntil("the list", NET, () -> room.playerList.items != null && room.playerList.items.size() == 2);
            assertEquals(0, room.dialog.state);
            assertEquals(1, room.records.state);
            leave(d);
            d.fast(1000);
            d.tap(600, 610);
            d.waitForMode(3, 3000);
            join(d);
            d.waitForMode(7, NET);
        }
    }
}
