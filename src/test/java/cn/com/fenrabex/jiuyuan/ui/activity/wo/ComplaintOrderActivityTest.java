/*
 * Checks the order complaint screen. One test files a real complaint on an order the signed-in
 * driver took from another user; the other walks the form's checks without reaching the server.
 * Both build the activity with the order id and the other party's id as extras.
 */
package cn.com.fenrabex.jiuyuan.ui.activity.wo;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.com.fenrabex.jiuyuan.Backend;
import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.ServerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ComplaintOrderActivityTest extends ServerTest {

    @Test
    public void complainsAboutAnOrder() throws Exception {
        Backend backend = new Backend(server);
        String me = backend.register("13900000601", "123456", "褚师傅");
        String other = backend.register("13900000602", "123456", "卫师傅");
        String post = backend.publish(other, "2", "上海市", "苏州市");
        // The signed-in user takes the other user's posted order, so there is an order between
        // them to complain about.
        backend.call("businessCar/orderTaking", "userId", me, "id", post);
        signIn(me);
        // as the order list starts it
        ComplaintOrderActivity complaint = Robolectric.buildActivity(ComplaintOrderActivity.class,
                new Intent().putExtra("id", post).putExtra("friendId", other)).setup().get();

        ((CheckBox) complaint.findViewById(R.id.cb_complaint_order_payment)).performClick();
        ((EditText) complaint.findViewById(R.id.et_feedback)).setText("到达后对方拒付拖车费");
        complaint.findViewById(R.id.rl_top_right).performClick();

        // The success toast arrives only after the server answers, and the screen closes on it.
        waitFor("the complaint", () -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(complaint.isFinishing());
    }

    @Test
    public void aReasonAndATextAreNeeded() {
        ComplaintOrderActivity complaint = Robolectric.buildActivity(ComplaintOrderActivity.class,
                new Intent().putExtra("id", "1").putExtra("friendId", "2")).setup().get();
        CheckBox performance = complaint.findViewById(R.id.cb_complaint_order_performance);
        CheckBox payment = complaint.findViewById(R.id.cb_complaint_order_payment);
        // The performance reason starts checked, and checking payment clears it, so the reasons
        // act as a single choice. Clicking payment a second time leaves no reason checked.
        assertTrue(performance.isChecked());

        payment.performClick();
        assertFalse(performance.isChecked());
        payment.performClick();
        complaint.findViewById(R.id.rl_top_right).performClick();
        assertEquals("类型不能为空", ShadowToast.getTextOfLatestToast());

        performance.performClick();
        ((EditText) complaint.findViewById(R.id.et_feedback)).setText("  ");
        complaint.findViewById(R.id.rl_top_right).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(complaint.isFinishing());
    }
}
