/*
 * Checks the TikTok plug-in through the app-facing Platform calls under Robolectric. A test
 * installs client packages, makes a call, takes the started request intent, plays the client's
 * reply back through TikTokHandlerActivity, and then reads the Recorder. setUp gives every test
 * its own local open API server with key and secret, and registers the shared settings map. A test
 * changes a setting by editing that map and then fetches a new platform with tiktok(). A null from
 * request() proves nothing was started, since every started activity stays queued until it is
 * taken.
 */
package cn.sharesdk.tiktok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tiktok.tiktokapi.TikTokHandlerActivity;

import com.mob.MobSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import tiktokstub.OpenApiServer;
import tiktokstub.TikTokClient;

/** Log-in, user info and sharing, through ShareSDK, the app's calls and TikTokHandlerActivity. */
@RunWith(RobolectricTestRunner.class)
public class TiktokTest {
    /**
     * Either package alone makes the client count as installed (see clientCheck).
     */
    static final String MUSICALLY = "com.zhiliaoapp.musically";
    static final String TRILL = "com.ss.android.ugc.trill";
    Application application;
    OpenApiServer api;
    HashMap<String, Object> settings = new HashMap<String, Object>();

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        MobSDK.init(application);
        api = new OpenApiServer("key", "secret");
        System.setProperty("sharesdk.apiHost", api.url());
        settings.put("AppKey", "key");
        settings.put("AppSecret", "secret");
        ShareSDK.setPlatformDevInfo(Tiktok.NAME, settings);
        // A fresh auth activity for each test; authorize reports an error when none is set.
        ShareSDK.setAuthActivity(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void tearDown() {
        api.stop();
    }

    Platform tiktok() {
        return ShareSDK.getPlatform(Tiktok.NAME);
    }

    /** The request that the plug-in sent to the client. */
    Intent request() {
        // Robolectric queues started activities instead of running them. This call removes and
        // returns the oldest one, or null when none is left, so a test must take its requests in
        // order.
        return shadowOf(application).getNextStartedActivity();
    }

    static void answer(Intent answer) {
        // setup runs the activity's creation with the answer as its intent, the way the client's
        // reply would arrive.
        Robolectric.buildActivity(TikTokHandlerActivity.class, answer).setup();
    }

    @Test
    public void setUpTakesTheNetworkKeyAndSecret() throws Exception {
        settings.put("AppKey", "other");
        settings.put("AppSecret", "other");
        settings.put("app_key", "key");
        settings.put("app_secret", "secret");
        TikTokClient.install(TRILL);
        Platform tiktok = tiktok();
        Recorder app = Recorder.listen(tiktok);
        tiktok.authorize();
        Intent request = request();
        assertEquals("key", request.getStringExtra("client_key"));
        answer(TikTokClient.authAnswer(request, api, 0));
        assertEquals("complete", app.await());
    }

    @Test
    public void clientCheck() {
        Boolean[] valid = new Boolean[1];
        // The callback must run before isClientValid returns. valid[0] starts as null, so
        // assertFalse would throw on unboxing if the callback had not been called.
        tiktok().isClientValid(answer -> valid[0] = answer);
        assertFalse(valid[0]);
        TikTokClient.install(MUSICALLY);
        tiktok().isClientValid(answer -> valid[0] = answer);
        assertTrue(valid[0]);
        // Removing the first package before installing the second shows that the second one is
        // enough on its own.
        shadowOf(application.getPackageManager()).removePackage(MUSICALLY);
        TikTokClient.install(TRILL);
        tiktok().isClientValid(answer -> valid[0] = answer);
        assertTrue(valid[0]);
    }

    @Test
    public void logInEndToEnd() throws Exception {
        TikTokClient.install(MUSICALLY);
        Platform tiktok = tiktok();
        Recorder app = Recorder.listen(tiktok);
        // The scopes travel comma-joined in one extra, and the request is aimed at the installed
        // package.
        tiktok.authorize(new String[] {"user.info.basic", "video.list"});
        Intent request = request();
        assertEquals(MUSICALLY, request.getPackage());
        assertEquals("key", request.getStringExtra("client_key"));
        assertEquals("user.info.basic,video.list", request.getStringExtra("scope"));
        answer(TikTokClient.authAnswer(request, api, 0));
        assertEquals("complete", app.await());
        assertEquals(Platform.ACTION_AUTHORIZING, app.action);
        // The token prefixes, the 86400-second lifetime and the 36-character open id are what the
        // local server issues. All of them end up in the platform's token store.
        assertTrue(tiktok.getDb().getToken().startsWith("act."));
        assertEquals(86400, tiktok.getDb().getExpiresIn());
        assertTrue(tiktok.getDb().get("refreshToken").startsWith("rft."));
        assertEquals("user.info.basic,video.list", tiktok.getDb().get("scope"));
        assertEquals(36, tiktok.getDb().getUserId().length());
        assertTrue(tiktok.isAuthValid());
    }

    @Test
    public void logInErrors() throws Exception {
        TikTokClient.install(MUSICALLY);
        // An empty AppKey is reported from authorize itself, before any request is started.
        settings.put("AppKey", "");
        Platform tiktok = tiktok();
        Recorder app = Recorder.listen(tiktok);
        tiktok.authorize();
        assertEquals("error", app.await());
        assertEquals("douyin appkey is null.", app.error.getMessage());

        settings.put("AppKey", "key");
        // Nothing can be started without an auth activity, so the error arrives with no request
        // queued.
        ShareSDK.setAuthActivity(null);
        tiktok = tiktok();
        app = Recorder.listen(tiktok);
        tiktok.authorize();
        assertEquals("error", app.await());
        assertEquals(Platform.ACTION_AUTHORIZING, app.action);
        assertNull(request());

        // The same platform is reused, because the auth activity is looked up at authorize time,
        // not when the platform is created.
        ShareSDK.setAuthActivity(Robolectric.buildActivity(Activity.class).setup().get());
        // Each step gets a new Recorder, since a Recorder's latch is released only once.
        app = Recorder.listen(tiktok);
        tiktok.authorize();
        answer(TikTokClient.authAnswer(request(), api, -2));
        assertEquals("cancel", app.await());

        app = Recorder.listen(tiktok);
        tiktok.authorize();
        // The answer's state no longer matches the one sent in the request, so the answer is
        // refused.
        answer(TikTokClient.authAnswer(request(), api, 0).putExtra("state", "other"));
        assertEquals("error", app.await());
        assertTrue(app.error.getMessage().contains("state"));

        // The server rejects the exchange with 10007. The error is passed on and no token is kept.
        settings.put("AppSecret", "wrong");
        tiktok = tiktok();
        app = Recorder.listen(tiktok);
        tiktok.authorize();
        answer(TikTokClient.authAnswer(request(), api, 0));
        assertEquals("error", app.await());
        assertTrue(app.error.getMessage().contains("10007"));
        assertNull(tiktok.getDb().getToken());
    }

    @Test
    public void showUserEndToEnd() throws Exception {
        TikTokClient.install(TRILL);
        Platform tiktok = tiktok();
        Recorder app = Recorder.listen(tiktok);
        // Without a token, showUser first logs in through the client and then runs the user
        // lookup. The single callback therefore carries ACTION_USER_INFOR rather than the log-in
        // action.
        tiktok.showUser(null);
        answer(TikTokClient.authAnswer(request(), api, 0));
        assertEquals("complete", app.await());
        assertEquals(Platform.ACTION_USER_INFOR, app.action);
        @SuppressWarnings("unchecked")
        HashMap<String, Object> user = (HashMap<String, Object>) app.res.get("data");
        // The user fields in the result are also copied into the token store.
        assertEquals(tiktok.getDb().getUserId(), user.get("open_id"));
        assertEquals(user.get("union_id"), tiktok.getDb().get("union_id"));
        assertEquals(user.get("avatar_url"), tiktok.getDb().get("avatar_url"));
        assertEquals(user.get("avatar_large_url"), tiktok.getDb().get("avatar_large_url"));
        assertEquals(user.get("display_name"), tiktok.getDb().get("display_name"));

        app = Recorder.listen(tiktok);
        // The second call uses the stored token and starts nothing.
        tiktok.showUser(null);
        assertEquals("complete", app.await());
        assertNull(request());
    }

    @Test
    public void showUserWithAnUnknownTokenIsAnError() throws Exception {
        Platform tiktok = tiktok();
        // A token with 60 seconds left counts as a valid log-in, so showUser goes straight to the
        // server. The server does not know the token and answers 2190008.
        tiktok.getDb().putToken("act.unknown");
        tiktok.getDb().putExpiresIn(60);
        Recorder app = Recorder.listen(tiktok);
        tiktok.showUser(null);
        assertEquals("error", app.await());
        assertTrue(app.error.getMessage().contains("2190008"));
        assertNull(tiktok.getDb().get("union_id"));
    }

    @Test
    public void unsupportedActionsAreCancelled() throws Exception {
        Tiktok tiktok = (Tiktok) tiktok();
        tiktok.getDb().putToken("act.any");
        tiktok.getDb().putExpiresIn(60);
        Recorder app = Recorder.listen(tiktok);
        // Each of these four calls reports a cancel before await is reached, so all four appear in
        // the record.
        tiktok.followFriend("someone");
        tiktok.getTimeLine("someone", 10, 1);
        tiktok.listFriend(10, 1, "someone");
        tiktok.customerProtocol("https://example.org", "GET", 42, null, null);
        assertEquals("cancel cancel cancel cancel", app.await());
        // The last cancel carries the action number passed to customerProtocol (42), not
        // ACTION_CUSTOMER.
        assertEquals(42, app.action);
        // The query and filter methods answer null instead of calling back.
        assertNull(tiktok.getFollowings(0, 10, null));
        assertNull(tiktok.getFollowers(0, 10, null));
        assertNull(tiktok.getBilaterals(0, 10, null));
        assertNull(tiktok.filterFriendshipInfo(2, null));
        assertNull(tiktok.filterShareContent(null, null));
    }

    /**
     * The same paths serve as both images and videos, so one helper builds both share types. With
     * no paths, both arrays are empty.
     */
    static Platform.ShareParams media(int type, String... paths) {
        Platform.ShareParams params = new Platform.ShareParams();
        params.setShareType(type);
        params.setImageArray(paths);
        params.setVideoPathArray(paths);
        params.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        return params;
    }

    @Test
    public void shareWithoutClientIsAnError() throws Exception {
        Platform tiktok = tiktok();
        Recorder app = Recorder.listen(tiktok);
        // With no client package installed, the share reports TiktokClientNotExistException and
        // starts no request.
        tiktok.share(media(Platform.SHARE_IMAGE));
        assertEquals("error", app.await());
        assertTrue(app.error instanceof TiktokClientNotExistException);
        assertNull(request());
    }

    @Test
    public void imageShareEndToEnd() throws Exception {
        TikTokClient.install(TRILL);
        File image = File.createTempFile("share", ".png");
        // The second path names no file, so it is dropped from the request.
        Platform.ShareParams params = media(Platform.SHARE_IMAGE, image.getPath(), image.getPath() + ".missing");
        params.setHashtags(new String[] {"cats", "dogs"});
        Platform tiktok = tiktok();
        Recorder app = Recorder.listen(tiktok);
        tiktok.share(params);
        Intent request = request();
        assertEquals(TRILL, request.getPackage());
        assertEquals("IMAGE", request.getStringExtra("media_type"));
        String uri = "content://" + application.getPackageName() + ".cn.sharesdk.ShareSDKFileProvider" + image.getAbsolutePath();
        assertEquals(Arrays.asList(uri), request.getStringArrayListExtra("media_paths"));
        assertEquals(Arrays.asList("cats", "dogs"), request.getStringArrayListExtra("hashtags"));
        answer(TikTokClient.shareAnswer(request, 0, 0, null));
        assertEquals("complete", app.await());
        // The result hands back the app's own ShareParams object.
        assertSame(params, app.res.get("ShareParams"));
    }

    @Test
    public void shareAnswersAndTypes() throws Exception {
        TikTokClient.install(MUSICALLY);
        File video = File.createTempFile("share", ".mp4");
        Platform tiktok = tiktok();
        Recorder app = Recorder.listen(tiktok);
        tiktok.share(media(Platform.SHARE_VIDEO, video.getPath()));
        Intent request = request();
        assertEquals("VIDEO", request.getStringExtra("media_type"));
        // Error code -2 is reported as a cancel.
        answer(TikTokClient.shareAnswer(request, -2, 0, null));
        assertEquals("cancel", app.await());

        app = Recorder.listen(tiktok);
        tiktok.share(media(Platform.SHARE_VIDEO, video.getPath()));
        answer(TikTokClient.shareAnswer(request(), 20003, 11, "no rights"));
        assertEquals("error", app.await());
        // Any other error code becomes an error whose message starts with a space, followed by the
        // sub-code, the code and the message, in that order.
        assertEquals(" subErrorCode: 11 errorCode: 20003 errorMsg: no rights", app.error.getMessage());

        app = Recorder.listen(tiktok);
        // Text shares are not supported: the share reports an error and the client is not started.
        tiktok.share(media(Platform.SHARE_TEXT));
        assertEquals("error", app.await());
        assertNull(request());

        // An empty key stops a share too, even with the client and the file in place.
        settings.put("AppKey", "");
        tiktok = tiktok();
        app = Recorder.listen(tiktok);
        tiktok.share(media(Platform.SHARE_VIDEO, video.getPath()));
        assertEquals("error", app.await());
        assertNull(request());
    }

    @Test
    public void shareByClient() throws Exception {
        // With both flags set, the video goes through the system send intent to the client's share
        // activity. Complete is reported once that intent is started, without any reply.
        settings.put("BypassApproval", "true");
        settings.put("ShareByAppClient", "true");
        TikTokClient.install(MUSICALLY);
        TikTokClient.install(TRILL);
        Platform.ShareParams params = media(Platform.SHARE_VIDEO);
        params.setFilePath(File.createTempFile("share", ".mp4").getPath());
        Platform tiktok = tiktok();
        Recorder app = Recorder.listen(tiktok);
        tiktok.share(params);
        assertEquals("complete", app.await());
        Intent send = request();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // With both packages installed, this activity class is the one chosen.
        assertEquals("com.ss.android.ugc.aweme.share.SystemShareActivity", send.getComponent().getClassName());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class).toString().endsWith(params.getFilePath()));

        shadowOf(application.getPackageManager()).removePackage(TRILL);
        // There is no new Recorder here; only the started intent is checked.
        tiktok.share(params);
        assertEquals("com.zhiliaoapp.musically.share.SystemShareActivity", request().getComponent().getClassName());

        app = Recorder.listen(tiktok);
        // With no file path and no video paths, the share is an error.
        tiktok.share(media(Platform.SHARE_VIDEO));
        assertEquals("error", app.await());

        // Without ShareByAppClient, these params have a file path but no video paths, so the share
        // fails without starting anything.
        settings.remove("ShareByAppClient");
        tiktok = tiktok();
        app = Recorder.listen(tiktok);
        tiktok.share(params);
        assertEquals("error", app.await());
        assertNull(request());
    }
}
