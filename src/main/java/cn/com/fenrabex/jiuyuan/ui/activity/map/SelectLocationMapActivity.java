/*
 * Lets the user pick a place either by taking one AMap location fix or by handing off to
 * SearchLocationMapActivity. onCreate binds the views and starts the location client. The client's
 * callback fills lat, lon and address, and a tap on the current-location row returns them to the
 * caller as the activity result. The client is released in onDestroy.
 */
package cn.com.fenrabex.jiuyuan.ui.activity.map;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.ui.activity.MyBaseActivity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * 地图选点: 当前定位的位置, 或搜索地点。
 * extras "type" ("1" 出发地址, "2" 到达地址, "5" 公司地址) 和 "city" (搜索的城市);
 * 选当前位置时返回 "name", "snippet" (地址), "lat", "lon"。
 * 搜索交给 SearchLocationMapActivity, 它自己写回调用界面的字段, 所以这里直接关闭。
 */
public class SelectLocationMapActivity extends MyBaseActivity implements View.OnClickListener, AMapLocationListener {
    private RelativeLayout rl_top_left;
    private TextView toptitle;
    private TextView tv_search;
    private TextView tv_current;
    /**
     * Created in startLocation, which onCreate calls after binding the views, so onDestroy has a
     * client to release.
     */
    private AMapLocationClient locationClient;
    private String type;
    private String city;
    /**
     * address, lat and lon stay null until a fix succeeds; onClick uses lat to tell whether a fix
     * has arrived.
     */
    private String address;
    private String lat;
    private String lon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_location_map);
        initViews();
        initEvents();
        startLocation();
    }

    @Override
    protected void initViews() {
        type = getIntent().getStringExtra("type");
        city = getIntent().getStringExtra("city");
        rl_top_left = (RelativeLayout) findViewById(R.id.rl_top_left);
        toptitle = (TextView) findViewById(R.id.tv_top_title);
        toptitle.setText("选择位置");
        tv_search = (TextView) findViewById(R.id.tv_select_location_search);
        tv_current = (TextView) findViewById(R.id.tv_select_location_current);
        tv_current.setText("正在定位...");
    }

    @Override
    protected void initEvents() {
        rl_top_left.setOnClickListener(this);
        tv_search.setOnClickListener(this);
        tv_current.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_top_left:
                finish();
                break;
            case R.id.tv_select_location_search:
                Intent intent = new Intent(this, SearchLocationMapActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("city", city);
                startActivity(intent);
                // The search screen is started without asking for a result, and this screen then
                // closes, so going back from search skips this screen.
                finish();
                break;
            case R.id.tv_select_location_current:
                // A tap before a fix, or after a failed one, does nothing because lat is still
                // null.
                if (!TextUtils.isEmpty(lat)) {
                    Intent data = new Intent();
                    data.putExtra("name", address);
                    data.putExtra("snippet", address);
                    data.putExtra("lat", lat);
                    data.putExtra("lon", lon);
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    // 高德定位, 定位一次
    private void startLocation() {
        locationClient = new AMapLocationClient(getApplicationContext());
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        // In one-shot mode the listener reports a single time, so the row ends up showing either
        // the address or the failure text and is not updated after that.
        locationOption.setOnceLocation(true);
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        locationClient.setLocationListener(this);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Error code 0 means success. Any other code leaves lat null, so the row cannot be
        // selected and its text points the user to search.
        if (aMapLocation.getErrorCode() == 0) {
            lat = aMapLocation.getLatitude() + "";
            lon = aMapLocation.getLongitude() + "";
            address = aMapLocation.getAddress();
            tv_current.setText(address);
        } else {
            tv_current.setText("定位失败,请搜索地点");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the AMap client, which may still be waiting on its single fix when the screen
        // closes.
        locationClient.onDestroy();
    }
}
