package com.bytedance.sdk.open.tiktok;

/** Stand-in for the TikTok open SDK's settings (not served by the registries): the app's client key. */
public class TikTokOpenConfig {
    public final String clientKey;

    public TikTokOpenConfig(String clientKey) {
        this.clientKey = clientKey;
    }
}
