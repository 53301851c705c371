/*
 * Sets up the process once at startup: initializes the IM kit, preferences, sharing, push and
 * image loading, then replaces the default crash handler. It records a device identifier and the
 * installed version name and code through SPUtils, and registers custom IM message types and
 * templates. On a first run, marked by an empty stored city-list version, it requests the city
 * list; the reply's version goes back into preferences and the whole reply is saved to a file.
 */
package cn.com.fenrabex.jiuyuan;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.multidex.MultiDexApplication;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import cn.com.fenrabex.jiuyuan.constant.CommonConstant;
import cn.com.fenrabex.jiuyuan.constant.SPConstant;
import cn.com.fenrabex.jiuyuan.constant.UrlConstant;
import cn.com.fenrabex.jiuyuan.rongyun.SealAppContext;
import cn.com.fenrabex.jiuyuan.rongyun.message.provider.ContactNotificationMessageProvider;
import cn.com.fenrabex.jiuyuan.rongyun.message.provider.GroupNotificationMessageProvider;
import cn.com.fenrabex.jiuyuan.rongyun.message.provider.RealTimeLocationMessageProvider;
import cn.com.fenrabex.jiuyuan.rongyun.utils.SharedPreferencesContext;
import cn.com.fenrabex.jiuyuan.utils.CommonUtils;
import cn.com.fenrabex.jiuyuan.utils.FileUtils;
import cn.com.fenrabex.jiuyuan.utils.HttpUtils;
import cn.com.fenrabex.jiuyuan.utils.ImageUtils;
import cn.com.fenrabex.jiuyuan.utils.SPUtils;
import cn.sharesdk.framework.ShareSDK;

import com.igexin.sdk.PushManager;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;
import io.rong.imlib.ipc.RongExceptionHandler;
import io.rong.message.GroupNotificationMessage;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends MultiDexApplication {
    /**
     * Set at the very start of onCreate and null before it; the city-list callback uses it as the
     * Context for saving the file.
     */
    public static MyApplication instance;
    /**
     * Handle of the last city-list request, kept so a new call cancels one still running; null
     * until the first request.
     */
    private RequestHandle cityHandle = null;
    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before the image loader config and the city-list request, which both read
        // instance.
        instance = this;
        Log.i("Main1","MYAPPLICATION");


        /**
         * IMKit SDK调用第一步 初始化
         */
        RongIM.init(this);
        SealAppContext.init(this);

        /**
         * SharedPreferences 初始化
         */
        SharedPreferencesContext.init(this);

        // 初始化分享组建
        ShareSDK.initSDK(this);


        PushManager.getInstance().initialize(this);
        ImageLoader.getInstance().init(ImageUtils.imageConfig(instance));

        // Applies to every thread in the process; set after the SDK initializers, so it handles
        // uncaught exceptions from here on.
        Thread.setDefaultUncaughtExceptionHandler(new RongExceptionHandler(this));


        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // An empty or null ANDROID_ID (TextUtils.isEmpty covers both) falls back to the telephony
        // device id; either way the result goes under SP_DEVICEID.
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // 没有 ANDROID_ID 时改用设备号
        if (TextUtils.isEmpty(android_id)) {
            String deviceId = tm.getDeviceId();
            SPUtils.put(SPConstant.SP_DEVICEID, deviceId);

        } else {
            SPUtils.put(SPConstant.SP_DEVICEID, android_id);
        }

        PackageManager manager = this.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            String version = info.versionName;
            int versionCode = info.versionCode;
            SPUtils.put(SPConstant.SP_VERSION, version);
            // Stored as text, e.g. versionCode 12 becomes "12", so readers must fetch this key as
            // a String; if the package lookup fails, neither version key is written.
            SPUtils.put(SPConstant.SP_APP_VERSION_CODE, versionCode + "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Registration failures are caught and printed so the rest of startup still runs.
        try {
            RongIM.registerMessageType(GroupNotificationMessage.class);
            RongIM.registerMessageTemplate(new ContactNotificationMessageProvider());
            RongIM.registerMessageTemplate(new RealTimeLocationMessageProvider());
            RongIM.registerMessageTemplate(new GroupNotificationMessageProvider());
        }catch (Exception e){
            e.printStackTrace();
        }

        // SP_CITY_CODE holds the city-list version; the default "" comes back when nothing was
        // ever saved, which marks a first run.
        String city_version = (String) SPUtils.get(SPConstant.SP_CITY_CODE,"");
        if (TextUtils.isEmpty(city_version)) {
            // "0" is written before the request, so later launches see a non-empty value and skip
            // this block; a successful reply overwrites it with the server's version, while the
            // request itself carries the original empty string.
            SPUtils.put(SPConstant.SP_CITY_CODE,"0");
            getCityList(city_version);
        }
    }

    /**
     * Does nothing without a network connection; otherwise it cancels any earlier request and
     * posts the given version to CITY_LIST, and only a successful JSON reply changes stored state.
     */
    private void getCityList(String version) {

        if (CommonUtils.isConnectNet(instance)) {
            if (cityHandle != null) {
                cityHandle.cancel(true);
            }
            Map<String, String> map = new HashMap<>();
            map.put("version", version);

            cityHandle = HttpUtils.httpPost(UrlConstant.CITY_LIST, map, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("Main1", "城市列表:" + response.toString());
                    try {
                        // Expects {"data":{"version":...}}; a missing field throws JSONException,
                        // caught below, and then neither the version nor the file is updated.
                        JSONObject obj = response.getJSONObject("data");
                        String newVersion = obj.getString("version");

                        SPUtils.put(SPConstant.SP_CITY_CODE,newVersion);

                        // Saves the entire reply, not just data, under the file name
                        // CommonConstant.textCityName.
                        FileUtils.save(MyApplication.instance, CommonConstant.textCityName, response.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                // Failures only reach the base handler, so SP_CITY_CODE stays "0".
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }
            });
        }

    }
}
