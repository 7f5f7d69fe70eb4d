package cn.sharesdk.framework.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.mob.MobSDK;

/** Stand-in for the share framework's package tool (the maker's code, not served). */
public class i {
    /** The installed package, or null where it is missing. */
    public static PackageInfo a(String packageName, int flags) {
        try {
            return MobSDK.getContext().getPackageManager().getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
