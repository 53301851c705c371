/*
 * Exercises the friend list screen. Friends are added on the server and the activity loads them,
 * and the tests check the lettered grouping, the side letter bar, search filtering, delete mode,
 * the empty list and a failed load. The joined view text from texts shows headings and names line
 * by line, so order is asserted through string contents.
 */
package cn.com.fenrabex.jiuyuan.ui.activity.wo;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.com.fenrabex.jiuyuan.Backend;
import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.ServerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class ContactsActivityTest extends ServerTest {

    @Test
    public void listsFriendsByLetterSearchesAndDeletesTheChecked() throws Exception {
        Backend backend = new Backend(server);
        String me = backend.register("13900000801", "123456", "许师傅");
        String[] names = {"张伟", "李娜", "阿强", "王芳"};
        // Adds four friends whose names fall under A, L, W and Z, giving four groups of one friend
        // each.
        for (int i = 0; i < names.length; i++) {
            backend.call("user/addFriends", "userId", me, "friendId",
                    backend.register("1390000081" + i, "123456", names[i]));
        }
        signIn(me);
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        ListView list = contacts.findViewById(R.id.listview);

        waitFor("the friends", () -> texts(contacts).contains("A\n阿强\nL\n李娜\nW\n王芳\nZ\n张伟"));

        // the side letter bar moves the list to the letter
        View bar = contacts.findViewById(R.id.sidrbar);
        // The bar is treated as 27 equal slots, and the touch lands in the middle of slot 22
        // counted from zero. With a height of 270 pixels, y is 270 × 22.5 / 27 = 225. The list is
        // then expected to select position 2, the third friend in the order asserted above.
        float y = bar.getHeight() * (22 + 0.5f) / 27;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
        assertEquals(2, list.getSelectedItemPosition());

        // search
        ((EditText) contacts.findViewById(R.id.search)).setText("李");
        // Searching leaves only the matching friend under its own heading. Clearing the text
        // restores the full list before delete mode starts.
        assertEquals("L\n李娜\n", texts(list));
        ((EditText) contacts.findViewById(R.id.search)).setText("");

        // delete mode: check 李娜 and delete
        contacts.findViewById(R.id.rl_top_right).performClick();
        assertEquals("取消", ((TextView) contacts.findViewById(R.id.tv_delete)).getText().toString());
        assertEquals(View.VISIBLE, contacts.findViewById(R.id.rl_my_drivering_bottom).getVisibility());
        texts(list);
        // Child 1 is the second row, which is the second friend in the sorted order, and its
        // checkbox is ticked.
        list.getChildAt(1).findViewById(R.id.cb_item_friend).performClick();
        contacts.findViewById(R.id.rl_my_drivering_bottom).performClick();

        // Success needs both the toast and a reloaded list without the deleted friend. Afterwards
        // delete mode is left and the server still holds three friends.
        waitFor("the deletion", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast())
                && texts(contacts).contains("A\n阿强\nW\n王芳\nZ\n张伟"));
        assertFalse(texts(contacts).contains("李娜"));
        assertEquals("删除", ((TextView) contacts.findViewById(R.id.tv_delete)).getText().toString());
        assertEquals(View.GONE, contacts.findViewById(R.id.rl_my_drivering_bottom).getVisibility());
        assertEquals(3, ((JSONArray) backend.call("user/friendsList", "userId", me)).length());
    }

    @Test
    public void friendsUnderHashKeepTheirOrderInASearch() throws Exception {
        Backend backend = new Backend(server);
        String me = backend.register("13900000831", "123456", "吕师傅");
        // Both names start with a digit and contain the searched text, so the search matches every
        // friend. It must therefore leave the list text, headings and order unchanged.
        backend.call("user/addFriends", "userId", me, "friendId", backend.register("13900000832", "123456", "1号车队"));
        backend.call("user/addFriends", "userId", me, "friendId", backend.register("13900000833", "123456", "2号车队"));
        signIn(me);
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        ListView list = contacts.findViewById(R.id.listview);
        waitFor("the friends", () -> texts(list).contains("车队"));

        String shown = texts(list);
        ((EditText) contacts.findViewById(R.id.search)).setText("车队");
        assertEquals(shown, texts(list));
    }

    @Test
    public void noFriendsShowsNoData() throws Exception {
        signIn(new Backend(server).register("13900000821", "123456", "何师傅"));
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();

        // With no friends, the empty view shows and the retry button stays hidden.
        waitFor("the empty list", () -> texts(contacts).contains("暂无数据"));
        assertEquals(View.GONE, contacts.findViewById(R.id.btn_wifi).getVisibility());
    }

    @Test
    public void aServerThatDoesNotAnswerShowsTheFailure() {
        // The server is taken down before the activity starts, so its first load fails. The
        // progress bar must be hidden once the failure view appears.
        serverDown();
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();

        waitFor("the failure view", () -> texts(contacts).contains("加载失败,请点击重新加载"));
        assertEquals(View.GONE, contacts.findViewById(R.id.ProgressBar).getVisibility());
    }
}
