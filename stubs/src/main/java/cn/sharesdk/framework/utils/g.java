package cn.sharesdk.framework.utils;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.mob.MobSDK;

import java.io.File;

/**
 * Stand-in for the share framework's share-by-client tool (the maker's code, not served): hands the
 * content to a client's share activity as an ACTION_SEND intent, started from the app's context.
 */
public class g {
    private String packageName;
    private String activityName;

    /** The client's share activity that the next share goes to. */
    public void a(String packageName, String activityName) {
        this.packageName = packageName;
        this.activityName = activityName;
    }

    /** A video, as a stream. */
    public void a(String videoPath, Platform platform, PlatformActionListener listener) {
        send(new Intent(Intent.ACTION_SEND).setType("video/*").putExtra(Intent.EXTRA_STREAM, uri(videoPath)));
    }

    /** The text and url of the params, with their image as a stream where there is one. */
    public void a(Platform.ShareParams params, Platform platform) {
        String text = TextUtils.isEmpty(params.getUrl()) ? params.getText() : params.getText() + " " + params.getUrl();
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        if (!TextUtils.isEmpty(params.getImagePath())) {
            intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, uri(params.getImagePath()));
        }
        send(intent);
    }

    private static Uri uri(String path) {
        String authority = MobSDK.getContext().getPackageName() + ".cn.sharesdk.ShareSDKFileProvider";
        return ShareSDKFileProvider.a(MobSDK.getContext(), authority, new File(path));
    }

    private void send(Intent intent) {
        intent.setClassName(packageName, activityName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        MobSDK.getContext().startActivity(intent);
    }
}
