/*
 * Stand-in for the remote API library's binder wrapper that AppUtils.readInterface calls; that
 * library is not served by any registry. Stub.asInterface follows the plain AIDL pattern: a local
 * object is returned as is, a remote binder is wrapped.
 */
package app.lib.remote.api.wrapper;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ObjectWrapper extends IInterface {
    abstract class Stub extends Binder implements ObjectWrapper {
        public static ObjectWrapper asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(ObjectWrapper.class.getName());
            if (local instanceof ObjectWrapper) {
                return (ObjectWrapper) local;
            }
            return () -> binder;
        }
    }
}
