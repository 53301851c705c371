package cn.com.fenrabex.jiuyuan.broadcast;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.igexin.sdk.PushConsts;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import cn.com.fenrabex.jiuyuan.Backend;
import cn.com.fenrabex.jiuyuan.ServerTest;
import cn.com.fenrabex.jiuyuan.ui.activity.LoginActivity;
import cn.com.fenrabex.jiuyuan.ui.activity.rescue.IntelligenceMatchActivity;
import cn.com.fenrabex.jiuyuan.ui.activity.rescue.MainRescueActivity;
import cn.com.fenrabex.jiuyuan.utils.SPUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushReceiverTest extends ServerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The push stand-in's broadcast of a pass-through message (the JSON as ASCII, non-ASCII escaped). */
    private void push(String json) {
        StringBuilder ascii = new StringBuilder();
        for (char c : json.toCharArray()) {
            ascii.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        Intent intent = new Intent("com.igexin.sdk.action.jiuyuan").setPackage(app.getPackageName())
                .putExtra(PushConsts.CMD_ACTION, PushConsts.GET_MSG_DATA)
                .putExtra("payload", ascii.toString().getBytes(StandardCharsets.US_ASCII))
                .putExtra("taskid", "task1").putExtra("messageid", "msg1");
        app.sendBroadcast(intent);
        // The broadcast is delivered on the main looper, so without this idle the receiver would
        // not yet have run when the assertions look.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification notification() {
        // Every push in these tests is expected under notification id 100, so a later push
        // replaces the earlier one and this returns the latest.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100);
    }

    private String opens(Notification n) {
        // The class name of the activity the notification's content PendingIntent would start,
        // taken from the intent its shadow saved.
        return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void aMatchMessageSetsTheBadgeAndNotifiesOpeningTheMatchesOrSignedOutTheHome() throws Exception {
        signIn(new Backend(server).register("13900000041", "123456", "何先生"));
        // the app started by the push alone: no home yet, still a notice
        MainRescueActivity.iv_top_number = null;
        push("{\"type\":\"5\",\"content\":\"为您匹配到3条新的信息\"}");
        assertNotNull(notification());
        // Opening the home screen sets the static badge view that the next push is checked
        // against.
        startHome();

        push("{\"type\":\"5\",\"content\":\"为您匹配到1条新的信息\"}");

        assertTrue(app.getSharedPreferences("new_match", 0).getBoolean("message", false));
        assertEquals(View.VISIBLE, MainRescueActivity.iv_top_number.getVisibility());
        Notification n = notification();
        assertEquals("为您匹配到1条新的信息", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(IntelligenceMatchActivity.class.getName(), opens(n));

        // Once marked signed out, the notification opens the home screen instead of the match
        // list.
        SPUtils.put("sp_is_login", false);
        push("{\"type\":\"5\",\"content\":\"为您匹配到2条新的信息\"}");
        assertEquals(MainRescueActivity.class.getName(), opens(notification()));
    }

    @Test
    public void aNoticeMessageIsStoredAndShowsTheHomesNoticeBar() {
        startHome();

        push("{\"type\":\"6\",\"title\":\"春节停运通知\",\"content\":\"http://notice.example/1\"}");

        SharedPreferences sp = app.getSharedPreferences("new_bord_receiver", 0);
        assertTrue(sp.getBoolean("message", false));
        assertEquals("春节停运通知", sp.getString("title", ""));
        assertEquals("http://notice.example/1", sp.getString("weburl", ""));
        assertEquals(View.VISIBLE, MainRescueActivity.rl_main_rescue_notice.getVisibility());
    }

    @Test
    public void afterLoginThePushClientIdIsUploadedForTheUser() throws Exception {
        String userId = new Backend(server).register("13900000021", "123456", "赵师傅");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // the client id the push service handed the app at its start
        String cid = null;
        // The push client's start broadcasts on this action carry the client id; if there are
        // several, the loop keeps the last.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.igexin.sdk.action.jiuyuan".equals(sent.getAction())) {
                cid = sent.getStringExtra("clientid");
            }
        }
        assertNotNull(cid);
        // The server holds no client id for the user before login, so the wait below shows that
        // login itself does the upload.
        assertTrue(server.clientIds(userId).isEmpty());

        logIn(login, "13900000021", "123456");

        final String clientId = cid;
        // The upload completes after logIn returns, hence the wait rather than a direct assert.
        waitFor("the client id upload", () -> server.clientIds(userId).contains(clientId));
    }
}
