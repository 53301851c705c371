/*
 * Checks the "my" screen, which the home screen opens when its avatar is tapped. Signed in, it
 * shows the nickname, the company name and the coupon count, and each of its eight rows starts its
 * own screen. Signed out, it shows 登录/注册 and sends the management row to login while the mall row
 * still opens. After sign-in and a resume it shows the user.
 */
package cn.com.fenrabex.jiuyuan.ui.activity.wo;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.com.fenrabex.jiuyuan.Backend;
import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.ServerTest;
import cn.com.fenrabex.jiuyuan.ui.activity.LoginActivity;
import cn.com.fenrabex.jiuyuan.ui.activity.rescue.MainRescueActivity;
import cn.com.fenrabex.jiuyuan.utils.SPUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyActivityTest extends ServerTest {

    @Test
    public void showsTheUserAndCouponsAndOpensTheScreensUnderIt() throws Exception {
        String me = new Backend(server).register("13900000101", "123456", "李师傅");
        signIn(me);
        SPUtils.put("sp_my_nickname", "李师傅");
        SPUtils.put("sp_comp_name", "顺风拖车");
        setLocation(31.23, 121.47);
        MainRescueActivity home = Robolectric.buildActivity(MainRescueActivity.class).setup().get();
        home.findViewById(R.id.iv_main_face).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(MyActivity.class.getName(), started.getComponent().getClassName());

        MyActivity my = Robolectric.buildActivity(MyActivity.class, started).setup().get();

        // A newly registered user is expected to have 10 coupons, shown as "10张".
        waitFor("the coupon count", () -> texts(my).contains("10张"));
        assertTrue(texts(my).contains("李师傅\n顺风拖车"));
        // Rows and screens are paired by index; each click's intent is consumed before the next
        // click.
        int[] rows = {R.id.rl_my_info, R.id.rl_my_coupon, R.id.rl_my_management, R.id.rl_my_contacts,
                R.id.rl_my_company, R.id.rl_my_feedback, R.id.rl_my_setting, R.id.rl_my_mall};
        Class<?>[] screens = {MyAccountActivity.class, CouponListActivity.class, ManagementActivity.class,
                ContactsActivity.class, CompanyInfoActivity.class, FeedbackActivity.class,
                AccountSettingActivity.class, MallActivity.class};
        Intent next = null;
        for (int i = 0; i < rows.length; i++) {
            my.findViewById(rows[i]).performClick();
            next = shadowOf(my).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
        // The last intent is the mall row's, which carries posid "0".
        assertEquals("0", next.getStringExtra("posid"));
    }

    @Test
    public void signedOutItOpensLoginAndShowsTheUserOnceBack() throws Exception {
        String me = new Backend(server).register("13900000102", "123456", "周师傅");
        ActivityController<MyActivity> controller = Robolectric.buildActivity(MyActivity.class).setup();
        MyActivity my = controller.get();
        assertTrue(texts(my).contains("登录/注册"));
        // No "张" anywhere means no coupon count is shown while signed out.
        assertFalse(texts(my).contains("张"));

        my.findViewById(R.id.rl_my_management).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());
        my.findViewById(R.id.rl_my_mall).performClick();
        assertEquals(MallActivity.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());

        signIn(me);
        SPUtils.put("sp_my_nickname", "周师傅");
        // Pausing and resuming makes the screen read the user again; with no company stored it
        // shows 未加入公司.
        controller.pause().resume();
        waitFor("the user and the coupon count", () -> texts(my).contains("周师傅\n未加入公司") && texts(my).contains("10张"));
    }
}
