/*
 * Lets the user type a place name and look it up with an AMap POI keyword search, limited to the
 * city passed in the intent. A new search starts after every edit, and the hits are shown in a
 * list. Tapping a hit writes that point's longitude, latitude and snippet into static fields of
 * another activity, chosen by the "type" extra, and then closes this screen. A low-power location
 * client starts in initViews and is released in onDestroy; its callback only records the city
 * name. Search replies arrive asynchronously in onPoiSearched, which shows a reply only if its
 * query text still matches the search box.
 */
package cn.com.fenrabex.jiuyuan.ui.activity.map;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.ui.activity.MyBaseActivity;
import cn.com.fenrabex.jiuyuan.ui.activity.rescue.RescueAddActivity;
import cn.com.fenrabex.jiuyuan.ui.activity.wo.CompanyInfoActivity;
import cn.com.fenrabex.jiuyuan.ui.adapter.PoiAdapter;
import cn.com.fenrabex.jiuyuan.widget.MyEditText;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.List;

public class SearchLocationMapActivity extends MyBaseActivity implements PoiSearch.OnPoiSearchListener, AMapLocationListener {
    private RelativeLayout ll_back;
    private ImageView imgBack;
    private TextView toptitle;
    private ListView lv_location;
    private PoiAdapter myAdapter;
    private AMapLocationClient locationClient = null;// 声明AMapLocationClient类对象
    private AMapLocationClientOption locationOption = null;
    /**
     * Holds the rows currently on screen. Item clicks index into this list, so it is always
     * replaced together with the adapter built from it.
     */
    private List<PoiItem> poiItems = new ArrayList<>();
    private MyEditText et_sou;
    /**
     * Default city name, replaced by the city from a successful location fix.
     */
    private String cityName = "上海市";
    /**
     * Intent extra that picks which fields a tapped hit fills: "1" and "2" fill two different sets
     * in RescueAddActivity, and "5" fills CompanyInfoActivity. Any other value just closes the
     * screen.
     */
    private String type;
    /**
     * Intent extra passed as the search area of every query that sou builds.
     */
    private String city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_location_map);
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        city = intent.getStringExtra("city");
        ll_back = (RelativeLayout) findViewById(R.id.rl_top_left);
        imgBack = (ImageView) findViewById(R.id.iv_top_left);
        toptitle = (TextView) findViewById(R.id.tv_top_title);
        toptitle.setText("搜索位置");
        lv_location = (ListView) findViewById(R.id.lv_location);
        et_sou = (MyEditText) findViewById(R.id.et_sou);
        // Every edit starts a separate asynchronous search, so typing several characters sends
        // several searches whose replies can arrive in any order.
        et_sou.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                sou();
            }
        });
        // The client is created and started here and is only released in onDestroy. Its fixes
        // arrive in onLocationChanged.
        locationClient = new AMapLocationClient(this.getApplicationContext());
        locationOption = new AMapLocationClientOption();
        // 设置定位模式为低功耗模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        // 设置定位监听
        locationClient.setLocationListener(this);
        locationClient.startLocation();
    }


    @Override
    protected void initEvents() {
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        lv_location.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into poiItems because the current adapter was built
                // from this same list object.
                PoiItem poiItem = poiItems.get(position);
                // Coordinates become strings by concatenation, so a longitude of 121.47 is stored
                // as "121.47". Type "1" also pushes the address into RescueAddActivity's text
                // view.
                if (type.equals("1")) {
                    RescueAddActivity.lon = poiItem.getLatLonPoint().getLongitude() + "";
                    RescueAddActivity.lat = poiItem.getLatLonPoint().getLatitude() + "";
                    RescueAddActivity.address = poiItem.getSnippet();
                    RescueAddActivity.tv_address.setText(RescueAddActivity.address);
                } else if (type.equals("2")) {
                    RescueAddActivity.getLon = poiItem.getLatLonPoint().getLongitude() + "";
                    RescueAddActivity.getLat = poiItem.getLatLonPoint().getLatitude() + "";
                    RescueAddActivity.getAddress = poiItem.getSnippet();
                    RescueAddActivity.tv_get_address.setText(RescueAddActivity.getAddress);
                } else if (type.equals("5")) {
                    CompanyInfoActivity.lon = poiItem.getLatLonPoint().getLongitude() + "";
                    CompanyInfoActivity.lat = poiItem.getLatLonPoint().getLatitude() + "";
                    CompanyInfoActivity.street = poiItem.getSnippet();
                }
                // Reached for every type value, including unmatched ones.
                finish();
            }
        });
    }

    /**
     * Builds a query from the trimmed box text, an empty category and the city extra. Page 0 with
     * a size of 30 means at most the first 30 hits are fetched, and the result arrives in
     * onPoiSearched.
     */
    private void sou() {
        String keyword = et_sou.getText().toString().trim();//得到名字
        PoiSearch.Query query = new PoiSearch.Query(keyword, "", city);
        query.setPageSize(30);// 设置每页最多返回多少条poiitem
        query.setPageNum(0);// 设置查第一页
        PoiSearch poiSearch = new PoiSearch(SearchLocationMapActivity.this, query);
        poiSearch.setOnPoiSearchListener(SearchLocationMapActivity.this);// 设置数据返回的监听器
        poiSearch.searchPOIAsyn();// 开始搜索
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int i) {
        // 1000 is the AMap search success code. Any other code, or a reply for an older text,
        // leaves the current list untouched.
        if (i == 1000) {
            // The box text is trimmed the same way as in sou, so trailing spaces do not make a
            // current reply look stale.
            if (poiResult != null && poiResult.getQuery() != null
                    && poiResult.getQuery().getQueryString().equals(et_sou.getText().toString().trim())) {// 搜索poi的结果
                poiItems.clear();
                // The field now points at the result's list, and a new adapter is built over it,
                // which keeps click positions aligned with the visible rows.
                poiItems = poiResult.getPois();
                myAdapter = new PoiAdapter(this, poiItems);
                lv_location.setAdapter(myAdapter);
            }
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // An error code of 0 marks a successful fix. Only the city name is kept; the city code and
        // error text stay in locals.
        if (null != aMapLocation) {
            if (aMapLocation != null
                    && aMapLocation.getErrorCode() == 0) {
                cityName = aMapLocation.getCity();
                String code = aMapLocation.getCityCode();// 获取城市编码
            } else {
                String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the location client that was started in initViews.
        locationClient.onDestroy();
    }
}
