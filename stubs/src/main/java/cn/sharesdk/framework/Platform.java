package cn.sharesdk.framework;

import android.app.Activity;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Stand-in for the share framework's platform base class (the maker's code, not served). It is the
 * host's part: it keeps a plug-in's settings, listener and token store, and turns the app's calls
 * into the plug-in's protected methods through checkAuthorize.
 */
public abstract class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_GETTING_FRIEND_LIST = 2;
    public static final int ACTION_FOLLOWING_USER = 6;
    public static final int ACTION_TIMELINE = 7;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;
    public static final int ACTION_CUSTOMER = 10;

    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;
    public static final int SHARE_VIDEO = 6;

    private PlatformActionListener appListener;
    /** Exists from construction and hands each callback on to the listener that the app sets later. */
    protected final PlatformActionListener listener = new PlatformActionListener() {
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            if (appListener != null) {
                appListener.onComplete(platform, action, res);
            }
        }

        public void onError(Platform platform, int action, Throwable t) {
            if (appListener != null) {
                appListener.onError(platform, action, t);
            }
        }

        public void onCancel(Platform platform, int action) {
            if (appListener != null) {
                appListener.onCancel(platform, action);
            }
        }
    };
    protected final PlatformDb db = new PlatformDb(getName());
    protected boolean isClientValid;
    private int pendingAction;
    private Object pendingExtra;

    public abstract String getName();

    protected abstract void initDevInfo(String platform);

    protected abstract void setNetworkDevinfo();

    public abstract void isClientValid(ShareSDKCallback<Boolean> callback);

    protected abstract boolean checkAuthorize(int action, Object extra);

    protected abstract void doAuthorize(String[] scopes);

    protected abstract void doShare(ShareParams params);

    protected abstract void follow(String account);

    protected abstract void timeline(int count, int page, String account);

    protected abstract void userInfor(String account);

    protected abstract void getFriendList(int cursor, int size, String account);

    protected abstract void doCustomerProtocol(String url, String method, int action, HashMap<String, Object> params, HashMap<String, String> headers);

    protected String getDevinfo(String key) {
        return ShareSDK.getDevinfo(getName(), key);
    }

    /** The network value where the settings hold one under networkKey, else the setting under key. */
    protected String getNetworkDevinfo(String networkKey, String key) {
        String value = getDevinfo(networkKey);
        return value != null ? value : getDevinfo(key);
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isAuthValid() {
        return db.isValid();
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        appListener = listener;
    }

    public void authorize() {
        authorize(null);
    }

    public void authorize(String[] permissions) {
        innerAuthorize(ACTION_AUTHORIZING, permissions);
    }

    /** Asks the plug-in whether its client is installed before the share goes on. */
    public void share(ShareParams params) {
        isClientValid(valid -> isClientValid = valid);
        start(ACTION_SHARE, params);
    }

    public void showUser(String account) {
        start(ACTION_USER_INFOR, account);
    }

    public void followFriend(String account) {
        start(ACTION_FOLLOWING_USER, account);
    }

    public void getTimeLine(String account, int count, int page) {
        start(ACTION_TIMELINE, new Object[] {count, page, account});
    }

    public void listFriend(int count, int page, String account) {
        start(ACTION_GETTING_FRIEND_LIST, new Object[] {page, count, account});
    }

    public void customerProtocol(String url, String method, int action, HashMap<String, Object> params, HashMap<String, String> headers) {
        start(ACTION_CUSTOMER, new Object[] {url, method, action, params, headers});
    }

    private void start(int action, Object extra) {
        if (checkAuthorize(action, extra)) {
            doAction(action, extra);
        }
    }

    /** Keeps the action that waits for the log-in; the scopes are the extra of a plain authorize. */
    protected void innerAuthorize(int action, Object extra) {
        pendingAction = action;
        pendingExtra = extra;
        doAuthorize(action == ACTION_AUTHORIZING ? (String[]) extra : null);
    }

    /** Called by the plug-in once logged in: runs the waiting action, or reports a plain authorize. */
    protected void afterRegister(int action, Object extra) {
        if (pendingAction == ACTION_AUTHORIZING) {
            listener.onComplete(this, ACTION_AUTHORIZING, null);
        } else {
            doAction(pendingAction, pendingExtra);
        }
    }

    @SuppressWarnings("unchecked")
    private void doAction(int action, Object extra) {
        Object[] args = extra instanceof Object[] ? (Object[]) extra : null;
        switch (action) {
            case ACTION_SHARE:
                doShare((ShareParams) extra);
                break;
            case ACTION_USER_INFOR:
                userInfor((String) extra);
                break;
            case ACTION_FOLLOWING_USER:
                follow((String) extra);
                break;
            case ACTION_TIMELINE:
                timeline((Integer) args[0], (Integer) args[1], (String) args[2]);
                break;
            case ACTION_GETTING_FRIEND_LIST:
                getFriendList((Integer) args[0], (Integer) args[1], (String) args[2]);
                break;
            case ACTION_CUSTOMER:
                doCustomerProtocol((String) args[0], (String) args[1], (Integer) args[2],
                        (HashMap<String, Object>) args[3], (HashMap<String, String>) args[4]);
                break;
            default:
                break;
        }
    }

    /** What the app shares. getHashtags is never null. */
    public static class ShareParams {
        private int shareType;
        private String text;
        private String url;
        private String imagePath;
        private String[] imageArray;
        private String[] videoPathArray;
        private String filePath;
        private Activity activity;
        private String[] hashtags;

        public int getShareType() {
            return shareType;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public String[] getImageArray() {
            return imageArray;
        }

        public void setImageArray(String[] imageArray) {
            this.imageArray = imageArray;
        }

        public String[] getVideoPathArray() {
            return videoPathArray;
        }

        public void setVideoPathArray(String[] videoPathArray) {
            this.videoPathArray = videoPathArray;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public Activity getActivity() {
            return activity;
        }

        public void setActivity(Activity activity) {
            this.activity = activity;
        }

        public String[] getHashtags() {
            return hashtags == null ? new String[0] : hashtags;
        }

        public void setHashtags(String[] hashtags) {
            this.hashtags = hashtags;
        }

        public String toString() {
            return "{shareType=" + shareType + ", text=" + text + ", url=" + url + ", imagePath=" + imagePath
                    + ", imageArray=" + Arrays.toString(imageArray) + ", videoPathArray=" + Arrays.toString(videoPathArray)
                    + ", filePath=" + filePath + ", hashtags=" + Arrays.toString(hashtags) + "}";
        }
    }
}
