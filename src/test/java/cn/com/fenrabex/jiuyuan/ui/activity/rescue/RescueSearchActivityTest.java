/*
 * Tests RescueSearchActivity, opened with the home tab's type. The search helper types into one
 * field and taps the bottom bar to run the query. The tests check filtering by start city and a
 * row opening the detail screen with the type and id extras. They also check paging on scroll with
 * its footer texts, the form's layout and empty-input refusal for each type, and that
 * RescueSearchAdapter resets the distance view when a holder is reused.
 */
package cn.com.fenrabex.jiuyuan.ui.activity.rescue;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import cn.com.fenrabex.jiuyuan.Backend;
import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.ServerTest;
import cn.com.fenrabex.jiuyuan.entity.TrailerEntity;
import cn.com.fenrabex.jiuyuan.ui.adapter.RescueSearchAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RescueSearchActivityTest extends ServerTest {
    private final Backend backend = new Backend(server);

    /** Opened as the home opens it: extra type = the home's tab. */
    private static RescueSearchActivity open(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RescueSearchActivity.class).putExtra("type", type);
        return Robolectric.buildActivity(RescueSearchActivity.class, intent).setup().get();
    }

    private static void search(RescueSearchActivity search, int field, String text) {
        ((EditText) search.findViewById(field)).setText(text);
        search.findViewById(R.id.ll_rescue_search_bottom).performClick();
    }

    @Test
    public void findsPostsByCityAndARowOpensThePost() throws Exception {
        String firm = backend.register("13900000021", "123456", "吴师傅");
        // Only this post's start city matches "上海", so it is the only row and the first position
        // opens it.
        String shanghai = backend.publish(firm, "2", "上海市", "杭州市");
        backend.publish(firm, "2", "北京市", "天津市");
        RescueSearchActivity search = open("2");

        search(search, R.id.et_rescue_search_start_city, "上海");

        // A partial city name is enough to match "上海市".
        waitFor("the result", () -> texts(search).contains("杭州市"));
        assertFalse(texts(search).contains("天津市"));
        RecyclerView rows = search.findViewById(R.id.rv_rescue_search);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(RescueDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("type"));
        assertEquals(shanghai, next.getStringExtra("id"));
    }

    @Test
    public void pagesOnScrollingToTheEnd() throws Exception {
        String firm = backend.register("13900000022", "123456", "郑师傅");
        // With 21 matching posts, the adapter holds 21 items after the first page and 22 once the
        // second page is in.
        for (int i = 0; i < 21; i++) {
            backend.publish(firm, "1", "南京市", "合肥市");
        }
        RescueSearchActivity search = open("1");
        search(search, R.id.et_rescue_search_end_city, "合肥");
        RecyclerView rows = search.findViewById(R.id.rv_rescue_search);
        waitFor("the first page", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 21);

        // The text is dropped; the call lays out the list so the scroll can reach its end.
        texts(search);
        // The oversized scroll reaches the end, which starts the next page and shows the loading
        // footer.
        rows.scrollBy(0, 100000);
        assertTrue(texts(search).contains("正在加载..."));

        waitFor("the second page", () -> rows.getAdapter().getItemCount() == 22);
        // Scrolling to the end again after the second page shows the no-more-data footer.
        rows.scrollBy(0, 100000);
        assertTrue(texts(search).contains("没有更多数据了"));
    }

    @Test
    public void formBranches() throws Exception {
        // 搜业务 asks for the via city too; all three empty is refused before any request
        RescueSearchActivity business = open("1");
        String shown = texts(business);
        assertTrue(shown, shown.contains("搜业务"));
        assertEquals(View.VISIBLE, business.findViewById(R.id.ll_rescue_search_city).getVisibility());
        business.findViewById(R.id.ll_rescue_search_bottom).performClick();
        assertEquals("你的填写不能全部为空!", ShadowToast.getTextOfLatestToast());
        // No adapter was ever set, which shows the empty form was refused before any search ran.
        assertNull(((RecyclerView) business.findViewById(R.id.rv_rescue_search)).getAdapter());

        // 搜拖车 has no via city
        RescueSearchActivity trucks = open("2");
        assertTrue(texts(trucks).contains("搜拖车"));
        // Type "2" hides the via-city row, while type "1" shows it.
        assertEquals(View.GONE, trucks.findViewById(R.id.ll_rescue_search_city).getVisibility());
    }

    @Test
    public void aRecycledRowShowsTheDistanceAgain() throws Exception {
        RescueSearchActivity search = open("2");
        // The first entry has an empty distance and the second has 12.5, so binding one after the
        // other checks that visibility is set both ways.
        java.util.List<TrailerEntity> list = new TrailerEntity().getArray(new JSONArray(
                "[{\"id\":\"1\",\"distance\":\"\",\"city\":\"\"},{\"id\":\"2\",\"distance\":\"12.5\",\"city\":\"\"}]"), "1");
        RescueSearchAdapter adapter = new RescueSearchAdapter(search, list, null, null, new HashMap<String, String>(), "2");
        RecyclerView parent = new RecyclerView(search);
        parent.setLayoutManager(new LinearLayoutManager(search));
        // One holder is bound to both positions, as happens when RecyclerView reuses a row, so the
        // second bind must undo the GONE set by the first.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        View distance = holder.itemView.findViewById(R.id.tv_item_trailer_distance);

        adapter.onBindViewHolder(holder, 0);
        assertEquals(View.GONE, distance.getVisibility());
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, distance.getVisibility());
    }
}
