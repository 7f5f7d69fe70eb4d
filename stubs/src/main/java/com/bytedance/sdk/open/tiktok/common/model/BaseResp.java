package com.bytedance.sdk.open.tiktok.common.model;

/** Stand-in for the TikTok open SDK's response (not served by the registries): 0 is success, -2 a cancel. */
public abstract class BaseResp {
    public int errorCode;
    public String errorMsg;

    public abstract int getType();

    public boolean isSuccess() {
        return errorCode == 0;
    }

    public boolean isCancel() {
        return errorCode == -2;
    }
}
