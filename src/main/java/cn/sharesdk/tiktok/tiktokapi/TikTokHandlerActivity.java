/*
 * Receives the intent the TikTok app sends back, lets the TikTok open SDK parse it, and forwards
 * any response to the shared TiktokHelper singleton. The activity shows nothing: it uses a
 * translucent theme and closes itself once handling returns or throws.
 */
package cn.sharesdk.tiktok.tiktokapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import cn.sharesdk.framework.utils.SSDKLog;
import cn.sharesdk.tiktok.TiktokHelper;

import com.bytedance.sdk.open.tiktok.TikTokOpenApiFactory;
import com.bytedance.sdk.open.tiktok.api.TikTokOpenApi;
import com.bytedance.sdk.open.tiktok.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.tiktok.common.model.BaseReq;
import com.bytedance.sdk.open.tiktok.common.model.BaseResp;

/**
 * TikTok回调Act
 */
public class TikTokHandlerActivity extends Activity implements IApiEventHandler {
	private TikTokOpenApi tikTokOpenApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			SSDKLog.b().a("Tiktok callback Start");
			// The theme is set before super.onCreate so it applies when the window is created.
			setTheme(android.R.style.Theme_Translucent);
			// 状态栏设为透明
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				// On Android 15 and newer the transparent status bar color is not set.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
					getWindow().setStatusBarColor(Color.TRANSPARENT);
				}
			}
			super.onCreate(savedInstanceState);
			tikTokOpenApi = TikTokOpenApiFactory.create(this);
			// The SDK reports back by calling onResp or onErrorIntent on this activity.
			tikTokOpenApi.handleIntent(getIntent(), this);
		} catch (Throwable t) {
			SSDKLog.b().a(t);
		}
		// Runs even when handling threw, so the invisible activity never stays open.
		finish();
	}

	public void onReq(BaseReq baseReq) {
		//do nothing
	}

	public void onResp(BaseResp baseResp) {
		try {
			// Failures are only logged, then the activity finishes.
			TiktokHelper.getInstance().handleResponse(baseResp);
		} catch (Throwable t) {
			SSDKLog.b().a(t);
		}
		finish();
	}

	@Override
	public void onErrorIntent(Intent intent) {
		SSDKLog.b().a("TikTokHandlerActivity onErrorIntent");
		finish();
	}
}
