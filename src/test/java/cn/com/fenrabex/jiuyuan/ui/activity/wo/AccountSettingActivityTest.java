/*
 * Exercises the account settings screen: version label and cache size, clearing the cache behind a
 * confirm dialog, the rows that open the password, new-message and about screens, a version check
 * against the version the test server publishes, and logging out. Three helpers wrap the confirm
 * dialog, the lookup of the class a row starts, and a freshly built new-message screen. Log-out is
 * checked through the cleared SPUtils keys, the chat client's current user and the home screen's
 * refresh flag.
 */
package cn.com.fenrabex.jiuyuan.ui.activity.wo;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import cn.com.fenrabex.jiuyuan.Backend;
import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.ServerTest;
import cn.com.fenrabex.jiuyuan.rongyun.ui.activity.NewMessageRemindActivity;
import cn.com.fenrabex.jiuyuan.rongyun.ui.activity.UpdatePasswordActivity;
import cn.com.fenrabex.jiuyuan.ui.activity.LoginActivity;
import cn.com.fenrabex.jiuyuan.ui.activity.rescue.MainRescueActivity;
import cn.com.fenrabex.jiuyuan.utils.SPUtils;
import io.rong.imkit.RongIM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountSettingActivityTest extends ServerTest {

    /**
     * Clicks the positive button of the latest dialog, then idles the main looper so work the
     * click posts has run before the caller asserts.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the class name of the activity the row's click started; a row that starts nothing
     * gives a null intent and this throws.
     */
    private static String opened(AccountSettingActivity settings, int row) {
        settings.findViewById(row).performClick();
        return shadowOf(settings).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Builds a new screen on each call, so each read shows the stored switch state rather than a
     * view's leftover state.
     */
    private static CheckBox remindSwitch(Intent remind) {
        return Robolectric.buildActivity(NewMessageRemindActivity.class, remind).setup().get()
                .findViewById(R.id.cb_new_message_remind);
    }

    @Test
    public void settingsShowVersionAndCacheSizeClearTheCacheAndOpenTheirScreens() throws Exception {
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.tmp");
        // 2048 bytes is 2048 / 1024 = 2.0 K, which is why the cache label is expected to start
        // with "(2.0".
        Files.write(cached.toPath(), new byte[2048]);
        AccountSettingActivity settings = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        TextView cache = settings.findViewById(R.id.tv_set_cache);
        assertEquals("V1.0", ((TextView) settings.findViewById(R.id.tv_my_app_version)).getText().toString());
        assertTrue(cache.getText().toString().startsWith("(2.0"));

        settings.findViewById(R.id.ac_set_clean).performClick();
        confirm();
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("(0K)", cache.getText().toString());
        // Clearing deletes the file itself, not only the shown size, which drops to "(0K)".
        assertFalse(cached.exists());

        assertEquals(UpdatePasswordActivity.class.getName(), opened(settings, R.id.ac_set_change_pswd));
        settings.findViewById(R.id.ac_set_new_message).performClick();
        Intent remind = shadowOf(settings).getNextStartedActivity();
        assertEquals(NewMessageRemindActivity.class.getName(), remind.getComponent().getClassName());
        // the new-message switch is kept by the chat: on, off once tapped, on again
        assertTrue(remindSwitch(remind).isChecked());
        remindSwitch(remind).performClick();
        CheckBox off = remindSwitch(remind);
        assertFalse(off.isChecked());
        off.performClick();
        assertTrue(remindSwitch(remind).isChecked());
        assertEquals(AboutActivity.class.getName(), opened(settings, R.id.ac_set_change_about));
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertTrue(texts(about).contains("关于拖车帮"));
    }

    @Test
    public void versionCheckOffersOnlyANewerVersion() {
        AccountSettingActivity settings = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_set_change_version).performClick();
        // The server's published version is not newer yet, so only the up-to-date toast appears
        // and no dialog is offered.
        waitFor("the answer", () -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A newer version makes the check show a dialog whose message is the release notes.
        server.setVersion("2", "1.新增智能匹配", false);
        settings.findViewById(R.id.rl_set_change_version).performClick();
        waitFor("the update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("1.新增智能匹配", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Puts the server's version back to "1".
        server.setVersion("1", "", false);
    }

    @Test
    public void logOutClearsTheUserLogsTheChatOutAndTheHomeReloads() throws Exception {
        new Backend(server).register("13900000061", "123456", "陈师傅");
        // Logs in through the login screen, so everything the login stores is in place before
        // logging out.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(login, "13900000061", "123456");
        waitFor("login", login::isFinishing);
        // The home screen is left paused so the refresh flag can be seen set by log-out and then
        // consumed on resume.
        ActivityController<MainRescueActivity> home = Robolectric.buildActivity(MainRescueActivity.class).setup().pause();

        AccountSettingActivity settings = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        settings.findViewById(R.id.ac_set_exit).performClick();
        confirm();

        assertTrue(settings.isFinishing());
        assertEquals(false, SPUtils.get("sp_is_login", false));
        assertEquals("", SPUtils.get("sp_user_id", ""));
        assertEquals("", SPUtils.get("sp_my_password", ""));
        // Log-out resets the login flag, user id, password and the c_id_is_get flag.
        assertEquals(false, SPUtils.get("c_id_is_get", false));
        assertNull(RongIM.getInstance().getCurrentUserId());
        assertTrue(MainRescueActivity.isRefresh);
        home.resume();
        assertFalse(MainRescueActivity.isRefresh);
    }
}
