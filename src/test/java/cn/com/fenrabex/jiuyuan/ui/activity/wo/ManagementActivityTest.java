/*
 * Drives the management screen, which has three tabs: tv_me_1 for my posts, tv_me_2 for my
 * flea-market items and tv_me_3 for my orders. Each tab shows a fragment with a RecyclerView
 * inside a SwipeRefreshLayout. Each test seeds data through Backend, signs in, builds the activity
 * and waits for list text before it clicks rows. It then long-presses rows for AlertDialog menus
 * and checks the intents started or the server's state afterwards. The helpers find a fragment by
 * class among those the fragment manager holds, and from it the spinner, the list or the first
 * row. Other tests stop the server to check that progress dialogs close, spinners stop and leaving
 * in the middle of a call does not crash.
 */
package cn.com.fenrabex.jiuyuan.ui.activity.wo;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import cn.com.fenrabex.jiuyuan.Backend;
import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.ServerTest;
import cn.com.fenrabex.jiuyuan.ui.activity.rescue.RescueAddActivity;
import cn.com.fenrabex.jiuyuan.ui.activity.rescue.RescueDetailActivity;
import cn.com.fenrabex.jiuyuan.ui.activity.rescue.WorkAddActivity;
import cn.com.fenrabex.jiuyuan.ui.fragment.BusinessFragment;
import cn.com.fenrabex.jiuyuan.ui.fragment.MallFragment;
import cn.com.fenrabex.jiuyuan.ui.fragment.OrderFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ManagementActivityTest extends ServerTest {

    @Test
    public void listsMyPostsOrdersAndMallItemsAndActsOnThem() throws Exception {
        Backend backend = new Backend(server);
        String me = backend.register("13900000301", "123456", "钱师傅");
        String other = backend.register("13900000302", "123456", "孙师傅");
        String post = backend.publish(me, "1", "上海市", "杭州市");
        String taken = backend.publish(other, "2", "南京市", "苏州市");
        backend.call("businessCar/orderTaking", "userId", me, "id", taken);
        // The far-future expirationTime keeps the item in my list for the whole test.
        backend.call("mall/createMall", "userId", me, "title", "二手板车", "type", "1", "phone", "13800000000",
                "expirationTime", "2099-01-01");
        signIn(me);
        ManagementActivity management = Robolectric.buildActivity(ManagementActivity.class).setup().get();

        // my posts: a row opens its page; cancel it from the long-press menu
        waitFor("my post", () -> texts(management).contains("找车\n上海市\n杭州市\n发布中"));
        View row = row(management, BusinessFragment.class);
        row.findViewById(R.id.rl_selete).performClick();
        // getNextStartedActivity consumes the intent it returns, so each later check sees only
        // starts made after this one.
        Intent detail = shadowOf(management).getNextStartedActivity();
        assertEquals(RescueDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(post, detail.getStringExtra("id"));
        row.findViewById(R.id.rl_selete).performLongClick();
        // Item 1 of the post menu is 取消发布, as the menu text asserted in the next test shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor("the cancelled post", () -> texts(management).contains("已取消"));

        // my orders: complain, then release
        management.findViewById(R.id.tv_me_3).performClick();
        waitFor("my order", () -> texts(management).contains("孙师傅"));
        row(management, OrderFragment.class).findViewById(R.id.tv_item_mb_state).performClick();
        // Item 0 of the order's state menu starts ComplaintOrderActivity with the order id as "id"
        // and the other user as "friendId".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent complain = shadowOf(management).getNextStartedActivity();
        assertEquals(ComplaintOrderActivity.class.getName(), complain.getComponent().getClassName());
        assertEquals(taken, complain.getStringExtra("id"));
        assertEquals(other, complain.getStringExtra("friendId"));
        row(management, OrderFragment.class).findViewById(R.id.rl_selete).performLongClick();
        // Item 1 releases the order; the server then reports state "0" for the post and the row
        // leaves my list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor("the released order", () -> ShadowToast.showedToast("解除成功") && !texts(management).contains("孙师傅"));
        assertEquals("0", ((JSONObject) backend.call("businessCar/businessCarInfo", "id", taken)).getString("state"));

        // my flea-market items: a row opens its page; delete it
        management.findViewById(R.id.tv_me_2).performClick();
        waitFor("my item", () -> texts(management).contains("二手板车"));
        // A short click on ll_delete opens the item's page; only a long press brings up the menu,
        // whose item 0 deletes.
        row(management, MallFragment.class).findViewById(R.id.ll_delete).performClick();
        assertEquals(MallDetailsActivity.class.getName(),
                shadowOf(management).getNextStartedActivity().getComponent().getClassName());
        row(management, MallFragment.class).findViewById(R.id.ll_delete).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor("the deleted item", () -> !texts(management).contains("二手板车"));
        // Asking for my items from id "0" must return an empty array once the only item is
        // deleted.
        assertEquals(0, ((JSONArray) backend.call("mall/myMallList", "userId", me, "id", "0")).length());
    }

    @Test
    public void theMenuFollowsThePostsStateAndKind() throws Exception {
        Backend backend = new Backend(server);
        String me = backend.register("13900000303", "123456", "吴师傅");
        backend.publish(me, "2", "上海市", "无锡市");
        String tow = backend.publish(me, "1", "上海市", "宁波市");
        // This call moves the kind "1" post into the state whose menu offers 重发 and 删除 instead of
        // 修改.
        backend.call("businessCar/deleteBusinessCar", "id", tow, "state", "2");
        signIn(me);
        ManagementActivity management = Robolectric.buildActivity(ManagementActivity.class).setup().get();
        waitFor("my posts", () -> texts(management).contains("宁波市") && texts(management).contains("无锡市"));
        // The steps below depend on row order: child 0 is the kind "1" post to 宁波市, child 1 the
        // kind "2" post to 无锡市.
        RecyclerView list = list(management, BusinessFragment.class);

        // the open work post is edited in WorkAddActivity
        list.getChildAt(1).findViewById(R.id.rl_selete).performLongClick();
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("修改,取消发布,删除", join(menu.getItems()));
        menu.clickOnItem(0);
        Intent edit = shadowOf(management).getNextStartedActivity();
        // A kind "2" post is edited in WorkAddActivity with type "1"; further down, a kind "1"
        // post is resent in RescueAddActivity with type "2".
        assertEquals(WorkAddActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("1", edit.getStringExtra("type"));

        // the cancelled tow post is resent in RescueAddActivity, or deleted off the list and the server
        list.getChildAt(0).findViewById(R.id.rl_selete).performLongClick();
        menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("重发,删除", join(menu.getItems()));
        menu.clickOnItem(0);
        Intent resend = shadowOf(management).getNextStartedActivity();
        assertEquals(RescueAddActivity.class.getName(), resend.getComponent().getClassName());
        assertEquals("2", resend.getStringExtra("type"));
        list.getChildAt(0).findViewById(R.id.rl_selete).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor("the deleted post", () -> !texts(management).contains("宁波市"));
        // Deleting removes the post from the server as well as from the list, leaving only the
        // work post.
        assertEquals(1, ((JSONArray) backend.call("businessCar/myBusinessCarList", "userId", me, "id", "0")).length());
    }

    @Test
    public void holdingARowOpensOnlyItsMenu() throws Exception {
        ManagementActivity management = withMyPostAndItem("13900000304", "郑师傅");
        // Uses real touch events, so the long press and any click both come from the view's own
        // gesture handling.
        hold(row(management, BusinessFragment.class).findViewById(R.id.rl_selete));
        assertEquals("修改,取消发布,删除", join(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
        // No started activity means the release after the long press did not also count as a tap
        // that opens the post's page.
        assertNull(shadowOf(management).getNextStartedActivity());

        management.findViewById(R.id.tv_me_2).performClick();
        waitFor("my item", () -> texts(management).contains("二手板车"));
        hold(row(management, MallFragment.class).findViewById(R.id.ll_delete));
        assertEquals("删除", join(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
        assertNull(shadowOf(management).getNextStartedActivity());
    }

    @Test
    public void aCancelOrDeleteWithNoAnswerClosesItsProgress() throws Exception {
        ManagementActivity management = withMyPostAndItem("13900000305", "冯师傅");
        management.findViewById(R.id.tv_me_2).performClick();
        waitFor("my item", () -> texts(management).contains("二手板车"));
        // The item list is already loaded, so only the delete call meets the stopped server.
        serverDown();

        row(management, MallFragment.class).findViewById(R.id.ll_delete).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor("the delete's progress to close", ManagementActivityTest::progressClosed);
        // After the failed delete the item must still be listed.
        assertTrue(texts(management).contains("二手板车"));

        // The posts tab was loaded before the server stopped, so its row is there without waiting.
        management.findViewById(R.id.tv_me_1).performClick();
        row(management, BusinessFragment.class).findViewById(R.id.rl_selete).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor("the cancel's progress to close", ManagementActivityTest::progressClosed);
        assertTrue(texts(management).contains("发布中"));
    }

    @Test
    public void tappingTheShownTabKeepsItHighlighted() {
        ManagementActivity management = Robolectric.buildActivity(ManagementActivity.class).setup().get();
        TextView posts = management.findViewById(R.id.tv_me_1);
        TextView orders = management.findViewById(R.id.tv_me_3);

        posts.performClick();
        // #fac113 marks the shown tab and #343434 the others; the tab's view_name indicator is
        // selected with it.
        assertEquals(Color.parseColor("#fac113"), posts.getCurrentTextColor());
        assertTrue(management.findViewById(R.id.view_name1).isSelected());

        orders.performClick();
        // Tapping the already shown tab a second time must not toggle its highlight off.
        orders.performClick();
        assertEquals(Color.parseColor("#fac113"), orders.getCurrentTextColor());
        assertTrue(management.findViewById(R.id.view_name3).isSelected());
        assertEquals(Color.parseColor("#343434"), posts.getCurrentTextColor());
        assertFalse(management.findViewById(R.id.view_name1).isSelected());
    }

    @Test
    public void aFailedOrUnusableAnswerShowsTheFailureAndLeavingFirstDoesNotCrash() {
        String failed = "加载失败,请点击重新加载";
        // not signed in: the server answers with an error and no list
        ManagementActivity management = Robolectric.buildActivity(ManagementActivity.class).setup().get();
        waitFor("my posts' failure", () -> texts(management).contains(failed));
        fragment(management, BusinessFragment.class).getView().findViewById(R.id.btn_wifi).performClick();
        // Waiting for 加载中 to go makes sure this is the retry's own failure, not the one shown
        // before the retry.
        waitFor("the retry's failure", () -> texts(management).contains(failed) && !texts(management).contains("加载中"));
        management.findViewById(R.id.tv_me_3).performClick();
        waitFor("my orders' failure", () -> texts(management).contains(failed));
        management.findViewById(R.id.tv_me_2).performClick();
        waitFor("my items' failure", () -> texts(management).contains(failed));

        // no server: the calls fail with no body
        serverDown();
        ActivityController<ManagementActivity> screen = Robolectric.buildActivity(ManagementActivity.class).setup();
        ManagementActivity down = screen.get();
        waitFor("my posts' failure", () -> texts(down).contains(failed));
        down.findViewById(R.id.tv_me_2).performClick();
        waitFor("my items' failure", () -> texts(down).contains(failed));
        // retry both, open my orders, and leave before the answers come
        fragment(down, BusinessFragment.class).getView().findViewById(R.id.btn_wifi).performClick();
        fragment(down, MallFragment.class).getView().findViewById(R.id.btn_wifi).performClick();
        down.findViewById(R.id.tv_me_3).performClick();
        // The screen is destroyed while the retries and the orders load are still pending.
        screen.pause().stop().destroy();
        // The answers are delivered after the destroy; the test passes if this throws nothing.
        answerAllCalls();
    }

    @Test
    public void refreshingOfflineStopsTheSpinner() {
        offline();
        // A static flag, set before the screen is built, so the posts fragment starts in refresh
        // mode; it stays set for later tests in the same process.
        BusinessFragment.isRefresh = true;
        ManagementActivity management = Robolectric.buildActivity(ManagementActivity.class).setup().get();
        assertFalse(spinner(management, BusinessFragment.class).isRefreshing());
        management.findViewById(R.id.tv_me_3).performClick();
        pull(management, OrderFragment.class);
        assertFalse(spinner(management, OrderFragment.class).isRefreshing());
        management.findViewById(R.id.tv_me_2).performClick();
        pull(management, MallFragment.class);
        assertFalse(spinner(management, MallFragment.class).isRefreshing());
    }

    @Test
    public void aRecreatedScreenShowsOneList() throws Exception {
        signIn(new Backend(server).register("13900000306", "123456", "郑师傅"));
        ActivityController<ManagementActivity> controller = Robolectric.buildActivity(ManagementActivity.class).setup();
        controller.get().findViewById(R.id.tv_me_3).performClick();
        // After one tab switch and a recreate, exactly one fragment may be visible, otherwise two
        // lists would overlap.
        controller.recreate();
        int shown = 0;
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            shown += f.isHidden() ? 0 : 1;
        }
        assertEquals(1, shown);
    }

    /** Signs in a new user with a post (上海市 to 杭州市) and a flea-market item (二手板车), and opens the screen on the post. */
    private static ManagementActivity withMyPostAndItem(String phone, String nickname) throws Exception {
        Backend backend = new Backend(server);
        String me = backend.register(phone, "123456", nickname);
        backend.publish(me, "1", "上海市", "杭州市");
        backend.call("mall/createMall", "userId", me, "title", "二手板车", "type", "1", "phone", "13800000000",
                "expirationTime", "2099-01-01");
        signIn(me);
        ManagementActivity management = Robolectric.buildActivity(ManagementActivity.class).setup().get();
        waitFor("my post", () -> texts(management).contains("杭州市"));
        return management;
    }

    /**
     * Returns the first fragment of the given class, or fails the test naming the class when none
     * is attached.
     */
    private static Fragment fragment(ManagementActivity activity, Class<? extends Fragment> kind) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + kind.getSimpleName());
    }

    /**
     * All three fragments use the id srl_fb for their spinner, so the fragment class picks which
     * one is found.
     */
    private static SwipeRefreshLayout spinner(ManagementActivity activity, Class<? extends Fragment> kind) {
        return (SwipeRefreshLayout) fragment(activity, kind).getView().findViewById(R.id.srl_fb);
    }

    /** Pulls the shown list down, as SwipeRefreshLayout does on the gesture. */
    private static void pull(ManagementActivity activity, Class<? extends Fragment> kind) {
        // Runs the work queued on the main thread first, so that the pull comes after it.
        shadowOf(Looper.getMainLooper()).idle();
        spinner(activity, kind).setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) fragment(activity, kind)).onRefresh();
    }

    private static RecyclerView list(ManagementActivity activity, Class<? extends Fragment> kind) {
        Fragment f = fragment(activity, kind);
        texts(activity);
        return (RecyclerView) f.getView().findViewById(R.id.rlv_fb_list);
    }

    private static View row(ManagementActivity activity, Class<? extends Fragment> kind) {
        // Only the first laid-out row is returned; with no rows this is null and the next
        // findViewById throws.
        return list(activity, kind).getChildAt(0);
    }

    /** Presses a view, holds it past the long-press time, and lets go. */
    private static void hold(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // One second of idle time passes the default long-press timeout of 500 ms, so the
        // long-press callback runs before the release.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The release keeps the press's down time and the same (1, 1) point inside the view, so it
        // ends the same gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    private static boolean progressClosed() {
        Dialog latest = ShadowDialog.getLatestDialog();
        // This is false while any other kind of dialog is the latest, for example the menu that
        // was just tapped.
        return latest instanceof ProgressDialog && !latest.isShowing();
    }

    private static String join(CharSequence[] items) {
        StringBuilder out = new StringBuilder();
        for (CharSequence item : items) {
            // A comma goes before every item but the first, so {"重发", "删除"} gives "重发,删除" and an
            // empty array gives "".
            out.append(out.length() == 0 ? "" : ",").append(item);
        }
        return out.toString();
    }
}
