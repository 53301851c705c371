package cn.com.fenrabex.jiuyuan.ui.activity.wo;

import android.os.Bundle;

import cn.com.fenrabex.jiuyuan.ui.activity.MyBaseActivity;

/**
 * 我的
 */
public class MyActivity extends MyBaseActivity {

    /**
     * Set by other screens when the page must reload its data.
     */
    public static boolean isRefresh = false;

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
