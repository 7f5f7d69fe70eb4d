package cn.sharesdk.framework.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;

/** Stand-in for the share framework's file provider (the maker's code, not served): names a file by a content Uri. */
public class ShareSDKFileProvider {
    public static Uri a(Context context, String authority, File file) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority)
                .path(file.getAbsolutePath()).build();
    }
}
