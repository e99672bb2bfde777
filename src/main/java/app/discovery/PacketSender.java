package app.discovery;

import android.util.SparseArray;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

// send the queued packets to their targets
public class PacketSender implements Runnable {

    public Link owner;
    public SparseArray<Task> tasks;
    public ReentrantLock lock;
    public Vector<Integer> doneIds;
    public volatile boolean running = false;

    /**
     * tasks is the owner's pendingRequests map itself, so removals here change the Link's view.
     * The lock guards the owner's peer and task maps for every thread that uses them.
     */
    public PacketSender(Link link) {
        this.owner = link;
        this.tasks = link.pendingRequests;
        this.lock = new ReentrantLock();
        this.doneIds = new Vector<>();
    }

    public void sendAll(){
        doneIds.clear();
        for (int i=0; i<tasks.size(); i++) {
            Task task = tasks.valueAt(i);
            // The packet takes its target's current peerId on every attempt, retries included.
            task.packet.peerId = task.target.id;
            String host = task.target.address;
            Socket client = null;
            DataOutputStream dos = null;
            BufferedInputStream bis = null;
            try{
                client = new Socket();
                client.bind(null);
                // Plain TCP to port 9901 with a 200 ms connect timeout. No reply is read.
                client.connect(new InetSocketAddress(host, 9901), 200);
                bis = new BufferedInputStream(client.getInputStream());
                dos = new DataOutputStream(client.getOutputStream());
                dos.write(task.packet.serialize());
                dos.flush();
                task.status = 2;
            } catch (ConnectException e) {
                task.status = 1;
            } catch (IOException e) {
                task.status = 1;
            } finally {
                try {
                    if (bis!=null) {
                        bis.close();
                    }
                    if (dos != null) {
                        dos.close();
                    }
                    if (client!=null) {
                        client.close();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Results are recorded by target peerId. The pass below finds a task only if its key
            // in tasks equals that peerId.
            doneIds.add(task.target.id);
        }
        // Removal waits until after the send loop so that the index-based walk over tasks is not
        // shifted.
        for (int i=0; i<doneIds.size(); i++) {
            int key = doneIds.get(i);
            Task task = tasks.get(key);
            if (task!=null) {
                if (task.status == 2) {
                    tasks.remove(key);
                } else if (task.status == 1) {
                    // A failed task returns to 0 and is retried on the next pass, with no retry
                    // limit.
                    task.status = 0;
                }
            }
        }
    }

    @Override
    public void run() {
        running = true;
        // Each pass holds the lock for a full send round, then sleeps 200 ms.
        while (running) {
            lock.lock();
            try {
                sendAll();
            } finally {
                lock.unlock();
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }


}
