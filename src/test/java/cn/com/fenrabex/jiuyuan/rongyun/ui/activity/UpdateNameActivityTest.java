/*
 * Opens the single-field edit screen with the title, current value and id extras its callers pass,
 * then checks how the field is set up and what the top-right confirm button does. open() builds
 * the intent and runs the activity through setup, so its views are ready on return. A confirmed
 * edit finishes with the text in the result, while a blank one is refused with a toast.
 */
package cn.com.fenrabex.jiuyuan.rongyun.ui.activity;

import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.ServerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateNameActivityTest extends ServerTest {

    private static UpdateNameActivity open(String title, String id, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateNameActivity.class)
                .putExtra("title", title).putExtra("name", name).putExtra("id", id);
        return Robolectric.buildActivity(UpdateNameActivity.class, intent).setup().get();
    }

    @Test
    public void theEditedValueGoesBackToTheCaller() {
        // as the account screen opens it for the nickname
        UpdateNameActivity update = open("昵称", "1", "李师傅");
        EditText field = update.findViewById(R.id.update_name);
        // The title extra appears as text on the screen.
        assertTrue(texts(update).contains("昵称"));
        assertEquals("李师傅", field.getText().toString());

        field.setText("老李");
        update.findViewById(R.id.rl_top_right).performClick();
        assertTrue(update.isFinishing());
        // Confirming finishes with result code 1 and the edited text in the "name" extra.
        assertEquals(1, shadowOf(update).getResultCode());
        assertEquals("老李", shadowOf(update).getResultIntent().getStringExtra("name"));
    }

    @Test
    public void anUnsetValueShowsTheHintAndAnEmptyOneIsRefused() {
        // as the company screen opens it for the rescue phone
        UpdateNameActivity update = open("救援电话", "7", "填写");
        // The value passed for this title counts as unset: the field starts empty, shows a hint
        // built from the title and takes numbers only.
        EditText field = update.findViewById(R.id.update_name);
        assertEquals("", field.getText().toString());
        assertEquals("请输入救援电话", field.getHint().toString());
        assertEquals(InputType.TYPE_CLASS_NUMBER, field.getInputType());

        // Whitespace only counts as empty, so a toast asks for the value and the screen stays
        // open.
        field.setText("  ");
        update.findViewById(R.id.rl_top_right).performClick();
        assertEquals("请填写救援电话", ShadowToast.getTextOfLatestToast());
        assertFalse(update.isFinishing());
    }
}
