package cn.sharesdk.framework.authorize;

import android.os.Bundle;

/** Stand-in for the share framework's log-in listener (the maker's code, not served). */
public interface AuthorizeListener {
    void onComplete(Bundle values);

    void onError(Throwable t);

    void onCancel();
}
