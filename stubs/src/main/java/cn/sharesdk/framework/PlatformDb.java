package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import com.mob.MobSDK;

/**
 * Stand-in for the share framework's token store (the maker's code, not served): what a platform
 * keeps, in the app's SharedPreferences, one file a platform.
 */
public class PlatformDb {
    private final SharedPreferences prefs;

    PlatformDb(String platform) {
        prefs = MobSDK.getContext().getSharedPreferences("cn_sharesdk_" + platform, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public String get(String key) {
        return prefs.getString(key, null);
    }

    public void putToken(String token) {
        put("token", token);
    }

    public String getToken() {
        return get("token");
    }

    public void putUserId(String userId) {
        put("userID", userId);
    }

    public String getUserId() {
        return get("userID");
    }

    /** Seconds from now. */
    public void putExpiresIn(long expiresIn) {
        prefs.edit().putLong("expiresIn", expiresIn)
                .putLong("expiresTime", System.currentTimeMillis() + expiresIn * 1000).commit();
    }

    public long getExpiresIn() {
        return prefs.getLong("expiresIn", 0);
    }

    /** True while a token is stored and not expired. */
    public boolean isValid() {
        return getToken() != null && System.currentTimeMillis() < prefs.getLong("expiresTime", 0);
    }
}
