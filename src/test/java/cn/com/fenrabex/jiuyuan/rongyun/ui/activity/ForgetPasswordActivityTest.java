/*
 * Exercises the password reset screen against the test server by typing into its fields, clicking
 * its code and reset buttons, and reading toasts, the progress dialog and whether the activity
 * finishes. A successful reset closes this screen and only the new password logs in. A malformed
 * phone is refused locally, an unregistered one by the server, and a failed request leaves the
 * screen open with its dialog closed.
 */
package cn.com.fenrabex.jiuyuan.rongyun.ui.activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.fenrabex.jiuyuan.Backend;
import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.ServerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

public class ForgetPasswordActivityTest extends ServerTest {

    @Test
    public void aNewPasswordBySmsCodeReplacesTheOldOneAndTheScreenCloses() throws Exception {
        Backend backend = new Backend(server);
        backend.register("13900000051", "123456", "冯师傅");
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();

        type(forget, R.id.forget_phone, "13900000051");
        // Registration already sent a code to this phone, so the wait compares against it to tell
        // that the button produced a new one.
        String registrationCode = server.smsCode("13900000051");
        forget.findViewById(R.id.forget_getcode).performClick();
        waitFor("the SMS code", () -> !registrationCode.equals(server.smsCode("13900000051")));
        type(forget, R.id.forget_code, server.smsCode("13900000051"));
        type(forget, R.id.forget_password, "xyz98765");
        type(forget, R.id.forget_password1, "xyz98765");
        forget.findViewById(R.id.forget_button).performClick();

        waitFor("the reset", forget::isFinishing);
        assertEquals("找回成功", ShadowToast.getTextOfLatestToast());
        // Login with the new password must succeed, while the old one makes Backend.call throw
        // AssertionError, which proves the replacement.
        backend.call("userLogin/userLogin", "phone", "13900000051", "password", "xyz98765");
        assertThrows(AssertionError.class,
                () -> backend.call("userLogin/userLogin", "phone", "13900000051", "password", "123456"));
    }

    @Test
    public void anUnknownPhoneGetsNoCode() throws Exception {
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        // Ten digits is refused locally with an immediate toast; the eleven-digit unregistered
        // number then reaches the server, hence the wait.
        type(forget, R.id.forget_phone, "1390000005");
        forget.findViewById(R.id.forget_getcode).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.forget_phone, "13900000059");
        forget.findViewById(R.id.forget_getcode).performClick();
        waitFor("the refusal", () -> "验证码发送失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aResetThatGetsNoAnswerClosesItsProgressDialog() {
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(forget, R.id.forget_phone, "13900000052");
        type(forget, R.id.forget_code, "123456");
        type(forget, R.id.forget_password, "xyz987");
        type(forget, R.id.forget_password1, "xyz987");
        // Downing the server after the form is filled makes only the reset request fail.
        serverDown();
        forget.findViewById(R.id.forget_button).performClick();
        waitFor("the failure", () -> "找回失败".equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog shown for the request must be dismissed once it fails.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(forget.isFinishing());
    }
}
