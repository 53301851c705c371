package cn.com.fenrabex.jiuyuan.broadcast;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.com.fenrabex.jiuyuan.Backend;
import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.ServerTest;
import cn.com.fenrabex.jiuyuan.ui.activity.LoginActivity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushReceiverTest extends ServerTest {

    @Test
    public void afterLoginThePushClientIdIsUploadedForTheUser() throws Exception {
        String userId = new Backend(server).register("13900000021", "123456", "赵师傅");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // the client id the push service handed the app at its start
        String cid = null;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.igexin.sdk.action.jiuyuan".equals(sent.getAction())) {
                cid = sent.getStringExtra("clientid");
            }
        }
        assertNotNull(cid);
        assertTrue(server.clientIds(userId).isEmpty());

        ((EditText) login.findViewById(R.id.login_phone)).setText("13900000021");
        ((EditText) login.findViewById(R.id.login_password)).setText("123456");
        login.findViewById(R.id.login_button).performClick();

        final String clientId = cid;
        waitFor("the client id upload", () -> server.clientIds(userId).contains(clientId));
    }
}
