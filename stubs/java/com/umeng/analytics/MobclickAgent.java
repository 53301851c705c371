/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent), which can't be had here:
 * events are only written to the log.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    public static void onEvent(Context context, String eventId) {
        Log.i("MobclickAgent", "onEvent " + eventId);
    }
}
