package com.bytedance.sdk.open.tiktok.share;

import com.bytedance.sdk.open.tiktok.common.model.BaseResp;

/** Stand-in for the TikTok open SDK's share response (not served by the registries). */
public class Share {
    public static class Response extends BaseResp {
        public int subErrorCode;

        public int getType() {
            return 4;
        }
    }
}
