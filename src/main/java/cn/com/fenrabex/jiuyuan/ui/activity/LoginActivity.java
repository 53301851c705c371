package cn.com.fenrabex.jiuyuan.ui.activity;

import android.os.Bundle;

/**
 * 登录
 */
public class LoginActivity extends MyBaseActivity {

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
