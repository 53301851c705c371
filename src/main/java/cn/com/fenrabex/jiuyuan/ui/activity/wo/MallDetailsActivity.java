/*
 * Loads one mall item from the server and shows its details. onCreate reads the "mallId" and
 * "type" extras in initViews, wires the back button, and then getDate posts both values as "id"
 * and "type" to UrlConstant.MALLINFO. The response handler shows a progress dialog while the
 * request runs. It passes the "data" object of a code-200 reply to showMall, which fills the
 * labelled text views and the three-column picture grid. Other outcomes leave the views as
 * inflated and show a toast.
 */
package cn.com.fenrabex.jiuyuan.ui.activity.wo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.constant.UrlConstant;
import cn.com.fenrabex.jiuyuan.ui.activity.MyBaseActivity;
import cn.com.fenrabex.jiuyuan.ui.adapter.BaImageAdapter;
import cn.com.fenrabex.jiuyuan.utils.HttpUtils;
import cn.com.fenrabex.jiuyuan.utils.ScreenUtils;
import cn.com.fenrabex.jiuyuan.utils.TimeUtils;
import cn.com.fenrabex.jiuyuan.widget.MyGridView;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品详情 (extras "mallId", "type")
 */
public class MallDetailsActivity extends MyBaseActivity implements View.OnClickListener {

    private RelativeLayout rl_back;
    private TextView tv_title;
    private TextView tv_mall_title, tv_mall_price, tv_mall_type, tv_mall_time, tv_mall_expiration;
    private TextView tv_mall_company, tv_mall_name, tv_mall_phone, tv_mall_content;
    private MyGridView gv_mall_pic;
    /**
     * Both are read once from the launching intent in initViews and sent unchanged as request
     * fields. A missing extra gives null.
     */
    private String mallId, type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_details);
        initViews();
        initEvents();
        // getDate has to run after initViews. It reads mallId and type from there, and its
        // callbacks write into the views found there.
        getDate();
    }

    @Override
    protected void initViews() {
        mallId = getIntent().getStringExtra("mallId");
        type = getIntent().getStringExtra("type");
        rl_back = (RelativeLayout) findViewById(R.id.rl_top_left);
        tv_title = (TextView) findViewById(R.id.tv_top_title);
        tv_title.setText("商品详情");
        tv_mall_title = (TextView) findViewById(R.id.tv_mall_details_title);
        tv_mall_price = (TextView) findViewById(R.id.tv_mall_details_price);
        tv_mall_type = (TextView) findViewById(R.id.tv_mall_details_type);
        tv_mall_time = (TextView) findViewById(R.id.tv_mall_details_time);
        tv_mall_expiration = (TextView) findViewById(R.id.tv_mall_details_expiration);
        tv_mall_company = (TextView) findViewById(R.id.tv_mall_details_company);
        tv_mall_name = (TextView) findViewById(R.id.tv_mall_details_name);
        tv_mall_phone = (TextView) findViewById(R.id.tv_mall_details_phone);
        tv_mall_content = (TextView) findViewById(R.id.tv_mall_details_content);
        gv_mall_pic = (MyGridView) findViewById(R.id.gv_mall_details_pic);
    }

    @Override
    protected void initEvents() {
        rl_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_top_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 获取商品详情
     */
    private void getDate() {
        // With no connection the method returns before any request, so no dialog opens and the
        // views keep their layout defaults.
        if (!isConnectNet()) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", mallId);
        map.put("type", type);
        HttpUtils.httpPost(UrlConstant.MALLINFO, map, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The dialog opened here is closed in onSuccess and in each of the two onFailure
                // overrides below.
                showProgressDialog("加载中,请稍等...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                dismissProgressDialog();
                // This returns the "data" object only when the reply's code is 200 and data is a
                // JSON object. Otherwise it has already shown the server's msg or "获取失败", so null
                // here just means there is nothing to display.
                JSONObject jsonObject = HttpUtils.getJsonObject(MallDetailsActivity.this, response, "获取失败");
                if (jsonObject != null) {
                    showMall(jsonObject);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                dismissProgressDialog();
                toastShort("获取失败");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                dismissProgressDialog();
                toastShort("获取失败");
            }
        });
    }

    /**
     * optString turns a missing key into "". A field absent from the reply therefore still shows
     * its label, with nothing after it.
     */
    private void showMall(JSONObject object) {
        tv_mall_title.setText(object.optString("title"));
        String price = object.optString("price");
        // An empty price hides the whole row. Any other value is shown as the raw string after
        // "价格: ", with no number formatting.
        if (TextUtils.isEmpty(price)) {
            tv_mall_price.setVisibility(View.GONE);
        } else {
            tv_mall_price.setText("价格: " + price);
        }
        tv_mall_type.setText("类型: " + object.optString("typeName"));
        tv_mall_time.setText("发布时间: " + TimeUtils.getTimeByDate(object.optString("createTime")));
        // The expiry time goes through TimeUtils with the pattern "yyyy-MM-dd", while the publish
        // time uses TimeUtils.getTimeByDate.
        tv_mall_expiration.setText("有效期至: " + TimeUtils.stringForm(object.optString("expirationTime"), "yyyy-MM-dd"));
        tv_mall_company.setText("发布人: " + object.optString("company"));
        tv_mall_name.setText("联系人: " + object.optString("name"));
        tv_mall_phone.setText("联系电话: " + object.optString("phone"));
        tv_mall_content.setText(object.optString("details"));

        // Each element of "pics" is turned into a string in array order, and those strings are the
        // image addresses handed to the grid.
        JSONArray pics = object.optJSONArray("pics");
        String[] urls = new String[pics.length()];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = pics.optString(i);
        }
        // 三列: 屏宽减去边距 30dp 和两个间距 3dp, 再减去格子内边距 8dp
        int width = (ScreenUtils.getScreenWidth(this) - ScreenUtils.dp2px(this, 30)
                - ScreenUtils.dp2px(this, 3) * 2) / 3 - ScreenUtils.dp2px(this, 8);
        // For example, on a 1080 px wide screen where dp2px scales by 3, the sum is (1080 − 90 −
        // 18) / 3 − 24 = 324 − 24 = 300 px per picture. Integer division drops any remainder.
        gv_mall_pic.setAdapter(new BaImageAdapter(this, urls, width));
    }
}
