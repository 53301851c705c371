/*
 * Checks that the flea-market details screen loads an item created through Backend and shows its
 * text fields and pictures. The screen is opened with the item's id as "mallId" and type "1". The
 * test registers a seller, creates the item, uploads two pictures and then builds the activity. It
 * polls until the title appears, because the screen loads its data asynchronously. The grid's
 * picture order must match the array the upload returned, and tapping a picture opens a dialog.
 */
package cn.com.fenrabex.jiuyuan.ui.activity.wo;

import android.content.Intent;
import android.widget.GridView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.com.fenrabex.jiuyuan.Backend;
import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.ServerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MallDetailsActivityTest extends ServerTest {

    @Test
    public void showsTheItemWithItsPictures() throws Exception {
        Backend backend = new Backend(server);
        String seller = backend.register("13900000031", "123456", "吴师傅");
        String id = ((JSONObject) backend.call("mall/createMall", "userId", seller, "type", "1", "title", "二手平板拖车",
                "content", "九成新, 手续齐全", "money", "80000", "phone", "13900000031", "name", "吴师傅")).getString("id");
        // The returned array holds the picture values that the grid items are compared with, index
        // by index; the test expects two of them.
        JSONArray pics = (JSONArray) backend.upload(seller, "7", id, 2);

        MallDetailsActivity details = Robolectric.buildActivity(MallDetailsActivity.class,
                new Intent().putExtra("mallId", id).putExtra("type", "1")).setup().get();

        waitFor("the item", () -> texts(details).contains("二手平板拖车"));
        String shown = texts(details);
        // The item was created with type "1", and for that type the screen is expected to show the
        // label 二手拖车.
        for (String text : new String[]{"价格: 80000", "类型: 二手拖车", "九成新, 手续齐全", "联系人: 吴师傅", "联系电话: 13900000031"}) {
            assertTrue(text, shown.contains(text));
        }
        GridView grid = (GridView) details.findViewById(R.id.gv_mall_details_pic);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(pics.getString(0), grid.getAdapter().getItem(0));
        assertEquals(pics.getString(1), grid.getAdapter().getItem(1));
        // Clicks the second grid cell, so the grid must already have laid out both children.
        grid.getChildAt(1).findViewById(R.id.item_grida_image).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
