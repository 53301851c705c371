/*
 * Phone-number check and soft-keyboard hiding, each a single static call; the number check passes
 * straight to CommonUtils.validatePhone.
 */
package cn.com.fenrabex.jiuyuan.rongyun.server.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.com.fenrabex.jiuyuan.utils.CommonUtils;

/**
 * 手机号检查、收起软键盘
 */
public class AMUtils {

    /**
     * 是否手机号: 11 位数字, 以 1 开头
     */
    public static boolean isMobile(String mobiles) {
        // Returns whatever CommonUtils.validatePhone decides, so any change to the number rule
        // belongs there and not here.
        return CommonUtils.validatePhone(mobiles);
    }

    /**
     * 收起 v 的软键盘
     */
    public static void onInactive(Context context, View v) {
        // The keyboard is hidden by the window token of v, so v should be attached to a window
        // when this is called.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
