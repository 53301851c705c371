/*
 * Tests the city picker in two modes. With type "1" it picks a city from the list file saved at
 * app start; without a type it loads provinces from the server, picks down to a district and
 * writes that file. clickItem simulates a row tap by building the row view from the adapter and
 * calling performItemClick, with the position also used as the id. cityFile first waits until the
 * stored city code is no longer "0", the sign used here that the start-up load is done, then
 * returns the file's path.
 */
package cn.com.fenrabex.jiuyuan.ui.activity;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.ServerTest;
import cn.com.fenrabex.jiuyuan.entity.City;
import cn.com.fenrabex.jiuyuan.utils.FileUtils;
import cn.com.fenrabex.jiuyuan.utils.SPUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CityListActivityTest extends ServerTest {

    static void clickItem(CityListActivity cities, int list, int position) {
        ListView view = cities.findViewById(list);
        // A freshly built row view is passed because performItemClick needs a view; the id
        // argument reuses the position.
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
    }

    private static File cityFile() {
        // the list the app saved at its start
        waitFor("the city list of the start", () -> !"0".equals(SPUtils.get("sp_city_code", "")));
        return new File(FileUtils.getAppFile(RuntimeEnvironment.getApplication()), "city.text");
    }

    @Test
    public void withTypeOneACityIsPickedFromTheSavedList() {
        assertTrue(cityFile().exists());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CityListActivity.class).putExtra("type", "1");
        CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, intent).setup().get();

        // Province row 1 then city row 0 yields 上海市 with code 310100, returned with result code 1
        // and the screen finishing.
        clickItem(cities, R.id.lv_city_list_province, 1);
        clickItem(cities, R.id.lv_city_list_city, 0);
        assertTrue(cities.isFinishing());
        Intent result = shadowOf(cities).getResultIntent();
        assertEquals(1, shadowOf(cities).getResultCode());
        assertEquals("上海市|310100", result.getStringExtra("cityName") + "|" + result.getStringExtra("cityCode"));
    }

    @Test
    public void withoutTypeADistrictIsPickedFromTheServersList() {
        // With the file deleted, the list must come from the server, and the final assert shows
        // the file is written again.
        assertTrue(cityFile().delete());
        CityListActivity cities = Robolectric.buildActivity(CityListActivity.class).setup().get();
        ListView provinces = cities.findViewById(R.id.lv_city_list_province);
        // Waits for the adapter to hold more than two rows, taken here as the server's list having
        // arrived.
        waitFor("the server's list", () -> provinces.getAdapter().getCount() > 2);

        clickItem(cities, R.id.lv_city_list_province, 2);
        clickItem(cities, R.id.lv_city_list_city, 2);
        ListView districts = cities.findViewById(R.id.lv_city_list_district);
        // the city itself comes first
        assertEquals("苏州市", ((City) districts.getAdapter().getItem(0)).getName());
        // Since the city takes row 0, row 1 is the first district, 虎丘区 with code 320505.
        clickItem(cities, R.id.lv_city_list_district, 1);

        Intent result = shadowOf(cities).getResultIntent();
        assertEquals("苏州市|320500|虎丘区|320505", result.getStringExtra("cityName") + "|" + result.getStringExtra("cityCode")
                + "|" + result.getStringExtra("districtNmae") + "|" + result.getStringExtra("districtCode"));
        assertTrue(cityFile().exists());
    }
}
