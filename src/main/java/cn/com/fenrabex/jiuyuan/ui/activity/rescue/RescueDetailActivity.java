package cn.com.fenrabex.jiuyuan.ui.activity.rescue;

import android.os.Bundle;

import cn.com.fenrabex.jiuyuan.ui.activity.MyBaseActivity;

/**
 * 救援详情 (extras "id", "type"; result extras "signState", "signNum", "state")
 */
public class RescueDetailActivity extends MyBaseActivity {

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
