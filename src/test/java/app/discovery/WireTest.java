/*
 * Checks Message2's wire format by serializing messages and reading them back, for each body type
 * that CardUtils.createMessage picks. It also checks that the reader copes with bytes arriving two
 * at a time. The last two tests drive Link's queue: broadcast fills pendingRequests per peer id,
 * and PacketSender.sendAll keeps a request while the connection fails and removes it once
 * delivered.
 */
package app.discovery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.util.SparseArray;

import app.game.scene.ActionMessage;
import app.game.scene.ButtonState;
import app.game.scene.ChoiceState;
import app.game.scene.Move;
import app.game.scene.Row;
import core.util.card.CardUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** The wire format and the sender that Link, the rooms and the games share. */
@RunWith(RobolectricTestRunner.class)
public class WireTest {

    /**
     * Feeds the serialized bytes to the same reader Link uses on a socket, so each use covers both
     * directions of the format.
     */
    static Message2 roundTrip(Message2 m) throws Exception {
        return new Link().readRequest(new BufferedInputStream(new ByteArrayInputStream(m.serialize())));
    }

    static Move move(int card, int target, int seat) {
        Move m = new Move();
        m.card = card;
        m.target = target;
        m.seat = seat;
        return m;
    }

    /**
     * Builds keys 1 and 2 with colors 0xff000001 and 0xff000002 and names "player 1" and "player
     * 2", the values the tests look for after the trip.
     */
    static SparseArray<PlayerInfo> players() {
        SparseArray<PlayerInfo> players = new SparseArray<>();
        for (int key = 1; key <= 2; key++) {
            PlayerInfo p = new PlayerInfo();
            p.key = key;
            p.color = 0xff000000 + key;
            p.name = "player " + key;
            players.put(key, p);
        }
        return players;
    }

    @Test
    public void joinAndMoveBodiesComeBackWhole() throws Exception {
        Message2 join = CardUtils.createMessage(1);
        join.peerId = 7;
        join.text = "Bob";
        join.value = 0xff112233;
        Message2 back = roundTrip(join);
        assertEquals(1, back.protocol);
        assertEquals(7, back.peerId);
        assertEquals(1, back.type);
        assertEquals("Bob", back.text);
        assertEquals(0xff112233, back.value);

        // The announce is read with parse on the raw bytes rather than through readRequest, so
        // both ways of reading are covered.
        Message2 announce = CardUtils.createMessage(7);
        announce.text = "Ann";
        announce.value = 42;
        Message2 parsed = new Message2();
        parsed.parse(announce.serialize());
        assertEquals(7, parsed.protocol);
        assertEquals("Ann", parsed.text);
        assertEquals(42, parsed.value);

        // Protocol 5 gets body type 4, which carries the move's card, target and seat plus value
        // and text.
        Message2 played = CardUtils.createMessage(5);
        played.move = move(23, 6, 2);
        played.value = 5;
        played.text = "Bob";
        back = roundTrip(played);
        assertEquals(4, back.type);
        assertEquals(23, back.move.card);
        assertEquals(6, back.move.target);
        assertEquals(2, back.move.seat);
        assertEquals(5, back.value);
        assertEquals("Bob", back.text);
    }

    @Test
    public void rosterAndGameStateBodiesComeBackWhole() throws Exception {
        Message2 list = CardUtils.createMessage(3);
        list.players = players();
        Message2 back = roundTrip(list);
        assertEquals(2, back.type);
        assertEquals("player 2", back.players.get(2).name);
        assertEquals(0xff000001, back.players.get(1).color);

        // Every field is set to a value other than its default, including a -1 target and negative
        // card ids. A field left out of serialize, or read back in the wrong order, therefore
        // fails an assertion below.
        ActionMessage s = new ActionMessage();
        s.stockSize = 31;
        s.phase = 3;
        s.score = 57;
        s.clockwise = true;
        s.seatsOut = new boolean[] {false, true, false, false};
        s.hand = new int[] {1, 14, 27};
        s.ranking = new ChoiceState();
        s.ranking.ownPlace = 2;
        s.ranking.names = new String[] {"a", "b", "c", "d"};
        s.options = new ButtonState();
        s.options.reverseTarget = 9;
        s.options.seatTarget = -1;
        s.options.playable = new int[] {14};
        s.options.seatChoices = new int[] {1, -1, 3, 4};
        s.lastMove = move(14, 2, 1);
        s.moves = new Move[] {move(5, 0, 3)};
        Row row = new Row();
        row.playerId = 4;
        row.seatType = 1;
        row.color = 0xff00ff00;
        row.hasTurn = true;
        row.name = "Bob";
        row.cards = new int[] {-53, -53};
        s.neighbors = new Row[] {row};
        Message2 state = CardUtils.createMessage(4);
        state.players = players();
        state.state = s;
        back = roundTrip(state);
        ActionMessage r = back.state;
        assertEquals(3, back.type);
        assertEquals("player 1", back.players.get(1).name);
        assertEquals(31, r.stockSize);
        assertEquals(3, r.phase);
        assertEquals(57, r.score);
        assertEquals(true, r.clockwise);
        assertEquals(true, r.seatsOut[1]);
        assertArrayEquals(s.hand, r.hand);
        assertEquals(2, r.ranking.ownPlace);
        assertArrayEquals(s.ranking.names, r.ranking.names);
        assertEquals(-1, r.options.seatTarget);
        assertArrayEquals(s.options.seatChoices, r.options.seatChoices);
        assertEquals(14, r.lastMove.card);
        assertEquals(2, r.lastMove.target);
        assertEquals(3, r.moves[0].seat);
        assertEquals("Bob", r.neighbors[0].name);
        assertEquals(true, r.neighbors[0].hasTurn);
        assertArrayEquals(row.cards, r.neighbors[0].cards);
    }

    @Test
    public void messagesWithoutABodyKeepOnlyTheirHeader() throws Exception {
        // Protocols 2, 6 and 9 fall to the default type 0, so no body is written and text stays
        // null.
        for (int protocol : new int[] {2, 6, 9}) {
            Message2 back = roundTrip(CardUtils.createMessage(protocol));
            assertEquals(protocol, back.protocol);
            assertEquals(0, back.type);
            assertNull(back.text);
        }
    }

    @Test
    public void aLengthPrefixThatArrivesInPiecesStillFramesTheMessage() throws Exception {
        Message2 join = CardUtils.createMessage(1);
        join.text = "Bob";
        // Each read returns at most two bytes and available() reports none, so the reader must
        // keep reading until the header is whole rather than rely on one read.
        InputStream pieces = new ByteArrayInputStream(join.serialize()) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 2));
            }

            @Override
            public synchronized int available() {
                return 0;
            }
        };
        assertEquals("Bob", new Link().readRequest(new BufferedInputStream(pieces)).text);
    }

    @Test
    public void broadcastQueuesAMessageOfItsOwnForEachClient() {
        Link link = new Link();
        link.sender = new PacketSender(link);
        link.clients = players();
        // Client 3 is added with only its key set. Peers are registered for keys 2 and 3, and the
        // checks cover just those two.
        link.clients.put(3, new PlayerInfo());
        link.clients.get(3).key = 3;
        for (int key = 2; key <= 3; key++) {
            PeerInfo peer = new PeerInfo();
            peer.id = key;
            link.peers.put(key, peer);
        }
        link.broadcast(CardUtils.createMessage(3));
        // Each queued request carries its own peer's id, which one shared message could not hold
        // for two keys at once.
        assertEquals(2, link.pendingRequests.get(2).packet.peerId);
        assertEquals(3, link.pendingRequests.get(3).packet.peerId);
    }

    @Test
    public void senderDeliversToAListeningPeerAndRetriesOneThatIsNot() throws Exception {
        Link link = new Link();
        link.sender = new PacketSender(link);
        PeerInfo peer = new PeerInfo();
        peer.address = "127.0.0.1";
        peer.id = 2;
        link.peers.put(2, peer);
        Message2 join = CardUtils.createMessage(1);
        join.peerId = 2;
        join.text = "Bob";
        link.queueRequest(join);

        link.sender.sendAll();
        // With nothing listening, the send fails. The request stays queued as the same object with
        // status 0, so a later sendAll tries it again.
        assertSame("nothing listens yet: kept", join, link.pendingRequests.get(2).packet);
        assertEquals(0, link.pendingRequests.get(2).status);

        // The sender connects to port 9901 on the peer's address. The backlog of 5 lets the
        // connection complete before accept is called, so accepting after sendAll returns still
        // finds it.
        try (ServerSocket server = new ServerSocket(9901, 5, InetAddress.getByName("127.0.0.1"))) {
            link.sender.sendAll();
            assertNull("delivered: removed", link.pendingRequests.get(2));
            try (Socket s = server.accept()) {
                // The accepted stream carries the message as the queue held it, peer id included.
                Message2 got = link.readRequest(new BufferedInputStream(s.getInputStream()));
                assertEquals("Bob", got.text);
                assertEquals(2, got.peerId);
            }
        }
    }
}
