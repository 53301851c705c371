package cn.com.fenrabex.jiuyuan.ui.activity;

import android.os.Bundle;

/**
 * 图片预览 (extra "ID": int index into ImageUtils.selectBitmap)
 */
public class ImagePhotoActivity extends MyBaseActivity {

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
