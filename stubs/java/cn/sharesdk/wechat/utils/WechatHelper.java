/*
 * Stand-in for the ShareSDK WeChat helper (cn.sharesdk.wechat.utils.WechatHelper), which can't be had
 * here: its ShareParams are the plain platform share parameters.
 */
package cn.sharesdk.wechat.utils;

import cn.sharesdk.framework.Platform;

public class WechatHelper {

    public static class ShareParams extends Platform.ShareParams {
    }
}
