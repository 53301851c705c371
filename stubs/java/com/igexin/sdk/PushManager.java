/*
 * Stand-in for the Getui push SDK (com.igexin.sdk.PushManager), which can't be had here: there is no push
 * service, so initialize only hands the app its client id (made once per install and kept in the
 * SharedPreferences file "igexin_standin") through the app's own receiver, as Getui does.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

    private static final String ACTION = "com.igexin.sdk.action.jiuyuan";
    private static final String PREFS = "igexin_standin";
    private static final String KEY_CLIENT_ID = "clientid";
    private static PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String clientId = sp.getString(KEY_CLIENT_ID, null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_CLIENT_ID, clientId).commit();
        }
        Intent intent = new Intent(ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushConsts.CMD_ACTION, PushConsts.GET_CLIENTID);
        intent.putExtra("clientid", clientId);
        context.sendBroadcast(intent);
    }

    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        return true;
    }
}
