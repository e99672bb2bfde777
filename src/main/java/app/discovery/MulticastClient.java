/*
 * Finds servers on the local network by broadcasting a discovery packet to UDP port 19901, and
 * hands every reply to the ClientScene. Sends run on the looper thread through handleMessage,
 * which ClientLooperThread starts with message 1. run blocks on the socket on whichever thread
 * calls it. socket and listener must be set before run, and stop ends both threads.
 */
package app.discovery;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.game.scene.ClientScene;

import core.util.card.CardUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

public class MulticastClient implements Runnable, Handler.Callback {

    public volatile boolean running;
    public ClientScene listener;
    public MulticastSocket socket;
    public InetAddress broadcastAddress;
    public Handler handler;

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                Message2 message = CardUtils.createMessage(6);
                // Without an address, this call only looks one up and sends nothing; a later
                // what-1 message is needed to actually send.
                if (broadcastAddress != null) {
                    byte[] data = message.serialize();
                    try {
                        DatagramPacket p = new DatagramPacket(data, data.length, broadcastAddress, 19901);
                        socket.send(p);
                    } catch (SocketException e) {
                        Log.v("TEST", "Client sendPacket Socket:" + e.toString());
                        e.printStackTrace();
                    } catch (IOException e) {
                        Log.v("TEST", "Client sendPacket IO:" + e.toString());
                        e.printStackTrace();
                    }
                } else {
                    initBroadcast();
                }
                break;
        }
        return true;
    }

    /**
     * break leaves only the inner loop, so the address kept is the first broadcast address of the
     * last interface that has one.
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

    public void stop() {
        if (running) {
            running = false;
            // Closing the socket makes the blocked receive in run throw, so the loop can then see
            // that running is false and end.
            socket.close();
        }

        // quit the message thread if any
        if (handler!=null) {
            // Quitting the looper makes Looper.loop return in ClientLooperThread, which ends that
            // thread.
            handler.getLooper().quit();
        } else {
            Log.v("TEST", "MulticastClient handler==null");
        }
    }

    @Override
    public void run() {
        // receiving packet in client
        byte[] data = new byte[10000];
        DatagramPacket packet = new DatagramPacket(data, data.length);
        // stop closes the socket only once running is true, so it must come after this line to end
        // the loop.
        running = true;
        while (running) {
            try{
                socket.receive(packet);
                Message2 message = new Message2();
                String host = packet.getAddress().getHostAddress();
                // parse reads the frame from offset 0 of the shared buffer, and host tells the
                // listener which server answered.
                message.parse(data);
                listener.handleMessage(message, host);
            } catch (IOException e) {
                Log.v("TEST", "Client error:" + e.toString());
                e.printStackTrace();
            }
        }
    }


}
