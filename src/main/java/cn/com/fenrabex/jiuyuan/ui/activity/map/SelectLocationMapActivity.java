package cn.com.fenrabex.jiuyuan.ui.activity.map;

import android.os.Bundle;

import cn.com.fenrabex.jiuyuan.ui.activity.MyBaseActivity;

/**
 * 地图选点 (extras "type", "city"; result extras "lat", "lon", "name"/"snippet")
 */
public class SelectLocationMapActivity extends MyBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initEvents() {
    }
}
