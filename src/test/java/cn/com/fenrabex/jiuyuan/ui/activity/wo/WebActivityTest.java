package cn.com.fenrabex.jiuyuan.ui.activity.wo;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.ServerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebActivityTest extends ServerTest {

    @Test
    public void showsThePageUnderItsTitle() {
        String url = server.getUrl() + "/share/list/1";
        WebActivity web = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("title", "最新待拖车辆").putExtra("url", url)).setup().get();

        assertEquals("最新待拖车辆", ((TextView) web.findViewById(R.id.tv_top_title)).getText().toString());
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.wv_web)).getLastLoadedUrl());
        web.findViewById(R.id.rl_top_left).performClick();
        assertTrue(web.isFinishing());
    }
}
