package com.bytedance.sdk.open.tiktok.api;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bytedance.sdk.open.tiktok.authorize.model.Authorization;
import com.bytedance.sdk.open.tiktok.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.tiktok.common.model.BaseReq;
import com.bytedance.sdk.open.tiktok.common.model.BaseResp;
import com.bytedance.sdk.open.tiktok.share.Share;
import com.bytedance.sdk.open.tiktok.share.ShareRequest;

import java.util.ArrayList;

/**
 * Stand-in for the TikTok open SDK's API (not served by the registries). A request is an intent with
 * the action REQUEST, started at the installed TikTok client with the request's type, the client key
 * and the caller's package. The client answers with an intent that carries the response's type,
 * error code and message, and for a log-in the auth code and state, for a share the sub error code.
 */
public class TikTokOpenApi {
    private static final String REQUEST = "com.bytedance.sdk.open.tiktok.REQUEST";
    private static final String[] CLIENTS = {"com.zhiliaoapp.musically", "com.ss.android.ugc.trill"};
    private final Activity activity;
    private final String clientKey;

    public TikTokOpenApi(Activity activity, String clientKey) {
        this.activity = activity;
        this.clientKey = clientKey;
    }

    /** False when no client is installed. */
    public boolean authorize(Authorization.Request request) {
        return send(request, new Intent(REQUEST).putExtra("scope", request.scope).putExtra("state", request.state));
    }

    /** False when no client is installed. */
    public boolean share(ShareRequest request) {
        return send(request, new Intent(REQUEST)
                .putExtra("media_type", String.valueOf(request.mediaType))
                .putStringArrayListExtra("media_paths", new ArrayList<String>(request.mediaPaths))
                .putStringArrayListExtra("hashtags", new ArrayList<String>(request.hashtags)));
    }

    private boolean send(BaseReq request, Intent intent) {
        for (String client : CLIENTS) {
            try {
                activity.getPackageManager().getPackageInfo(client, 0);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            activity.startActivity(intent.setPackage(client).putExtra("type", request.getType())
                    .putExtra("client_key", clientKey).putExtra("caller_package", activity.getPackageName()));
            return true;
        }
        return false;
    }

    /** Hands the client's answer to the handler; an intent that is no answer goes to onErrorIntent. */
    public boolean handleIntent(Intent intent, IApiEventHandler handler) {
        int type = intent == null ? 0 : intent.getIntExtra("type", 0);
        BaseResp resp;
        if (type == 2) {
            Authorization.Response auth = new Authorization.Response();
            auth.authCode = intent.getStringExtra("auth_code");
            auth.state = intent.getStringExtra("state");
            resp = auth;
        } else if (type == 4) {
            Share.Response share = new Share.Response();
            share.subErrorCode = intent.getIntExtra("sub_error_code", 0);
            resp = share;
        } else {
            handler.onErrorIntent(intent);
            return false;
        }
        resp.errorCode = intent.getIntExtra("error_code", 0);
        resp.errorMsg = intent.getStringExtra("error_msg");
        handler.onResp(resp);
        return true;
    }
}
