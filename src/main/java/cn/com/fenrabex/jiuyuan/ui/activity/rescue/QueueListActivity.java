package cn.com.fenrabex.jiuyuan.ui.activity.rescue;

import android.os.Bundle;

import cn.com.fenrabex.jiuyuan.ui.activity.MyBaseActivity;

/**
 * 排队/插队列表 (extra "type")
 */
public class QueueListActivity extends MyBaseActivity {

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
