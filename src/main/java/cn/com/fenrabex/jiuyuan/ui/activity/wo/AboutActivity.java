/*
 * Shows a fixed about screen: it sets the title and fills a text view from R.string.service, and
 * the top-left button closes it.
 */
package cn.com.fenrabex.jiuyuan.ui.activity.wo;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.ui.activity.MyBaseActivity;

/**
 * [Description]
 * 关于我们
 */
public class AboutActivity extends MyBaseActivity implements View.OnClickListener {

    private RelativeLayout rl_top_left;
    private TextView tv_top_title, tv_ab_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the activity_campcertification layout, so that layout must contain tv_ab_title.
        setContentView(R.layout.activity_campcertification);
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        rl_top_left = (RelativeLayout) findViewById(R.id.rl_top_left);
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        tv_top_title.setText("关于拖车帮");
        tv_ab_title = (TextView) findViewById(R.id.tv_ab_title);
        tv_ab_title.setText(R.string.service);

    }

    @Override
    protected void initEvents() {
        rl_top_left.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.rl_top_left:
                finish();
                break;
		}
	}
}
