/*
 * Follows the address picker from the rescue-post form. The form passes the chosen city to the map
 * picker, and the picker hands over to the search screen. The search screen then writes its pick
 * straight into the form's text field and static coordinate fields. ShadowPlaces, installed
 * through @Config, gives every Geocoder the places added here, so the search hit and its
 * coordinates are fixed.
 */
package cn.com.fenrabex.jiuyuan.ui.activity.map;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.ServerTest;
import cn.com.fenrabex.jiuyuan.ui.activity.rescue.RescueAddActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = ShadowPlaces.class)
public class SelectLocationMapActivityTest extends ServerTest {

    @Test
    public void searchWritesTheCallersFieldsAndWithoutFixNothingIsPicked() {
        // PLACES is static and outlives a single test, so it is cleared before the one place this
        // test searches for is added.
        ShadowPlaces.PLACES.clear();
        ShadowPlaces.add("杭州市西湖区龙井路1号", 30.243, 120.131);
        RescueAddActivity add = Robolectric.buildActivity(RescueAddActivity.class).setup().get();
        add.findViewById(R.id.ll_rescue_add_get_city).performClick();
        Intent cities = shadowOf(add).getNextStartedActivityForResult().intent;
        // The city step is answered by hand with result code 1, so the form holds the city and
        // district it later joins into the picker's "city" extra (杭州市 + 西湖区 gives 杭州市西湖区).
        shadowOf(add).receiveResult(cities, 1, new Intent().putExtra("cityName", "杭州市").putExtra("cityCode", "330100")
                .putExtra("districtNmae", "西湖区").putExtra("districtCode", "330106"));
        // Location permission is granted so that the address row opens the picker rather than
        // asking for permission.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        add.findViewById(R.id.rl_rescue_add_get_address).performClick();
        Intent open = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals("2", open.getStringExtra("type"));
        assertEquals("杭州市西湖区", open.getStringExtra("city"));

        // no location fix: the row says so and a tap picks nothing
        SelectLocationMapActivity select = Robolectric.buildActivity(SelectLocationMapActivity.class, open).setup().get();
        // Without a fix, the current-location row shows the failure text, and tapping it leaves
        // the picker open.
        waitFor("the failed fix", () -> texts(select).contains("定位失败,请搜索地点"));
        select.findViewById(R.id.tv_select_location_current).performClick();
        assertFalse(select.isFinishing());

        // the search screen writes the caller's fields itself; the picker closes without a result
        select.findViewById(R.id.tv_select_location_search).performClick();
        Intent search = shadowOf(select).getNextStartedActivity();
        assertEquals(SearchLocationMapActivity.class.getName(), search.getComponent().getClassName());
        // The picker finishes as soon as it starts the search screen. Its result is passed back to
        // the form before the search screen is built, matching the order the system would use.
        assertTrue(select.isFinishing());
        shadowOf(add).receiveResult(open, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        SearchLocationMapActivity searching = Robolectric.buildActivity(SearchLocationMapActivity.class, search).setup().get();
        ((EditText) searching.findViewById(R.id.et_sou)).setText("龙井路");
        ListView list = (ListView) searching.findViewById(R.id.lv_location);
        // "龙井路" is a substring of the single added address, so exactly one row is expected.
        waitFor("the search hit", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);

        assertTrue(searching.isFinishing());
        assertEquals("杭州市西湖区龙井路1号", ((TextView) add.findViewById(R.id.tv_rescue_add_get_address)).getText().toString());
        // The coordinates arrive as strings in the form's static fields, set by the search screen
        // rather than through an activity result.
        assertEquals("30.243", RescueAddActivity.getLat);
        assertEquals("120.131", RescueAddActivity.getLon);
    }
}
