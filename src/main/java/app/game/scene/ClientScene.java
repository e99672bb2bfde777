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
    public MenuButtonView colorButton;
    public Speed colorPaint;
    public MenuButtonView nameButton;
    public Label nameLabel;
    public MenuButtonView createButton;
    public MenuButtonView howToPlayButton;
    public MenuButtonView searchButton;
    public MenuButtonView historyButton;
    public PileView historyIcon;
    public PileView listTitle;
    public DeckView backdrop;
    public PlayerListSprite playerList;
    public AnimationView fader;
    public boolean showingHistory;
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
            boolean searchTapped = false;
            // Buttons arm only on ACTION_DOWN while fader.state is 0. Touch only arms a button,
            // and refresh performs the action.
            if (motion.getAction() == MotionEvent.ACTION_DOWN && fader.state == 0) {
                if (nameButton.contains(px, py)) {
                    nameButton.setActive(true);
                } else if (colorButton.contains(px, py)) {
                    colorButton.setActive(true);
                } else if (createButton.contains(px, py)) {
                    // Leaving starts the fader at state 1. Refresh acts only once the fader
                    // reaches state 2 with this button still active.
                    fader.setState(1);
                    createButton.setActive(true);
                } else if (howToPlayButton.contains(px, py)) {
                    howToPlayButton.setActive(true);
                } else if (searchButton.contains(px, py)) {
                    searchButton.setActive(true);
                    // A search tap is kept from also reaching the player list as a selection.
                    searchTapped = true;
                } else if (!showingHistory && historyButton.contains(px, py)) {
                    historyButton.setActive(true);
                }
            }
            if (!searchTapped) {
                // Every touch action other than a search tap reaches the list. A returned entry
                // starts leaving for mode 5 with its address as the host address.
                PlayerInfo entry = playerList.onTouch(px, py, motion.getAction());
                if (entry != null) {
                    fader.setState(1);
                    bean.hostAddress = entry.address;
                    phase = 3;
                }
            }
        }
    }

    @Override
    public void enter() {
        nameLabel = new Label(bean);
        nameLabel.text = bean.playerName;
        nameLabel.setPosition(LayoutData.nameTextPosition);
        nameLabel.setState(2);

        colorButton = new MenuButtonView(bean);
        int colorIndex = bean.playerColor;
        colorPaint = new Speed(colorIndex);
        colorButton.paint = colorPaint;
        colorButton.setPosition(LayoutData.colorPosition);
        colorButton.setBounds(LayoutData.colorBounds);
        colorButton.setState(5);

        nameButton = new MenuButtonView(bean);
        nameButton.setPosition(LayoutData.namePosition);
        nameButton.setBounds(LayoutData.nameBounds);
        nameButton.setState(4);

        createButton = new MenuButtonView(bean);
        createButton.setPosition(LayoutData.createPosition);
        createButton.setBounds(LayoutData.createBounds);
        createButton.setState(6);

        howToPlayButton = new MenuButtonView(bean);
        howToPlayButton.setPosition(LayoutData.howToPlayPosition);
        howToPlayButton.setBounds(LayoutData.howToPlayBounds);
        howToPlayButton.setState(7);

        searchButton = new MenuButtonView(bean);
        searchButton.setPosition(LayoutData.searchPosition);
        searchButton.setBounds(LayoutData.searchBounds);
        searchButton.setState(8);

        historyButton = new MenuButtonView(bean);
        historyButton.setPosition(LayoutData.historyPosition);
        historyButton.setBounds(LayoutData.historyBounds);
        historyButton.setState(9);

        historyIcon = new PileView(bean);
        historyIcon.setPosition(LayoutData.historyIconPosition);

        listTitle = new PileView(bean);
        listTitle.setPosition(LayoutData.listTitlePosition);
        listTitle.setState(3);

        backdrop = new DeckView(bean);

        fader = new AnimationView(bean);
        fader.setState(3);

        playerList = new PlayerListSprite(bean);
        playerList.init(LayoutData.roomListRect, 100);
        playerList.setState(1);

        // udpClient is the object held in bean.multicastClient. Refresh gives it a socket,
        // threads and this scene as listener.
        udpClient = bean.multicastClient;
    }

    @Override
    public void onBack() {
        // A leave only starts while the fader is idle, so repeated calls do not restart it.
        if (fader.state == 0) {
            fader.setState(1);
            phase = 2;
        }
    }

    @Override
    public void onDialogResult(int id) {
        if (id == 9) {
            colorPaint.setColor(bean.playerColor);
        } else if (id == 7) {
            nameLabel.text = bean.playerName;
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
            // At most one button is handled per refresh, in this order. Create is checked
            // separately below.
            if (nameButton.active) {
                bean.uiHandler.sendEmptyMessage(7);
                nameButton.setActive(false);
            } else if (colorButton.active) {
                bean.uiHandler.sendEmptyMessage(9);
                colorButton.setActive(false);
            }
            else if (howToPlayButton.active) {
                bean.uiHandler.sendEmptyMessage(10);
                howToPlayButton.setActive(false);
            }
            else if (searchButton.active) {
                // Search switches back from the history, which shows bean.roomsSeen, before
                // resetting the list.
                if (showingHistory) {
                    historyButton.setState(9);
                    historyIcon.setState(0);
                    showingHistory = false;
                }
                // A new array is assigned instead of clearing items, because items may be
                // bean.roomsSeen, which would then be wiped.
                playerList.items = new SparseArray<>();
                playerList.scrollOffset = 0;
                udpClient.handler.sendEmptyMessage(1);
                searchButton.setActive(false);
            }
            else if (historyButton.active) {
                // From here the list aliases bean.roomsSeen, so protocol 7 messages show up in it
                // directly.
                playerList.items = bean.roomsSeen;
                playerList.updateMaxScroll();
                showingHistory = true;
                historyButton.setState(0);
                historyIcon.setState(4);
                historyButton.setActive(false);
            }
            if (fader.state == 2 && createButton.active) {
                bean.uiHandler.sendEmptyMessage(5);
                udpClient.stop();
                bean.mode = 4;
                createButton.setActive(false);

            }
        } else if (phase == 2) {
            if (fader.state == 2) {
                udpClient.stop();
                bean.mode = 2;
            }
        } else if (phase == 3) {
            if (fader.state == 2) {
                udpClient.stop();
                bean.mode = 5;
                bean.uiHandler.sendEmptyMessage(5);
            }
        }
    }

    @Override
    public void draw(Canvas c) {
        backdrop.drawIcon(c);
        colorButton.draw(c);
        nameButton.draw(c);
        nameLabel.draw(c);
        createButton.draw(c);
        howToPlayButton.draw(c);
        listTitle.drawIcon(c);
        playerList.draw(c);
        searchButton.draw(c);
        historyButton.draw(c);
        historyIcon.drawIcon(c);
        fader.draw(c);
    }

    /**
     * Protocol 9 removes the sender from the visible list. Protocol 7 records the sender in
     * bean.roomsSeen and in the visible list. Other protocols are ignored.
     */
    public void handleMessage(Message2 rq, String senderAddr) {
        switch (rq.protocol) {
            case 9: {
                // While showing the history the list is bean.roomsSeen, which protocol 9 leaves
                // untouched.
                if (!showingHistory) {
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

                {

                    int key;
                    // remove stale entry with same address
                    for (key = 0; key < bean.roomsSeen.size(); key++) {
                        if (senderAddr.equals(bean.roomsSeen.valueAt(key).address)) {
                            bean.roomsSeen.removeAt(key);
                            break;
                        }
                    }
                    // take the first free key at or below 0
                    key = 0;
                    // Keys in roomsSeen count down from 0. Example: with 0 and -1 taken, the new
                    // entry gets -2.
                    while (key <= 0 && bean.roomsSeen.get(key) != null) {
                        key--;
                    }
                    pi.key = key;
                    bean.roomsSeen.put(key, pi);
                }

                if (showingHistory) {
                    playerList.items = bean.roomsSeen;
                    playerList.updateMaxScroll();
                } else {
                    int key = playerList.findKeyByAddress(senderAddr);
                    // An existing entry is updated in place and keeps its key.
                    PlayerInfo entry2 = playerList.items.get(key);
                    if (entry2 == null) {
                        entry2 = new PlayerInfo();
                    }
                    entry2.color = pi.color;
                    entry2.name = pi.name;
                    entry2.address = senderAddr;
                    // unknown address: take the first free key at or above 0
                    if (key == -1) {
                        key = 0;
                        // Example: with keys 0 and 1 taken, a new address goes to key 2.
                        while (key >= 0 && playerList.items.get(key) != null) {
                            key++;
                        }
                    }
                    playerList.items.put(key, entry2);
                    playerList.updateMaxScroll();
                }
            }
            break;
        }
    }

    @Override
    public void tick(long elapsedMillis) {
        fader.updateFade(elapsedMillis);
    }
}
