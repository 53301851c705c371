/*
 * Checks the match screen for the signed-in user. Each of the user's posts appears as a card
 * listing other users' posts on the same route. Both the card header and a matched row open
 * RescueDetailActivity with that post's type and id. A second test covers a user with no matches
 * and a user id the server refuses.
 */
package cn.com.fenrabex.jiuyuan.ui.activity.rescue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.com.fenrabex.jiuyuan.Backend;
import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.ServerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IntelligenceMatchActivityTest extends ServerTest {
    /**
     * Built on the shared server, so each test's registrations and posts land where the screen
     * reads them.
     */
    private final Backend backend = new Backend(server);

    /**
     * Checks the started intent's target class, then the "type" and "id" extras the detail screen
     * receives.
     */
    private static void assertOpensDetail(Intent next, String type, String id) {
        assertEquals(RescueDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(type, next.getStringExtra("type"));
        assertEquals(id, next.getStringExtra("id"));
    }

    @Test
    public void listsTheUsersPostsWithTheirMatchesAndOpensThem() throws Exception {
        String me = backend.register("13900000031", "123456", "陈先生");
        String firm = backend.register("13900000032", "123456", "张师傅");
        String request = backend.publish(me, "1", "上海市", "杭州市");
        String truck = backend.publish(firm, "2", "上海市", "杭州市");
        // A post on another route must not match, which is checked below through the absence of
        // 天津市.
        backend.publish(firm, "2", "北京市", "天津市");
        signIn(me);

        IntelligenceMatchActivity match = Robolectric.buildActivity(IntelligenceMatchActivity.class).setup().get();

        // The matching firm's name appearing shows that the cards have loaded; the assertions
        // below read the same text.
        waitFor("the match", () -> texts(match).contains("张师傅"));
        String shown = texts(match);
        assertTrue(shown, shown.contains("找车"));
        assertTrue(shown, !shown.contains("天津市"));
        View card = ((RecyclerView) match.findViewById(R.id.rv_intelligence_match_rescue))
                .findViewHolderForAdapterPosition(0).itemView;
        card.findViewById(R.id.ll_match_rescue_top).performClick();
        // The header opens the user's own request (type 1); the first row inside the card opens
        // the firm's truck post (type 2).
        assertOpensDetail(shadowOf(match).getNextStartedActivity(), "1", request);
        ((ListView) card.findViewById(R.id.rv_match_rescue)).getChildAt(0).performClick();
        assertOpensDetail(shadowOf(match).getNextStartedActivity(), "2", truck);
    }

    @Test
    public void noMatchShowsTheHintAndAFailureThePanel() throws Exception {
        String me = backend.register("13900000033", "123456", "林先生");
        backend.publish(me, "1", "广州市", "深圳市");
        signIn(me);
        IntelligenceMatchActivity none = Robolectric.buildActivity(IntelligenceMatchActivity.class).setup().get();
        // A post with no counterpart on its route leaves the list empty and shows the hint
        // instead.
        waitFor("the empty hint", () -> none.findViewById(R.id.tv_intelligence_match_rescue).getVisibility() == View.VISIBLE);

        // a user the server does not know: its refusal shows the load-failed panel
        signIn("99999");
        // The second screen is built after signing in as an id that was never registered. The
        // server's error is expected to show both the load-failed panel and its message as a
        // toast.
        IntelligenceMatchActivity failed = Robolectric.buildActivity(IntelligenceMatchActivity.class).setup().get();
        waitFor("the failure panel", () -> failed.findViewById(R.id.not_data_wifi).getVisibility() == View.VISIBLE);
        assertTrue(texts(failed).contains(failed.getString(R.string.jiazaishibai)));
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
    }
}
