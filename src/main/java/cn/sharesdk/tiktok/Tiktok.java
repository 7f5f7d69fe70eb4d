/*
 * Implements the TikTok platform for the share framework: it reads developer settings, runs OAuth
 * authorization, shares images or videos, and fetches the user profile. Authorization state, share
 * results and user-info requests are handled by the singleton TiktokHelper, which the constructor
 * points at this platform and its listener. Tokens and the open id are saved in the platform's db
 * store, and checkAuthorize copies them back into the helper before any non-share action. Sharing
 * takes one of two paths: a system-share path when BypassApproval is set, otherwise a ShareRequest
 * built from file URIs and sent through a TikTokOpenApi created for the caller's activity.
 */
package cn.sharesdk.tiktok;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.ShareSDKCallback;
import cn.sharesdk.framework.a.b.f;
import cn.sharesdk.framework.authorize.AuthorizeListener;
import cn.sharesdk.framework.utils.SSDKLog;
import cn.sharesdk.framework.utils.ShareSDKFileProvider;
import cn.sharesdk.framework.utils.g;

import com.bytedance.sdk.open.tiktok.TikTokOpenApiFactory;
import com.bytedance.sdk.open.tiktok.TikTokOpenConfig;
import com.bytedance.sdk.open.tiktok.api.TikTokOpenApi;
import com.bytedance.sdk.open.tiktok.share.ShareRequest;
import com.mob.MobSDK;
import com.mob.tools.utils.DH;
import com.mob.tools.utils.ResHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

@SuppressWarnings("unused")
public class Tiktok extends Platform {
    public static final String NAME = Tiktok.class.getSimpleName();
    /**
     * Refers to the process-wide singleton, so every Tiktok instance shares one helper, and the
     * most recently constructed instance becomes the helper's platform and listener target.
     */
    private TiktokHelper helper = TiktokHelper.getInstance();
    private String appKey;
    private String appSecret;
    private boolean bypassApproval;
    private boolean shareByAppClient;
    /**
     * Recreated on each authorize and each SDK share for the activity at hand; shareMedia uses
     * whatever doShare last stored here.
     */
    private TikTokOpenApi tikTokApi;
    /**
     * Static, so it is shared by all instances: doShare creates it and shareMedia reads it, which
     * makes doShare's assignment a precondition of shareMedia.
     */
    private static ShareRequest.Builder shareBuilder;

    public Tiktok() {
        // Registering here means helper callbacks such as share results report this instance as
        // the platform and go to the listener held when the constructor runs.
        helper.setListener(listener);
        helper.setPlatform(this);
    }

    protected void initDevInfo(String platform) {
        // setNetworkDevinfo overwrites only the key and secret later; the two boolean flags come
        // solely from these devinfo values.
        appKey = getDevinfo("AppKey");
        appSecret = getDevinfo("AppSecret");
        // Only the exact string "true" turns a flag on; null, "TRUE" or "1" all leave it false.
        bypassApproval = "true".equals(getDevinfo("BypassApproval"));
        shareByAppClient = "true".equals(getDevinfo("ShareByAppClient"));
    }

    protected void setNetworkDevinfo() {
        appKey = getNetworkDevinfo("app_key", "AppKey");
        appSecret = getNetworkDevinfo("app_secret", "AppSecret");
    }

    public String getName() {
        return NAME;
    }

    public int getVersion() {
        return 1;
    }

    // 平台id
    protected int getPlatformId() {
        // TiktokHelper passes the same value when it posts the token request and logs the
        // user-info call.
        return 70;
    }

    public boolean hasShareCallback() {
        return false;
    }

    public void isClientValid(ShareSDKCallback<Boolean> callback) {
        try {
            // Failures thrown while issuing the installed-app check are logged and reported as
            // false, so the callback is not left unanswered in that case.
            TiktokHelper.checkAppInstalled(callback);
        } catch (Throwable t) {
            SSDKLog.b().a(t);
            if (null != callback) {
                callback.onCallback(false);
            }
        }
    }

    protected void doAuthorize(String[] scopes) {
        SSDKLog.b().a("Tiktok start auth with appkey:" + appKey);
        Activity activity = ShareSDK.getAuthActivity();
        // Authorization needs both a non-empty AppKey and an auth activity; the open API factory
        // is initialised with the key before the activity is checked.
        if (!TextUtils.isEmpty(appKey)) {
            TikTokOpenConfig config = new TikTokOpenConfig(appKey);
            TikTokOpenApiFactory.init(config);
            if (activity == null) {
                listener.onError(this, Platform.ACTION_AUTHORIZING, new Throwable("Please do setAuthActivity"));
                return;
            }
            // The helper must hold the key, secret, API and scopes before authorize, because it
            // builds the request from the scopes and later exchanges the returned code using the
            // key and secret.
            tikTokApi = TikTokOpenApiFactory.create(activity);
            helper.setAppKey(appKey);
            helper.setAppSecret(appSecret);
            helper.setTikTokApi(tikTokApi);
            helper.setScopes(scopes);
            helper.authorize(new AuthorizeListener() {
                public void onComplete(Bundle values) {
                    // These keys are the ones the helper's token exchange puts into the Bundle
                    // when the server answers with a success message.
                    String token = values.getString("access_token");
                    String expiresIn = values.getString("expires_in");
                    String refreshToken = values.getString("refresh_token");
                    String openid = values.getString("open_id");
                    String scope = values.getString("scope");
                    db.putToken(token);
                    // The token goes both to db, for later sessions, and to the helper, for
                    // requests made in this one.
                    helper.setAccessToken(token);

                    helper.setOpenId(openid);
                    // expires_in arrives as a string; if parsing throws, the stored expiry stays 0
                    // instead of failing the whole authorization.
                    long expires = 0;
                    try {
                        expires = ResHelper.parseLong(expiresIn);
                    } catch (Throwable t) {
                    }
                    db.putExpiresIn(expires);
                    db.put("refreshToken", refreshToken);
                    db.put("scope", scope);

                    // Only a non-null open id is stored as the user id, which userInfor and
                    // checkAuthorize later read back.
                    if (openid != null){
                        db.putUserId(openid);
                    }
                    // Reached only after the token, expiry, refresh token, scope and user id are
                    // all written to db.
                    afterRegister(Platform.ACTION_AUTHORIZING, null);
                }

                public void onError(Throwable t) {
                    if (listener != null) {
                        listener.onError(Tiktok.this, Platform.ACTION_AUTHORIZING, t);
                    }
                }

                public void onCancel() {
                    if (listener != null) {
                        listener.onCancel(Tiktok.this, Platform.ACTION_AUTHORIZING);
                    }
                }
            });
        } else {
            // With no AppKey the error is reported only when a listener is set; otherwise the call
            // ends without any callback.
            if(listener != null){
                Throwable t = new Throwable("douyin appkey is null.");
                listener.onError(this, Platform.ACTION_AUTHORIZING, t);
            }
        }
    }

    protected boolean checkAuthorize(int action, Object extra) {
        // Sharing needs no token, only an installed client, so it skips the auth check entirely.
        if (action == Platform.ACTION_SHARE) {
            if (!isClientValid && listener != null) {
                listener.onError(this, action, new TiktokClientNotExistException());
                return false;
            }
            return true;
        }

        // With valid auth, the stored key, secret, token and open id are copied into the shared
        // helper so its requests use this instance's credentials; null values leave the helper's
        // current ones in place.
        if (isAuthValid()) {
            if (appKey != null){
                helper.setAppKey(appKey);
            }
            if (appSecret != null){
                helper.setAppSecret(appSecret);
            }
            if (db.getToken() != null){
                helper.setAccessToken(db.getToken());
            }
            if (db.getUserId() != null){
                helper.setOpenId(db.getUserId());
            }
            return true;
        }
        // Without valid auth the action and its extra are handed to innerAuthorize instead of
        // running here.
        innerAuthorize(action, extra);
        return false;
    }

    private void doBypassShare(Platform platform, Platform.ShareParams params, PlatformActionListener listener) {
        try {
            // Both package infos are requested in one call; in the response, index 0 is the trill
            // package asked for first and index 1 the musically package.
            DH.requester(MobSDK.getContext()).getPInfoForce(true, "com.ss.android.ugc.trill", 0).getPInfoForce(true, "com.zhiliaoapp.musically", 0).request(new DH.DHResponder() {
                @Override
                public void onResponse(DH.DHResponse resp) {
                    try {
                        String activityName = null;
                        g bypassShareUtils = new g();
                        PackageInfo info = resp.getPInfoForce(0);
                        // The trill client is preferred; the musically client is tried only when
                        // activityName is still null, that is, when trill was not found.
                        if (info != null) {
                            activityName = "com.ss.android.ugc.aweme.share.SystemShareActivity";
                            bypassShareUtils.a("com.ss.android.ugc.trill", activityName);
                        }
                        if (TextUtils.isEmpty(activityName)) {
                            info = resp.getPInfoForce(1);
                            if (info != null) {
                                bypassShareUtils.a("com.zhiliaoapp.musically", "com.zhiliaoapp.musically.share.SystemShareActivity");
                            }
                        }

                        // A video share needs a single FilePath; every other share type, including
                        // unknown ones, falls through to default and hands over the whole params.
                        int shareType = params.getShareType();
                        switch(shareType) {
                            case Platform.SHARE_VIDEO:
                                String videoPath = params.getFilePath();
                                if (!TextUtils.isEmpty(videoPath)) {
                                    bypassShareUtils.a(videoPath, platform, listener);
                                } else {
                                    if (listener != null) {
                                        Throwable t = new Throwable("Share type is VIDEO, But FilePath is null");
                                        listener.onError(platform, ACTION_SHARE, t);
                                    }
                                    // Returning here skips the completion below, so only the error
                                    // is reported for a video share without a path.
                                    return;
                                }
                                break;
                            //文本
                            case Platform.SHARE_TEXT:
                            //图片
                            case Platform.SHARE_IMAGE:
                            //网页
                            case Platform.SHARE_WEBPAGE:
                            default:
                                bypassShareUtils.a(params, platform);
                                break;
                        }

                        // Completion is reported as soon as the hand-off returns, with the params
                        // under the key ShareParams, the same shape the helper uses for an SDK
                        // share result.
                        HashMap<String, Object> hashMap = new HashMap<String, Object>();
                        hashMap.put("ShareParams", params);
                        listener.onComplete(platform, ACTION_SHARE, hashMap);
                    } catch (Throwable t) {
                        if (listener != null) {
                            listener.onError(platform, ACTION_SHARE, t);
                        }
                        SSDKLog.b().a("Tiktok share byPassShare catch "+t);
                    }
                }
            });
        } catch (Throwable t) {
            if (listener != null) {
                listener.onError(platform, ACTION_SHARE, t);
            }
            SSDKLog.b().a(t, "Tiktok share byPassShare catch ");
        }
    }

    @SuppressLint("WrongConstant")
    protected void doShare(ShareParams params) {
        SSDKLog.b().a("Tiktok start share with appkey:" + appKey);
        SSDKLog.b().a("ShareParams:" + params.toString());

        if (helper != null){
            // Storing the params first lets the helper return them in its completion map when the
            // share response arrives.
            helper.setShareParams(params);
        }

        // With BypassApproval set, the system-share path is the only one taken and the SDK path
        // below is never reached.
        if (bypassApproval) {
            // BypassApproval without ShareByAppClient is reported as an error and nothing is
            // shared.
            if (shareByAppClient) {
                SSDKLog.b().a("Tiktok bypassApproval ");
                doBypassShare(this, params, listener);
            } else {
                if (listener != null) {
                    Throwable t = new Throwable("Set share bypassApproval but no client or ShareByAppClient is false");
                    listener.onError(this, ACTION_SHARE, t);
                }
                SSDKLog.b().a("Set share bypassApproval but no client or ShareByAppClient is false");
            }
            return;
        }

        // The SDK path needs both an AppKey and an activity in the params; either missing ends
        // with an error before any builder or URI is made.
        if (!TextUtils.isEmpty(appKey)) {
            TikTokOpenConfig config = new TikTokOpenConfig(appKey);
            TikTokOpenApiFactory.init(config);
            if (params.getActivity() != null) {
                tikTokApi = TikTokOpenApiFactory.create(params.getActivity());
            } else {
                if (listener != null) {
                    listener.onError(this, ACTION_SHARE, new Throwable("Please do setActivity"));
                }
                return;
            }
        } else {
            if (listener != null) {
                listener.onError(this, ACTION_SHARE, new Throwable("appkey is null"));
            }
            return;
        }

        ArrayList<String> uriList = new ArrayList<>();
        int type = params.getShareType();
        // Hashtags are added for every type; a null hashtag array makes Arrays.asList throw here.
        shareBuilder = ShareRequest.builder().hashtags(Arrays.asList(params.getHashtags()));
        switch (type) {
            case Platform.SHARE_IMAGE:
                String[] imagePaths = params.getImageArray();
                // Missing files are logged and skipped, so the URI list can be shorter than the
                // input or even empty, and it is still sent.
                if (imagePaths != null && imagePaths.length > 0) {
                    uriList.clear();
                    for (int i = 0; i < imagePaths.length; i++) {
                        String shareImagePath = imagePaths[i];
                        File imageFile = new File(shareImagePath);
                        if (imageFile != null && imageFile.exists()) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                Uri imageContentUri = ShareSDKFileProvider.a(MobSDK.getContext(),
                                        MobSDK.getContext().getPackageName() + ".cn.sharesdk.ShareSDKFileProvider", imageFile);
                                MobSDK.getContext().grantUriPermission("com.ss.android.ugc.trill", imageContentUri,
                                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                MobSDK.getContext().grantUriPermission("com.zhiliaoapp.musically", imageContentUri,
                                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                uriList.add(String.valueOf(imageContentUri));
                            } else {
                                // Older Android versions accept a plain file URI built from the
                                // same path.
                                Uri uri = Uri.fromFile(new File(shareImagePath));
                                uriList.add(uri.toString());
                            }
                        } else {
                            SSDKLog.b().a("tiktok share iamge ShareActivity file is not exist");
                        }
                    }
                }
                if (uriList != null) {
                    shareMedia(1, uriList);
                }
                break;
                // Video shares read getVideoPathArray, not getFilePath as the system-share path
                // does, and build URIs the same way as images.
                case Platform.SHARE_VIDEO:
                    String[] videoPaths = params.getVideoPathArray();
                    if (videoPaths != null && videoPaths.length > 0) {
                        uriList.clear();
                        for (int i = 0; i < videoPaths.length; i++) {
                            String shareVideoPath = videoPaths[i];
                            File videoFile = new File(shareVideoPath);
                            if (videoFile != null && videoFile.exists()) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    Uri videoContentUri = ShareSDKFileProvider.a(MobSDK.getContext(),
                                            MobSDK.getContext().getPackageName() + ".cn.sharesdk.ShareSDKFileProvider", videoFile);
                                    MobSDK.getContext().grantUriPermission("com.ss.android.ugc.trill", videoContentUri,
                                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    MobSDK.getContext().grantUriPermission("com.zhiliaoapp.musically", videoContentUri,
                                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    uriList.add(String.valueOf(videoContentUri));
                                } else {
                                    Uri uri = Uri.fromFile(new File(shareVideoPath));
                                    uriList.add(uri.toString());
                                }
                            } else {
                                SSDKLog.b().a("tiktok share iamge ShareActivity file is not exist");
                            }
                        }
                    }
                    if (uriList != null) {
                        shareMedia(0, uriList);
                    }
                break;
            // Only image and video go through the SDK path; text, web page or any other type ends
            // with an IllegalArgumentException naming the type number.
            default:
                if (listener != null) {
                    IllegalArgumentException t = new IllegalArgumentException(" shareType = " + type);
                    listener.onError(this, ACTION_SHARE, t);
                }
                break;
        }
    }

    // mediaType: 0 shares videos, 1 shares images
    private void shareMedia(int mediaType,ArrayList<String> uriList){
        // Logging is wrapped so that a failure while printing the URIs cannot stop the share.
        try {
            for (String uri : uriList) {
                SSDKLog.b().a("SHARESDK", " Tiktok share params: " + uri);
            }
        } catch (Throwable t) {
            SSDKLog.b().a("please igonre code 170");
        }

        switch (mediaType){
            case 0:
                shareBuilder.mediaType(ShareRequest.MediaType.VIDEO);
                shareBuilder.mediaPaths(uriList);
                break;
            case 1:
                shareBuilder.mediaType(ShareRequest.MediaType.IMAGE);
                shareBuilder.mediaPaths(uriList);
                break;
            // Any other media type leaves the builder with only hashtags, and it is still built
            // and sent.
            default:
                break;
        }

        // Uses the API instance that doShare created just before, so this must run after doShare's
        // setup.
        tikTokApi.share(shareBuilder.build());
    }

    protected void follow(String account){
        // Following is not supported; the listener receives a cancel rather than an error, as do
        // timeline, friend list and custom protocol calls.
        if (listener != null) {
            listener.onCancel(this, ACTION_FOLLOWING_USER);
        }
    }

    protected void timeline(int count, int page, String account){
        if (listener != null) {
            listener.onCancel(this, ACTION_TIMELINE);
        }
    }

    protected void userInfor(String account) {
        try {
            // Reads the token and open id saved by authorization; fetchUserInfo substitutes the
            // helper's values when either is null.
            String accessToken = db.getToken();
            String openId = db.getUserId();
            HashMap<String,Object> info = helper.fetchUserInfo(accessToken,openId);
            // A null map means the request threw or returned no body.
            if (info == null){
                if (listener != null){
                    listener.onError(this,ACTION_USER_INFOR,new Throwable(" request userinfo is error"));
                }
                return;
            }
            // String.valueOf turns a missing message into "null", which matches neither branch, so
            // such a map still goes to onComplete.
            String message = String.valueOf(info.get("message"));
            if (message.equals("error")){
                if (listener != null){
                    @SuppressWarnings("unchecked")
                    HashMap<String, Object> data = (HashMap<String, Object>) info.get("data");
                    // A missing data map throws here and ends up in the catch below as an error.
                    String error_code = String.valueOf(data.get("error_code"));
                    String errorDesc = String.valueOf(data.get("description"));
                    String captcha = String.valueOf(data.get("captcha"));
                    listener.onError(this,ACTION_USER_INFOR,new Throwable(" error_code "+ error_code + " description " + errorDesc + " captcha " + captcha));
                }
                return;
            }
            // On success the profile fields are cached in db; a field absent from data is stored
            // as the string "null".
            if (message.equals("success")){
                @SuppressWarnings("unchecked")
                HashMap<String, Object> data = (HashMap<String, Object>) info.get("data");
                openId = String.valueOf(data.get("open_id"));
                String unionId = String.valueOf(data.get("union_id"));
                String avatarUrl = String.valueOf(data.get("avatar_url"));
                String avatarLargeUrl= String.valueOf(data.get("avatar_large_url"));
                String displayName= String.valueOf(data.get("display_name"));
                db.putUserId(openId);
                db.put("union_id",unionId);
                db.put("avatar_url",avatarUrl);
                db.put("avatar_large_url",avatarLargeUrl);
                db.put("display_name",displayName);
            }
            // onComplete receives the raw response map whatever the message was, unless it was an error.
            if(listener != null){
                listener.onComplete(this, ACTION_USER_INFOR,info);
            }
        } catch (Throwable t) {
            // Any failure, including a missing or mistyped data map, is logged and reported to the
            // listener as an error.
            SSDKLog.b().b(t);
            if (listener != null) {
                listener.onError(this, ACTION_USER_INFOR, t);
            }
        }
    }

    protected void getFriendList(int cursor, int size, String account){
        if (listener != null) {
            listener.onCancel(this, ACTION_GETTING_FRIEND_LIST);
        }
    }

    /**
     * The friendship queries and share-content filter below return null, so no data is produced
     * for them.
     */
    protected HashMap<String,Object> getFollowings(int cursor,int size,String account){
        return null;
    }

    protected HashMap<String, Object> getFollowers(int cursor, int size, String account){
        return null;
    }
    protected HashMap<String, Object> getBilaterals(int cursor, int size, String account){
        return null;
    }

    protected HashMap<String, Object> filterFriendshipInfo(int action, HashMap<String, Object> data){
        return null;
    }

    protected void doCustomerProtocol(String url, String method, int action, HashMap<String, Object> params, HashMap<String, String> headers){
        if (listener != null) {
            listener.onCancel(this, action);
        }
    }

    protected f.a filterShareContent(ShareParams sp, HashMap<String, Object> map){
        return null;
    }

}
