/*
 * Shows a web page whose top-bar title and address come from the "title" and "url" extras.
 * JavaScript is enabled, and links clicked in the page load in the same view. The back button
 * closes the screen.
 */
package cn.com.fenrabex.jiuyuan.ui.activity.wo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.ui.activity.MyBaseActivity;

/**
 * 网页 (extras "title", "url")
 */
public class WebActivity extends MyBaseActivity implements View.OnClickListener {
    private RelativeLayout rl_top_left;
    private TextView tv_top_title;
    private WebView wv_web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        rl_top_left = (RelativeLayout) findViewById(R.id.rl_top_left);
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        // A missing "title" extra gives null, which TextView shows as empty text.
        tv_top_title.setText(intent.getStringExtra("title"));
        wv_web = (WebView) findViewById(R.id.wv_web);
        // WebView settings leave JavaScript off by default, so pages that need scripts would not
        // work without this.
        wv_web.getSettings().setJavaScriptEnabled(true);
        // 页面里的链接在本页打开, 不跳到浏览器
        wv_web.setWebViewClient(new WebViewClient());
        // The page is loaded only after the client is set, so its handling of links applies from
        // the first page.
        wv_web.loadUrl(intent.getStringExtra("url"));
    }

    @Override
    protected void initEvents() {
        rl_top_left.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_top_left:
                // Back closes the activity outright instead of stepping back through the WebView's
                // history.
                finish();
                break;
            default:
                break;
        }
    }
}
