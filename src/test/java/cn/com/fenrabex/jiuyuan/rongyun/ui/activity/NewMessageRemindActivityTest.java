package cn.com.fenrabex.jiuyuan.rongyun.ui.activity;

import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.ServerTest;
import cn.com.fenrabex.jiuyuan.ui.activity.wo.AccountSettingActivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewMessageRemindActivityTest extends ServerTest {

    private static CheckBox openFromSettings() {
        AccountSettingActivity settings = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        settings.findViewById(R.id.ac_set_new_message).performClick();
        NewMessageRemindActivity remind = Robolectric.buildActivity(NewMessageRemindActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        return remind.findViewById(R.id.cb_new_message_remind);
    }

    @Test
    public void theNewMessageSwitchIsKeptByTheChat() {
        CheckBox remind = openFromSettings();
        assertTrue(remind.isChecked());
        remind.performClick();
        assertFalse(openFromSettings().isChecked());

        CheckBox again = openFromSettings();
        again.performClick();
        assertTrue(openFromSettings().isChecked());
    }
}
