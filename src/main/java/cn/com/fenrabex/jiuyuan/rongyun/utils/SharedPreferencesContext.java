/*
 * Chat-module preferences entry point; init takes a context and, as shown, does nothing with it.
 */
package cn.com.fenrabex.jiuyuan.rongyun.utils;

import android.content.Context;

/**
 * 聊天模块的 SharedPreferences
 */
public class SharedPreferencesContext {

    public static void init(Context context) {
    }
}
