/*
 * Reads the current resources' display metrics to get the screen width and height in pixels and to
 * convert dp to pixels.
 */
package cn.com.fenrabex.jiuyuan.utils;

import android.content.Context;

/**
 * 屏幕尺寸
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dp2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results to the nearest pixel, e.g. 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dp * scale + 0.5f);
    }
}
