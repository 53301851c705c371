/*
 * A complaint form: the user picks one of three categories through check boxes that behave as a
 * single choice, types a text and submits. report checks the network, the category and the text,
 * and logs an analytics event. It then posts the stored user id, the category, the text, and the
 * "id" and "friendId" extras. The shared reportData handler closes the screen on success and shows
 * an error toast otherwise.
 */
package cn.com.fenrabex.jiuyuan.ui.activity.wo;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.ui.activity.MyBaseActivity;
import cn.com.fenrabex.jiuyuan.utils.HttpUtils;
import cn.com.fenrabex.jiuyuan.utils.SPUtils;
import cn.com.fenrabex.jiuyuan.widget.MyEditText;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ComplaintOrderActivity extends MyBaseActivity implements View.OnClickListener {
    private RelativeLayout rl_back;
    private TextView tv_title;
    private TextView tv_top_right;
    private RelativeLayout rl_top_right;
    private MyEditText et_feedback;
    private CheckBox cb_complaint_order_performance;//未履约订单
    private CheckBox cb_complaint_order_payment;//未支付费用
    private CheckBox cb_complaint_order_other;//其他
    private Context context;
    /**
     * Category sent as "complain". It starts as the first category, so a submit without touching
     * any box sends that one. An empty value blocks submission.
     */
    private String type = "未履约订单";
    /**
     * Taken from the "id" extra and sent as modelId.
     */
    private String id;
    /**
     * Taken from the "friendId" extra and sent under the same key.
     */
    private String friendId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint_order);
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        context = this;
        id = getIntent().getStringExtra("id");
        friendId = getIntent().getStringExtra("friendId");

        tv_title = (TextView) findViewById(R.id.tv_top_title);
        tv_title.setText("投诉");
        rl_back = (RelativeLayout) findViewById(R.id.rl_top_left);
        et_feedback = (MyEditText) findViewById(R.id.et_feedback);
        rl_top_right = (RelativeLayout) findViewById(R.id.rl_top_right);
        rl_top_right.setVisibility(View.VISIBLE);
        tv_top_right = (TextView) findViewById(R.id.tv_top_right);
        tv_top_right.setVisibility(View.VISIBLE);
        tv_top_right.setText("提交");

        cb_complaint_order_performance = (CheckBox) findViewById(R.id.cb_complaint_order_performance);
        cb_complaint_order_payment = (CheckBox) findViewById(R.id.cb_complaint_order_payment);
        cb_complaint_order_other = (CheckBox) findViewById(R.id.cb_complaint_order_other);
    }

    @Override
    protected void initEvents() {
        rl_top_right.setOnClickListener(this);
        rl_back.setOnClickListener(this);
        // Checking a box unchecks the other two, and unchecking a box fires that box's own
        // listener with isChecked false, which clears type. Assigning type last restores the new
        // category after those nested calls. Example: with payment checked, checking other runs
        // payment's listener (type becomes "") and then sets type to "其他".
        cb_complaint_order_performance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cb_complaint_order_performance.setChecked(true);
                    cb_complaint_order_payment.setChecked(false);
                    cb_complaint_order_other.setChecked(false);
                    type = "未履约订单";
                } else {
                    // Unchecking the chosen box leaves no category, so report rejects the next
                    // submit.
                    cb_complaint_order_performance.setChecked(false);
                    type = "";
                }
            }
        });
        cb_complaint_order_payment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cb_complaint_order_performance.setChecked(false);
                    cb_complaint_order_payment.setChecked(true);
                    cb_complaint_order_other.setChecked(false);
                    type = "未支付费用";

                } else {
                    cb_complaint_order_payment.setChecked(false);
                    type = "";
                }
            }
        });
        cb_complaint_order_other.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cb_complaint_order_performance.setChecked(false);
                    cb_complaint_order_payment.setChecked(false);
                    cb_complaint_order_other.setChecked(true);
                    type = "其他";

                } else {
                    cb_complaint_order_other.setChecked(false);
                    type = "";
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_top_left:
                finish();
                break;
            case R.id.rl_top_right:
                report();
                break;
        }
    }

    private void report() {
        // Without network nothing happens and no message is shown.
        if (isConnectNet()) {
            String content = et_feedback.getText().toString().trim();
            // The category is checked before the text, so with both empty only the category toast
            // appears.
            if (TextUtils.isEmpty(type)) {
                toastShort("类型不能为空");
            } else if (TextUtils.isEmpty(content)) {
                toastShort("内容不能为空");
            } else {
                MobclickAgent.onEvent(context, "A118");
                Map<String, String> map = new HashMap<>();
                map.put("userId", (String) SPUtils.get("sp_user_id", ""));
                map.put("complain", type);
                map.put("modelId", id);
                map.put("friendId", friendId);
                map.put("content", content);
                HttpUtils.httpPost("http://app.example/drive-travel/api/wallet/addComplain.json", map, reportData);
            }
        }

    }

    /**
     * One handler instance is reused by every submission from this screen.
     */
    public JsonHttpResponseHandler reportData = new JsonHttpResponseHandler() {

        String error = "举报失败";

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            // A non-empty string from getStrings means the server accepted the complaint.
            String id = HttpUtils.getStrings(context, response, error);
            if (!TextUtils.isEmpty(id)) {
                finish();
                toastShort("举报成功");
            } else {
                toastShort(error);
            }
        }

        // All three failure variants show the same error toast and leave the form open, so the
        // user can submit again.
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            toastShort(error);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            toastShort(error);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            toastShort(error);
        }
    };
}
