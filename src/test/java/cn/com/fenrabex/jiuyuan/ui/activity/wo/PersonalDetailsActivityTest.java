/*
 * Robolectric tests of PersonalDetailsActivity, the profile screen opened with a user id in the
 * "userid" extra, run against a test server whose users, companies and posts are made through
 * Backend before each screen is built. The first test signs in and checks several things: the
 * profile text, the post count and list, the single friends-table row saved for the viewed user,
 * and the intents started by tapping a post, the company row and the chat button. The second
 * drives the top-right menu sheet through sheetItem to mute, unmute, clear history and report,
 * reading each result from a toast or dialog. The last checks that a signed-out viewer is sent to
 * LoginActivity and that an unknown id leaves the screen failed with chat disabled.
 */
package cn.com.fenrabex.jiuyuan.ui.activity.wo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.fenrabex.jiuyuan.Backend;
import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.ServerTest;
import cn.com.fenrabex.jiuyuan.db.FriendsInfoDB;
import cn.com.fenrabex.jiuyuan.ui.activity.LoginActivity;
import cn.com.fenrabex.jiuyuan.ui.activity.rescue.RescueDetailActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonalDetailsActivityTest extends ServerTest {

    @Test
    public void showsTheUserAndTheirPostsKeepsThemAndOpensChat() throws Exception {
        Backend backend = new Backend(server);
        String me = backend.register("13900000701", "123456", "韩师傅");
        String owner = backend.register("13900000702", "123456", "蒋师傅");
        String company = backend.company(owner, "蒋氏拖车有限公司", "蒋氏拖车");
        backend.call("user/updatePersoninfo", "userId", owner, "sex", "男");
        backend.publish(owner, "1", "上海市", "合肥市");
        String newest = backend.publish(owner, "2", "上海市", "南昌市");
        signIn(me);
        // as the order list starts it
        PersonalDetailsActivity details = Robolectric.buildActivity(PersonalDetailsActivity.class,
                new Intent().putExtra("userid", owner)).setup().get();

        // The expected strings join adjacent view texts with newlines, so name, sex and city must
        // appear as consecutive texts in that order.
        waitFor("the profile", () -> texts(details).contains("蒋师傅\n男\n上海市"));
        // The company made through Backend is not certified, so the caution text is expected right
        // after its full name.
        assertTrue(texts(details).contains("蒋氏拖车有限公司\n(未认证,请谨慎接洽)"));
        // The count matches the two posts published above for the owner.
        assertTrue(texts(details).contains("TA的发布: (2)"));
        assertTrue(texts(details).contains("南昌市") && texts(details).contains("合肥市"));
        // Viewing the profile must leave exactly one friends-table row for the owner; the database
        // is opened with the activity as context and closed before the taps below.
        FriendsInfoDB db = new FriendsInfoDB(details);
        db.open();
        assertEquals(1, db.friendInfoCount(owner));
        db.close();

        RecyclerView posts = details.findViewById(R.id.rv_person_rescue_list);
        // Child 1 must be the newest post (type "2", 南昌市), so a change in the list's order or in
        // what sits at position 0 breaks these assertions.
        posts.getChildAt(1).performClick();
        // Robolectric's getNextStartedActivity removes the intent it returns, so each tap below
        // reads only the intent that it started.
        Intent post = shadowOf(details).getNextStartedActivity();
        assertEquals(RescueDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(newest, post.getStringExtra("id"));
        assertEquals("2", post.getStringExtra("type"));

        details.findViewById(R.id.rl_personal_detail_company).performClick();
        assertEquals(company, shadowOf(details).getNextStartedActivity().getStringExtra("companyId"));

        details.findViewById(R.id.btn_pd_chat).performClick();
        Intent chat = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals(owner, chat.getData().getQueryParameter("targetId"));
        assertEquals("蒋师傅\n暂无消息\n", openedBy(chat));
    }

    @Test
    public void mutesClearsTheHistoryAndReports() throws Exception {
        Backend backend = new Backend(server);
        String me = backend.register("13900000703", "123456", "杨师傅");
        String owner = backend.register("13900000704", "123456", "朱师傅");
        signIn(me);
        RongIM.getInstance().setConversationNotificationStatus(Conversation.ConversationType.PRIVATE, owner,
                Conversation.ConversationNotificationStatus.NOTIFY, null);
        PersonalDetailsActivity details = Robolectric.buildActivity(PersonalDetailsActivity.class,
                new Intent().putExtra("userid", owner)).setup().get();
        waitFor("the profile", () -> texts(details).contains("朱师傅"));

        sheetItem(details, R.id.tv_action_sheet_notify, "消息免打扰");
        assertEquals("设置免打扰成功", ShadowToast.getTextOfLatestToast());
        // After muting, the same item must read as unmute, which shows the label follows the
        // stored status.
        sheetItem(details, R.id.tv_action_sheet_notify, "取消免打扰");
        assertEquals("取消免打扰成功", ShadowToast.getTextOfLatestToast());

        // A null label skips the label check; the history is cleared only after the confirm
        // dialog's positive button is tapped.
        sheetItem(details, R.id.tv_action_sheet_clear, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the cleared history", () -> details.getString(R.string.clear_success).equals(ShadowToast.getTextOfLatestToast()));

        sheetItem(details, R.id.tv_action_sheet_report, null);
        AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("举报类型:", shadowOf(report).getTitle());
        // Item 1 of the report-type list is chosen.
        shadowOf(report).clickOnItem(1);
        waitFor("the report", () -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signedOutChatAndMenuOpenLoginAndAnUnknownUserFailsToLoad() throws Exception {
        // No signIn here, so the screen runs signed out.
        String owner = new Backend(server).register("13900000705", "123456", "秦师傅");
        PersonalDetailsActivity details = Robolectric.buildActivity(PersonalDetailsActivity.class,
                new Intent().putExtra("userid", owner)).setup().get();
        waitFor("the profile", () -> texts(details).contains("秦师傅"));
        details.findViewById(R.id.btn_pd_chat).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        details.findViewById(R.id.rl_top_right).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());

        // The id 999999 is never registered in this test.
        PersonalDetailsActivity unknown = Robolectric.buildActivity(PersonalDetailsActivity.class,
                new Intent().putExtra("userid", "999999")).setup().get();
        waitFor("the failure", () -> texts(unknown).contains(unknown.getString(R.string.jiazaishibai)));
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(unknown.findViewById(R.id.btn_pd_chat).isEnabled());
    }

    /** Opens the conversation menu at the top right and taps one of its items. */
    private static void sheetItem(PersonalDetailsActivity details, int item, String label) {
        // Each call taps the top-right button anew and takes the newest dialog, so one call drives
        // exactly one item.
        details.findViewById(R.id.rl_top_right).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        TextView view = sheet.findViewById(item);
        if (label != null) {
            assertEquals(label, view.getText().toString());
        }
        view.performClick();
    }
}
