/*
 * Checked error with one fixed message and no cause, reported when sharing finds no client.
 */
package cn.sharesdk.tiktok;

/**
 * Thrown into the listener's onError when a share finds no TikTok client installed.
 */
public class TiktokClientNotExistException extends Exception {
    public TiktokClientNotExistException() {
        super("TikTok client does not exist");
    }
}
