/*
 * Stand-in for the ShareSDK WeChat platform (cn.sharesdk.wechat.friends.Wechat), which can't be had here:
 * the client counts as valid when WeChat (com.tencent.mm) is installed on the device.
 */
package cn.sharesdk.wechat.friends;

import android.content.Context;
import android.content.pm.PackageManager;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    public Wechat(Context context) {
        super(context);
    }

    @Override
    public boolean isClientValid() {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
