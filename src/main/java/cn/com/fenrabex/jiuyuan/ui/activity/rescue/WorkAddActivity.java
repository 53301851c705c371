/*
 * Lets the user post a truck-availability listing, or edit one passed in through the intent, by
 * filling a form with start and end cities, truck type, start time, contact details, a via-city,
 * an optional price and photos. Selected photos live in the shared static list
 * ImageUtils.selectBitmap, which the grid adapter renders and both submit paths read and then
 * clear. A new listing is created with a plain POST whose response id is then used for a second,
 * separate photo upload. An edit sends fields and photos together in one multipart request. A
 * one-shot location fix fills lat and lon in the background, and on success the screen can share
 * the listing to WeChat through ShareSDK before finishing.
 */
package cn.com.fenrabex.jiuyuan.ui.activity.rescue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.constant.CommonConstant;
import cn.com.fenrabex.jiuyuan.entity.ImageItem;
import cn.com.fenrabex.jiuyuan.entity.TrailerEntity;
import cn.com.fenrabex.jiuyuan.ui.activity.CityListActivity;
import cn.com.fenrabex.jiuyuan.ui.activity.MyBaseActivity;
import cn.com.fenrabex.jiuyuan.ui.adapter.ImageAddAdapter;
import cn.com.fenrabex.jiuyuan.ui.fragment.BusinessFragment;
import cn.com.fenrabex.jiuyuan.utils.CommonUtils;
import cn.com.fenrabex.jiuyuan.utils.FileUtils;
import cn.com.fenrabex.jiuyuan.utils.HttpUtils;
import cn.com.fenrabex.jiuyuan.utils.ImageUtils;
import cn.com.fenrabex.jiuyuan.utils.PermissionsManager;
import cn.com.fenrabex.jiuyuan.utils.SPUtils;
import cn.com.fenrabex.jiuyuan.utils.ScreenUtils;
import cn.com.fenrabex.jiuyuan.utils.TimeUtils;
import cn.com.fenrabex.jiuyuan.widget.MyEditText;
import cn.com.fenrabex.jiuyuan.widget.MyGridView;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.utils.WechatHelper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mob.tools.utils.UIHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.feezu.liuli.timeselector.TimeSelector;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: WorkAddActivity
 * @Description: 空车找活界面
 */
public class WorkAddActivity extends MyBaseActivity implements View.OnClickListener, AMapLocationListener, PlatformActionListener, Handler.Callback {
    private Context context;
    private RelativeLayout rl_top_left;
    private TextView toptitle;
    /**
     * City and district codes are only filled from the city picker result; the submit paths send
     * the names, not these codes.
     */
    private String startCityCode;
    private String startCityName;
    private String startDistrictCode;
    private String startDistrictName;
    private String endCityCode;
    private String endCityName;
    private String endDistrictCode;
    private String endDistrictName;
    private TextView tv_start_city;
    private TextView tv_end_city;
    private LinearLayout ll_start_city;
    private LinearLayout ll_end_city;
    private MyEditText et_price;
    private MyEditText et_phone;
    private MyEditText et_name;
    private MyEditText et_content;
    private MyEditText et_city;
    private Button btn_submit;
    private Button btn_cancle;
    private MyGridView gv_work_add;
    private ImageAddAdapter myAdapter;
    private TextView tv_time;
    private LinearLayout ll_time;
    /**
     * Set either by the time picker or, when editing with type "1", from the saved listing; both
     * submit paths refuse to proceed while it is empty.
     */
    private String startTime;
    private CheckBox cb_lp;

    /**
     * Filled by the spinner listener or, when editing, from the listing's brand; it is sent as
     * "brand" and also appears in the share text.
     */
    private String carType;
    /**
     * Kept as strings because they go straight into request params; they come from the edited
     * listing or from a successful location fix, whichever happened last.
     */
    private String lat;
    private String lon;
    /**
     * Intent extra that picks the submit path: empty or "2" creates a listing, any other value
     * updates; "1" also makes initViews show the saved start time.
     */
    private String type;
    /**
     * Via-city text; when editing, it is loaded from the listing and then re-read from et_city at
     * submit time.
     */
    private String city;
    private String price;
    private String phone;
    private String contact;
    private String content;
    /**
     * Remote image paths of the edited listing; an ImageItem marked "isflag" stores its index into
     * this array as its image id.
     */
    private String[] pics;
    /**
     * Listing being edited, or null when creating; postUpdateData reads its id and the update
     * callback reads its web url, so the update path needs this extra.
     */
    private TrailerEntity rescue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before initEvents because initEvents attaches listeners to views that
        // initViews looks up; location starts last so the fix can arrive while the user fills the
        // form.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_add);
        initViews();
        initEvents();
        startLocation();
    }

    @Override
    protected void initViews() {
        // Kept in a field so the anonymous HTTP callbacks and the adapter can reach the activity.
        context = this;
        rl_top_left = (RelativeLayout) findViewById(R.id.rl_top_left);
        toptitle = (TextView) findViewById(R.id.tv_top_title);
        toptitle.setText("空车找活");
        rescue = (TrailerEntity) getIntent().getSerializableExtra("rescue");
        type = getIntent().getStringExtra("type");
        // 拖车类型
        final Spinner spinner = (Spinner) findViewById(R.id.sp_work_add_car_type);
        // Final so the spinner listener can map the selected position back to its label.
        final String[] mItems = getResources().getStringArray(R.array.car_type_truck);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.row_rescue_add_car_type, mItems);
        adapter.setDropDownViewResource(R.layout.row_rescue_add_car_type_down);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The listener also fires when setSelection is called below, so carType always
                // matches the visible item.
                carType = mItems[pos];
            }
        });

        tv_start_city = (TextView) findViewById(R.id.tv_work_add_start_city);
        tv_end_city = (TextView) findViewById(R.id.tv_work_add_end_city);
        ll_end_city = (LinearLayout) findViewById(R.id.ll_work_add_end_city);
        ll_start_city = (LinearLayout) findViewById(R.id.ll_work_add_start_city);
        tv_time = (TextView) findViewById(R.id.tv_work_add_time);
        ll_time = (LinearLayout) findViewById(R.id.ll_work_add_time);
        et_price = (MyEditText) findViewById(R.id.et_work_add_price);
        et_phone = (MyEditText) findViewById(R.id.et_work_add_phone);
        et_name = (MyEditText) findViewById(R.id.et_work_add_name);
        et_city = (MyEditText) findViewById(R.id.et_work_add_city);
        et_content = (MyEditText) findViewById(R.id.et_work_add_content);
        // Prefills contact name and phone from saved preferences; in edit mode these are
        // overwritten by the listing's own values further down.
        et_name.setText((String) SPUtils.get("sp_my_nickname", ""));
        et_phone.setText((String) SPUtils.get("sp_my_account", ""));

        btn_cancle = (Button) findViewById(R.id.btn_work_add_cancle);
        btn_submit = (Button) findViewById(R.id.btn_work_add_submit);
        gv_work_add = (MyGridView) findViewById(R.id.gv_work_add);
        cb_lp = (CheckBox) findViewById(R.id.cb_lp);

        int zwidth = ScreenUtils.getScreenWidth(context);
        int qiWidth = ScreenUtils.dp2px(context, 30f);
        int qWidth = ScreenUtils.dp2px(context, 3f);
        // Three photo columns share the width left after a 30dp margin and two 3dp gaps; if the
        // screen is 1080 and the conversions return 90 and 9, each cell is (1080-90-18)/3 = 324.
        int width = (zwidth - qiWidth - qWidth * 2) / 3;
        // The adapter is handed the shared static list itself, so every later add or clear on
        // ImageUtils.selectBitmap only shows after notifyDataSetChanged.
        myAdapter = new ImageAddAdapter(this, ImageUtils.selectBitmap, (ViewGroup) getWindow().getDecorView(), width, 6, 4);
        gv_work_add.setAdapter(myAdapter);
        // Edit mode: copies the listing into the fields and form so that a submit without changes
        // resends the same values.
        if (rescue != null) {
            lat = rescue.getLat();
            lon = rescue.getLon();
            carType = rescue.getBrand();
            startCityName = rescue.getStartCity();
            endCityName = rescue.getEndCity();
            phone = rescue.getPhone();
            contact = rescue.getName();
            content = rescue.getContent();
            startDistrictName = rescue.getStartDistrict();
            endDistrictName = rescue.getEndDistrict();
            price = rescue.getPrice();
            city = rescue.getCity();
            // When the picker returns a city as its own district, showing both would repeat the
            // name; otherwise the two are joined, so city "A" with district "B" shows "AB".
            if (startCityName.equals(startDistrictName)) {
                tv_start_city.setText(startCityName);
            } else {
                tv_start_city.setText(startCityName + startDistrictName);
            }
            if (endCityName.equals(endDistrictName)) {
                tv_end_city.setText(endCityName);
            } else {
                tv_end_city.setText(endCityName + endDistrictName);
            }
            if (type.equals("1")) {
                startTime = rescue.getTime();
                tv_time.setText(startTime);
            }
            et_phone.setText(phone);
            et_name.setText(contact);
            et_content.setText(content);
            // Via-cities are stored with "—" between them and shown with spaces in the text box;
            // the text is re-read as typed at submit time.
            et_city.setText(city.replace("—", " "));
            // Only a numeric price is shown and kept; any other stored value is cleared so it is
            // not sent back as "money".
            if (CommonUtils.isNumeric(price)) {
                et_price.setText(price);
            } else {
                price = "";
                et_price.setText("");
            }
            // setSelection is only reached when a label equals the saved brand exactly.
            for (int i = 0; i < mItems.length; i++) {
                if (mItems[i].equals(carType)) {
                    spinner.setSelection(i);
                }
            }
            // Existing photos are added as remote paths tagged "isflag" with their array index as
            // id, so postPic and postUpdateData can later swap them for locally cached files.
            pics = rescue.getPics();
            for (int i = 0; i < pics.length; i++) {
                try {
                    ImageItem imageItem = new ImageItem();
                    imageItem.setImagePath(pics[i]);
                    imageItem.setThumbnailPath("isflag");
                    imageItem.setImageId("" + i);
                    ImageUtils.selectBitmap.add(imageItem);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            myAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initEvents() {
        rl_top_left.setOnClickListener(this);
        ll_start_city.setOnClickListener(this);
        ll_end_city.setOnClickListener(this);
        ll_time.setOnClickListener(this);
        btn_cancle.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back and cancel share one branch and just finish; the shared image list is then cleared
        // by onDestroy.
        switch (v.getId()) {
            case R.id.rl_top_left:
            case R.id.btn_work_add_cancle:
                finish();
                break;
            // Request code 1 targets the start city and 2 the end city; onActivityResult uses
            // these codes to decide which fields to fill.
            case R.id.ll_work_add_start_city:
                Intent intent = new Intent(this, CityListActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.ll_work_add_end_city:
                Intent intentGet = new Intent(this, CityListActivity.class);
                startActivityForResult(intentGet, 2);
                break;
            case R.id.ll_work_add_time:
                // The picker allows times from now up to two years ahead, both in "yyyy-MM-dd
                // HH:mm:ss" format.
                String currentTime = TimeUtils.getNowTime("yyyy-MM-dd HH:mm:ss");
                String twoYear = TimeUtils.getNextDay(currentTime, Calendar.YEAR, 2);
                TimeSelector timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
                    @Override
                    public void handle(String time) {
                        startTime = time;
                        tv_time.setText(time);
                    }
                }, currentTime, twoYear);
                timeSelector.show();
                break;
            case R.id.btn_work_add_submit:
                // An empty type means a fresh listing, so create is chosen both for empty and for
                // "2".
                if (TextUtils.isEmpty(type) || type.equals("2")) {
                    postData();
                } else {
                    postUpdateData();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent (picker closed without a choice) leaves the previous city and label
        // unchanged.
        switch (requestCode) {
            case 1:
                if (data != null) {
                    startCityName = data.getStringExtra("cityName");
                    startCityCode = data.getStringExtra("cityCode");
                    // The district name is read under the key "districtNmae" exactly as spelled,
                    // so it must match the key the picker writes.
                    startDistrictName = data.getStringExtra("districtNmae");
                    startDistrictCode = data.getStringExtra("districtCode");
                    if (startCityName.equals(startDistrictName)) {
                        tv_start_city.setText(startCityName);
                    } else {
                        tv_start_city.setText(startCityName + startDistrictName);
                    }
                }
                break;
            case 2:
                if (data != null) {
                    endCityName = data.getStringExtra("cityName");
                    endCityCode = data.getStringExtra("cityCode");
                    endDistrictName = data.getStringExtra("districtNmae");
                    endDistrictCode = data.getStringExtra("districtCode");
                    if (endCityName.equals(endDistrictName)) {
                        tv_end_city.setText(endCityName);
                    } else {
                        tv_end_city.setText(endCityName + endDistrictName);
                    }
                }
                break;
            // Request code 10 is a camera capture; the photo path is read from the static
            // ImageUtils.imagePathFromCamera, and nothing is added unless the capture returned
            // RESULT_OK.
            case 10:
                // 如果图片路径有效
                if (!TextUtils.isEmpty(ImageUtils.imagePathFromCamera) && resultCode == Activity.RESULT_OK) {
                    try {
                        ImageItem imageItem = new ImageItem();
                        imageItem.setImagePath(ImageUtils.imagePathFromCamera);
                        ImageUtils.selectBitmap.add(imageItem);
                        myAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The grid reads the static list directly, so it is redrawn on every return to the
        // foreground to match the list's current contents.
        myAdapter.notifyDataSetChanged();// 显示图片
    }


    /**
     * 添加数据
     */
    protected void postData() {
        // Checks run in order (start city, end city, truck type, start time, phone, contact) and
        // the first empty one shows a toast and returns without sending; price, content and
        // via-city are optional.
        if (isConnectNet()) {
            Map<String, String> map = new HashMap<String, String>();
            // userId comes from saved preferences and "type" is always "2" for this screen,
            // whatever the intent's type extra says.
            map.put("userId", (String) SPUtils.get("sp_user_id", ""));
            map.put("type", "2");
            if (TextUtils.isEmpty(startCityName)) {
                toastShort("出发城市不能为空!");
                return;
            }
            if (TextUtils.isEmpty(endCityName)) {
                toastShort("到达城市不能为空!");
                return;
            }
            // Read before validation ends so the share text built later uses the current via-city,
            // even when the request is then rejected.
            city = et_city.getText().toString().trim();
            if (TextUtils.isEmpty(carType)) {
                toastShort("拖车型号不能为空!");
                return;
            }
            if (TextUtils.isEmpty(startTime)) {
                toastShort("出发时间不能为空!");
                return;
            }
            price = et_price.getText().toString().trim();
            phone = et_phone.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                toastShort("联系电话不能为空!");
                return;
            }
            contact = et_name.getText().toString().trim();
            if (TextUtils.isEmpty(contact)) {
                toastShort("联系人不能为空!");
                return;
            }
            content = et_content.getText().toString().trim();
            // lat and lon are filled only after a successful one-shot location callback. Until then
            // they are omitted rather than sent empty.
            if (!TextUtils.isEmpty(lat)) {
                map.put("lat", lat);
            }
            if (!TextUtils.isEmpty(lon)) {
                map.put("lon", lon);
            }
            map.put("brand", carType);
            map.put("startCity", startCityName);
            map.put("endCity", endCityName);
            map.put("startTime", startTime);
            map.put("phone", phone);
            map.put("name", contact);
            map.put("content", content);
            // District names are sent as "street" and "endstreet"; they may be null if the start
            // or end city was never picked.
            map.put("street", startDistrictName);
            map.put("endstreet", endDistrictName);
            if (!TextUtils.isEmpty(city)) {
                map.put("viaCity", city);
            }
            if (!TextUtils.isEmpty(price)) {
                map.put("money", price);
            }
            // Records an analytics event for each create request that passes validation.
            MobclickAgent.onEvent(context, "A107");
            // The response goes to callData, which may start the separate photo upload.
            HttpUtils.httpPost("http://app.example/drive-travel/api/businessCar/createBusinessCar.json", map, callData);
            Log.i("Main1", "添加找活" + map.toString());
        }
    }

    /**
     * 异步请求回调接口 提交
     */
    public JsonHttpResponseHandler callData = new JsonHttpResponseHandler() {
        // Fallback message that HttpUtils.getJsonObject and every failure override show.
        String error = "提交失败！";

        @Override
        public void onStart() {
            super.onStart();
            // The dialog stays up through the photo upload when there are photos; postPic's
            // callbacks dismiss it.
            showProgressDialog("数据提交中,请稍等...");
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            Log.i("Main1", "添加找活" + response);
            // A null result means the server response was not usable; the dialog is closed and the
            // screen stays open so the user can retry.
            JSONObject result = HttpUtils.getJsonObject(context, response, error);
            if (result != null) {
                try {
                    // Tells the list screen to reload; refresh type "2" is chosen when start and
                    // end city names are equal (a same-city listing), else "1".
                    MainRescueActivity.isRefresh = true;
                    if (startCityName.equals(endCityName)) {
                        MainRescueActivity.isRefreshType = "2";
                    } else {
                        MainRescueActivity.isRefreshType = "1";
                    }
                    // With photos, finishing waits for the upload, which needs the new listing's
                    // id; the share url and success message are passed along so the upload
                    // callback can use them.
                    int legth = ImageUtils.selectBitmap.size();
                    if (legth != 0) {
                        postPic(result.getString("id"), result.getString("url"), result.getString("content"));
                    } else {
                        dismissProgressDialog();
                        toastLong(result.getString("content"));
                        if (cb_lp.isChecked()) {
                            shareWXFriend("", result.getString("url"));
                        }
                        finish();
                    }
                } catch (JSONException e) {
                    // A missing id, url or content key only closes the dialog, leaving the form
                    // open.
                    dismissProgressDialog();
                }
            } else {
                dismissProgressDialog();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject
                errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            // Any network or parse failure closes the dialog and shows the generic message; the
            // form and photos are kept.
            dismissProgressDialog();
            toastShort(error);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            dismissProgressDialog();
            toastShort(error);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray
                errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            dismissProgressDialog();
            toastShort(error);
        }
    };

    /**
     * 图片上传
     *
     * @param id
     * @param url
     * @param content
     */
    private void postPic(String id, final String url, final String content) {
        // Photos loaded from the edited listing are remote paths, so each one tagged "isflag" is
        // mapped by its index into pics to the file in imageLoad's disk cache and its tag id is
        // blanked; if that lookup throws, the item keeps its remote path.
        for (int i = 0; i < ImageUtils.selectBitmap.size(); i++) {
            String isFlag = ImageUtils.selectBitmap.get(i).getThumbnailPath();
            if (!TextUtils.isEmpty(isFlag) && isFlag.equals("isflag")) {
                try {
                    String imageId = ImageUtils.selectBitmap.get(i).getImageId();
                    int j = Integer.parseInt(imageId);
                    String imagePath = imageLoad.getDiskCache().get(pics[j]).getPath();
                    ImageUtils.selectBitmap.get(i).setImageId("");
                    ImageUtils.selectBitmap.get(i).setImagePath(imagePath);
                } catch (Exception e) {
                }
            }
        }
        // Builds the multipart params from every item in the shared list, tied to the new listing
        // id.
        RequestParams map = ImageUtils.compressionImage("8", id, ImageUtils.selectBitmap);
        HttpUtils.uploadPost("http://app.example/drive-travel/api/upload/addSrc.json", map,
                new JsonHttpResponseHandler() {
                    String error = "图片上传失败!";

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        Log.i("Main1", "添加找车图片" + response);
                        // The temporary image folder is deleted once the server has answered,
                        // before the result is checked.
                        File savePath = new File(CommonConstant.saveDirTemp);
                        if (savePath.exists()) {
                            FileUtils.deleteDir(savePath);
                        }
                        dismissProgressDialog();
                        // The upload succeeds only when a JSON array comes back; then the create
                        // response's message is shown.
                        JSONArray jsonArray = HttpUtils.getJsonArray(context,
                                response, error);
                        if (jsonArray != null) {
                            toastLong(content);
                            // The first returned image url becomes the share thumbnail; an
                            // exception here is only logged, and the list is still cleared and the
                            // screen closed.
                            if (cb_lp.isChecked()) {
                                try {
                                    String[] arrayimg = new String[jsonArray.length()];
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        arrayimg[j] = jsonArray.getString(j);
                                    }
                                    shareWXFriend(arrayimg[0], url);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            ImageUtils.selectBitmap.clear();
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString,
                                throwable);
                        // On upload failure the dialog closes and the screen stays open with the
                        // image list intact.
                        dismissProgressDialog();
                        toastShort(error);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                        dismissProgressDialog();
                        toastShort(error);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                        dismissProgressDialog();
                        toastShort(error);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The image list is static, so it must be cleared here or the next form would start with
        // this one's photos; the location client is destroyed and nulled to stop further
        // callbacks.
        ShareSDK.stopSDK(this);
        ImageUtils.selectBitmap.clear();
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    /**
     * Created in startLocation and released in onDestroy.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;

    // 高德定位
    private void startLocation() {
        // A one-shot fix makes the listener fire once; its result lands in onLocationChanged, and
        // an early submit simply goes out without coordinates.
        locationClient = new AMapLocationClient(getApplicationContext());
        locationOption = new AMapLocationClientOption();
        // 设置定位模式为低功耗模式 Hight_Accuracy高精度 Battery_Saving低功耗
        locationOption.setOnceLocation(true);
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        locationClient.setLocationListener(this);
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // The coordinates are kept as strings because they go straight into the request params. A
        // failed fix (non-zero error code) leaves them as they were.
        if (aMapLocation.getErrorCode() == 0) {
            lat = aMapLocation.getLatitude() + "";
            lon = aMapLocation.getLongitude() + "";
        }
    }

    @Override
    public void onComplete(Platform plat, int action, HashMap<String, Object> hashMap) {
        // Success leaves msg.what at 0, so handleMessage shows nothing; only errors post what = 1.
        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = plat;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        // 失败
        Message msg = new Message();
        // what = 1 is the only value handleMessage turns into a failure toast.
        msg.what = 1;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onCancel(Platform plat, int action) {
        // 取消
        Message msg = new Message();
        // Cancelling posts what = 0, which handleMessage ignores just like success.
        msg.what = 0;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Runs on the UI thread through UIHandler; returning false marks the message as not fully
        // handled.
        if (msg.what == 1) {
            toastShort("分享失败");
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Forwards permission results to the shared PermissionsManager, which dispatches them to
        // whatever requested them.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    private void shareWXFriend(String img, String url) {
        // When the WeChat client is missing, only a toast is shown; the caller still finishes the
        // activity.
        Platform circle = ShareSDK.getPlatform(this, Wechat.NAME);
        if (circle.isClientValid()) {
            // App id and approval settings are registered and the SDK is initialised on each
            // share, before any share params are built.
            HashMap<String, Object> map = new HashMap<>();
            map.put("AppId", "YOUR_WECHAT_APP_ID");
            map.put("Enable", "true");
            map.put("BypassApproval", "false");
            ShareSDK.setPlatformDevInfo(Wechat.NAME, map);
            ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY");
            WechatHelper.ShareParams sp = new WechatHelper.ShareParams();
            sp.setShareType(Platform.SHARE_WEBPAGE);// 非常重要：一定要设置分享属性
            // The title joins the start and end city names; the text lists via-city, truck type,
            // start date as "MM月dd日" and phone, all taken from the fields at submit time.
            sp.setTitle("求资源：" + startCityName + " → " + endCityName);// 分享标题
            sp.setText("途径：" + city + "," + carType + ","
                    + TimeUtils.stringTypeForm(startTime, "MM月dd日") + "出发," + phone);
            // An empty image url falls back to a fixed logo so the shared card always has a
            // picture.
            if (!TextUtils.isEmpty(img)) {
                sp.setImageUrl(img);
            } else {
                sp.setImageUrl("http://app.example/images/logot.png");
            }
            sp.setUrl(url); // 网友点击链接后的网页地址

            circle.setPlatformActionListener(this);

            circle.share(sp);
        } else {
            toastShort("您还未安装安装微信客户端");
        }
    }

    /**
     * 修改数据
     */
    protected void postUpdateData() {
        // Same checks and field set as postData, plus the listing id; photos go into the same
        // request instead of a second upload.
        if (isConnectNet()) {
            RequestParams map = new RequestParams();
            map.put("userId", (String) SPUtils.get("sp_user_id", ""));
            map.put("type", "2");
            if (TextUtils.isEmpty(startCityName)) {
                toastShort("出发城市不能为空!");
                return;
            }
            if (TextUtils.isEmpty(endCityName)) {
                toastShort("到达城市不能为空!");
                return;
            }
            city = et_city.getText().toString().trim();
            if (TextUtils.isEmpty(carType)) {
                toastShort("拖车型号不能为空!");
                return;
            }
            if (TextUtils.isEmpty(startTime)) {
                toastShort("出发时间不能为空!");
                return;
            }
            price = et_price.getText().toString().trim();
            phone = et_phone.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                toastShort("联系电话不能为空!");
                return;
            }
            contact = et_name.getText().toString().trim();
            if (TextUtils.isEmpty(contact)) {
                toastShort("联系人不能为空!");
                return;
            }
            content = et_content.getText().toString().trim();
            if (!TextUtils.isEmpty(lat)) {
                map.put("lat", lat);
            }
            if (!TextUtils.isEmpty(lon)) {
                map.put("lon", lon);
            }
            map.put("brand", carType);
            map.put("startCity", startCityName);
            map.put("endCity", endCityName);
            map.put("startTime", startTime);
            map.put("phone", phone);
            map.put("name", contact);
            map.put("content", content);
            map.put("street", startDistrictName);
            map.put("endstreet", endDistrictName);
            // The server's id of the listing being edited; read from rescue, which must be
            // non-null here.
            map.put("id", rescue.getId());
            if (!TextUtils.isEmpty(city)) {
                map.put("viaCity", city);
            }
            if (!TextUtils.isEmpty(price)) {
                map.put("money", price);
            }
            // Same remote-to-cached-file mapping as postPic, so items loaded from the listing can
            // be sent as local files.
            for (int i = 0; i < ImageUtils.selectBitmap.size(); i++) {
                String isFlag = ImageUtils.selectBitmap.get(i).getThumbnailPath();
                if (!TextUtils.isEmpty(isFlag) && isFlag.equals("isflag")) {
                    try {
                        String imageId = ImageUtils.selectBitmap.get(i).getImageId();
                        int j = Integer.parseInt(imageId);
                        String imagePath = imageLoad.getDiskCache().get(pics[j]).getPath();
                        ImageUtils.selectBitmap.get(i).setImageId("");
                        ImageUtils.selectBitmap.get(i).setImagePath(imagePath);
                    } catch (Exception e) {
                    }
                }
            }
            // Adds the compressed photos to the field params, giving one multipart request.
            RequestParams newMap = ImageUtils.compressionImageSmall(map, ImageUtils.selectBitmap);
            HttpUtils.httpPostFile("http://app.example/drive-travel/api/businessCar/updateBusiness.json", newMap, updatecallData);
            Log.i("Main1", "修改" + newMap.toString());
        }
    }

    public JsonHttpResponseHandler updatecallData = new JsonHttpResponseHandler() {
        // Dismisses the dialog in onSuccess, in each failure and again in onFinish, so it closes
        // on every outcome.
        String error = "修改失败！";

        @Override
        public void onStart() {
            super.onStart();
            showProgressDialog("正在提交中,请稍等...");
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            Log.i("Main1", "修改" + response);
            // The temporary image folder is deleted as soon as the server answers, before success
            // is checked.
            File savePath = new File(CommonConstant.saveDirTemp);
            if (savePath.exists()) {
                FileUtils.deleteDir(savePath);
            }
            dismissProgressDialog();

            // Success is signalled by a JSON array of image urls; a null array leaves the screen
            // open.
            JSONArray jsonArray = HttpUtils.getJsonArray(context, response, error);
            if (jsonArray != null) {
                toastShort("修改成功!");
                // Both the list screen and the business list are flagged to reload, with the same
                // type rule as on create.
                MainRescueActivity.isRefresh = true;
                BusinessFragment.isRefresh = true;
                if (startCityName.equals(endCityName)) {
                    MainRescueActivity.isRefreshType = "2";
                } else {
                    MainRescueActivity.isRefreshType = "1";
                }
                if (cb_lp.isChecked()) {
                    try {
                        String[] arrayimg = new String[jsonArray.length()];
                        for (int j = 0; j < jsonArray.length(); j++) {
                            arrayimg[j] = jsonArray
                                    .getString(j);
                        }
                        // With no images returned the share uses an empty image, which
                        // shareWXFriend replaces with the default logo; the listing's stored web
                        // url is the link.
                        if (jsonArray.length() == 0) {
                            shareWXFriend("", rescue.getWeburl());
                        } else {
                            shareWXFriend(arrayimg[0], rescue.getWeburl());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Cleared before finish so the shared list is empty for the next screen.
                ImageUtils.selectBitmap.clear();
                finish();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject
                errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            dismissProgressDialog();
            toastShort(error);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            dismissProgressDialog();
            toastShort(error);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray
                errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            dismissProgressDialog();
            toastShort(error);
        }

        // Runs after success or failure, so the dialog is closed even on paths above that return
        // early.
        @Override
        public void onFinish() {
            super.onFinish();
            dismissProgressDialog();
        }
    };
}
