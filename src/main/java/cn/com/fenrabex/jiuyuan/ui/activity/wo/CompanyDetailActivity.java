package cn.com.fenrabex.jiuyuan.ui.activity.wo;

import android.os.Bundle;

import cn.com.fenrabex.jiuyuan.ui.activity.MyBaseActivity;

/**
 * 公司详情 (extras "companyId", "type")
 */
public class CompanyDetailActivity extends MyBaseActivity {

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
