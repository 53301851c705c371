/*
 * Collects a tow request (car type, brand, start and destination city, district, map address and
 * coordinates, departure time, price, contact, notes, board type and photos) and submits it as a
 * new record or as an edit of a TrailerEntity passed in the intent. initViews fills the form from
 * that entity when present and queues its remote picture URLs into the static
 * ImageUtils.selectBitmap list shown by the photo grid. Picker screens return through
 * onActivityResult under request codes 1 to 4 and 10. On submit, postUpdateData sends one
 * multipart request, or postData posts the fields and callData then uploads photos through postPic
 * using the returned id. Either path may end by sharing a WeChat webpage, and the shared photo
 * list is cleared on success and in onDestroy.
 */
package cn.com.fenrabex.jiuyuan.ui.activity.rescue;

import android.Manifest;
import android.app.Activity;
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
import android.widget.CompoundButton;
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
import cn.com.fenrabex.jiuyuan.ui.activity.map.SelectLocationMapActivity;
import cn.com.fenrabex.jiuyuan.ui.adapter.ImageAddAdapter;
import cn.com.fenrabex.jiuyuan.ui.fragment.BusinessFragment;
import cn.com.fenrabex.jiuyuan.utils.CommonUtils;
import cn.com.fenrabex.jiuyuan.utils.FileUtils;
import cn.com.fenrabex.jiuyuan.utils.HttpUtils;
import cn.com.fenrabex.jiuyuan.utils.ImageUtils;
import cn.com.fenrabex.jiuyuan.utils.PermissionsManager;
import cn.com.fenrabex.jiuyuan.utils.PermissionsResultAction;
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
 * 找拖车
 */
public class RescueAddActivity extends MyBaseActivity implements View.OnClickListener, PlatformActionListener,
        Handler.Callback {
    /**
     * Static handle to the current instance, used by the response handlers as the context for
     * HttpUtils and MobclickAgent calls; initViews reassigns it on every creation.
     */
    public static Activity context;
    /**
     * Fields without a prefix hold the start point; fields prefixed with "get" hold the
     * destination (initViews loads them from getEndAddress, getEndLat and getEndLon). Being
     * static, they outlive one instance, so initViews resets the strings to "" each time.
     */
    public static TextView tv_address;
    public static TextView tv_get_address;
    public static String lat;
    public static String lon;
    public static String getLat;
    public static String getLon;
    public static String address;
    public static String getAddress;
    private TextView toptitle;
    private TrailerEntity rescue;
    /**
     * Intent extra that picks the mode: "1" also copies the stored departure time, and any
     * non-empty value other than "2" sends submit to postUpdateData instead of postData.
     */
    private String type;
    private RelativeLayout rl_top_left;
    private TextView tv_get_city, tv_city, tv_time;
    private LinearLayout ll_get_city, ll_city, ll_time;
    private RelativeLayout rl_get_address, rl_address;
    private MyEditText et_price, et_car, et_phone, et_name, et_content;
    private Button btn_cancle, btn_submit;
    private CheckBox cb_lp, cb_rescue_add_small, cb_rescue_add_no_limit, cb_rescue_add_big;
    private String startCityName;// 开始城市名称
    private String endCityName;// 目的地城市名称
    private String startCityCode;// 开始城市Code
    private String endCityCode;// 目的地城市Code
    private String startDistrictName;// 开始Distrcit城市名称
    private String endDistrictName;// 目的地Distrcit城市名称
    private String startDistrictCode;// 开始城市Distrcit城市code
    private String endDistrictCode;// 目的地Distrcit城市code
    /**
     * Set only by the spinner listener, including when the pre-fill loop moves the selection to a
     * stored type.
     */
    private String carType;
    private String brand;
    private String startTime;
    private String phone;
    private String contact;
    private String content;
    private String price;
    /**
     * Board type sent as "need"; the checkbox listeners switch it between "小板", "大板", "大小板不限" and
     * "". An empty value blocks both submit paths.
     */
    private String need = "小板";
    private MyGridView gv_rescue_add;
    private ImageAddAdapter myAdapter;
    /**
     * Remote picture URLs of the edited entity; an ImageItem's imageId is its index in this array,
     * which is how postPic and postUpdateData find the cached file again.
     */
    private String[] pics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rescue_add);
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        // Resetting the statics here stops coordinates and addresses from an earlier form being
        // sent with a new request when no map pick is made.
        context = this;
        lat = "";
        lon = "";
        getLat = "";
        getLon = "";
        address = "";
        getAddress = "";
        rl_top_left = (RelativeLayout) findViewById(R.id.rl_top_left);
        toptitle = (TextView) findViewById(R.id.tv_top_title);
        toptitle.setText("找拖车");

        // Both extras are absent for a new request, leaving rescue null and type null, so the
        // pre-fill block is skipped and submit takes postData.
        rescue = (TrailerEntity) getIntent().getSerializableExtra("rescue");
        type = getIntent().getStringExtra("type");

        final Spinner spinner = (Spinner) findViewById(R.id.sp_rescue_car_type);
        final String[] mItems = getResources().getStringArray(R.array.car_type);
        // The row layouts only style the spinner; the chosen string itself is read from mItems by
        // position.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.row_rescue_add_car_type, mItems);
        adapter.setDropDownViewResource(R.layout.row_rescue_add_car_type_down);

        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                carType = mItems[pos];
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        tv_get_city = (TextView) findViewById(R.id.tv_rescue_add_get_city);
        tv_city = (TextView) findViewById(R.id.tv_rescue_add_city);

        ll_get_city = (LinearLayout) findViewById(R.id.ll_rescue_add_get_city);
        ll_city = (LinearLayout) findViewById(R.id.ll_rescue_add_city);

        tv_time = (TextView) findViewById(R.id.tv_rescue_add_time);
        ll_time = (LinearLayout) findViewById(R.id.ll_rescue_add_time);

        tv_get_address = (TextView) findViewById(R.id.tv_rescue_add_get_address);
        tv_address = (TextView) findViewById(R.id.tv_rescue_add_address);

        rl_get_address = (RelativeLayout) findViewById(R.id.rl_rescue_add_get_address);
        rl_address = (RelativeLayout) findViewById(R.id.rl_rescue_add_address);

        et_price = (MyEditText) findViewById(R.id.et_rescue_add_price);
        et_car = (MyEditText) findViewById(R.id.et_rescue_add_car);
        et_phone = (MyEditText) findViewById(R.id.et_rescue_add_phone);
        et_name = (MyEditText) findViewById(R.id.et_rescue_add_name);
        et_content = (MyEditText) findViewById(R.id.et_rescue_add_content);

        // Defaults from stored preferences; in edit mode the entity's phone and name overwrite
        // them a few lines below.
        et_name.setText((String) SPUtils.get("sp_my_nickname", ""));
        et_phone.setText((String) SPUtils.get("sp_my_account", ""));

        btn_cancle = (Button) findViewById(R.id.btn_rescue_add_cancle);
        btn_submit = (Button) findViewById(R.id.btn_rescue_add_submit);

        gv_rescue_add = (MyGridView) findViewById(R.id.gv_rescue_add);

        cb_lp = (CheckBox) findViewById(R.id.cb_lp);
        cb_rescue_add_small = (CheckBox) findViewById(R.id.cb_rescue_add_small);
        cb_rescue_add_no_limit = (CheckBox) findViewById(R.id.cb_rescue_add_no_limit);
        cb_rescue_add_big = (CheckBox) findViewById(R.id.cb_rescue_add_big);

        int zwidth = ScreenUtils.getScreenWidth(context);
        int qiWidth = ScreenUtils.dp2px(context, 30);
        int qWidth = ScreenUtils.dp2px(context, 3);

        // Splits the screen into three photo cells after a 30dp margin and two 3dp gaps. Example
        // at density 3 on a 1080px screen: (1080 - 90 - 2*9) / 3 = 324px per cell.
        int width = (zwidth - qiWidth - (qWidth * 2)) / 3;
        // The adapter shows the shared ImageUtils.selectBitmap list, so items added to it from any
        // path appear after notifyDataSetChanged.
        myAdapter = new ImageAddAdapter(this, ImageUtils.selectBitmap, (ViewGroup) this.getWindow().getDecorView(),
                width, 6, 1);
        gv_rescue_add.setAdapter(myAdapter);

        // Edit mode: copies every stored value into the fields that submit reads, not only into
        // the views, so an untouched form resubmits the old data.
        if (rescue != null) {
            carType = rescue.getCarType();
            brand = rescue.getBrand();
            startCityName = rescue.getStartCity();
            address = rescue.getStartAddress();
            endCityName = rescue.getEndCity();
            getAddress = rescue.getEndAddress();
            // Outside type "1" startTime stays null, and submit then demands a new time from the
            // picker.
            if (type.equals("1")) {
                startTime = rescue.getTime();
                tv_time.setText(startTime);
            }
            phone = rescue.getPhone();
            contact = rescue.getName();
            content = rescue.getContent();

            lon = rescue.getLon();
            lat = rescue.getLat();
            getLat = rescue.getEndLat();
            getLon = rescue.getEndLon();

            price = rescue.getPrice();

            startDistrictName = rescue.getStartDistrict();
            endDistrictName = rescue.getEndDistrict();

            // A stored need other than 小板 or 大板 checks no box but is still kept and submitted. A
            // null need falls back to the small box, and the field to 小板 with it.
            need = rescue.getNeed();
            if (need != null) {
                if (need.equals("小板")) {
                    cb_rescue_add_small.setChecked(true);
                    cb_rescue_add_big.setChecked(false);
                } else if (need.equals("大板")) {
                    cb_rescue_add_small.setChecked(false);
                    cb_rescue_add_big.setChecked(true);
                }
            } else {
                need = "小板";
                cb_rescue_add_small.setChecked(true);
                cb_rescue_add_big.setChecked(false);
            }

            // The city label drops the district when both names match; otherwise they are joined
            // without a separator, for example city "X" and district "Y" show as "XY".
            if (startCityName.equals(startDistrictName)) {
                tv_city.setText(startCityName);
            } else {
                tv_city.setText(startCityName + startDistrictName);
            }

            if (endCityName.equals(endDistrictName)) {
                tv_get_city.setText(endCityName);
            } else {
                tv_get_city.setText(endCityName + endDistrictName);
            }

            tv_address.setText(address);

            tv_get_address.setText(getAddress);

            // A stored price that isn't numeric is cleared from both field and view, so the
            // required-price check makes the user enter a new one.
            if (CommonUtils.isNumeric(price)) {
                et_price.setText(price);
            } else {
                price = "";
                et_price.setText("");
            }

            et_car.setText(brand);
            et_phone.setText(phone);
            et_name.setText(contact);
            et_content.setText(content);

            // The loop leaves the spinner on the last matching entry; when none matches, the
            // spinner keeps its default.
            for (int i = 0; i < mItems.length; i++) {
                if (mItems[i].equals(carType)) {
                    spinner.setSelection(i);
                }
            }
            // Each remote picture becomes an ImageItem whose thumbnail path holds the marker
            // "isflag" and whose imageId holds its index in pics. Before upload, those two values
            // identify the item to swap for its cached local file.
            pics = rescue.getPics();
            for (int i = 0; i < pics.length; i++) {
                try {
                    ImageItem imageItem = new ImageItem();
                    imageItem.setImagePath(pics[i]);
                    imageItem.setThumbnailPath("isflag");
                    imageItem.setImageId(i + "");
                    ImageUtils.selectBitmap.add(imageItem);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Refresh needed because selectBitmap was changed directly rather than through the
            // adapter.
            myAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initEvents() {
        rl_top_left.setOnClickListener(this);
        ll_get_city.setOnClickListener(this);
        ll_city.setOnClickListener(this);
        ll_time.setOnClickListener(this);
        rl_get_address.setOnClickListener(this);
        rl_address.setOnClickListener(this);
        btn_cancle.setOnClickListener(this);
        btn_submit.setOnClickListener(this);

        // The three boxes behave like one radio group. Checking small unchecks big and no-limit,
        // whose listeners then run their else branches and set need to "". need is assigned last
        // here so that "小板" wins; moving that line above the setChecked calls would leave need
        // empty. Unchecking the only checked box leaves need "" and blocks submit.
        cb_rescue_add_small.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cb_rescue_add_small.setChecked(true);
                    cb_rescue_add_big.setChecked(false);
                    cb_rescue_add_no_limit.setChecked(false);
                    need = "小板";
                } else {
                    cb_rescue_add_small.setChecked(false);
                    need = "";
                }
            }
        });
        cb_rescue_add_big.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cb_rescue_add_small.setChecked(false);
                    cb_rescue_add_big.setChecked(true);
                    cb_rescue_add_no_limit.setChecked(false);
                    need = "大板";
                } else {
                    cb_rescue_add_big.setChecked(false);
                    need = "";
                }
            }
        });
        cb_rescue_add_no_limit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cb_rescue_add_small.setChecked(false);
                    cb_rescue_add_big.setChecked(false);
                    cb_rescue_add_no_limit.setChecked(true);
                    need = "大小板不限";
                } else {
                    cb_rescue_add_no_limit.setChecked(false);
                    need = "";
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // One listener serves every clickable view registered in initEvents, so a new clickable
        // view needs both a registration there and a case here.
        switch (v.getId()) {
            case R.id.rl_top_left:
            case R.id.btn_rescue_add_cancle:
                finish();
                break;
            case R.id.ll_rescue_add_get_city:
                intent = new Intent(this, CityListActivity.class);
                // Request code 2 is the destination city; onActivityResult stores its result in
                // the end* fields.
                startActivityForResult(intent, 2);
                break;
            case R.id.rl_rescue_add_get_address:

                // The map picker is centred on the chosen city, so the destination district has to
                // be picked first.
                if (TextUtils.isEmpty(endDistrictName)) {
                    toastShort("请先选择到达城市!");
                } else {
                    // The map opens only once fine location is granted; a denial does nothing, so
                    // the user sees no message.
                    PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            new PermissionsResultAction() {
                                @Override
                                public void onGranted() {
                                    Intent intent = new Intent(RescueAddActivity.this, SelectLocationMapActivity.class);
                                    // Type "2" with request code 4 marks a destination pick; the
                                    // start picker below uses "1" with code 3. The "city" extra
                                    // follows the same city/district joining rule as the labels.
                                    intent.putExtra("type", "2");
                                    if (endCityName.equals(endDistrictName)) {
                                        intent.putExtra("city", endDistrictName);
                                    } else {
                                        intent.putExtra("city", endCityName + endDistrictName);
                                    }
                                    startActivityForResult(intent, 4);
                                }

                                @Override
                                public void onDenied(String permission) {

                                }
                            });
                }
                break;
            case R.id.ll_rescue_add_city:// 上面默认城市//出发的
                Intent startCityIntent = new Intent(this, CityListActivity.class);
                // Request code 1 is the start city; its result goes to the start* fields.
                startActivityForResult(startCityIntent, 1);
                break;
            case R.id.rl_rescue_add_address:// 上面默认

                if (TextUtils.isEmpty(startDistrictName)) {
                    toastShort("请先选择出发城市!");
                } else {
                    PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            new PermissionsResultAction() {
                                @Override
                                public void onGranted() {
                                    Intent locationIntent = new Intent(RescueAddActivity.this, SelectLocationMapActivity.class);
                                    locationIntent.putExtra("type", "1");
                                    if (startCityName.equals(startDistrictName)) {
                                        locationIntent.putExtra("city", startDistrictName);
                                    } else {
                                        locationIntent.putExtra("city", startCityName + startDistrictName);
                                    }
                                    startActivityForResult(locationIntent, 3);
                                }

                                @Override
                                public void onDenied(String permission) {
                                }
                            });
                }
                break;
            case R.id.ll_rescue_add_time:
                // The picker allows times from now until two years ahead, and the chosen string is
                // kept unchanged as startTime.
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
            case R.id.btn_rescue_add_submit:
                // Null, empty or "2" means create; any other type means update, which also reads
                // rescue's id.
                if (!TextUtils.isEmpty(type) && !type.equals("2")) {
                    postUpdateData();
                } else {
                    postData();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For codes 1 to 4 only a non-null data intent matters; resultCode is not checked, so
        // returning without a result leaves the fields unchanged.
        switch (requestCode) {
            case 2:
                if (data != null) {
                    String getCityName = data.getStringExtra("cityName");
                    String getCityCode = data.getStringExtra("cityCode");
                    // The extra key is read exactly as "districtNmae"; it has to match the key the
                    // city list screen writes.
                    String getDistrictName = data.getStringExtra("districtNmae");
                    String getDistrictCode = data.getStringExtra("districtCode");
                    endCityName = getCityName;
                    endCityCode = getCityCode;
                    endDistrictName = getDistrictName;
                    endDistrictCode = getDistrictCode;
                    if (endCityName.equals(endDistrictName)) {
                        tv_get_city.setText(getCityName);
                    } else {
                        tv_get_city.setText(getCityName + getDistrictName);
                    }
                }
                break;
            case 1:
                if (data != null) {
                    String cityname = data.getStringExtra("cityName");
                    String citycode = data.getStringExtra("cityCode");
                    String districtNmae = data.getStringExtra("districtNmae");
                    String districtCode = data.getStringExtra("districtCode");
                    startCityName = cityname;
                    startCityCode = citycode;
                    startDistrictName = districtNmae;
                    startDistrictCode = districtCode;
                    if (startCityName.equals(startDistrictName)) {
                        tv_city.setText(cityname);
                    } else {
                        tv_city.setText(cityname + districtNmae);
                    }
                }
                break;
            case 3:
                if (data != null) {
                    // These locals shadow the static fields, which is why the assignments below
                    // name the class explicitly.
                    String address = data.getStringExtra("name");
                    String lat = data.getStringExtra("lat");
                    String lon = data.getStringExtra("lon");
                    RescueAddActivity.address = address;
                    RescueAddActivity.lat = lat;
                    RescueAddActivity.lon = lon;
                    tv_address.setText(RescueAddActivity.address);
                }
                break;
            case 4:
                if (data != null) {
                    String address = data.getStringExtra("name");
                    String lat = data.getStringExtra("lat");
                    String lon = data.getStringExtra("lon");
                    getAddress = address;
                    getLat = lat;
                    getLon = lon;
                    tv_get_address.setText(address);
                }
                break;
            case 10:
                // A photo is added only when the camera path is set and
                // the capture was confirmed.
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
        // Refreshes the grid on every return to the screen, so photos added to the shared list
        // while another screen was open are shown.
        myAdapter.notifyDataSetChanged();
    }

    /**
     * Validates in a fixed order and stops at the first empty value with a toast: car type, brand,
     * start city, destination city, board type, time, price, phone, contact. Nothing is sent and
     * no message is shown when isConnectNet fails. Notes may be empty.
     */
    protected void postData() {
        if (isConnectNet()) {
            Map<String, String> map = new HashMap<>();
            map.put("userId", (String) SPUtils.get("sp_user_id", ""));
            map.put("type", "1");

            if (TextUtils.isEmpty(carType)) {
                toastShort("代运车辆类型不能为空!");
            } else {// 品牌/款式
                brand = et_car.getText().toString().trim();
                if (TextUtils.isEmpty(brand)) {
                    toastShort("品牌款式不能为空!");
                } else if (TextUtils.isEmpty(startCityName)) {
                    toastShort("装运城市不能为空!");
                } else if (TextUtils.isEmpty(endCityName)) {
                    toastShort("运抵城市不能为空!");
                } else if (TextUtils.isEmpty(need)) {
                    toastShort("所需车型不能为空!");
                } else if (TextUtils.isEmpty(startTime)) {
                    toastShort("出发时间不能为空!");
                } else {
                    // Only emptiness is checked here; the price text is sent as typed.
                    price = et_price.getText().toString().trim();
                    if (TextUtils.isEmpty(price)) {
                        toastShort("费用不能为空!");
                    } else {
                        phone = et_phone.getText().toString().trim();
                        if (TextUtils.isEmpty(phone)) {
                            toastShort("联系电话不能为空!");
                        } else {
                            contact = et_name.getText().toString().trim();
                            if (TextUtils.isEmpty(contact)) {
                                toastShort("联系人不能为空!");
                            } else {
                                content = et_content.getText().toString().trim();
                                map.put("genre", carType);
                                map.put("brand", brand);
                                map.put("startCity", startCityName);
                                map.put("endCity", endCityName);
                                map.put("phone", phone);
                                map.put("name", contact);
                                map.put("content", content);
                                // Coordinates and addresses are sent even when no map pick
                                // happened; they are then the "" values set in initViews.
                                map.put("lon", lon);
                                map.put("lat", lat);
                                map.put("endlat", getLat);
                                map.put("endlon", getLon);
                                map.put("startTime", startTime);
                                map.put("street", startDistrictName);
                                map.put("endstreet", endDistrictName);
                                map.put("need", need);
                                map.put("startAddress", address);
                                map.put("endAddress", getAddress);
                                map.put("money", price);
                                MobclickAgent.onEvent(context, "A108");// 找拖车
                                // Photos are not part of this request; callData uploads them
                                // afterwards with the id the server returns.
                                HttpUtils.httpPost("http://app.example/drive-travel/api/businessCar/createBusinessCar.json", map,
                                        callData);
                                Log.i("Main1", "添加找车" + map.toString());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Uploads the shared photo list attached to the new record id, then optionally shares url and
     * shows the server's content text. Items marked "isflag" first get their image path replaced
     * with the imageLoad disk-cache file for pics[imageId], and their id is cleared. Any failure
     * there is ignored and leaves the item unchanged.
     */
    private void postPic(final String id, final String url, final String content) {
        for (int i = 0; i < ImageUtils.selectBitmap.size(); i++) {
            String isFlag = ImageUtils.selectBitmap.get(i).getThumbnailPath();
            if (!TextUtils.isEmpty(isFlag)) {
                if (isFlag.equals("isflag")) {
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
        }
        // The record id returned by the create call ties the uploaded files to that record.
        RequestParams map = ImageUtils.compressionImage("8", id, ImageUtils.selectBitmap);
        HttpUtils.uploadPost("http://app.example/drive-travel/api/upload/addSrc.json", map, new JsonHttpResponseHandler() {
            String error = "图片上传失败!";

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("Main1", "添加找车图片" + response);
                // The temp directory is removed after any successful HTTP response, before the
                // body is checked.
                File savePath = new File(CommonConstant.saveDirTemp);
                if (savePath.exists()) {
                    FileUtils.deleteDir(savePath);
                }
                dismissProgressDialog();
                // A null array keeps the activity open with the shared list unchanged, so the user
                // can submit again.
                JSONArray jsonArray = HttpUtils.getJsonArray(context, response, error);
                if (jsonArray != null) {
                    toastLong(content);
                    if (cb_lp.isChecked()) {
                        try {
                            String[] arrayimg = new String[jsonArray.length()];
                            for (int j = 0; j < jsonArray.length(); j++) {
                                arrayimg[j] = jsonArray.getString(j);
                            }
                            // The first returned image URL becomes the share thumbnail.
                            shareWXFriend(arrayimg[0], url);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Cleared before finish so that onDestroy and the next form start from an
                    // empty list.
                    ImageUtils.selectBitmap.clear();
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                dismissProgressDialog();
                toastShort(error);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                dismissProgressDialog();
                toastShort(error);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                dismissProgressDialog();
                toastShort(error);
            }
        });
    }

    /**
     * Handles the create response. The progress dialog opened in onStart stays up when photos
     * follow, and postPic's handler closes it. Sets MainRescueActivity's refresh flag and picks
     * type "4" when start and destination cities are equal, "3" otherwise.
     */
    public JsonHttpResponseHandler callData = new JsonHttpResponseHandler() {
        String error = "提交失败！";

        @Override
        public void onStart() {
            super.onStart();
            showProgressDialog("数据提交中,请稍等...");
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            Log.i("Main1", "添加找车" + response);
            JSONObject result = HttpUtils.getJsonObject(context, response, error);
            if (result != null) {
                try {
                    MainRescueActivity.isRefresh = true;
                    if (startCityName.equals(endCityName)) {
                        MainRescueActivity.isRefreshType = "4";
                    } else {
                        MainRescueActivity.isRefreshType = "3";
                    }
                    // With no photos the flow ends here: optional share without an image, the
                    // server's content text as a toast, then finish.
                    int legth = ImageUtils.selectBitmap.size();
                    if (legth != 0) {
                        postPic(result.getString("id"), result.getString("url"), result.getString("content"));
                    } else {
                        if (cb_lp.isChecked()) {
                            shareWXFriend("", result.getString("url"));
                        }
                        dismissProgressDialog();
                        toastLong(result.getString("content"));
                        finish();
                    }
                } catch (JSONException e) {
                    dismissProgressDialog();
                }
            } else {
                dismissProgressDialog();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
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
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            dismissProgressDialog();
            toastShort(error);
        }
    };

    /**
     * Clearing the static list keeps photos from this form out of the next one.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImageUtils.selectBitmap.clear();
        ShareSDK.stopSDK(this);
    }

    /**
     * Share callbacks may arrive off the main thread, so each is posted through UIHandler to
     * handleMessage. Completion leaves what at 0 and cancel sets 0, so only onError (what 1)
     * produces a toast.
     */
    @Override
    public void onComplete(Platform plat, int action, HashMap<String, Object> hashMap) {
        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = plat;
        UIHandler.sendMessage(msg, this);

    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        Message msg = new Message();
        msg.what = 1;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onCancel(Platform platform, int action) {
        Message msg = new Message();
        msg.what = 0;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            toastShort("分享失败");
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes results to PermissionsManager, which runs the onGranted callbacks registered in
        // onClick.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    /**
     * Shares a webpage card to a WeChat chat only when the client is usable, registering platform
     * info and initialising ShareSDK right before sharing. The title joins the start and
     * destination cities, the text joins brand, departure date formatted as "MM月dd日" and phone,
     * and an empty img falls back to a fixed logo URL.
     */
    private void shareWXFriend(String img, String url) {
        // 初始化Platform
        Platform circle = ShareSDK.getPlatform(this, Wechat.NAME);
        // 判断微信客户端是否可用
        if (circle.isClientValid()) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("AppId", "YOUR_WECHAT_APP_ID");
            map.put("Enable", "true");
            map.put("BypassApproval", "false");
            ShareSDK.setPlatformDevInfo(Wechat.NAME, map);
            ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY");
            WechatHelper.ShareParams sp = new WechatHelper.ShareParams();
            sp.setShareType(Wechat.SHARE_WEBPAGE);//分享图文信息类型
            sp.setTitle("求拖车：" + startCityName + " → " + endCityName);
            sp.setText(brand + "," + TimeUtils.stringTypeForm(startTime, "MM月dd日") + "出发," + phone);
            if (TextUtils.isEmpty(img)) {
                sp.setImageUrl("http://app.example/images/logot.png");
            } else {
                sp.setImageUrl(img);
            }
            sp.setUrl(url);
            circle.setPlatformActionListener(this); // 设置分享事件回调
            // 执行图文分享
            circle.share(sp);
        } else {
            toastShort("您还未安装安装微信客户端");
        }
    }

    /**
     * Same validation order as postData, but everything, including photos, travels in one
     * multipart request keyed by the edited record's "id", so rescue must be set. Items marked
     * "isflag" are swapped for their cached files first, then compressionImageSmall adds the
     * photos to the same params.
     */
    protected void postUpdateData() {
        if (isConnectNet()) {
            RequestParams map = new RequestParams();
            map.put("userId", (String) SPUtils.get("sp_user_id", ""));
            map.put("type", "1");

            if (TextUtils.isEmpty(carType)) {
                toastShort("代运车辆类型不能为空!");
            } else {// 品牌/款式
                brand = et_car.getText().toString().trim();
                if (TextUtils.isEmpty(brand)) {
                    toastShort("品牌款式不能为空!");
                } else if (TextUtils.isEmpty(startCityName)) {
                    toastShort("装运城市不能为空!");
                } else if (TextUtils.isEmpty(endCityName)) {
                    toastShort("运抵城市不能为空!");
                } else if (TextUtils.isEmpty(need)) {
                    toastShort("所需车型不能为空!");
                } else if (TextUtils.isEmpty(startTime)) {
                    toastShort("出发时间不能为空!");
                } else if (TextUtils.isEmpty(et_price.getText().toString().trim())) {
                    toastShort("费用不能为空!");
                } else {
                    price = et_price.getText().toString().trim();
                    phone = et_phone.getText().toString().trim();
                    if (TextUtils.isEmpty(phone)) {
                        toastShort("联系电话不能为空!");
                    } else {
                        contact = et_name.getText().toString().trim();
                        if (TextUtils.isEmpty(contact)) {
                            toastShort("联系人不能为空!");
                        } else {
                            content = et_content.getText().toString().trim();
                            map.put("genre", carType);
                            map.put("brand", brand);
                            map.put("startCity", startCityName);
                            map.put("endCity", endCityName);
                            map.put("phone", phone);
                            map.put("name", contact);
                            map.put("content", content);
                            map.put("lon", lon);
                            map.put("lat", lat);
                            map.put("endlat", getLat);
                            map.put("endlon", getLon);
                            map.put("startTime", startTime);
                            map.put("street", startDistrictName);
                            map.put("endstreet", endDistrictName);
                            map.put("need", need);
                            map.put("startAddress", address);
                            map.put("endAddress", getAddress);
                            map.put("money", price);
                            map.put("id", rescue.getId());
                            for (int i = 0; i < ImageUtils.selectBitmap.size(); i++) {
                                String isFlag = ImageUtils.selectBitmap.get(i).getThumbnailPath();
                                if (!TextUtils.isEmpty(isFlag)) {
                                    if (isFlag.equals("isflag")) {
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
                            }
                            RequestParams newMap = ImageUtils.compressionImageSmall(map, ImageUtils.selectBitmap);
                            HttpUtils.httpPostFile("http://app.example/drive-travel/api/businessCar/updateBusiness.json", newMap, updatecallData);
                            Log.i("Main1", "修改" + newMap.toString());
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles the update response. Besides the rescue list, it flags BusinessFragment for a
     * refresh too. The share uses the entity's stored web URL, with the first returned image or
     * none when the array is empty. onFinish also closes the dialog, so it closes whichever branch
     * ends the request.
     */
    public JsonHttpResponseHandler updatecallData = new JsonHttpResponseHandler() {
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
            File savePath = new File(CommonConstant.saveDirTemp);
            if (savePath.exists()) {
                FileUtils.deleteDir(savePath);
            }
            dismissProgressDialog();
            JSONArray jsonArray = HttpUtils.getJsonArray(context, response, error);
            if (jsonArray != null) {
                toastShort("修改成功!");
                BusinessFragment.isRefresh = true;
                MainRescueActivity.isRefresh = true;
                if (startCityName.equals(endCityName)) {
                    MainRescueActivity.isRefreshType = "4";
                } else {
                    MainRescueActivity.isRefreshType = "3";
                }
                if (cb_lp.isChecked()) {
                    try {
                        String[] arrayimg = new String[jsonArray.length()];
                        for (int j = 0; j < jsonArray.length(); j++) {
                            arrayimg[j] = jsonArray.getString(j);
                        }
                        // An empty array means no image, so the share falls back to the logo URL
                        // in shareWXFriend.
                        if (jsonArray.length() == 0) {
                            shareWXFriend("", rescue.getWeburl());
                        } else {
                            shareWXFriend(arrayimg[0], rescue.getWeburl());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ImageUtils.selectBitmap.clear();
                finish();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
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
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            dismissProgressDialog();
            toastShort(error);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            dismissProgressDialog();
        }
    };
}
