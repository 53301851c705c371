package cn.com.fenrabex.jiuyuan;

import android.provider.Settings;

import org.junit.Test;

import cn.com.fenrabex.jiuyuan.constant.CommonConstant;
import cn.com.fenrabex.jiuyuan.constant.SPConstant;
import cn.com.fenrabex.jiuyuan.utils.FileUtils;
import cn.com.fenrabex.jiuyuan.utils.SPUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MyApplicationTest extends ServerTest {

    @Test
    public void startStoresDeviceAndVersionAndFetchesCityListOnFirstRun() {
        assertEquals("1.0", SPUtils.get(SPConstant.SP_VERSION, ""));
        assertEquals("1", SPUtils.get(SPConstant.SP_APP_VERSION_CODE, ""));
        // first run: "0" is stored at once, then the server's list version, with the list saved
        waitFor("city list", () -> !"0".equals(SPUtils.get(SPConstant.SP_CITY_CODE, "")));
        assertEquals("1", SPUtils.get(SPConstant.SP_CITY_CODE, ""));
        assertTrue(FileUtils.read(MyApplication.instance, CommonConstant.textCityName).contains("cityList"));

        // a later start on a device with an id stores it, and keeps the stored list
        Settings.Secure.putString(MyApplication.instance.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        MyApplication.instance.onCreate();
        assertEquals("a1b2c3", SPUtils.get(SPConstant.SP_DEVICEID, ""));
        assertEquals("1", SPUtils.get(SPConstant.SP_CITY_CODE, ""));
    }
}
