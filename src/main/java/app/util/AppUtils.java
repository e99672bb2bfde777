/*
 * Static helpers that build strings with StringBuilder, log an error while producing a
 * RemoteException, and read a binder interface from a Parcel. None of them keeps state between
 * calls.
 */
package app.util;

import android.os.Parcel;
import android.os.RemoteException;

import app.lib.remote.api.common.logging.LogUtils;

import org.xmlpull.v1.XmlPullParser;

public class AppUtils {
    public static int sum(int a, int b, int c, int d) {
        return a + b + c + d;
    }

    /**
     * The message and cause go only to LogUtils. The returned RemoteException carries neither, and
     * it is returned rather than thrown, so the caller must throw it.
     */
    public static RemoteException createRemoteException(String msg, Throwable t) {
        LogUtils.logError(msg, t);
        return new RemoteException();
    }

    /**
     * Appends to whatever the builder already holds and returns its full contents, not just the
     * four pieces. The builder stays modified afterwards.
     */
    public static String appendAllAndGet(StringBuilder builder, String a, String b, String c, String d) {
        builder.append(a);
        builder.append(b);
        builder.append(c);
        builder.append(d);
        return builder.toString();
    }

    /**
     * The parser's position text is appended first and prefix after it, so prefix ends up at the
     * end of the returned string.
     */
    public static String appendPositionDescription(XmlPullParser parser, StringBuilder builder, String prefix) {
        builder.append(parser.getPositionDescription());
        builder.append(prefix);
        return builder.toString();
    }

    /**
     * capacity only sizes the initial buffer. The builder still grows if the appended text is
     * longer.
     */
    public static StringBuilder newBuilderWithCapacity(int capacity, String a, int b, String c, int d) {
        return new StringBuilder(capacity).append(a).append(b).append(c).append(d);
    }

    public static StringBuilder newBuilderWith(String s) {
        return new StringBuilder().append(s);
    }

    public static void appendWithLong(StringBuilder builder, String a, long b, String c) {
        builder.append(a);
        builder.append(b);
        builder.append(c);
    }

    public static void appendAll(StringBuilder builder, String a, String b, String c, String d) {
        builder.append(a);
        builder.append(b);
        builder.append(c);
        builder.append(d);
    }

    public static app.lib.remote.api.wrapper.ObjectWrapper readInterface(Parcel parcel) {
        // Reads the binder, then recycles the parcel
        app.lib.remote.api.wrapper.ObjectWrapper result = app.lib.remote.api.wrapper.ObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
        // After this the parcel must not be read or recycled again by the caller.
        parcel.recycle();
        return result;
    }

    public static String concatWithCapacity(int capacity, String a, int b) {
        return new StringBuilder(capacity).append(a).append(b).toString();
    }

    public static String concatWithCapacityAndInts(int capacity, String a, int b, String c, int d) {
        return new StringBuilder(capacity).append(a).append(b).append(c).append(d).toString();
    }

    public static String concatWithCapacityAndLong(int capacity, String a, long b, String c) {
        return new StringBuilder(capacity).append(a).append(b).append(c).toString();
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String concat3(String a, String b, String c) {
        return a + b + c;
    }

    public static String appendTwoAndGet(StringBuilder builder, String a, String b) {
        builder.append(a);
        builder.append(b);
        return builder.toString();
    }

    public static String appendThreeAndGet(StringBuilder builder, String a, String b, String c) {
        builder.append(a);
        builder.append(b);
        builder.append(c);
        return builder.toString();
    }
}
