/*
 * Drives the three-screen sign-up flow through Robolectric against the server from ServerTest, and
 * checks what each screen does with bad input. The first test chains the screens: each one is
 * built from the intent the previous screen started, so every step depends on the click before it.
 * At the end it logs in through Backend to confirm the stored nickname, city and avatar. The
 * second test opens each screen directly with hand-made extras and reads the latest toast after
 * each rejected input.
 */
package cn.com.fenrabex.jiuyuan.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import cn.com.fenrabex.jiuyuan.Backend;
import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.ServerTest;
import cn.com.fenrabex.jiuyuan.utils.SPUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterActivityTest extends ServerTest {

    @Test
    public void registerInThreeStepsThenEveryScreenOfTheFlowCloses() throws Exception {
        // Starting at LoginActivity lets the test check at the end that the login screen stays
        // open while the whole registration chain finishes and closes.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_login_register).performClick();

        // 1: phone and SMS code
        RegisterActivity one = Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        type(one, R.id.reg_phone, "13900000031");
        one.findViewById(R.id.reg_getcode).performClick();
        // The code exists in the server's record only after the request reaches it, so the test
        // waits before reading it; reading it early would type null into the field.
        waitFor("the SMS code", () -> server.smsCode("13900000031") != null);
        type(one, R.id.reg_code, server.smsCode("13900000031"));
        one.findViewById(R.id.reg_button).performClick();

        // 2: password, the account is made; sixteen characters is the longest allowed
        RegistertwoActivity two = Robolectric.buildActivity(RegistertwoActivity.class, shadowOf(one).getNextStartedActivity()).setup().get();
        // Sixteen characters is the top of the 6 to 16 range that the second test checks from the
        // low side.
        type(two, R.id.reg_password, "1234567890abcdef");
        type(two, R.id.reg_next_password, "1234567890abcdef");
        two.findViewById(R.id.reg_button).performClick();
        waitFor("the new account", two::isFinishing);
        // The typed password must not appear in the stored preference value; the "" default also
        // lets the check pass when nothing is stored.
        assertFalse(((String) SPUtils.get("sp_my_password", "")).contains("1234567890abcdef"));

        // 3: avatar from the album, cropped and uploaded
        RegisterPersonalActivity three = Robolectric.buildActivity(RegisterPersonalActivity.class, shadowOf(two).getNextStartedActivity()).setup().get();
        // Picture access is granted before the avatar row opens the album choice.
        allowPictures();
        three.findViewById(R.id.ll_register_icon).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_popup_photo_album).performClick();
        File photo = picture(new File(three.getCacheDir(), "face.jpg"));
        // The album result hands back the photo's file URI, and the screen answers by starting a
        // crop intent. Its EXTRA_OUTPUT names the file the screen will read back, so the test
        // copies the photo there and returns RESULT_OK with no data, doing the crop app's part.
        shadowOf(three).receiveResult(shadowOf(three).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(three).getNextStartedActivity();
        File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.copy(photo.toPath(), cropped.toPath());
        shadowOf(three).receiveResult(crop, Activity.RESULT_OK, null);
        waitFor("the avatar upload", () -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));

        // the city, then the nickname
        three.findViewById(R.id.tv_second_city).performClick();
        Intent pick = shadowOf(three).getNextStartedActivity();
        CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, pick).setup().get();
        ListView provinces = cities.findViewById(R.id.lv_city_list_province);
        waitFor("the provinces", () -> provinces.getAdapter().getCount() > 2);
        // Index 2 is picked in both lists; the final assertion expects this province and city pair
        // to give 苏州市.
        CityListActivityTest.clickItem(cities, R.id.lv_city_list_province, 2);
        CityListActivityTest.clickItem(cities, R.id.lv_city_list_city, 2);
        // The picker's own result code and intent are fed back to the calling screen, as the
        // system would do when the picker finishes.
        shadowOf(three).receiveResult(pick, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        type(three, R.id.et_register_nickname, "孙师傅");
        three.findViewById(R.id.btn_second_submit).performClick();

        waitFor("the end of registration", three::isFinishing);
        assertEquals("注册成功!", ShadowToast.getTextOfLatestToast());
        // A finished registration is expected to close the first screen as well as the last one.
        assertTrue(one.isFinishing());
        assertFalse(login.isFinishing());
        // The account is checked on the server by a fresh login with the sixteen-character
        // password.
        JSONObject user = (JSONObject) new Backend(server).call("userLogin/userLogin", "phone", "13900000031", "password", "1234567890abcdef");
        assertEquals("孙师傅|苏州市", user.getString("nickname") + "|" + user.getString("city"));
        assertNotEquals("", user.getString("headImg"));
    }

    @Test
    public void eachStepChecksItsInput() throws Exception {
        // The phone is registered beforehand so that the later code request is refused for a known
        // number.
        new Backend(server).register("13900000032", "123456", "周师傅");
        RegisterActivity one = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(one, R.id.reg_phone, "13900000032");
        // With the code field empty, the first screen refuses straight away, so the toast is read
        // with no wait.
        one.findViewById(R.id.reg_button).performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        // a registered phone gets no code
        one.findViewById(R.id.reg_getcode).performClick();
        waitFor("the refusal", () -> "验证码发送失败".equals(ShadowToast.getTextOfLatestToast()));

        // Opening the second screen with a code the server never sent reaches the server's refusal
        // without going through an SMS step.
        Intent next = new Intent(RuntimeEnvironment.getApplication(), RegistertwoActivity.class)
                .putExtra("phone", "13900000033").putExtra("code", "000000");
        RegistertwoActivity two = Robolectric.buildActivity(RegistertwoActivity.class, next).setup().get();
        // Five characters is one below the minimum of six.
        type(two, R.id.reg_password, "12345");
        two.findViewById(R.id.reg_button).performClick();
        assertEquals("密码长度为6~16,请重新输入", ShadowToast.getTextOfLatestToast());
        type(two, R.id.reg_password, "123456");
        type(two, R.id.reg_next_password, "123457");
        two.findViewById(R.id.reg_button).performClick();
        assertEquals("两次输入的密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        // a code the server never sent
        type(two, R.id.reg_next_password, "123456");
        two.findViewById(R.id.reg_button).performClick();
        waitFor("the refusal", () -> "注册失败".equals(ShadowToast.getTextOfLatestToast()));
        // A refused registration keeps the screen open so the user can try again.
        assertFalse(two.isFinishing());

        Intent last = new Intent(RuntimeEnvironment.getApplication(), RegisterPersonalActivity.class).putExtra("userid", "1");
        RegisterPersonalActivity three = Robolectric.buildActivity(RegisterPersonalActivity.class, last).setup().get();
        type(three, R.id.et_register_nickname, "周师傅");
        // No avatar was chosen, so submit is refused even though a nickname is filled in.
        three.findViewById(R.id.btn_second_submit).performClick();
        assertEquals("请上传图像", ShadowToast.getTextOfLatestToast());
    }
}
