package cn.sharesdk.framework;

import android.app.Activity;

import cn.sharesdk.framework.utils.SSDKLog;

import java.util.HashMap;
import java.util.Locale;

/**
 * Stand-in for the share framework's entry point (the maker's code, not served): it keeps the app's
 * settings of each platform and its auth activity, and creates the platforms.
 */
public class ShareSDK {
    private static final HashMap<String, HashMap<String, Object>> devInfos = new HashMap<String, HashMap<String, Object>>();
    private static Activity authActivity;

    public static void setPlatformDevInfo(String platform, HashMap<String, Object> devInfo) {
        devInfos.put(platform, devInfo);
    }

    static String getDevinfo(String platform, String key) {
        HashMap<String, Object> devInfo = devInfos.get(platform);
        Object value = devInfo == null ? null : devInfo.get(key);
        return value == null ? null : String.valueOf(value);
    }

    /**
     * Creates the platform class cn.sharesdk.[name in lower case].[name] and hands it its settings.
     * Null for a name that has no such class.
     */
    public static Platform getPlatform(String name) {
        try {
            Class<?> type = Class.forName("cn.sharesdk." + name.toLowerCase(Locale.ROOT) + "." + name);
            Platform platform = (Platform) type.getDeclaredConstructor().newInstance();
            platform.initDevInfo(name);
            platform.setNetworkDevinfo();
            return platform;
        } catch (ReflectiveOperationException e) {
            SSDKLog.b().a(e);
            return null;
        }
    }

    public static void setAuthActivity(Activity activity) {
        authActivity = activity;
    }

    public static Activity getAuthActivity() {
        return authActivity;
    }

    public static void logApiEvent(String api, int platformId) {
        SSDKLog.b().a("api " + api + " of platform " + platformId);
    }
}
