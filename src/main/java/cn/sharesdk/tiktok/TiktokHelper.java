/*
 * Keeps the authorization and share state for the TikTok platform in one process-wide instance and
 * talks to the TikTok open API and its HTTP endpoints. The platform sets key, secret, API object
 * and scopes before authorize, which sends a request tagged with a random state. handleResponse
 * checks that state and, on success, exchanges the auth code for a token on a background thread,
 * passing the fields to the AuthorizeListener given to authorize. Share responses go to the
 * PlatformActionListener set by the platform, and fetchUserInfo posts the token and open id and
 * returns the parsed JSON.
 */
package cn.sharesdk.tiktok;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.ShareSDKCallback;
import cn.sharesdk.framework.authorize.AuthorizeListener;
import cn.sharesdk.framework.network.SSDKNetworkHelper;
import cn.sharesdk.framework.utils.SSDKLog;
import cn.sharesdk.framework.utils.i;

import com.bytedance.sdk.open.tiktok.api.TikTokOpenApi;
import com.bytedance.sdk.open.tiktok.authorize.model.Authorization;
import com.bytedance.sdk.open.tiktok.common.model.BaseResp;
import com.bytedance.sdk.open.tiktok.share.Share;
import com.mob.MobSDK;
import com.mob.tools.network.HttpConnection;
import com.mob.tools.network.HttpResponseCallback;
import com.mob.tools.network.KVPair;
import com.mob.tools.network.NetworkHelper;
import com.mob.tools.utils.DH;
import com.mob.tools.utils.Hashon;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the TikTok authorization and share state and talks to the TikTok open API.
 */
public class TiktokHelper {
    private PlatformActionListener listener;
    private SSDKNetworkHelper networkHelper;
    private Platform platform;
    /**
     * The params of the latest share, echoed back under ShareParams when a successful share
     * response arrives.
     */
    private Platform.ShareParams shareParams;
    private String appKey;
    private String appSecret;
    private String accessToken;
    private String openId;
    private TikTokOpenApi tikTokApi;
    /**
     * Replaced on every authorize; fetchToken reports through whichever listener is current when
     * its thread runs.
     */
    private AuthorizeListener authorizeListener;
    /**
     * State sent with the pending authorization; it is cleared on a successful response whether or
     * not it matches, so a second success for the same state fails the check.
     */
    private String authState;
    /**
     * Default scope, kept whenever setScopes receives null or an empty array.
     */
    private String[] scopes = {"user.info.basic"};

    private TiktokHelper() {
        networkHelper = SSDKNetworkHelper.getInstance();
    }

    /**
     * volatile makes the double-checked locking below work: another thread never sees a partly
     * constructed instance.
     */
    private static volatile TiktokHelper instance = null;

    public static TiktokHelper getInstance() {
        if (instance == null) {
            synchronized (TiktokHelper.class) {
                if (instance == null) {
                    instance = new TiktokHelper();
                }
            }
        }
        return instance;
    }

    public void setListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public Platform getPlatform() {
        return platform;
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }

    public void setShareParams(Platform.ShareParams shareParams) {
        this.shareParams = shareParams;
    }

    @SuppressLint("WrongConstant")
    public static void checkAppInstalled(final ShareSDKCallback<Boolean> callback) {
        String musically = "com.zhiliaoapp.musically";
        String trill = "com.ss.android.ugc.trill";
        // Both packages are queried in one call; here index 0 is musically and index 1 is trill,
        // the reverse of the order in Tiktok's system-share path.
        DH.requester(MobSDK.getContext()).getPInfoForce(true, musically, 0).getPInfoForce(true, trill, 0).request(
                new DH.DHResponder() {
                    public void onResponse(DH.DHResponse resp) {
                        try {
                            PackageInfo info = null;
                            if (callback != null) {
                                info = resp.getPInfoForce(0);
                                if (info == null) { // 如果musically没有取到
                                    info = i.a(musically, 0);
                                }
                                PackageInfo info2 = resp.getPInfoForce(1);
                                if (info2 == null) { // trill
                                    info2 = i.a(trill, 0);
                                }
                                // The client counts as installed if either package is found; with
                                // a null callback nothing is looked up or reported.
                                callback.onCallback(info != null || info2 != null);
                            }
                        } catch (Throwable t) {
                            SSDKLog.b().a("TiktokImpl isAppInstalled catch" + t);
                            if (null != callback) {
                                callback.onCallback(false);
                            }
                        }
                    }
                }
        );
    }

    public void handleResponse(BaseResp resp) {
        // response types: 4 is a share response, 2 is an authorization response
        if (resp == null) {
            // A null response is reported against ACTION_SHARE.
            if (listener != null) {
                Throwable t = new Throwable("Tiktok Illegal redirection from external application.");
                listener.onError(getPlatform(), Platform.ACTION_SHARE, t);
            }
            return;
        }
        if (resp.getType() == 4) {
            Share.Response shareRsp = (Share.Response) resp;
            if (listener != null) {
                // errorCode 0 is success and -2 becomes a cancel; any other code becomes an error
                // carrying the sub-code, code and message.
                if (shareRsp.errorCode == 0) {
                    if (shareParams != null) {
                        HashMap<String, Object> hashMap = new HashMap<String, Object>();
                        hashMap.put("ShareParams", shareParams);
                        listener.onComplete(this.platform, Platform.ACTION_SHARE, hashMap);
                    } else {
                        listener.onComplete(this.platform, Platform.ACTION_SHARE, null);
                    }
                } else if (shareRsp.errorCode == -2) {
                    listener.onCancel(this.platform, Platform.ACTION_SHARE);
                } else {
                    String errorCode = String.valueOf(shareRsp.errorCode);
                    String errorMsg = shareRsp.errorMsg;
                    String subCode = String.valueOf(shareRsp.subErrorCode);
                    Throwable t = new Throwable(" subErrorCode: " + subCode + " errorCode: " + errorCode + " errorMsg: " + errorMsg);
                    listener.onError(this.platform, Platform.ACTION_SHARE, t);
                }
            } else {
                SSDKLog.b().a("TiktokImpl listener is null");
            }
        } else if (resp.getType() == 2) {
            Authorization.Response authorizeResponse = (Authorization.Response) resp;
            // The expected state is read before it is cleared, so the comparison uses the value
            // that authorize sent.
            String expectedState = authState;
            if (authorizeResponse.isSuccess()) {
                authState = null;
                // A null expected state, meaning no request was sent or it was already consumed,
                // or any mismatch is rejected before the code is exchanged.
                if (expectedState == null || !expectedState.equals(authorizeResponse.state)) {
                    if (listener != null) {
                        Throwable t = new Throwable("Tiktok authorization state does not match the request.");
                        listener.onError(getPlatform(), Platform.ACTION_AUTHORIZING, t);
                    }
                    return;
                }
                // Only a success with a matching state reaches the token exchange.
                fetchToken(authorizeResponse.authCode);
            } else if (authorizeResponse.isCancel()) {
                if (listener != null) {
                    listener.onCancel(getPlatform(), Platform.ACTION_AUTHORIZING);
                }
            } else if (listener != null) {
                Throwable t = new Throwable("errorCode :" + authorizeResponse.errorCode + "errorMsg:" + authorizeResponse.errorMsg);
                listener.onError(getPlatform(), Platform.ACTION_AUTHORIZING, t);
            }
        } else {
            SSDKLog.b().a(new Throwable("Tiktok no share response type "));
        }
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setScopes(String[] scopes) {
        // Null or empty input leaves the current scopes unchanged.
        if (scopes != null && scopes.length > 0) {
            this.scopes = scopes;
        }
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }

    public void authorize(AuthorizeListener authorizeListener) {
        this.authorizeListener = authorizeListener;
        Authorization.Request request = new Authorization.Request();
        // setTikTokApi must have been called first; scopes are joined with commas, e.g.
        // {"user.info.basic","video.list"} gives "user.info.basic,video.list".
        request.scope = joinArray(scopes, ",");
        authState = newState();
        request.state = authState;
        tikTokApi.authorize(request);
    }

    private static String newState() {
        // Produces 16 random bytes as lowercase hex, always 32 characters; & 0xff maps negative
        // bytes to 0-255 so %02x prints exactly two digits, e.g. bytes 0x0a then 0xff start the
        // string with "0aff".
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public void setTikTokApi(TikTokOpenApi api) {
        tikTokApi = api;
    }

    private void fetchToken(final String code) {
        // Runs the HTTP exchange on a new thread, so the AuthorizeListener callbacks arrive on
        // that thread, not the caller's.
        new Thread() {
            public void run() {
                try {
                    String authToken = null;
                    try {
                        // requestAccessToken logs and returns null on a network failure rather
                        // than throwing, so the null check below covers that case.
                        authToken = requestAccessToken(code, appKey, appSecret);
                    } catch (Throwable t) {
                        if (authorizeListener != null) {
                            authorizeListener.onError(t);
                        }
                    }
                    if (authToken == null && authorizeListener != null) {
                        authorizeListener.onError(new Throwable("Authorize token is empty"));
                        return;
                    }
                    Hashon hashon = new Hashon();
                    // The response JSON carries message and a data map; message picks the branch,
                    // and a missing data map throws into the outer catch.
                    HashMap<String, Object> hashMap = hashon.fromJson(authToken);
                    @SuppressWarnings("unchecked")
                    HashMap<String, Object> data = (HashMap<String, Object>) hashMap.get("data");
                    String message = String.valueOf(hashMap.get("message"));
                    if (message.equals("success")) {
                        Bundle bundle = new Bundle();
                        String access_token = String.valueOf(data.get("access_token"));
                        String expires_in = String.valueOf(data.get("expires_in"));
                        String refresh_token = String.valueOf(data.get("refresh_token"));
                        String open_id = String.valueOf(data.get("open_id"));
                        String error_code = String.valueOf(data.get("error_code"));
                        String scope = String.valueOf(data.get("scope"));
                        bundle.putString("access_token", access_token);
                        bundle.putString("expires_in", expires_in);
                        bundle.putString("refresh_token", refresh_token);
                        bundle.putString("open_id", open_id);
                        bundle.putString("scope", scope);
                        bundle.putString("error_code", error_code);

                        authorizeListener.onComplete(bundle);
                    } else if (message.equals("error")) {
                        String errorDesc = String.valueOf(data.get("description"));
                        String error_code = String.valueOf(data.get("error_code"));
                        authorizeListener.onError(new Throwable("error_code" + error_code + " errorDesc " + errorDesc));
                    }

                } catch (Throwable t) {
                    if (authorizeListener != null) {
                        authorizeListener.onError(t);
                    }
                }
            }
        }.start();
    }

    public String requestAccessToken(String code, String key, String secret) throws Throwable {
        // Posts the code with client key, secret and grant type authorization_code as form pairs
        // and returns the raw body.
        ArrayList<KVPair<String>> params = new ArrayList<KVPair<String>>();
        params.add(new KVPair<String>("client_key", key));
        params.add(new KVPair<String>("client_secret", secret));
        params.add(new KVPair<String>("code", code));
        params.add(new KVPair<String>("grant_type", "authorization_code"));
        String url = "https://open-api.tiktok.com/oauth/access_token/";
        String retVal = null;
        try {
            // The path and the platform id 70 are passed alongside the URL; a thrown error is
            // logged and null is returned.
            retVal = networkHelper.httpPost(url, params, "/oauth/access_token/", 70);
        } catch (Throwable t) {
            SSDKLog.b().a("getAuthorizeToken Error" + t);
        }
        return retVal;
    }

    private String joinArray(Object[] array/*数组对象*/, String separator/*分隔符*/) {
        if (array == null) {
            return null;
        }
        // A null array gives null, so authorize would send a null scope; setScopes never stores
        // null, though.
        return joinRange(array, separator, 0, array.length);
    }

    /**
     * Joins elements from startIndex up to endIndex exclusive; null elements add nothing but their
     * separators stay, e.g. {"a", null, "b"} with "," gives "a,,b". An empty or reversed range
     * gives "" and a null separator joins with nothing.
     */
    private String joinRange(Object[] array, String separator, int startIndex, int endIndex) {
        if (array == null) {
            return null;
        }
        if (separator == null) {
            separator = "";
        }
        int bufSize = endIndex - startIndex;
        if (bufSize <= 0) {
            return "";
        }

        // Capacity is only a starting guess of 16 characters per element; the builder grows as
        // needed.
        StringBuilder buf = new StringBuilder(bufSize * 16);
        for (int i = startIndex; i < endIndex; i++) {
            if (i > startIndex) {
                buf.append(separator);
            }
            if (array[i] != null) {
                buf.append(array[i]);
            }
        }
        return buf.toString();
    }


    public HashMap<String,Object> fetchUserInfo(String accessToken, String openId){
        String url = "https://open-api.tiktok.com/user/info/";
        ArrayList<KVPair<String>> pairs = new ArrayList<KVPair<String>>();
        pairs.add(new KVPair<String>("Content-Type", "application/json"));
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Null arguments fall back to the helper's stored token and open id.
        params.put("access_token", accessToken == null ? getAccessToken():accessToken);
        params.put("open_id", openId == null ? getOpenId():openId);
        // These five fields are exactly the ones Tiktok.userInfor copies into db on success.
        String[] fields = {"open_id","union_id","avatar_url","avatar_large_url","display_name"};
        params.put("fields",fields);

        // Both the connect and read timeouts are 30 seconds.
        NetworkHelper.NetworkTimeOut networkTimeOut = new NetworkHelper.NetworkTimeOut();
        networkTimeOut.readTimout = 30000;
        networkTimeOut.connectionTimeout = 30000;

        // A one-element array lets the callback store the body; it is read right after jsonPost
        // returns, so the result depends on the callback having run by then.
        final String[] ret = {null};
        try {
            ShareSDK.logApiEvent("/user/info/", 70);
            networkHelper.jsonPost(url, params, pairs, networkTimeOut, new HttpResponseCallback() {
                public void onResponse(HttpConnection conn) throws Throwable {
                    InputStream inputStream = conn.getInputStream();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] buf = new byte[1024];
                    // Reads the whole body in 1 KB chunks until read returns -1, then decodes it
                    // as UTF-8.
                    int len = inputStream.read(buf);
                    while (len != -1) {
                        baos.write(buf, 0, len);
                        len = inputStream.read(buf);
                    }
                    ret[0] = baos.toString("UTF-8");
                    inputStream.close();
                    baos.close();
                }
            });
        } catch (Throwable t) {
            //失败，记录下日志
            SSDKLog.b().d("Post USERINFO FAIL" + t);
        }
        // null when the post threw or gave no body; otherwise the parsed map, whose message and
        // data the caller inspects.
        if (ret[0] != null){
            Hashon hashon = new Hashon();
            return hashon.fromJson(ret[0]);
        }
        return null;
    }
}
