/*
 * Runs a Looper on its own thread, installs the client's Handler there with the given callback,
 * and queues message 1 to start discovery; the client's stop quits this loop.
 */
package app.discovery;

import android.os.Handler;
import android.os.Looper;

public class ClientLooperThread implements Runnable {

    public final MulticastClient client;
    public final Handler.Callback callback;

    @Override
    public void run() {
        Looper.prepare();
        client.handler = new Handler(Looper.myLooper(), callback);
        client.handler.sendEmptyMessage(1);
        Looper.loop();
    }

    public ClientLooperThread(MulticastClient client, Handler.Callback callback) {
        this.client = client;
        this.callback = callback;
    }

}
