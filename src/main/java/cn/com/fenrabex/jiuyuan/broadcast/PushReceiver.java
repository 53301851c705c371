/*
 * Reacts to push SDK broadcasts, branching on the CMD_ACTION extra. For a message it sends a
 * delivery receipt, then reads the payload as JSON: type "5" sets a flag in the "new_match"
 * preferences and posts a notification whose tap target depends on login state, and type "6"
 * stores a web address and title in "new_bord_receiver" and shows them through MainRescueActivity
 * once that screen has loaded. For a new client id it starts a thread that waits for SP_CID_IS_GET
 * to turn true, then posts the user id and client id once.
 */
package cn.com.fenrabex.jiuyuan.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.constant.SPConstant;
import cn.com.fenrabex.jiuyuan.constant.UrlConstant;
import cn.com.fenrabex.jiuyuan.ui.activity.rescue.IntelligenceMatchActivity;
import cn.com.fenrabex.jiuyuan.ui.activity.rescue.MainRescueActivity;
import cn.com.fenrabex.jiuyuan.utils.HttpUtils;
import cn.com.fenrabex.jiuyuan.utils.SPUtils;

import com.igexin.sdk.PushConsts;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {

    /**
     * Fixed id, so each new match notification replaces the previous one instead of stacking.
     */
    int notifyId = 100;
    public NotificationManager mNotificationManager;
    NotificationCompat.Builder mBuilder;
    /**
     * Points at whichever preference file the current message type last used.
     */
    private SharedPreferences sp_match;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Action codes other than the two handled cases fall to default and do nothing.
        switch (bundle.getInt(PushConsts.CMD_ACTION)) {

            case PushConsts.GET_MSG_DATA:
                // 获取透传（payload）数据
                byte[] payload = bundle.getByteArray("payload");

                // With messageid, identifies the message for the receipt sent just below; the
                // receipt's result is only printed.
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");

                // 第三方回执调用接口
                boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));
                // A null payload ends handling here, after the receipt was already sent.
                if (payload != null) {
                    String data = new String(payload);
                    try {
                        // The payload must be a JSON object with string fields type and content;
                        // for example {"type":"5","content":"text"} leads to the match
                        // notification, and a missing field throws so the catch below drops the
                        // message.
                        JSONObject re = new JSONObject(data);
                        String type = re.getString("type");
                        String content = re.getString("content");
                        // Type is compared as a string; "5" and "6" are checked separately and any
                        // other value is ignored.
                        if (type.equals("5")) {
                            try {
                                // 对智能匹配消息提示
                                sp_match = context.getSharedPreferences("new_match", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp_match.edit();
                                editor.putBoolean("message", true);
                                // commit writes the flag synchronously, so it is stored before the
                                // notification is posted.
                                editor.commit();

                                mBuilder = new NotificationCompat.Builder(context);
                                mBuilder.setContentTitle("拖车帮").setContentText(content).setWhen(System.currentTimeMillis())
                                        .setPriority(Notification.PRIORITY_DEFAULT).setOngoing(false)
                                        .setDefaults(Notification.DEFAULT_VIBRATE).setSmallIcon(R.mipmap.seal_app_logo);

                                mNotificationManager =
                                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                mBuilder.setAutoCancel(true)
                                        .setContentTitle("拖车帮")
                                        .setContentText(content);
                                // The login flag defaults to false, so a missing value opens
                                // MainRescueActivity instead of IntelligenceMatchActivity.
                                boolean isLogin = (boolean) SPUtils.get(SPConstant.SP_IS_LOGIN,false);
                                if(isLogin){ // 是否已经登录
                                    Intent resultIntent = new Intent(context, IntelligenceMatchActivity.class);
                                    resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    // Request code 0 with FLAG_UPDATE_CURRENT updates an existing
                                    // matching PendingIntent rather than creating another;
                                    // SINGLE_TOP reuses the activity if it is already on top.
                                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, resultIntent,
                                            PendingIntent.FLAG_UPDATE_CURRENT);
                                    mBuilder.setContentIntent(pendingIntent);
                                }else{
                                    Intent resultIntent = new Intent(context, MainRescueActivity.class);
                                    resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, resultIntent,
                                            PendingIntent.FLAG_UPDATE_CURRENT);
                                    mBuilder.setContentIntent(pendingIntent);
                                }
                                mNotificationManager.notify(notifyId, mBuilder.build());
                                // Runs after the notification is posted, so an exception here,
                                // caught below, does not undo it.
                                MainRescueActivity.iv_top_number.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (type.equals("6")) {
                            // Type 6 also needs a title, and content is stored as the web address;
                            // a missing title throws before anything is saved.
                            String title = re.getString("title");
                            sp_match = context.getSharedPreferences("new_bord_receiver", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp_match.edit();
                            editor.putBoolean("message", true);
                            editor.putString("weburl", content);
                            editor.putString("title", title);
                            editor.commit();
                            // Shown at once only when MainRescueActivity reports it has finished
                            // loading; otherwise the data just stays stored with message set to
                            // true.
                            if (MainRescueActivity.isLoadFinish) {
                                MainRescueActivity.showBord(context);
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case PushConsts.GET_CLIENTID:
                // 获取ClientID(CID)
                // 等待可以上传后，将当前用户帐号和CID上传到服务器进行关联
                final String cid = bundle.getString("clientid");
                Log.i("Main1", "cid:" + cid);
                // Runs off the broadcast thread because it sleeps: it checks SP_CID_IS_GET every
                // 1000 ms with no time limit, uploads once when it reads true, then ends.
                new Thread(new Runnable() {
                    boolean flag = false;

                    @Override
                    public void run() {
                        while (flag != true) {

                            if ((boolean) SPUtils.get(SPConstant.SP_CID_IS_GET, false)) {
                                flag = true;

                                getHttpData(cid);
                                break;
                            } else {
                                try {
                                    // An interrupt is swallowed and the loop keeps polling.
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {

                                }
                            }
                        }

                    }
                }).start();
                break;
            default:
                break;
        }
    }

    /**
     * Shared callbacks for the client-id upload; each only calls super, so the server reply is not
     * inspected.
     */
    public JsonHttpResponseHandler getDate = new JsonHttpResponseHandler() {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
        }
    };

    /**
     * Sends the stored SP_USER_ID, or an empty string if none, with the given cid to GETUI_ID; it
     * runs on the polling thread.
     */
    private void getHttpData(String cid) {
        Map<String, String> map = new HashMap<>();
        String user_id = (String) SPUtils.get(SPConstant.SP_USER_ID, "");
        map.put("userId", user_id);
        map.put("cId", cid);

        HttpUtils.httpPost(UrlConstant.GETUI_ID, map, getDate);
    }
}
