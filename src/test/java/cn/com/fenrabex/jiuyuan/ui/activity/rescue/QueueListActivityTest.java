/*
 * Tests the queue-jump screen against the test server. A Backend helper registers users and
 * publishes posts, signIn sets the session, and open builds QueueListActivity with a type extra
 * and polls until the list has rows. The first test checks that only the signed-in user's posts of
 * the requested type are listed. It also checks that jumping a checked row finishes the screen,
 * sets MainRescueActivity.isRefresh and puts that post first on the home list. The second test
 * checks the two refusals: nothing checked, and no coupons left.
 */
package cn.com.fenrabex.jiuyuan.ui.activity.rescue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.com.fenrabex.jiuyuan.Backend;
import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.ServerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class QueueListActivityTest extends ServerTest {

    @Test
    public void listsTheUsersOpenPostsAndJumpsTheCheckedOnes() throws Exception {
        Backend backend = new Backend(server);
        String firm = backend.register("13900000101", "123456", "陈师傅");
        // Only this post's id is kept, because the home query after the jump must return it at
        // index 0.
        String older = backend.publish(firm, "2", "福州市", "厦门市");
        backend.publish(firm, "2", "福州市", "泉州市");
        // Same user but type "1", so it must stay out of the type "2" queue.
        backend.publish(firm, "1", "福州市", "莆田市");
        // Another user's type "2" post, so the list must be limited to the signed-in user.
        backend.publish(backend.register("13900000102", "123456", "林师傅"), "2", "福州市", "漳州市");
        signIn(firm);

        QueueListActivity queue = open("2");
        String shown = texts(queue);
        assertTrue(shown.contains("福州市—泉州市"));
        assertFalse(shown.contains("莆田市"));
        assertFalse(shown.contains("漳州市"));

        // Clicking the row checks it, and the queue button acts on the checked row.
        row(queue, "厦门市").performClick();
        queue.findViewById(R.id.btn_queue_list).performClick();
        // The jump is a server call; finishing the screen is the sign that it succeeded, so the
        // toast is read only after that.
        waitFor("the jump", queue::isFinishing);
        assertEquals("插队成功", ShadowToast.getTextOfLatestToast());
        assertTrue(MainRescueActivity.isRefresh);
        // The home list is fetched with order "1", and the jumped post is expected at its head.
        JSONObject home = (JSONObject) backend.call("businessCar/businessCarList", "id", "0", "pageSize", "20",
                "type", "2", "order", "1");
        assertEquals(older, home.getJSONArray("busCarList").getJSONObject(0).getString("id"));
    }

    @Test
    public void nothingCheckedOrNoCouponsLeftIsRefused() throws Exception {
        Backend backend = new Backend(server);
        String firm = backend.register("13900000103", "123456", "黄师傅");
        String post = backend.publish(firm, "1", "南昌市", "九江市");
        // the coupons of a new user are spent on jumps already
        for (int i = 0; i < 10; i++) {
            backend.call("businessCar/jumpAQueue", "userId", firm, "id", post);
        }
        signIn(firm);
        QueueListActivity queue = open("1");

        // Nothing is checked yet, and the toast is read right after the click, so this refusal is
        // decided before any request.
        queue.findViewById(R.id.btn_queue_list).performClick();
        assertEquals("请选择要插队的信息", ShadowToast.getTextOfLatestToast());
        row(queue, "九江市").performClick();
        queue.findViewById(R.id.btn_queue_list).performClick();
        // The coupon refusal comes back from the server, so it is polled instead of read at once.
        waitFor("the refusal", () -> "优惠券不足".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(queue.isFinishing());
    }

    /** Opens the screen as the home's queue button does, and waits for the list. */
    private static QueueListActivity open(String type) {
        QueueListActivity queue = Robolectric.buildActivity(QueueListActivity.class,
                new Intent().putExtra("type", type)).setup().get();
        // The row count comes from the adapter, so the wait holds until the fetched posts are
        // bound.
        ListView list = (ListView) queue.findViewById(R.id.lv_queue_list);
        waitFor("the posts", () -> list.getAdapter().getCount() > 0);
        // The text is dropped; the call comes before row, which searches the list's laid-out child
        // views, not its adapter items.
        texts(queue);
        return queue;
    }

    /**
     * Returns the first on-screen row whose text contains the city, and throws AssertionError if
     * none does, so a post scrolled out of view counts as missing.
     */
    private static View row(QueueListActivity queue, String city) {
        ListView list = (ListView) queue.findViewById(R.id.lv_queue_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(city)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row for " + city);
    }
}
