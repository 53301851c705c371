/*
 * Drives the empty-truck post screen, WorkAddActivity, under Robolectric against the test server:
 * each test fills the form through its views, clicks submit, waits for the activity to finish,
 * then reads the stored post back through businessCar/myBusinessCarList to check what reached the
 * server. City and time pickers and the photo grid are driven with helpers imported from
 * RescueAddActivityTest. The submit helper returns the latest toast, so the validation messages
 * can be checked one by one. The tests also read static state the screen leaves behind
 * (MainRescueActivity.isRefresh and isRefreshType, BusinessFragment.isRefresh,
 * ImageUtils.selectBitmap), so each click must finish before its assertion.
 */
package cn.com.fenrabex.jiuyuan.ui.activity.rescue;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.com.fenrabex.jiuyuan.Backend;
import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.ServerTest;
import cn.com.fenrabex.jiuyuan.entity.TrailerEntity;
import cn.com.fenrabex.jiuyuan.ui.activity.ImagePhotoActivity;
import cn.com.fenrabex.jiuyuan.ui.fragment.BusinessFragment;
import cn.com.fenrabex.jiuyuan.utils.ImageUtils;

import static cn.com.fenrabex.jiuyuan.ui.activity.rescue.RescueAddActivityTest.addPhoto;
import static cn.com.fenrabex.jiuyuan.ui.activity.rescue.RescueAddActivityTest.city;
import static cn.com.fenrabex.jiuyuan.ui.activity.rescue.RescueAddActivityTest.pick;
import static cn.com.fenrabex.jiuyuan.ui.activity.rescue.RescueAddActivityTest.pickTime;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WorkAddActivityTest extends ServerTest {

    /**
     * Posts a new entry opened from the home screen's work tile and checks the stored fields,
     * including the location fix that is set before the screen is built.
     */
    @Test
    public void postsEmptyTruckAtTheFix() throws Exception {
        Backend backend = new Backend(server);
        String me = backend.register("13900000031", "123456", "孙师傅");
        signIn(me, "13900000031", "孙师傅", "1");
        setLocation(31.23, 121.47);
        MainRescueActivity home = Robolectric.buildActivity(MainRescueActivity.class).setup().get();
        home.findViewById(R.id.tv_main_work).performClick();
        // The add screen is built from the intent the home tile's click started, so it gets
        // whatever extras the home screen passes.
        WorkAddActivity add = Robolectric.buildActivity(WorkAddActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();

        ((Spinner) add.findViewById(R.id.sp_work_add_car_type)).setSelection(1);
        pick(add, R.id.ll_work_add_start_city, city("上海市", "310100", "闵行区", "310112"));
        pick(add, R.id.ll_work_add_end_city, city("南京市", "320100", "江宁区", "320115"));
        ((EditText) add.findViewById(R.id.et_work_add_city)).setText("苏州市 无锡市");
        pickTime(add, R.id.ll_work_add_time);
        ((EditText) add.findViewById(R.id.et_work_add_price)).setText("1500");
        ((CheckBox) add.findViewById(R.id.cb_lp)).setChecked(true);
        add.findViewById(R.id.btn_work_add_submit).performClick();

        // Submitting is asynchronous; the screen finishing is the signal that the post went
        // through.
        waitFor("the post", add::isFinishing);
        assertTrue(ShadowToast.showedToast("发布成功"));
        // This second toast is expected only because cb_lp was checked before submitting.
        assertTrue(ShadowToast.showedToast("您还未安装安装微信客户端"));
        assertTrue(MainRescueActivity.isRefresh);
        // The refresh type is "1" here, where the screen came from the home tile; the test below
        // that builds the screen from a bare intent expects "2".
        assertEquals("1", MainRescueActivity.isRefreshType);
        JSONObject post = ((JSONArray) backend.call("businessCar/myBusinessCarList", "userId", me, "id", "0", "pageSize", "20")).getJSONObject(0);
        assertEquals("2", post.getString("type"));
        assertEquals("大板车", post.getString("brand"));
        assertEquals("苏州市—无锡市", post.getString("city"));
        assertEquals("闵行区", post.getString("startDistrict"));
        assertEquals("1500", post.getString("price"));
        assertEquals("31.23", post.getString("lat"));
        assertEquals("121.47", post.getString("lon"));
    }

    /**
     * Creates a post directly on the server, opens it for editing, changes via cities and price,
     * and checks the same post was updated in place.
     */
    @Test
    public void editsEmptyTruckPost() throws Exception {
        Backend backend = new Backend(server);
        String me = backend.register("13900000032", "123456", "周师傅");
        signIn(me);
        // The create call uses the server's input names (money, street, viaCity), while the list
        // returns them as price, startDistrict and city.
        backend.call("businessCar/createBusinessCar", "userId", me, "type", "2", "brand", "清障车",
                "startCity", "杭州市", "street", "西湖区", "endCity", "宁波市", "endstreet", "鄞州区", "viaCity", "绍兴市",
                "money", "600", "phone", "13900000032", "name", "周师傅", "startTime", "2026-12-21 09:30");
        setLocation(30.25, 120.15);
        JSONArray mine = (JSONArray) backend.call("businessCar/myBusinessCarList", "userId", me, "id", "0", "pageSize", "20");
        // Converts the first listed post into the entity the editor takes in its "rescue" extra.
        TrailerEntity rescue = new TrailerEntity().getArray(mine, "1").get(0);
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), WorkAddActivity.class)
                .putExtra("rescue", rescue).putExtra("type", "1");
        WorkAddActivity add = Robolectric.buildActivity(WorkAddActivity.class, edit).setup().get();
        String shown = texts(add);
        assertTrue(shown.contains("清障车\n"));
        // Start city and district show joined with no separator: 杭州市 plus 西湖区 shows as 杭州市西湖区.
        assertTrue(shown.contains("杭州市西湖区\n"));
        assertTrue(shown.contains("2026-12-21 09:30\n"));

        ((EditText) add.findViewById(R.id.et_work_add_city)).setText("绍兴市 余姚市");
        ((EditText) add.findViewById(R.id.et_work_add_price)).setText("650");
        add.findViewById(R.id.btn_work_add_submit).performClick();

        waitFor("the update", add::isFinishing);
        assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(BusinessFragment.isRefresh);
        JSONObject post = ((JSONArray) backend.call("businessCar/myBusinessCarList", "userId", me, "id", "0", "pageSize", "20")).getJSONObject(0);
        // Same id as the edited entity: editing updates the post rather than adding another.
        assertEquals(rescue.getId(), post.getString("id"));
        assertEquals("绍兴市—余姚市", post.getString("city"));
        assertEquals("650", post.getString("price"));
        assertEquals("30.25", post.getString("lat"));
    }

    /**
     * Clicks submit with more fields filled each time to pin the order of the required-field
     * checks, then posts with price, via cities and cb_lp left empty.
     */
    @Test
    public void fieldsAreCheckedInOrderAndPriceViaAndFixAreOptional() throws Exception {
        WorkAddActivity add = Robolectric.buildActivity(WorkAddActivity.class).setup().get();
        texts(add);
        assertEquals("出发城市不能为空!", submit(add));
        // The picked start city has the same name and code as its district and still counts as
        // filled.
        pick(add, R.id.ll_work_add_start_city, city("上海市", "310100", "上海市", "310100"));
        assertEquals("到达城市不能为空!", submit(add));
        pick(add, R.id.ll_work_add_end_city, city("上海市", "310100", "宝山区", "310113"));
        assertEquals("出发时间不能为空!", submit(add));
        pickTime(add, R.id.ll_work_add_time);
        // The first test never types a phone or name; it passes both to signIn instead.
        assertEquals("联系电话不能为空!", submit(add));
        ((EditText) add.findViewById(R.id.et_work_add_phone)).setText("13900000033");
        assertEquals("联系人不能为空!", submit(add));
        ((EditText) add.findViewById(R.id.et_work_add_name)).setText("吴师傅");

        Backend backend = new Backend(server);
        String me = backend.register("13900000033", "123456", "吴师傅");
        signIn(me);
        add.findViewById(R.id.btn_work_add_submit).performClick();
        waitFor("the post", add::isFinishing);
        assertEquals("2", MainRescueActivity.isRefreshType);
        JSONObject post = ((JSONArray) backend.call("businessCar/myBusinessCarList", "userId", me, "id", "0", "pageSize", "20")).getJSONObject(0);
        // With the car-type spinner left at its default the brand is 小板车, and the unfilled price
        // and via cities come back as empty strings.
        assertEquals("小板车", post.getString("brand"));
        assertEquals("", post.getString("price"));
        assertEquals("", post.getString("city"));
    }

    /**
     * Returns the latest toast ever shown, so if a click shows none this returns the previous
     * toast's text.
     */
    static String submit(WorkAddActivity add) {
        add.findViewById(R.id.btn_work_add_submit).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void pictureGridTakesCameraAndGalleryUpToSixAndPreviewDeletes() throws Exception {
        // The controller is kept so the screen can be paused and resumed around the gallery and
        // preview screens.
        ActivityController<WorkAddActivity> screen = Robolectric.buildActivity(WorkAddActivity.class).setup();
        WorkAddActivity add = screen.get();
        GridView grid = (GridView) add.findViewById(R.id.gv_work_add);
        // One camera photo first, so the grid holds that photo at index 0 and the add tile at
        // index 1.
        addPhoto(add, R.id.gv_work_add);
        assertEquals(1, ImageUtils.selectBitmap.size());

        // the gallery gives seven pictures; the grid takes five more, up to six
        texts(add);
        grid.getChildAt(1).findViewById(R.id.item_grida_image).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_popup_photo_album).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(add).getNextStartedActivityForResult();
        // The gallery is started with request code 11 and must allow multiple picks.
        assertEquals(11, gallery.requestCode);
        assertTrue(gallery.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // Stopped before the result is delivered, as if the user had left for the gallery.
        screen.pause().stop();
        ClipData picked = null;
        // Builds one ClipData of seven file Uris: the first makes the clip, the other six are
        // added as items.
        for (int i = 0; i < 7; i++) {
            File f = picture(new File(add.getFilesDir(), "album" + i + ".jpg"));
            if (picked == null) {
                picked = ClipData.newRawUri("", Uri.fromFile(f));
            } else {
                picked.addItem(new ClipData.Item(Uri.fromFile(f)));
            }
        }
        Intent result = new Intent();
        result.setClipData(picked);
        // The result is matched to the gallery request by passing back its own intent.
        shadowOf(add).receiveResult(gallery.intent, Activity.RESULT_OK, result);
        screen.restart().start().resume();
        texts(add);
        // One camera photo plus seven picked is eight, capped at six, so only album0 to album4 are
        // taken and the add tile is gone.
        assertEquals(6, ImageUtils.selectBitmap.size());
        assertEquals(6, grid.getChildCount());
        assertEquals(new File(add.getFilesDir(), "album0.jpg").getPath(), ImageUtils.selectBitmap.get(1).getImagePath());

        // a tap opens that picture; deleting it leaves five and the add tile
        grid.getChildAt(1).findViewById(R.id.item_grida_image).performClick();
        Intent open = shadowOf(add).getNextStartedActivity();
        // The preview receives the tapped position, 1, as the ID extra.
        assertEquals(1, open.getIntExtra("ID", -1));
        screen.pause().stop();
        ImagePhotoActivity photo = Robolectric.buildActivity(ImagePhotoActivity.class, open).setup().get();
        // The title shows position plus one over the count: 2/6.
        assertEquals("2/6", ((TextView) photo.findViewById(R.id.tv_top_title)).getText().toString());
        ImageView shown = (ImageView) photo.findViewById(R.id.iv_image_photo);
        waitFor("the picture", () -> shown.getDrawable() != null);
        // The top-right button deletes the shown picture and closes the preview.
        photo.findViewById(R.id.rl_top_right).performClick();
        assertTrue(photo.isFinishing());
        screen.restart().start().resume();
        texts(add);
        assertEquals(5, ImageUtils.selectBitmap.size());
        assertEquals(6, grid.getChildCount());
        // With album0 removed, album1 shifts into index 1, and the add tile returns as the sixth
        // child.
        assertEquals(new File(add.getFilesDir(), "album1.jpg").getPath(), ImageUtils.selectBitmap.get(1).getImagePath());
    }
}
