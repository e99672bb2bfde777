/*
 * Stand-in for the remote API library's logging helper that AppUtils calls; that library is not
 * served by any registry. It writes the message and its cause to the Android log.
 */
package app.lib.remote.api.common.logging;

import android.util.Log;

public class LogUtils {
    public static void logError(String msg, Throwable t) {
        Log.e("RemoteApi", msg, t);
    }
}
