package cn.com.fenrabex.jiuyuan.rongyun.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 聊天模块的 SharedPreferences
 */
public class SharedPreferencesContext {

    private static SharedPreferencesContext mInstance;

    private SharedPreferences mPreferences;

    private SharedPreferencesContext(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        mInstance = new SharedPreferencesContext(context);
    }
}
