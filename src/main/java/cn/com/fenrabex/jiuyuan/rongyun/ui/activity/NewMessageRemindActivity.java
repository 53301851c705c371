package cn.com.fenrabex.jiuyuan.rongyun.ui.activity;

import android.os.Bundle;

import cn.com.fenrabex.jiuyuan.ui.activity.MyBaseActivity;

/**
 * 新消息提醒
 */
public class NewMessageRemindActivity extends MyBaseActivity {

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
