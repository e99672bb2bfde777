/*
 * Runs a Looper on its own thread, sets the server's Handler to use the given callback, and queues
 * message 1 for a first broadcast; the server's stop quits this loop.
 */
package app.discovery;

import android.os.Handler;
import android.os.Looper;

public class ServerLooperThread implements Runnable {

    public final MulticastServer server;
    public final Handler.Callback callback;

    @Override
    public void run() {
        Looper.prepare();
        server.handler = new Handler(Looper.myLooper(), callback);
        server.handler.sendEmptyMessage(1);
        Looper.loop();
    }

    public ServerLooperThread(MulticastServer server, Handler.Callback callback) {
        this.server = server;
        this.callback = callback;
    }

}
