/*
 * Stand-in for the ShareSDK social sharing SDK (cn.sharesdk.framework.ShareSDK), which can't be had here:
 * it hands out the WeChat platform; set-up and tear-down have nothing to do.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {

    public static void initSDK(Context context) {
    }

    public static void initSDK(Context context, String appKey) {
    }

    public static void stopSDK(Context context) {
    }

    public static void setPlatformDevInfo(String platformName, HashMap<String, Object> devInfo) {
    }

    public static Platform getPlatform(Context context, String platformName) {
        if (Wechat.NAME.equals(platformName)) {
            return new Wechat(context);
        }
        return null;
    }
}
