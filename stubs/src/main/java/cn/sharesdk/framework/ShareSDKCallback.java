package cn.sharesdk.framework;

/** Stand-in for the share framework's callback of one answer (the maker's code, not served). */
public interface ShareSDKCallback<T> {
    void onCallback(T value);
}
