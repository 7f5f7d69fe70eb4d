/*
 * Runs one log-in, one user lookup and one image share against a local open API server and a
 * client that is installed only as a package, and prints what the listener reports for each. Each
 * step that needs the client starts an activity, which Robolectric only records. The example takes
 * that intent, builds the client's reply from it and delivers the reply by launching
 * TikTokHandlerActivity. It then waits on a queue that the listener fills. The steps share the
 * platform's token store, so the user lookup reuses the log-in's token.
 */
package cn.sharesdk.tiktok;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tiktok.tiktokapi.TikTokHandlerActivity;

import com.mob.MobSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import tiktokstub.OpenApiServer;
import tiktokstub.TikTokClient;

/**
 * The start: an app that logs in with TikTok, shows the user and shares an image, under Robolectric,
 * with the TikTok client and open API stand-ins of stubs/. Run it with mvn -B test -Dtest=TiktokExample.
 */
@RunWith(RobolectricTestRunner.class)
public class TiktokExample {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MobSDK.init(app);
        HashMap<String, Object> settings = new HashMap<String, Object>();
        settings.put("AppKey", "example-key");
        settings.put("AppSecret", "example-secret");
        // The key and secret must be the ones the server was created with. A wrong secret makes
        // the token exchange fail, as logInErrors in TiktokTest shows.
        ShareSDK.setPlatformDevInfo(Tiktok.NAME, settings);
        // Either this package or com.zhiliaoapp.musically counts as an installed client. Without
        // one, a share is reported as an error.
        TikTokClient.install("com.ss.android.ugc.trill");
        OpenApiServer api = new OpenApiServer("example-key", "example-secret");
        System.setProperty("sharesdk.apiHost", api.url());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Log-in needs this activity; with none set, authorize reports an error and starts
        // nothing.
        ShareSDK.setAuthActivity(activity);

        Platform tiktok = ShareSDK.getPlatform(Tiktok.NAME);
        // poll waits at most 10 seconds and gives null on timeout, so a step that never calls back
        // prints null instead of hanging.
        BlockingQueue<String> results = new LinkedBlockingQueue<String>();
        tiktok.setPlatformActionListener(new PlatformActionListener() {
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                results.add("complete, action " + action + ": " + res);
            }

            public void onError(Platform platform, int action, Throwable t) {
                results.add("error, action " + action + ": " + t);
            }

            public void onCancel(Platform platform, int action) {
                results.add("cancel, action " + action);
            }
        });

        tiktok.authorize();
        // Result 0 is a success; -2 would be reported as a cancel.
        Robolectric.buildActivity(TikTokHandlerActivity.class,
                TikTokClient.authAnswer(shadowOf(app).getNextStartedActivity(), api, 0)).setup();
        System.out.println("log in: " + results.poll(10, TimeUnit.SECONDS));
        System.out.println("token: " + tiktok.getDb().getToken() + ", open id: " + tiktok.getDb().getUserId());

        // The platform is already logged in, so the stored token is used and the client is not
        // started again.
        tiktok.showUser(null);
        System.out.println("show user: " + results.poll(10, TimeUnit.SECONDS));

        File image = new File(app.getFilesDir(), "example.png");
        // Only the first bytes of a PNG. The file just has to exist, because paths of missing
        // files are left out of the request.
        Files.write(image.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        Platform.ShareParams params = new Platform.ShareParams();
        params.setShareType(Platform.SHARE_IMAGE);
        params.setImageArray(new String[] {image.getPath()});
        params.setHashtags(new String[] {"example"});
        params.setActivity(activity);
        tiktok.share(params);
        // Error code 0 with sub-code 0 and no message is reported as complete.
        Robolectric.buildActivity(TikTokHandlerActivity.class,
                TikTokClient.shareAnswer(shadowOf(app).getNextStartedActivity(), 0, 0, null)).setup();
        System.out.println("share: " + results.poll(10, TimeUnit.SECONDS));
        api.stop();
    }
}
