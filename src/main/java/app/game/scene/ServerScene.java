/*
 * Refresh registers the host in link.clients, starts link and the multicast server with their
 * threads, and shows that table in playerList. Joining and leaving clients arrive through
 * onRequest, which rebroadcasts the table as message 3. A start tap fades to mode 6. A confirmed
 * back dialog notifies clients, waits, fades, stops both services and returns to mode 2.
 */
package app.game.scene;

import android.graphics.Canvas;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.game.core.GameBean;

import java.io.IOException;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.util.concurrent.locks.ReentrantLock;

import app.discovery.EventListener;
import app.discovery.Link;
import app.discovery.Message2;
import app.discovery.MulticastServer;
import app.discovery.PlayerInfo;
import app.discovery.ServerLooperThread;
import app.layout.LayoutData;
import core.util.card.CardUtils;
import game.ui.sprite.AnimationView;
import game.ui.sprite.DeckView;
import game.ui.sprite.DialogView;
import game.ui.sprite.MenuButtonView;
import game.ui.sprite.PlayerListSprite;
import game.ui.sprite.RecordListSprite;
import ui.base.BaseScene;

/**
 * Host lobby. Phase 0 registers the host and starts networking, 1 waits
 * for ready, 2 and 3 shut down and return to mode 2.
 */
public class ServerScene extends BaseScene implements EventListener {

    public MenuButtonView startGameButton;
    public PlayerListSprite playerList;
    public RecordListSprite records;
    /**
     * Taken from bean.link in enter. It supplies the clients table, broadcasts and the peer
     * tables.
     */
    public Link link;
    public DeckView backdrop;
    public SparseArray<PlayerInfo> players;
    public DialogView dialog;
    public AnimationView fader;
    /**
     * Counts refreshes in phase 2. It starts at 0, and nothing here resets it.
     */
    public int waitTicks;

    public ServerScene(GameBean gs) {
        super(gs);
    }

    @Override
    public void onStartFailed(int failedId) {
        // Only failure 0, the server socket, posts message 6; other values are ignored here.
        if (failedId == 0) {
            bean.uiHandler.sendEmptyMessage(6);
        }
    }

    /**
     * Builds the sprites only, while networking waits for the first refresh, so refresh relies on
     * enter having run first.
     */
    @Override
    public void enter() {
        link = bean.link;
        // players aliases link.clients, so onRequest updates show in playerList without copying.
        players = link.clients;

        backdrop = new DeckView(bean);

        startGameButton = new MenuButtonView(bean);
        startGameButton.setBounds(LayoutData.startBounds);
        startGameButton.setPosition(LayoutData.startPosition);
        startGameButton.setState(2);

        playerList = new PlayerListSprite(bean);
        playerList.init(LayoutData.hostPlayerListRect, 100);
        playerList.setState(1);

        dialog = new DialogView(bean);
        dialog.setPosition(LayoutData.dialogPosition);

        records = new RecordListSprite(bean);
        records.setRecords(bean.saveData);
        records.setState(1);

        fader = new AnimationView(bean);
        fader.setState(3);
    }

    @Override
    public void onBack() {
        // Message 8 is skipped once shutdown via onDialogResult 8 has begun.
        if (phase != 2 && phase != 3) {
            bean.uiHandler.sendEmptyMessage(8);
        }
    }

    /**
     * The dialog and fader advance here on every tick in every phase, independent of refresh.
     */
    @Override
    public void tick(long elapsedMillis) {
        dialog.rotate();
        fader.updateFade(elapsedMillis);
    }

    @Override
    public void draw(Canvas c) {
        backdrop.drawIcon(c);
        playerList.draw(c);
        startGameButton.draw(c);
        records.draw(c);
        dialog.drawScene(c);
        fader.draw(c);
    }

    @Override
    public void onTouch(float x, float y, MotionEvent motion) {
        int tx = (int) x;
        int ty = (int) y;
        if (phase == 1) {
            // Start arms only on ACTION_DOWN and starts the fade. Refresh switches to mode 6 when
            // the fade reaches state 2.
            if (motion.getAction()== MotionEvent.ACTION_DOWN && startGameButton.contains(tx, ty)) {
                startGameButton.setActive(true);
                fader.setState(1);
            }
            // The list sees every touch action in phase 1, including the one that armed start, and
            // its return value is ignored.
            playerList.onTouch(tx, ty, motion.getAction());
        }
    }

    @Override
    public void onDialogResult(int id) {
        // Tells clients with message 2, posts 3 to the multicast server, then shuts down in
        // phases 2 and 3.
        if (id == 8) {
            dialog.setState(1);
            link.broadcast(CardUtils.createMessage(2));
            bean.multicastServer.handler.sendEmptyMessage(3);
            phase = 2;
        }
    }

    @Override
    public void refresh() {
        if (phase == 0) {
            // The listener is set before link.start, so callbacks from the started link reach this
            // scene.
            link.listener = this;

            // register the host itself under key 1
            PlayerInfo host = new PlayerInfo();
            host.key = 1;
            host.name = bean.playerName;
            host.color = bean.playerColor;
            link.clients.put(1, host);
            link.start();

            MulticastServer multicastServer = bean.multicastServer;
            // Socket setup failures are only logged, and the threads below still start and the
            // phase still moves to 1.
            try {
                multicastServer.socket = new MulticastSocket(19901);
                multicastServer.socket.setReuseAddress(true);
                multicastServer.socket.setBroadcast(true);
                multicastServer.initBroadcast();
            } catch (SocketException exception) {
                Log.v("TEST", "Server initUdpSocket SocketException:".concat(exception.toString()));
                exception.printStackTrace();
            } catch (IOException exception) {
                Log.v("TEST", "Server initUdpSocket IOException:".concat(exception.toString()));
                exception.printStackTrace();
            }
            new Thread(multicastServer).start();
            new Thread(new ServerLooperThread(multicastServer, multicastServer)).start();

            // Reassigned so the list shows the aliased clients table, including the host entry
            // added above.
            playerList.items = players;
            playerList.updateMaxScroll();
            phase = 1;
        } else if (phase == 1) {
            // Any fader state 2 in phase 1 switches to mode 6, and startGameButton.active is not
            // checked.
            if (fader.state == 2) {
                bean.mode = 6;
            }
        } else if (phase == 2) {
            // Example: entering phase 2 with waitTicks 0, five refreshes raise it to 5, and the
            // sixth starts the fade and moves to phase 3.
            if (waitTicks < 5) {
                ++waitTicks;
            } else {
                fader.setState(1);
                phase = 3;
            }
        } else if (phase == 3) {
            if (fader.state == 2) {
                // Both services are stopped only once the fade ends, just before the mode switch.
                bean.multicastServer.stop();
                link.stop();
                bean.mode = 2;
            }
        }
    }

    /**
     * Protocol 1 puts the sender under its key, replacing any entry there, and broadcasts message
     * 3 with the table. Protocol 2 removes a known key and broadcasts the same. Other protocols
     * change nothing.
     */
    @Override
    public void onRequest(Message2 rq, int key) {
        boolean alreadyKnown = true;
        int protocol = rq.protocol;
        if (protocol == 1) {
            String playerName = rq.text;
            int color = rq.value;
            PlayerInfo client = new PlayerInfo();
            client.key = key;
            client.color = color;
            client.name = playerName;
            link.clients.put(key, client);
            playerList.items = players;
            playerList.updateMaxScroll();
            Message2 update = CardUtils.createMessage(3);
            update.players = link.clients;

            link.broadcast(update);
        }
        // This check runs after the protocol 1 insert, so a protocol 1 request always counts as
        // known.
        if (link.clients.get(key) == null) {
            alreadyKnown = false;
        }
        // A protocol 2 from a key that is not in link.clients is ignored, with no broadcast.
        if (alreadyKnown && protocol == 2) {
            // A leaving client is removed from all three tables, then the new player list is
            // broadcast.
            ReentrantLock lock = link.sender.lock;
            // All three removals happen under link.sender.lock, as one step for any other holder
            // of that lock.
            lock.lock();
            try {
                link.clients.remove(key);
                link.peers.remove(key);
                link.pendingRequests.remove(key);
            } finally {
                lock.unlock();
            }
            Message2 update = CardUtils.createMessage(3);
            // update.players is link.clients itself, already without the leaver.
            update.players = link.clients;

            link.broadcast(update);
        }
    }

}
