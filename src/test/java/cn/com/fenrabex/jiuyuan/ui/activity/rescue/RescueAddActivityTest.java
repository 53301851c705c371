/*
 * Tests RescueAddActivity, the form that publishes, edits or resends a post, against the test
 * server. The helpers at the end drive the form's side screens. pick answers a city picker with
 * result code 1, pickTime confirms the time dialog and drains the main looper, and addPhoto takes
 * a camera picture from the grid's last tile. The tests cover a full post with a picture that
 * makes the home reload, and the city and map pickers with request codes 1 and 3. They also cover
 * an edit that keeps the old picture, the order of field checks, and a resend that creates a
 * second post.
 */
package cn.com.fenrabex.jiuyuan.ui.activity.rescue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.nostra13.universalimageloader.core.ImageLoader;

import cn.com.fenrabex.jiuyuan.Backend;
import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.ServerTest;
import cn.com.fenrabex.jiuyuan.entity.City;
import cn.com.fenrabex.jiuyuan.entity.TrailerEntity;
import cn.com.fenrabex.jiuyuan.ui.activity.CityListActivity;
import cn.com.fenrabex.jiuyuan.ui.activity.map.SelectLocationMapActivity;
import cn.com.fenrabex.jiuyuan.ui.activity.map.ShadowPlaces;
import cn.com.fenrabex.jiuyuan.ui.fragment.BusinessFragment;
import cn.com.fenrabex.jiuyuan.utils.ImageUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RescueAddActivityTest extends ServerTest {

    @Test
    public void postsTowRequestWithPictureAndTheHomeReloads() throws Exception {
        Backend backend = new Backend(server);
        String me = backend.register("13900000021", "123456", "李师傅");
        // Phone and name are never typed in this test, yet the server records the name 李师傅, so the
        // form takes them from this sign-in.
        signIn(me, "13900000021", "李师傅", "1");
        setLocation(31.23, 121.47);
        installWechat();
        ActivityController<MainRescueActivity> homeScreen = Robolectric.buildActivity(MainRescueActivity.class).setup();
        MainRescueActivity home = homeScreen.get();
        home.findViewById(R.id.tv_main_rescue).performClick();
        // The home is paused and stopped here, so that restarting it later runs its resume path,
        // which must reload the list.
        homeScreen.pause().stop();
        // The add screen is built from the intent the home's button started, so it receives
        // whatever extras the home passes.
        RescueAddActivity add = Robolectric.buildActivity(RescueAddActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();

        ((EditText) add.findViewById(R.id.et_rescue_add_car)).setText("大众帕萨特");
        // The start city carries a district, and the server later reports that district as
        // startDistrict.
        pick(add, R.id.ll_rescue_add_city, city("上海市", "310100", "浦东新区", "310115"));
        pick(add, R.id.ll_rescue_add_get_city, city("杭州市", "330100", "杭州市", "330100"));
        pickTime(add, R.id.ll_rescue_add_time);
        ((EditText) add.findViewById(R.id.et_rescue_add_price)).setText("800");
        ((CheckBox) add.findViewById(R.id.cb_rescue_add_big)).setChecked(true);
        ((CheckBox) add.findViewById(R.id.cb_lp)).setChecked(true);
        addPhoto(add, R.id.gv_rescue_add);
        add.findViewById(R.id.btn_rescue_add_submit).performClick();

        // Finishing waits for both the post and its picture upload, not just the first request.
        waitFor("the post and its picture", add::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        JSONObject post = ((JSONArray) backend.call("businessCar/myBusinessCarList", "userId", me, "id", "0", "pageSize", "20")).getJSONObject(0);
        assertEquals("1", post.getString("type"));
        assertEquals("大众帕萨特", post.getString("brand"));
        assertEquals("浦东新区", post.getString("startDistrict"));
        assertEquals("大板", post.getString("need"));
        assertEquals("800", post.getString("price"));
        assertEquals("李师傅", post.getString("name"));
        assertEquals(1, post.getJSONArray("pics").length());
        // The picture selection held in ImageUtils.selectBitmap is emptied once the post is sent,
        // so it does not leak into the next form.
        assertTrue(ImageUtils.selectBitmap.isEmpty());

        // Bringing the home back to the front must fetch the list again, so the new post appears
        // without a manual refresh.
        homeScreen.restart().start().resume();
        waitFor("the new post on the home", () -> texts(home).contains("大众帕萨特"));
    }

    @Test
    @Config(shadows = ShadowPlaces.class)
    public void pickersFillCitiesAndAddress() {
        // PLACES is cleared first, so that lookups can only return the one address added here.
        ShadowPlaces.PLACES.clear();
        ShadowPlaces.add("上海市浦东新区世纪大道100号", 31.235, 121.505);
        setLocation(31.235, 121.505);
        RescueAddActivity add = Robolectric.buildActivity(RescueAddActivity.class).setup().get();

        add.findViewById(R.id.ll_rescue_add_city).performClick();
        ShadowActivity.IntentForResult forCity = shadowOf(add).getNextStartedActivityForResult();
        // Request code 1 is the city picker's, and the same intent is handed back with the
        // picker's own result.
        assertEquals(1, forCity.requestCode);
        CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, forCity.intent).setup().get();
        // The province, city and district lists are chosen in that order, because each list is
        // filled only after the one before it is picked.
        choose((ListView) cities.findViewById(R.id.lv_city_list_province), "上海市");
        choose((ListView) cities.findViewById(R.id.lv_city_list_city), "上海市");
        choose((ListView) cities.findViewById(R.id.lv_city_list_district), "浦东新区");
        shadowOf(add).receiveResult(forCity.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        assertEquals("上海市浦东新区", ((TextView) add.findViewById(R.id.tv_rescue_add_city)).getText().toString());

        add.findViewById(R.id.rl_rescue_add_address).performClick();
        ShadowActivity.IntentForResult forPlace = shadowOf(add).getNextStartedActivityForResult();
        // The address row opens the map picker with request code 3, and only after a start city
        // has been chosen.
        assertEquals(3, forPlace.requestCode);
        SelectLocationMapActivity map = Robolectric.buildActivity(SelectLocationMapActivity.class, forPlace.intent).setup().get();
        // The map screen turns the current location fix into the stub place, so its text is polled
        // until the street appears.
        waitFor("the fix's place", () -> texts(map).contains("世纪大道100号"));
        map.findViewById(R.id.tv_select_location_current).performClick();
        shadowOf(add).receiveResult(forPlace.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertEquals("上海市浦东新区世纪大道100号", ((TextView) add.findViewById(R.id.tv_rescue_add_address)).getText().toString());
        // The chosen latitude is kept in the static RescueAddActivity.lat as a string.
        assertEquals("31.235", RescueAddActivity.lat);
    }

    @Test
    public void editsTowRequestKeepingItsPicture() throws Exception {
        Backend backend = new Backend(server);
        String me = backend.register("13900000022", "123456", "赵师傅");
        signIn(me);
        // The post is created directly through the API, so the form under test only edits it.
        backend.call("businessCar/createBusinessCar", "userId", me, "type", "1", "genre", "SUV", "brand", "宝马X5",
                "startCity", "上海市", "street", "浦东新区", "endCity", "南京市", "endstreet", "玄武区", "need", "小板",
                "money", "900", "phone", "13900000022", "name", "赵师傅", "startTime", "2026-12-20 08:00");
        JSONArray mine = (JSONArray) backend.call("businessCar/myBusinessCarList", "userId", me, "id", "0", "pageSize", "20");
        String old = server.getUrl() + "/files/banner1.png";
        // The listing's pics are replaced with a file served by the test server, so the entity
        // passed to the form carries one existing picture URL.
        mine.getJSONObject(0).put("pics", new JSONArray().put(old));
        // getArray turns the server's JSON rows into entities, which are passed to the form as the
        // "rescue" extra.
        TrailerEntity rescue = new TrailerEntity().getArray(mine, "1").get(0);
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), RescueAddActivity.class)
                .putExtra("rescue", rescue).putExtra("type", "1");
        RescueAddActivity add = Robolectric.buildActivity(RescueAddActivity.class, edit).setup().get();
        // The edit form is prefilled: start city and district are joined on one line, and the
        // start time is shown as stored.
        assertTrue(texts(add).contains("上海市浦东新区\n"));
        assertTrue(texts(add).contains("2026-12-20 08:00"));
        // Submitting waits until ImageLoader has the old picture in its disk cache; after that the
        // update holds both the old and the new picture.
        waitFor("the old picture in the cache", () -> ImageLoader.getInstance().getDiskCache().get(old) != null);

        ((EditText) add.findViewById(R.id.et_rescue_add_car)).setText("宝马X6");
        ((EditText) add.findViewById(R.id.et_rescue_add_price)).setText("1200");
        ((CheckBox) add.findViewById(R.id.cb_rescue_add_big)).setChecked(true);
        addPhoto(add, R.id.gv_rescue_add);
        add.findViewById(R.id.btn_rescue_add_submit).performClick();

        waitFor("the update", add::isFinishing);
        assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
        JSONObject post = ((JSONArray) backend.call("businessCar/myBusinessCarList", "userId", me, "id", "0", "pageSize", "20")).getJSONObject(0);
        // The same id shows that the edit updated the post in place instead of creating a new one.
        assertEquals(rescue.getId(), post.getString("id"));
        assertEquals("宝马X6", post.getString("brand"));
        assertEquals("1200", post.getString("price"));
        // The need follows the checked big box, although the post was created as "小板".
        assertEquals("大板", post.getString("need"));
        assertEquals("2026-12-20 08:00", post.getString("time"));
        assertEquals(2, post.getJSONArray("pics").length());
        assertTrue(BusinessFragment.isRefresh);
    }

    @Test
    public void fieldsAreCheckedInOrderAndResendPostsAnew() throws Exception {
        RescueAddActivity add = Robolectric.buildActivity(RescueAddActivity.class).setup().get();
        // The text is dropped; the call lays the form out before its rows are clicked.
        texts(add);
        // The address rows refuse to open until their city is chosen, and they start no activity.
        add.findViewById(R.id.rl_rescue_add_address).performClick();
        assertEquals("请先选择出发城市!", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.rl_rescue_add_get_address).performClick();
        assertEquals("请先选择到达城市!", ShadowToast.getTextOfLatestToast());

        // Each submit reports only the first empty field, so filling one field at a time steps
        // through the messages in order.
        assertEquals("品牌款式不能为空!", submit(add));
        ((EditText) add.findViewById(R.id.et_rescue_add_car)).setText("奥迪A6");
        assertEquals("装运城市不能为空!", submit(add));
        pick(add, R.id.ll_rescue_add_city, city("上海市", "310100", "上海市", "310100"));
        assertEquals("运抵城市不能为空!", submit(add));
        pick(add, R.id.ll_rescue_add_get_city, city("上海市", "310100", "徐汇区", "310104"));
        ((CheckBox) add.findViewById(R.id.cb_rescue_add_small)).setChecked(false);
        assertEquals("所需车型不能为空!", submit(add));
        ((CheckBox) add.findViewById(R.id.cb_rescue_add_no_limit)).setChecked(true);
        assertEquals("出发时间不能为空!", submit(add));
        pickTime(add, R.id.ll_rescue_add_time);
        assertEquals("费用不能为空!", submit(add));
        ((EditText) add.findViewById(R.id.et_rescue_add_price)).setText("300");
        // No one is signed in, so phone and name are empty and must be typed.
        assertEquals("联系电话不能为空!", submit(add));
        ((EditText) add.findViewById(R.id.et_rescue_add_phone)).setText("13900000023");
        assertEquals("联系人不能为空!", submit(add));
        ((EditText) add.findViewById(R.id.et_rescue_add_name)).setText("钱师傅");
        // not signed in: the server's reason, and the screen stays
        add.findViewById(R.id.btn_rescue_add_submit).performClick();
        // Every local check passes now, so the refusal comes from the server and has to be polled.
        waitFor("the server's answer", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());

        // resend: the old post's fields, a new time, and a new post
        Backend backend = new Backend(server);
        String me = backend.register("13900000023", "123456", "钱师傅");
        signIn(me);
        add.findViewById(R.id.btn_rescue_add_submit).performClick();
        waitFor("the post", add::isFinishing);
        // A successful publish sets MainRescueActivity.isRefreshType, here to "4".
        assertEquals("4", MainRescueActivity.isRefreshType);
        JSONArray mine = (JSONArray) backend.call("businessCar/myBusinessCarList", "userId", me, "id", "0", "pageSize", "20");
        Intent resend = new Intent(RuntimeEnvironment.getApplication(), RescueAddActivity.class)
                .putExtra("rescue", new TrailerEntity().getArray(mine, "1").get(0)).putExtra("type", "2");
        RescueAddActivity again = Robolectric.buildActivity(RescueAddActivity.class, resend).setup().get();
        // A resend clears the start time, so the time check fails until a new one is picked.
        assertEquals("出发时间不能为空!", submit(again));
        pickTime(again, R.id.ll_rescue_add_time);
        again.findViewById(R.id.btn_rescue_add_submit).performClick();
        waitFor("the second post", again::isFinishing);
        mine = (JSONArray) backend.call("businessCar/myBusinessCarList", "userId", me, "id", "0", "pageSize", "20");
        // Two posts show that the resend created a new post instead of updating the first one.
        assertEquals(2, mine.length());
        assertEquals("大小板不限", mine.getJSONObject(0).getString("need"));
        assertEquals("徐汇区", mine.getJSONObject(0).getString("endDistrict"));
    }

    /**
     * Returns the latest toast right after the click, so it fits only refusals decided before any
     * request; otherwise it returns an older toast.
     */
    static String submit(RescueAddActivity add) {
        add.findViewById(R.id.btn_rescue_add_submit).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Waits for the list to fill, then clicks the first item whose City name matches exactly,
     * passing a null view. It throws if no item matches.
     */
    static void choose(ListView list, String name) {
        waitFor(name, () -> list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((City) list.getAdapter().getItem(i)).getName().equals(name)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no " + name);
    }

    /**
     * Builds the extras a city picker returns, using the key names as the form reads them.
     */
    static Intent city(String city, String cityCode, String district, String districtCode) {
        return new Intent().putExtra("cityName", city).putExtra("cityCode", cityCode)
                .putExtra("districtNmae", district).putExtra("districtCode", districtCode);
    }

    /** Taps a city row and hands back what CityListActivity answers (result code 1). */
    static void pick(Activity screen, int row, Intent result) {
        screen.findViewById(row).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(picker, 1, result);
    }

    /** Taps the time row and confirms the time the selector offers. */
    static void pickTime(Activity screen, int row) {
        screen.findViewById(row).performClick();
        // Confirming the dialog accepts its preset time, and idling the main looper runs the work
        // it posts before the next check.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the grid's add tile and takes a picture with the camera. */
    static void addPhoto(Activity screen, int grid) throws Exception {
        // Pictures are allowed first, and the form is laid out so the grid's children exist; the
        // add tile is the last child.
        allowPictures();
        texts(screen);
        GridView gv = (GridView) screen.findViewById(grid);
        gv.getChildAt(gv.getChildCount() - 1).findViewById(R.id.item_grida_image).performClick();
        takePhoto(screen);
    }
}
