/*
 * Loads one company's profile by companyId and fills a read-only page with it. getData posts
 * companyId and userId and shows a progress dialog while the request runs. On success it passes
 * the returned object to showData, which turns the status and business-type codes into labels and
 * builds a three-column photo grid. The back button is the only interaction.
 */
package cn.com.fenrabex.jiuyuan.ui.activity.wo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.constant.UrlConstant;
import cn.com.fenrabex.jiuyuan.ui.activity.MyBaseActivity;
import cn.com.fenrabex.jiuyuan.ui.adapter.BaImageAdapter;
import cn.com.fenrabex.jiuyuan.utils.HttpUtils;
import cn.com.fenrabex.jiuyuan.utils.SPUtils;
import cn.com.fenrabex.jiuyuan.utils.ScreenUtils;
import cn.com.fenrabex.jiuyuan.widget.MyGridView;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公司详情 (extra "companyId"; 首页广告还带 "type" "3"/"4")
 */
public class CompanyDetailActivity extends MyBaseActivity implements View.OnClickListener {

    private RelativeLayout rl_back;
    private TextView tv_title;
    private TextView tv_name, tv_state, tv_short_name, tv_work, tv_address, tv_phone, tv_count, tv_creator,
            tv_members, tv_content;
    private LinearLayout ll_photo;
    private MyGridView gv_photo;

    private String companyId;
    /**
     * Labels for business-type codes 1 to 4, looked up at index code minus one.
     */
    private String[] items = {"大板物流", "拖车/救援", "现场抢修", "其他行业"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_detail);
        initViews();
        initEvents();
        getData();
    }

    @Override
    protected void initViews() {
        // Read in initViews, which onCreate calls before getData sends the id.
        companyId = getIntent().getStringExtra("companyId");
        rl_back = (RelativeLayout) findViewById(R.id.rl_top_left);
        tv_title = (TextView) findViewById(R.id.tv_top_title);
        tv_title.setText("公司详情");
        tv_name = (TextView) findViewById(R.id.tv_company_detail_name);
        tv_state = (TextView) findViewById(R.id.tv_company_detail_state);
        tv_short_name = (TextView) findViewById(R.id.tv_company_detail_short_name);
        tv_work = (TextView) findViewById(R.id.tv_company_detail_work);
        tv_address = (TextView) findViewById(R.id.tv_company_detail_address);
        tv_phone = (TextView) findViewById(R.id.tv_company_detail_phone);
        tv_count = (TextView) findViewById(R.id.tv_company_detail_count);
        tv_creator = (TextView) findViewById(R.id.tv_company_detail_creator);
        tv_members = (TextView) findViewById(R.id.tv_company_detail_members);
        tv_content = (TextView) findViewById(R.id.tv_company_detail_content);
        ll_photo = (LinearLayout) findViewById(R.id.ll_company_detail_photo);
        gv_photo = (MyGridView) findViewById(R.id.gv_company_detail_photo);
    }

    @Override
    protected void initEvents() {
        rl_back.setOnClickListener(this);
    }

    /**
     * Only the back button is registered, so the switch has a single real case.
     */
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

    private void getData() {
        if (!isConnectNet()) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("companyId", companyId);
        // userId falls back to "" from SPUtils when none is saved.
        map.put("userId", (String) SPUtils.get("sp_user_id", ""));
        HttpUtils.httpPost(UrlConstant.API_ZIJIA_URL + "user/companyInfo.json", map, new JsonHttpResponseHandler() {
            // One message is used for the parse-error toast and both failure toasts, and is also
            // passed to getJsonObject.
            String error = "获取失败";

            @Override
            public void onStart() {
                super.onStart();
                showProgressDialog("加载中,请稍等...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The dialog is dismissed by hand in onSuccess and in both onFailure overloads
                // rather than in onFinish.
                dismissProgressDialog();
                JSONObject data = HttpUtils.getJsonObject(CompanyDetailActivity.this, response, error);
                if (data != null) {
                    try {
                        // A missing key makes showData throw partway through, leaving earlier
                        // fields filled and later ones unchanged, and then the error toast is
                        // shown.
                        showData(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        toastShort(error);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                dismissProgressDialog();
                toastShort(error);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                dismissProgressDialog();
                toastShort(error);
            }
        });
    }

    private void showData(JSONObject data) throws JSONException {
        tv_name.setText(data.getString("name"));
        String attestation = data.getString("attestation");
        // "1" shows 已认证, "2" shows 审核中, and any other value shows 未认证.
        if (attestation.equals("1")) {
            tv_state.setText("已认证");
        } else if (attestation.equals("2")) {
            tv_state.setText("审核中");
        } else {
            tv_state.setText("未认证");
        }
        tv_short_name.setText(data.getString("shortName"));
        String work = data.getString("work");
        String workName = "";
        // Codes are comma-separated, and each must parse as an integer from 1 to 4: "1, 3" trims
        // to 1 and 3 and gives "大板物流,现场抢修".
        if (!TextUtils.isEmpty(work)) {
            String[] workIds = work.split(",");
            for (int i = 0; i < workIds.length; i++) {
                // The separator is skipped when i is 0, so the result has no leading comma.
                workName = workName + (i == 0 ? "" : ",") + items[Integer.parseInt(workIds[i].trim()) - 1];
            }
        }
        tv_work.setText(workName);
        tv_address.setText(data.getString("address"));
        tv_phone.setText(data.getString("phone"));
        tv_count.setText(data.getString("count"));
        tv_creator.setText(data.getString("nickname"));
        // The member count is shown with 人 added, so "12" becomes "12人".
        tv_members.setText(data.getString("memberCount") + "人");
        String content = data.getString("content");
        // Empty content gets a placeholder hint, and the setText("") below leaves the field empty
        // so that the hint is what appears.
        if (TextUtils.isEmpty(content)) {
            tv_content.setHint("这个人很懒,什么也没有留下");
        }
        tv_content.setText(content);

        // getJSONArray throws if imagesList is missing, which is handled like any other load
        // failure.
        JSONArray images = data.getJSONArray("imagesList");
        String[] urls = new String[images.length()];
        for (int i = 0; i < images.length(); i++) {
            urls[i] = images.getString(i);
        }
        // The photo section is hidden when there are no images, but the grid still receives an
        // adapter over the empty array.
        ll_photo.setVisibility(urls.length == 0 ? View.GONE : View.VISIBLE);
        int zwidth = ScreenUtils.getScreenWidth(this);
        int qiWidth = ScreenUtils.dp2px(this, 30);
        int qWidth = ScreenUtils.dp2px(this, 3);
        // Three photos fit per row: the screen width minus 30dp and two 3dp gaps, divided by
        // three. On a 1080px screen where 1dp is 3px, each photo is (1080 - 90 - 18) / 3 = 324px.
        int width = (zwidth - qiWidth - qWidth * 2) / 3;
        gv_photo.setAdapter(new BaImageAdapter(this, urls, width));
    }
}
