/*
 * Answers discovery on UDP port 19901 and broadcasts this player's name and colour from the
 * GameBean. run blocks on the socket and, for each packet whose protocol field is 6, posts a
 * what-2 message with the sender's host to the handler. handleMessage then runs on the looper
 * thread created by ServerLooperThread and sends the reply. Messages 1 and 3 broadcast, which
 * needs a broadcast address found by initBroadcast. socket and handler must be set before run
 * receives anything, and stop ends both threads.
 */
package app.discovery;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import core.util.card.CardUtils;

import com.game.core.GameBean;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

public class MulticastServer implements Runnable, Handler.Callback {

    public GameBean bean;
    public volatile boolean running;
    public MulticastSocket socket;
    public Handler handler;
    public InetAddress broadcastAddress;

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Message 1 broadcasts the player name and colour. Like all sendPacket calls, it is
            // dropped if no broadcast address is known yet.
            case 1:
                Message2 message1 = CardUtils.createMessage(7);
                message1.text = bean.playerName;
                message1.value = bean.playerColor;
                sendPacket(message1);
                break;

            // The reply goes only to the host that sent the probe, on port 19901 where the client
            // listens. Because it skips sendPacket, it goes out even before a broadcast address is
            // known.
            case 2:
                String host = (String) msg.obj;
                Message2 message = CardUtils.createMessage(7);
                message.text = bean.playerName;
                message.value = bean.playerColor;
                byte[] data = message.serialize();
                try {
                    DatagramPacket p = new DatagramPacket(data, data.length, new InetSocketAddress(host, 19901));
                    socket.send(p);
                } catch (SocketException e) {
                    Log.v("TEST", "Server sendPacket Socket:" + e.toString());
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.v("TEST", "Server sendPacket IO:" + e.toString());
                    e.printStackTrace();
                }
                break;

            case 3:
                // Goes through sendPacket, so it is sent only once a broadcast address is known.
                sendPacket(CardUtils.createMessage(9));
                break;

        }
        return true;
    }

    public MulticastServer(GameBean bean) {
        this.bean = bean;
    }

    /**
     * As in the client, break leaves only the inner loop, so the last interface with a broadcast
     * address wins.
     */
    public final void initBroadcast(){
        Enumeration<NetworkInterface> interfaces;
        NetworkInterface networkInterface;
        InetAddress inetAddress;
        List<InterfaceAddress> list;
        try {
            interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                networkInterface = interfaces.nextElement();
                list = networkInterface.getInterfaceAddresses();
                for (int i=0; i<list.size(); i++) {
                    inetAddress = list.get(i).getBroadcast();
                    if (inetAddress!=null) {
                        broadcastAddress = inetAddress;
                        break;
                    }
                }
            }
        }catch (SocketException e) {
            Log.v("TEST", "initBroadcast e:" + e.toString());
        }
    }

    public void sendPacket(Message2 msg){
        if (broadcastAddress != null) {
            byte[] data = msg.serialize();
            try {
                DatagramPacket p = new DatagramPacket(data, data.length, broadcastAddress, 19901);
                socket.send(p);
            } catch (SocketException e) {
                Log.v("TEST", "sendPacket Socket:" + e.toString());
                e.printStackTrace();
            } catch (IOException e) {
                Log.v("TEST", "sendPacket IO:" + e.toString());
                e.printStackTrace();
            }

        } else {
            // The address found here serves later calls; the message passed in this time is not
            // sent again.
            initBroadcast();
        }

    }

    public void stop() {
        if (running) {
            running = false;
            // Closing the socket unblocks the receive in run, which throws and lets the loop see
            // that running is false.
            socket.close();
        }

        // quit the message thread if any
        if (handler!=null) {
            // Makes Looper.loop return in ServerLooperThread, which ends that thread.
            handler.getLooper().quit();
        } else {
            Log.v("TEST", "MulticastServer handler==null");
        }
    }

    @Override
    public void run() {
        // receive discovery packets from clients
        byte[] data = new byte[10000];
        DatagramPacket packet = new DatagramPacket(data, data.length);
        running = true;
        while (running) {
            try {
                socket.receive(packet);
                String host = packet.getAddress().getHostAddress();
                int start = 0;
                // The header is read in place with Message2's layout: length at 0, protocol at 4,
                // peerId at 8, type at 12.
                int length = CardUtils.readInt(data, start);
                start += 4;
                int protocol = CardUtils.readInt(data, start);
                start += 4;
                int peerId = CardUtils.readInt(data, start);
                start += 4;
                int type = CardUtils.readInt(data, start);

                if (type == 1) {
                    start += 4;
                    length = CardUtils.readInt(data, start);
                    // Same bound as Message2.parse: the text and the 4-byte value after it must
                    // fit inside data.
                    if (length >= 0 && length <= data.length - start - 8) {
                        String text = new String(data, start + 4, length);
                        start += 4 + length;

                        int value = CardUtils.readInt(data, start);
                    }
                }

                // The reply is posted to the handler rather than sent here, so every send runs on
                // the looper thread; handler must already be set.
                if (protocol == 6) {
                    Message message = new Message();
                    message.what = 2;
                    message.obj = host;
                    handler.sendMessage(message);
                }
            } catch (IOException e) {
                Log.v("TEST", "error:" + e.toString());
                e.printStackTrace();
            }
        }
    }

}
