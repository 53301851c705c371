/*
 * Tests the password reset screen opened from the login screen. It covers a reset by SMS code, the
 * local field checks in the order the screen applies them, and the dialog after a request that
 * fails. Logging in afterwards on the same login instance shows which password the server now
 * accepts.
 */
package cn.com.fenrabex.jiuyuan.ui.activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.fenrabex.jiuyuan.Backend;
import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.ServerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class ForgetPasswordActivityTest extends ServerTest {

    @Test
    public void aNewPasswordBySmsCodeReplacesTheOldOne() throws Exception {
        new Backend(server).register("13900000041", "123456", "吴师傅");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_login_forget).performClick();
        // Building from the intent the login click started gives the screen the same extras it
        // gets in the app.
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();

        type(forget, R.id.forget_phone, "13900000041");
        // Registration already sent a code, so the wait detects the new one by comparing against
        // it.
        String registrationCode = server.smsCode("13900000041");
        forget.findViewById(R.id.forget_getcode).performClick();
        waitFor("the SMS code", () -> !registrationCode.equals(server.smsCode("13900000041")));
        type(forget, R.id.forget_code, server.smsCode("13900000041"));
        type(forget, R.id.forget_password, "abc12345");
        type(forget, R.id.forget_password1, "abc12345");
        forget.findViewById(R.id.forget_button).performClick();
        waitFor("the reset", () -> "找回成功".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful reset this screen stays open.
        assertFalse(forget.isFinishing());

        // The login screen is still alive and is reused: the old password is refused, then the new
        // one signs in and finishes it.
        logIn(login, "13900000041", "123456");
        waitFor("the old password refused", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        logIn(login, "13900000041", "abc12345");
        waitFor("login with the new password", login::isFinishing);
    }

    @Test
    public void codeAndPasswordsAreChecked() throws Exception {
        new Backend(server).register("13900000042", "123456", "郑师傅");
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        // The checks fail in field order, each with an immediate local toast: empty phone, then
        // empty code, then short password, then mismatch.
        forget.findViewById(R.id.forget_getcode).performClick();
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.forget_phone, "13900000042");
        forget.findViewById(R.id.forget_button).performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.forget_code, "000000");
        // "abc12" has five characters, below the allowed 6 to 16.
        type(forget, R.id.forget_password, "abc12");
        forget.findViewById(R.id.forget_button).performClick();
        assertEquals("密码长度为6~16,请重新输入", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.forget_password, "abc123");
        type(forget, R.id.forget_password1, "abc124");
        forget.findViewById(R.id.forget_button).performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        // a code the server never sent
        type(forget, R.id.forget_password1, "abc123");
        // With every field valid locally, the request reaches the server, which refuses the code.
        forget.findViewById(R.id.forget_button).performClick();
        waitFor("the refusal", () -> "找回失败".equals(ShadowToast.getTextOfLatestToast()));
        // Login with the original password still succeeds, so the refused reset changed nothing.
        new Backend(server).call("userLogin/userLogin", "phone", "13900000042", "password", "123456");
    }

    @Test
    public void aResetThatGetsNoAnswerClosesItsProgressDialog() {
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(forget, R.id.forget_phone, "13900000043");
        type(forget, R.id.forget_code, "123456");
        type(forget, R.id.forget_password, "abc123");
        type(forget, R.id.forget_password1, "abc123");
        // The server goes down only after the form is filled, so only the reset request fails.
        serverDown();
        forget.findViewById(R.id.forget_button).performClick();
        waitFor("the failure", () -> "找回失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
