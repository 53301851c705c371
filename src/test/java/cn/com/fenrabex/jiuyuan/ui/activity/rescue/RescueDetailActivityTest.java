/*
 * Tests RescueDetailActivity, opened with the type and id extras the lists pass. The first test
 * builds a post with via cities, one picture and another user's comment. It checks the rendered
 * text, the picture count and that the owner row opens PersonalDetailsActivity. The second test
 * has a signed-in non-owner mark, take and comment on a post, and checks the result the screen
 * hands back to its list. The third test covers acting while signed out, an empty comment and a
 * second mark, which the server refuses and which leaves the count at 1.
 */
package cn.com.fenrabex.jiuyuan.ui.activity.rescue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.com.fenrabex.jiuyuan.Backend;
import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.ServerTest;
import cn.com.fenrabex.jiuyuan.ui.activity.LoginActivity;
import cn.com.fenrabex.jiuyuan.ui.activity.wo.PersonalDetailsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RescueDetailActivityTest extends ServerTest {
    /**
     * JUnit creates a new instance of this class for each test method, so each test builds its own
     * Backend.
     */
    private final Backend backend = new Backend(server);

    /** Opened as the lists open it: extras type and id. */
    private static RescueDetailActivity open(String type, String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RescueDetailActivity.class)
                .putExtra("type", type).putExtra("id", id);
        return Robolectric.buildActivity(RescueDetailActivity.class, intent).setup().get();
    }

    @Test
    public void showsThePostWithPicturesViaCitiesOwnerAndComments() throws Exception {
        String owner = backend.register("13900000011", "123456", "李师傅");
        String other = backend.register("13900000012", "123456", "赵先生");
        String postId = ((JSONObject) backend.call("businessCar/createBusinessCar", "userId", owner, "type", "2",
                "startCity", "上海市", "endCity", "南京市", "viaCity", "苏州市 无锡市", "brand", "平板拖车",
                "startTime", "2026-12-20 08:00", "phone", "13800000000", "name", "李师傅")).getString("id");
        // Attaches one picture to the post, which the picture grid's adapter count checks below.
        backend.upload(owner, "8", postId, 1);
        // The comment is written by the second user, so the detail screen must show comments from
        // others as well as the owner's post.
        backend.call("businessCar/addBusTip", "userId", other, "id", postId, "content", "明天还有空位吗");

        RescueDetailActivity detail = open("2", postId);

        // The detail loads asynchronously, so the destination line is polled before any text is
        // read.
        waitFor("the post", () -> texts(detail).contains("目的地: 南京市"));
        String shown = texts(detail);
        assertTrue(shown, shown.contains("拖车详情"));
        assertTrue(shown, shown.contains("途经城市: 苏州市 无锡市"));
        // The stored "2026-12-20 08:00" is shown as month and day plus time, without the year.
        assertTrue(shown, shown.contains("出发时间: 12月20日 08:00"));
        assertTrue(shown, shown.contains("车型: 平板拖车"));
        assertTrue(shown, shown.contains("评论(1)"));
        assertTrue(shown, shown.contains("明天还有空位吗"));
        assertEquals(1, ((GridView) detail.findViewById(R.id.gv_rescue_detail_pics)).getAdapter().getCount());

        detail.findViewById(R.id.ll_rescue_detail_owner).performClick();
        // The owner row opens the profile with the owner's id in the "userid" extra.
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(PersonalDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(owner, next.getStringExtra("userid"));
    }

    @Test
    public void aSignedInUserMarksTakesAndCommentsAndTheListGetsTheChanges() throws Exception {
        String owner = backend.register("13900000013", "123456", "周师傅");
        String postId = backend.publish(owner, "1", "上海市", "杭州市");
        signIn(backend.register("13900000014", "123456", "钱师傅"));
        RescueDetailActivity detail = open("1", postId);
        waitFor("the post", () -> texts(detail).contains("发布中"));

        detail.findViewById(R.id.btn_rescue_detail_mark).performClick();
        // A mark raises the shown report count to one.
        waitFor("the mark", () -> texts(detail).contains("1人举报"));
        detail.findViewById(R.id.btn_rescue_detail_take).performClick();
        waitFor("the order", () -> texts(detail).contains("已接单"));
        ((EditText) detail.findViewById(R.id.et_rescue_detail_comment)).setText("马上到");
        detail.findViewById(R.id.btn_rescue_detail_send).performClick();
        waitFor("the comment", () -> texts(detail).contains("评论(1)"));
        // The comment field is cleared after a successful send.
        assertEquals("", ((EditText) detail.findViewById(R.id.et_rescue_detail_comment)).getText().toString());
        assertTrue(texts(detail).contains("马上到"));

        // Every action updates the screen's result with RESULT_OK, so the list that opened it gets
        // the mark state, mark count and post state without reloading.
        Intent result = shadowOf(detail).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals("1", result.getStringExtra("signState"));
        assertEquals("1", result.getStringExtra("signNum"));
        assertEquals("5", result.getStringExtra("state"));
        JSONObject onServer = (JSONObject) backend.call("businessCar/businessCarInfo", "id", postId);
        assertEquals("马上到", onServer.getJSONArray("comments").getJSONObject(0).getString("content"));
    }

    @Test
    public void signedOutActingAsksForLoginAndRefusalsChangeNothing() throws Exception {
        String owner = backend.register("13900000015", "123456", "孙师傅");
        String postId = backend.publish(owner, "1", "上海市", "杭州市");
        RescueDetailActivity detail = open("1", postId);
        waitFor("the post", () -> texts(detail).contains("发布中"));

        // signed out: acting asks for the login first
        detail.findViewById(R.id.btn_rescue_detail_mark).performClick();
        // While signed out, marking starts the login screen at once, with no request.
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        signIn(owner);
        detail.findViewById(R.id.btn_rescue_detail_send).performClick();
        // An empty comment is refused locally, before any request.
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.btn_rescue_detail_mark).performClick();
        // The owner may mark their own post, and the screen then shows the marked state.
        waitFor("the mark", () -> texts(detail).contains("已标记"));
        detail.findViewById(R.id.btn_rescue_detail_mark).performClick();
        // The repeat mark is refused by the server, so its toast is polled.
        waitFor("the refusal", () -> "您已经标记过了".equals(ShadowToast.getTextOfLatestToast()));
        // The refused mark leaves the count in the result at 1.
        assertEquals("1", shadowOf(detail).getResultIntent().getStringExtra("signNum"));
    }
}
