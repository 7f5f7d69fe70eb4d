package cn.sharesdk.framework.utils;

import android.util.Log;

/**
 * Stand-in for the share framework's log (the maker's code, not served): writes each message, and
 * the stack of each Throwable, to android.util.Log under the tag ShareSDK.
 */
public class SSDKLog {
    private static final SSDKLog log = new SSDKLog();

    public static SSDKLog b() {
        return log;
    }

    public void a(Object... parts) {
        Log.i("ShareSDK", join(parts));
    }

    public void b(Object... parts) {
        Log.w("ShareSDK", join(parts));
    }

    public void d(Object... parts) {
        Log.d("ShareSDK", join(parts));
    }

    private static String join(Object[] parts) {
        StringBuilder text = new StringBuilder();
        for (Object part : parts) {
            if (part instanceof Throwable) {
                text.append(Log.getStackTraceString((Throwable) part));
            } else {
                text.append(part);
            }
        }
        return text.toString();
    }
}
