/*
 * Checks the wallet log screen and its top-right filter. Registering grants an entry and jumping
 * the queue on an own post spends one, then each filter choice reloads the list. pick opens the
 * filter popup and taps the choice whose text matches.
 */
package cn.com.fenrabex.jiuyuan.ui.activity.wo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.com.fenrabex.jiuyuan.Backend;
import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.ServerTest;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CouponListActivityTest extends ServerTest {

    @Test
    public void listsTheWalletLogAllAddedOrSpent() throws Exception {
        Backend backend = new Backend(server);
        String me = backend.register("13900000401", "123456", "冯师傅");
        // The queue jump is what writes the -1 entry alongside the +10 registration entry.
        backend.call("businessCar/jumpAQueue", "userId", me, "id", backend.publish(me, "1", "上海市", "杭州市"));
        signIn(me);
        CouponListActivity coupons = Robolectric.buildActivity(CouponListActivity.class).setup().get();

        waitFor("the log", () -> texts(coupons).contains("插队\n-1") && texts(coupons).contains("新用户注册赠送\n+10"));

        pick(coupons, "减额");
        waitFor("the spent entries", () -> !texts(coupons).contains("新用户注册赠送"));
        // The selected filter's label is shown above the entries, so it comes before the spent
        // entry in the joined text.
        assertTrue(texts(coupons).contains("减额\n插队\n-1"));

        pick(coupons, "增额");
        waitFor("the added entries", () -> !texts(coupons).contains("插队"));
        assertTrue(texts(coupons).contains("新用户注册赠送\n+10"));

        pick(coupons, "全部");
        waitFor("all entries", () -> texts(coupons).contains("插队") && texts(coupons).contains("新用户注册赠送"));
        // After all the reloads, none of them may have ended in the load-failure text.
        assertFalse(texts(coupons).contains(coupons.getString(R.string.jiazaishibai)));
    }

    /** Opens the filter at the top right and taps the item with this text. */
    private static void pick(CouponListActivity coupons, String item) {
        coupons.findViewById(R.id.rl_top_right).performClick();
        // The popup is taken as the application's latest popup window, so it must be the one the
        // click above just opened. Only TextView children are compared by their text.
        ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.ll_popup_select_type_list);
        for (int i = 0; i < items.getChildCount(); i++) {
            View v = items.getChildAt(i);
            if (v instanceof TextView && item.equals(((TextView) v).getText().toString())) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no filter item " + item);
    }
}
