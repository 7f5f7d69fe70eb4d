package com.bytedance.sdk.open.tiktok.common.model;

/** Stand-in for the TikTok open SDK's request (not served by the registries). */
public abstract class BaseReq {
    public abstract int getType();
}
