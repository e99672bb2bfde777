package app.game.scene;

import android.graphics.Canvas;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.game.core.GameBean;

import java.io.IOException;
import java.net.MulticastSocket;
import java.net.SocketException;

import app.discovery.ClientLooperThread;
import app.discovery.Message2;
import app.discovery.MulticastClient;
import app.discovery.PlayerInfo;
import app.layout.LayoutData;
import game.ui.sprite.AnimationView;
import game.ui.sprite.DeckView;
import game.ui.sprite.Label;
import game.ui.sprite.MenuButtonView;
import game.ui.sprite.PileView;
import game.ui.sprite.PlayerListSprite;
import ui.base.BaseScene;
import ui.base.Speed;

/**
 * Lobby client. Phase 0 opens the socket and starts threads, 1 is
 * interactive, 2 leaves to mode 2, and 3 leaves to mode 5 after a list pick.
 */
public class ClientScene extends BaseScene {
    public MenuButtonView hostButton;
    public Speed pager;
    public MenuButtonView joinButton;
    public Label netLayer;
    public MenuButtonView leaveButton;
    public MenuButtonView readyButton;
    public MenuButtonView kickButton;
    public MenuButtonView chatButton;
    public PileView detailView;
    public PileView listView;
    public DeckView backdrop;
    public PlayerListSprite playerList;
    public AnimationView banner;
    public boolean muted;
    public MulticastClient udpClient;

    public ClientScene(GameBean gs) {
        super(gs);
    }

    @Override
    public void onTouch(float x, float y, MotionEvent motion) {
        int px = (int) x;
        int py = (int) y;
        // Touches are ignored outside the interactive phase.
        if (phase == 1) {
            boolean parentHandled = false;
            // Buttons arm only on ACTION_DOWN while banner.state is 0. Touch only arms a button, and
            // refresh performs the action.
            if (motion.getAction() == 0 && banner.state == 0) {
                if (joinButton.contains(px, py)) {
                    joinButton.setActive(true);
                } else if (hostButton.contains(px, py)) {
                    hostButton.setActive(true);
                } else if (leaveButton.contains(px, py)) {
                    // Leaving starts the banner at state 1. Refresh acts only once the banner
                    // reaches state 2 with this button still active.
                    banner.setState(1);
                    leaveButton.setActive(true);
                } else if (readyButton.contains(px, py)) {
                    readyButton.setActive(true);
                } else if (kickButton.contains(px, py)) {
                    kickButton.setActive(true);
                    // A kick tap is kept from also reaching the player list as a selection.
                    parentHandled = true;
                } else if (!muted && chatButton.contains(px, py)) {
                    chatButton.setActive(true);
                }
            }
            if (!parentHandled) {
                // Every touch action other than a kick tap reaches the list. A returned entry
                // starts leaving for mode 5 with its address as the host address.
                PlayerInfo entry = playerList.onTouch(px, py, motion.getAction());
                if (entry != null) {
                    banner.setState(1);
                    bean.hostAddress = entry.address;
                    phase = 3;
                }
            }
        }
    }

    @Override
    public void enter() {
        netLayer = new Label(bean);
        netLayer.text = bean.playerName;
        netLayer.setPosition(LayoutData.nameTextPosition);
        netLayer.setState(2);

        hostButton = new MenuButtonView(bean);
        int colorIndex = bean.playerColor;
        pager = new Speed(colorIndex);
        hostButton.paint = pager;
        hostButton.setPosition(LayoutData.colorPosition);
        hostButton.setBounds(LayoutData.colorBounds);
        hostButton.setState(5);

        joinButton = new MenuButtonView(bean);
        joinButton.setPosition(LayoutData.namePosition);
        joinButton.setBounds(LayoutData.nameBounds);
        joinButton.setState(4);

        leaveButton = new MenuButtonView(bean);
        leaveButton.setPosition(LayoutData.createPosition);
        leaveButton.setBounds(LayoutData.createBounds);
        leaveButton.setState(6);

        readyButton = new MenuButtonView(bean);
        readyButton.setPosition(LayoutData.helpPosition);
        readyButton.setBounds(LayoutData.helpBounds);
        readyButton.setState(7);

        kickButton = new MenuButtonView(bean);
        kickButton.setPosition(LayoutData.searchPosition);
        kickButton.setBounds(LayoutData.searchBounds);
        kickButton.setState(8);

        chatButton = new MenuButtonView(bean);
        chatButton.setPosition(LayoutData.historyPosition);
        chatButton.setBounds(LayoutData.historyBounds);
        chatButton.setState(9);

        detailView = new PileView(bean);
        detailView.setPosition(LayoutData.historyIconPosition);

        listView = new PileView(bean);
        listView.setPosition(LayoutData.listTitlePosition);
        listView.setState(3);

        backdrop = new DeckView(bean);

        banner = new AnimationView(bean);
        banner.setState(3);

        playerList = new PlayerListSprite(bean);
        playerList.init(LayoutData.roomListRect, 100);
        playerList.setState(1);

        // udpClient is the object held in bean.multicastClient. Refresh gives it a socket, threads and
        // this scene as listener.
        udpClient = bean.multicastClient;
    }

    @Override
    public void onBack() {
        // A leave only starts while the banner is idle, so repeated calls do not restart it.
        if (banner.state == 0) {
            banner.setState(1);
            phase = 2;
        }
    }

    @Override
    public void onDialogResult(int id) {
        if (id == 9) {
            pager.setColor(bean.playerColor);
        } else if (id == 7) {
            netLayer.text = bean.playerName;
        }
    }

    @Override
    public void refresh() {
        if (phase == 0) {
            udpClient.listener = this;
            try {
                // Port 19901 is shared with ServerScene, and address reuse is enabled. Socket
                // errors are only logged: the threads start and the phase advances either way.
                udpClient.socket = new MulticastSocket(19901);
                udpClient.socket.setReuseAddress(true);
                udpClient.socket.setBroadcast(true);
                udpClient.initBroadcast();
            } catch (SocketException exception) {
                Log.v("TEST", "Client initUdpSocket SocketException:".concat(exception.toString()));
                exception.printStackTrace();
            } catch (IOException exception) {
                Log.v("TEST", "Client initUdpSocket IOException:".concat(exception.toString()));
                exception.printStackTrace();
            }
            new Thread(udpClient).start();
            new Thread(new ClientLooperThread(udpClient, udpClient)).start();
            phase = 1;
        } else if (phase == 1) {
            // At most one button is handled per refresh, in this order. Leave is checked
            // separately below.
            if (joinButton.active) {
                bean.uiHandler.sendEmptyMessage(7);
                joinButton.setActive(false);
            } else if (hostButton.active) {
                bean.uiHandler.sendEmptyMessage(9);
                hostButton.setActive(false);
            }
            else if (readyButton.active) {
                bean.uiHandler.sendEmptyMessage(10);
                readyButton.setActive(false);
            }
            else if (kickButton.active) {
                // Kick switches back from the muted view, which shows bean.roomsSeen, before
                // resetting the list.
                if (muted) {
                    chatButton.setState(9);
                    detailView.setState(0);
                    muted = false;
                }
                // A new array is assigned instead of clearing items, because items may be
                // bean.roomsSeen, which would then be wiped.
                playerList.items = new SparseArray<>();
                playerList.scrollOffset = 0;
                udpClient.handler.sendEmptyMessage(1);
                kickButton.setActive(false);
            }
            else if (chatButton.active) {
                // From here the list aliases bean.roomsSeen, so protocol 7 messages show up in it
                // directly.
                playerList.items = bean.roomsSeen;
                playerList.updateMaxScroll();
                muted = true;
                chatButton.setState(0);
                detailView.setState(4);
                chatButton.setActive(false);
            }
            if (banner.state == 2 && leaveButton.active) {
                bean.uiHandler.sendEmptyMessage(5);
                udpClient.stop();
                bean.mode = 4;
                leaveButton.setActive(false);

            }
        } else if (phase == 2) {
            if (banner.state == 2) {
                udpClient.stop();
                bean.mode = 2;
            }
        } else if (phase == 3) {
            if (banner.state == 2) {
                udpClient.stop();
                bean.mode = 5;
                bean.uiHandler.sendEmptyMessage(5);
            }
        }
    }

    @Override
    public void draw(Canvas c) {
        backdrop.drawIcon(c);
        hostButton.draw(c);
        joinButton.draw(c);
        netLayer.draw(c);
        leaveButton.draw(c);
        readyButton.draw(c);
        listView.drawIcon(c);
        playerList.draw(c);
        kickButton.draw(c);
        chatButton.draw(c);
        detailView.drawIcon(c);
        banner.draw(c);
    }

    /**
     * Protocol 9 removes the sender from the visible list. Protocol 7 records the sender in
     * bean.roomsSeen and in the visible list. Other protocols are ignored.
     */
    public void handleMessage(Message2 rq, String senderAddr) {
        switch (rq.protocol) {
            case 9: {
                // In muted mode the list is bean.roomsSeen, which protocol 9 leaves untouched.
                if (!muted) {
                    int key = playerList.findKeyByAddress(senderAddr);
                    if (key != -1) {
                        playerList.items.remove(key);
                    }
                    playerList.updateMaxScroll();
                }
                break;
            }
            case 7: {
                PlayerInfo pi = new PlayerInfo();
                pi.address = senderAddr;
                pi.name = rq.text;
                pi.color = rq.value;

                String joinedName = pi.address;
                GameBean state = bean;

                {

                    int key;
                    // remove stale entry with same name
                    for (key = 0; key < state.roomsSeen.size(); key++) {
                        if (joinedName.equals(state.roomsSeen.valueAt(key).address)) {
                            state.roomsSeen.removeAt(key);
                            break;
                        }
                    }
                    // take the first free key at or below 0
                    key = 0;
                    // Keys in roomsSeen count down from 0. Example: with 0 and -1 taken, the new
                    // entry gets -2.
                    while (key <= 0 && state.roomsSeen.get(key) != null) {
                        key--;
                    }
                    pi.key = key;
                    state.roomsSeen.put(key, pi);
                }

                if (muted) {
                    playerList.items = bean.roomsSeen;
                    playerList.updateMaxScroll();
                } else {
                    PlayerInfo entry = pi;
                    PlayerListSprite view = playerList;
                    String name = senderAddr;
                    int key = view.findKeyByAddress(name);
                    // An existing entry is updated in place and keeps its key.
                    PlayerInfo entry2 = view.items.get(key);
                    if (entry2 == null) {
                        entry2 = new PlayerInfo();
                    }
                    entry2.color = entry.color;
                    entry2.name = entry.name;
                    entry2.address = name;
                    // unknown name: take the first free key at or above 0
                    if (key == -1) {
                        key = 0;
                        // Example: with keys 0 and 1 taken, a new name goes to key 2.
                        while (key >= 0 && view.items.get(key) != null) {
                            key++;
                        }
                    }
                    view.items.put(key, entry2);
                    view.updateMaxScroll();
                }
            }
            break;
        }
    }

    @Override
    public void tick(long elapsedMillis) {
        banner.updateFade(elapsedMillis);
    }
}
