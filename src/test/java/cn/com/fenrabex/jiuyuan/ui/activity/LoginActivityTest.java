/*
 * Tests the login screen against the test server. It checks the links to register and reset, the
 * values a successful login stores through SPUtils and the chat connection that follows. It also
 * checks that empty or malformed input is stopped before sign-in. Server answers arrive later, so
 * those steps wait on the toast or on the screen finishing.
 */
package cn.com.fenrabex.jiuyuan.ui.activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.com.fenrabex.jiuyuan.Backend;
import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.ServerTest;
import cn.com.fenrabex.jiuyuan.utils.SPUtils;
import io.rong.imkit.RongIM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends ServerTest {

    @Test
    public void loginStoresTheUserAndCompanyConnectsTheChatAndCloses() throws Exception {
        Backend backend = new Backend(server);
        String userId = backend.register("13900000011", "123456", "李师傅");
        String compId = backend.company(userId, "上海李氏拖车有限公司", "李氏拖车");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        login.findViewById(R.id.tv_login_register).performClick();
        // getNextStartedActivity removes the intent it returns, so the second check sees only the
        // intent from the second click.
        assertEquals(RegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        login.findViewById(R.id.tv_login_forget).performClick();
        assertEquals(ForgetPasswordActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        logIn(login, "13900000011", "123456");
        waitFor("login", login::isFinishing);
        assertEquals(true, SPUtils.get("sp_is_login", false));
        assertEquals(userId, SPUtils.get("sp_user_id", ""));
        // Account, nickname and city are joined with "|"; the registered user comes back with city
        // 上海市 and code 310100.
        assertEquals("13900000011|李师傅|上海市|310100", SPUtils.get("sp_my_account", "") + "|"
                + SPUtils.get("sp_my_nickname", "") + "|"
                + SPUtils.get("sp_my_city", "") + "|" + SPUtils.get("sp_my_city_id", ""));
        // The stored password value must not contain the plain text.
        assertFalse(((String) SPUtils.get("sp_my_password", "")).contains("123456"));
        // Company id, names, owner's user id and the two attestation flags, joined with "|"; both
        // flags are "0" for this new company.
        assertEquals(compId + "|上海李氏拖车有限公司|李氏拖车|" + userId + "|0|0", SPUtils.get("sp_comp_name_id", "") + "|"
                + SPUtils.get("sp_comp_name", "") + "|" + SPUtils.get("sp_comp_shortname", "") + "|"
                + SPUtils.get("sp_comp_who_userid", "") + "|" + SPUtils.get("sp_comp_who_attestation", "") + "|"
                + SPUtils.get("sp_comp_attestation", ""));
        assertEquals(true, SPUtils.get("c_id_is_get", false));
        assertNotEquals("", SPUtils.get("sp_ry_token", ""));
        // After login, the chat library's current user id must equal the stored token string.
        assertEquals(SPUtils.get("sp_ry_token", ""), RongIM.getInstance().getCurrentUserId());
    }

    @Test
    public void emptyOrWrongInputGetsAMessageAndNoSignIn() throws Exception {
        new Backend(server).register("13900000012", "123456", "王师傅");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // An empty phone, a ten-digit phone and a whitespace-only password each fail locally with
        // an immediate toast, so no wait is needed.
        logIn(login, "", "123456");
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        logIn(login, "1390000001", "123456");
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        logIn(login, "13900000012", " ");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

        // A wrong password does reach the server; after the refusal nothing is stored and the
        // screen stays open.
        logIn(login, "13900000012", "654321");
        waitFor("wrong password", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertEquals(false, SPUtils.get("sp_is_login", false));
        assertEquals("", SPUtils.get("sp_user_id", ""));
    }
}
