/*
 * Tests the change-password screen as reached from account settings: the check of the old password
 * against the stored value, the server call and what is stored afterwards. change() types the
 * three fields and clicks confirm. openFromSettings() clicks the settings entry and builds the
 * activity from the intent that click started, so the screen gets whatever extras settings passes.
 * The first two tests log in first, so the stored value belongs to a real account.
 */
package cn.com.fenrabex.jiuyuan.rongyun.ui.activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.com.fenrabex.jiuyuan.Backend;
import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.ServerTest;
import cn.com.fenrabex.jiuyuan.ui.activity.LoginActivity;
import cn.com.fenrabex.jiuyuan.ui.activity.MyBaseActivity;
import cn.com.fenrabex.jiuyuan.ui.activity.wo.AccountSettingActivity;
import cn.com.fenrabex.jiuyuan.utils.SPUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdatePasswordActivityTest extends ServerTest {

    private static void change(UpdatePasswordActivity update, String old, String new1, String new2) {
        type(update, R.id.old_password, old);
        type(update, R.id.new_password, new1);
        type(update, R.id.new_password2, new2);
        update.findViewById(R.id.update_pswd_confirm).performClick();
    }

    private static UpdatePasswordActivity openFromSettings() {
        AccountSettingActivity settings = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        settings.findViewById(R.id.ac_set_change_pswd).performClick();
        // getNextStartedActivity hands back the intent the settings click started; building from
        // it reproduces the real launch.
        return Robolectric.buildActivity(UpdatePasswordActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    @Test
    public void theOldPasswordIsCheckedThenTheNewOneIsSet() throws Exception {
        Backend backend = new Backend(server);
        backend.register("13900000071", "123456", "褚师傅");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(login, "13900000071", "123456");
        waitFor("login", login::isFinishing);
        UpdatePasswordActivity update = openFromSettings();

        // A wrong old password is caught from the stored value before any request, which is why
        // the toast is asserted without waiting.
        change(update, "111111", "654321", "654321");
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(update.isFinishing());

        // The right old password passes locally, and the change then finishes the screen once the
        // server answers.
        change(update, "123456", "654321", "654321");
        waitFor("the change", update::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        String stored = (String) SPUtils.get("sp_my_password", "");
        // The stored value must not contain the plain new password; recomputing
        // passwordHash("654321", stored) must give back exactly the stored value.
        assertFalse(stored.contains("654321"));
        assertEquals(stored, MyBaseActivity.passwordHash("654321", stored));
        backend.call("userLogin/userLogin", "phone", "13900000071", "password", "654321");
    }

    @Test
    public void theServerRefusesAnOldPasswordChangedElsewhere() throws Exception {
        Backend backend = new Backend(server);
        backend.register("13900000072", "123456", "卫师傅");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(login, "13900000072", "123456");
        waitFor("login", login::isFinishing);
        // reset by SMS code on another phone; this one still holds the old password
        backend.call("userLogin/sms", "phone", "13900000072", "type", "1");
        backend.call("userLogin/forgetPassword", "phone", "13900000072", "validateCode",
                server.smsCode("13900000072"), "password", "222222");
        UpdatePasswordActivity update = openFromSettings();

        change(update, "123456", "654321", "654321");
        waitFor("the refusal", () -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
        // Both messages were shown: the wrong-old-password one and, last, the failure one.
        assertTrue(ShadowToast.showedToast("原密码错误"));
        assertFalse(update.isFinishing());
        // The server still holds the password set by the reset.
        backend.call("userLogin/userLogin", "phone", "13900000072", "password", "222222");
    }

    @Test
    public void everyFieldIsNeededAndTheNewOnesMustMatch() {
        // No login here; each case below leaves one field empty or the two new ones different, and
        // gets its toast at once with no request.
        SPUtils.put("sp_my_password", "123456");
        UpdatePasswordActivity update = openFromSettings();
        change(update, "", "654321", "654321");
        assertEquals("原密码不能为空", ShadowToast.getTextOfLatestToast());
        change(update, "123456", "", "654321");
        assertEquals("新密码不能为空", ShadowToast.getTextOfLatestToast());
        change(update, "123456", "654321", "");
        assertEquals("确认密码不能为空", ShadowToast.getTextOfLatestToast());
        change(update, "123456", "654321", "654320");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        assertFalse(update.isFinishing());
    }
}
