/*
 * Covers the mall list screen: tabs loaded from the server, each tab's items paged in by
 * scrolling, opening an item, the sign-in and company checks behind the publish button, and a
 * failed load. The posid extra chooses which tab is selected at start. tab finds a tab button by
 * its text in the tab bar.
 */
package cn.com.fenrabex.jiuyuan.ui.activity.wo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.com.fenrabex.jiuyuan.Backend;
import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.ServerTest;
import cn.com.fenrabex.jiuyuan.ui.activity.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MallActivityTest extends ServerTest {

    @Test
    public void browsesATabPagesAnotherAndOpensAnItem() throws Exception {
        Backend backend = new Backend(server);
        String seller = backend.register("13900000011", "123456", "李师傅");
        // Creates one item of type 1, kept to check its row and the intent that opens its details.
        JSONObject truck = (JSONObject) backend.call("mall/createMall", "userId", seller, "type", "1",
                "title", "二手平板拖车", "content", "九成新", "money", "80000", "phone", "13900000011", "name", "李师傅");
        // Creates 21 items of type 2, one more than a first page holds, so paging has to fetch a
        // second page holding one item.
        for (int i = 1; i <= 21; i++) {
            backend.call("mall/createMall", "userId", seller, "type", "2", "title", "绞盘" + i, "content", "全新",
                    "phone", "13900000011");
        }

        MallActivity mall = Robolectric.buildActivity(MallActivity.class,
                new Intent().putExtra("posid", "1")).setup().get();

        // Starting on posid 1 shows only type 1 items, so none of the type 2 items may appear yet.
        waitFor("the tabs and the 二手拖车 items", () -> texts(mall).contains("二手平板拖车"));
        String shown = texts(mall);
        assertTrue(shown.contains("全部") && shown.contains("配件"));
        assertFalse(shown.contains("绞盘"));
        RecyclerView list = (RecyclerView) mall.findViewById(R.id.rlv_ct_list);
        View row = list.getChildAt(0);
        // Row texts carry their own labels in front of the price and the details.
        assertEquals("价格: 80000", ((TextView) row.findViewById(R.id.tv_item_mall_price)).getText().toString());
        assertEquals("详情: 九成新", ((TextView) row.findViewById(R.id.tv_item_mall_details)).getText().toString());

        // Opening a row passes the item id as mallId and the item's type to MallDetailsActivity.
        row.performClick();
        Intent toDetails = shadowOf(mall).getNextStartedActivity();
        assertEquals(MallDetailsActivity.class.getName(), toDetails.getComponent().getClassName());
        assertEquals(truck.getString("id"), toDetails.getStringExtra("mallId"));
        assertEquals("1", toDetails.getStringExtra("type"));

        tab(mall, "配件").performClick();
        // When the tab loads, the newest item, the one with the highest number, comes first.
        waitFor("the first page of 配件", () -> texts(mall).contains("绞盘21") && !texts(mall).contains("二手平板拖车"));
        // The first page's 20 items plus one extra adapter row make 21. After the next page adds
        // one item, the count becomes 22.
        assertEquals(20 + 1, list.getAdapter().getItemCount());
        list.scrollBy(0, 100000);
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 21 + 1);
        // The second scroll reaches the end, where the last item and the no-more-data text show.
        list.scrollBy(0, 100000);
        assertTrue(texts(mall).contains("绞盘1\n"));
        assertTrue(texts(mall).contains("没有更多数据了"));
    }

    @Test
    public void publishingAsksForASignInThenACompany() throws Exception {
        MallActivity mall = Robolectric.buildActivity(MallActivity.class,
                new Intent().putExtra("posid", "0")).setup().get();
        View plus = mall.findViewById(R.id.rl_top_right);

        // While signed out, the publish button opens the login screen.
        plus.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(mall).getNextStartedActivity().getComponent().getClassName());

        signIn(new Backend(server).register("13900000012", "123456", "周师傅"));
        plus.performClick();
        // Signed in without a company, the button asks the user to complete the company details.
        // Confirming opens CompanyInfoActivity once the looper runs the queued work.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("完善公司信息即可发布,是否去完善公司信息?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CompanyInfoActivity.class.getName(), shadowOf(mall).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aListTheServerDoesNotAnswerShowsTheFailure() {
        MallActivity mall = Robolectric.buildActivity(MallActivity.class,
                new Intent().putExtra("posid", "none")).setup().get();
        waitFor("the tabs", () -> texts(mall).contains("配件"));
        serverDown();
        tab(mall, "配件").performClick();
        waitFor("the failure view", () -> texts(mall).contains("加载失败,请点击重新加载"));
        assertEquals(View.GONE, mall.findViewById(R.id.ProgressBar).getVisibility());
    }

    private static RadioButton tab(MallActivity mall, String name) {
        // The tab buttons are the children of the tab bar's first child, and each child is cast to
        // RadioButton.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) mall.findViewById(R.id.ll_activity_tabbar_content)).getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (name.equals(((RadioButton) tabs.getChildAt(i)).getText().toString())) {
                return (RadioButton) tabs.getChildAt(i);
            }
        }
        throw new AssertionError("no tab " + name);
    }
}
