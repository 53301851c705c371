package cn.com.fenrabex.jiuyuan.ui.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.com.fenrabex.jiuyuan.Backend;
import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.ServerTest;
import cn.com.fenrabex.jiuyuan.ui.activity.rescue.RescueDetailActivity;
import cn.com.fenrabex.jiuyuan.ui.activity.rescue.RescueSearchActivity;
import cn.com.fenrabex.jiuyuan.ui.fragment.CrossTrailerFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends ServerTest {

    @Test
    public void crossPageListsTheServersTowPostsAndOpensOne() throws Exception {
        Backend backend = new Backend(server);
        String firm = backend.register("13900000121", "123456", "李师傅");
        String tow = backend.publish(firm, "2", "上海市", "杭州市");
        backend.publish(firm, "2", "苏州市", "苏州市");
        backend.publish(firm, "1", "上海市", "南京市");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        waitFor("the server's post", () -> texts(main).contains("杭州市"));
        String shown = texts(main);
        assertFalse(shown.contains("苏州市"));
        assertFalse(shown.contains("南京市"));

        RecyclerView list = (RecyclerView) crossPage(main.getSupportFragmentManager().getFragments().get(0))
                .getView().findViewById(R.id.rv_main_content);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(RescueDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", detail.getStringExtra("type"));
        assertEquals(tow, detail.getStringExtra("id"));
    }

    @Test
    public void switchingTabsShowsEachTabsPages() throws Exception {
        Backend backend = new Backend(server);
        String firm = backend.register("13900000122", "123456", "赵师傅");
        backend.publish(firm, "2", "上海市", "宁波市");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the trailer tab's cross page", () -> texts(main).contains("宁波市"));

        main.findViewById(R.id.ll_trailer_near).performClick();
        waitFor("the nearby page", () -> texts(main).contains("宝山,昆山,常州"));

        main.findViewById(R.id.btn_main_look_work).performClick();
        waitFor("the look-work tab's cross page", () -> texts(main).contains("跨地业务") && texts(main).contains("宁波市"));
        assertFalse(texts(main).contains("跨地拖车"));

        main.findViewById(R.id.btn_main_trailer).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String shown = texts(main);
        assertTrue(shown.contains("跨地拖车") && shown.contains("宝山,昆山,常州"));
        assertFalse(shown.contains("跨地业务"));
    }

    @Test
    public void moreOpensTheTowSearch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.ll_main_more).performClick();

        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(RescueSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("2", search.getStringExtra("type"));
    }

    private static CrossTrailerFragment crossPage(Fragment tab) {
        for (Fragment page : tab.getChildFragmentManager().getFragments()) {
            if (page instanceof CrossTrailerFragment) {
                return (CrossTrailerFragment) page;
            }
        }
        throw new AssertionError("no cross page in " + tab);
    }
}
