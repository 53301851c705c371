/*
 * Covers the feedback screen: submitting text to the server, refusing blank text, handling a
 * server that does not answer, and the contact actions for phone, mail and online chat. Each
 * outcome is read from toasts captured by ShadowToast and from intents captured by the activity's
 * shadow.
 */
package cn.com.fenrabex.jiuyuan.ui.activity.wo;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.fenrabex.jiuyuan.Backend;
import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.ServerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedbackActivityTest extends ServerTest {

    @Test
    public void emptyTextIsRefusedAndTextIsSubmitted() throws Exception {
        signIn(new Backend(server).register("13900000501", "123456", "陈师傅"));
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText text = feedback.findViewById(R.id.et_feedback);

        // Text made only of spaces is treated as empty, so a toast shows and the screen stays
        // open.
        text.setText("   ");
        feedback.findViewById(R.id.rl_top_right).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        text.setText("希望增加夜间救援的筛选");
        feedback.findViewById(R.id.rl_top_right).performClick();
        // A successful submission shows a toast and closes the screen.
        waitFor("the submission", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void aServerThatDoesNotAnswerClosesTheDialog() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // The server goes down after the screen starts and before the submit, so only the submit
        // request fails.
        serverDown();
        type(feedback, R.id.et_feedback, "希望增加夜间救援的筛选");
        feedback.findViewById(R.id.rl_top_right).performClick();
        // The waiting dialog must have been shown and then dismissed. The failure toast follows,
        // and the screen stays open for another try.
        waitFor("the dialog to close", () -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("提交失败", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void callsCopiesTheMailAddressOrChatsWithSupport() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();

        // The phone entry opens the dialer with a tel: URI rather than placing the call.
        feedback.findViewById(R.id.tv_feedback_tel).performClick();
        Intent dial = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10000000000", dial.getDataString());

        // The mail entry copies the address to the clipboard and starts no activity.
        feedback.findViewById(R.id.tv_feedback_email).performClick();
        ClipboardManager clipboard = (ClipboardManager) feedback.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("support@mail.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(feedback).getNextStartedActivity());

        // The chat entry starts a view intent whose targetId query parameter names the support
        // account. openedBy shows what that intent opens: a support conversation with no messages
        // yet.
        feedback.findViewById(R.id.tv_feedback_online).performClick();
        Intent chat = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("100000000000000000", chat.getData().getQueryParameter("targetId"));
        assertEquals("客服\n暂无消息\n", openedBy(chat));
    }
}
