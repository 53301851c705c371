/*
 * Stand-in for the ShareSDK social sharing SDK (cn.sharesdk.framework.Platform), which can't be had here:
 * sharing keeps the parameters (the last share can be read back) and reports it done to the listener,
 * since nothing is sent anywhere.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public abstract class Platform {

    public static final int SHARE_WEBPAGE = 4;
    private static final int ACTION_SHARE = 9;

    protected Context context;
    private PlatformActionListener listener;
    private static ShareParams lastShare;

    public Platform(Context context) {
        this.context = context;
    }

    public abstract boolean isClientValid();

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        lastShare = params;
        listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
    }

    /** The parameters of the last share on any platform, or null. */
    public static ShareParams getLastShare() {
        return lastShare;
    }

    public static class ShareParams {
        private int shareType;
        private String title;
        private String text;
        private String imageUrl;
        private String url;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }

        public String getUrl() {
            return url;
        }
    }
}
