/*
 * Shows the "我的" page: a header with the stored user's avatar, nickname, company and coupon count,
 * plus rows that open account screens. Login state and user fields come from SPUtils keys.
 * onResume redraws the header from them each time. The coupon count is fetched in onCreate, and
 * again on a resume if the static isRefresh flag is set. Most rows go through startAfterLogin,
 * which opens the login screen when the user is not logged in and sets isRefresh so the count
 * reloads on return. The mall row opens without that check.
 */
package cn.com.fenrabex.jiuyuan.ui.activity.wo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.constant.UrlConstant;
import cn.com.fenrabex.jiuyuan.ui.activity.LoginActivity;
import cn.com.fenrabex.jiuyuan.ui.activity.MyBaseActivity;
import cn.com.fenrabex.jiuyuan.utils.HttpUtils;
import cn.com.fenrabex.jiuyuan.utils.ImageUtils;
import cn.com.fenrabex.jiuyuan.utils.SPUtils;
import cn.com.fenrabex.jiuyuan.widget.CircleImageView;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 我的
 */
public class MyActivity extends MyBaseActivity implements View.OnClickListener {

    /**
     * Set by other screens when the page must reload its data.
     */
    public static boolean isRefresh = false;

    /**
     * Each row is registered in initEvents and dispatched by its view id in onClick.
     */
    private RelativeLayout rl_back, rl_my_info, rl_my_coupon, rl_my_management, rl_my_contacts,
            rl_my_company, rl_my_mall, rl_my_feedback, rl_my_setting;
    private TextView toptitle, tv_my_name, tv_my_company, tv_my_coupon_num;
    private CircleImageView iv_my_face;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
        initViews();
        initEvents();
        // onResume runs right after this. It requests the count again only when isRefresh is set.
        getCouponNumber();
    }

    @Override
    protected void initViews() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_top_left);
        toptitle = (TextView) findViewById(R.id.tv_top_title);
        toptitle.setText("我的");
        rl_my_info = (RelativeLayout) findViewById(R.id.rl_my_info);
        iv_my_face = (CircleImageView) findViewById(R.id.iv_my_face);
        tv_my_name = (TextView) findViewById(R.id.tv_my_name);
        tv_my_company = (TextView) findViewById(R.id.tv_my_company);
        rl_my_coupon = (RelativeLayout) findViewById(R.id.rl_my_coupon);
        tv_my_coupon_num = (TextView) findViewById(R.id.tv_my_coupon_num);
        rl_my_management = (RelativeLayout) findViewById(R.id.rl_my_management);
        rl_my_contacts = (RelativeLayout) findViewById(R.id.rl_my_contacts);
        rl_my_company = (RelativeLayout) findViewById(R.id.rl_my_company);
        rl_my_mall = (RelativeLayout) findViewById(R.id.rl_my_mall);
        rl_my_feedback = (RelativeLayout) findViewById(R.id.rl_my_feedback);
        rl_my_setting = (RelativeLayout) findViewById(R.id.rl_my_setting);
    }

    @Override
    protected void initEvents() {
        rl_back.setOnClickListener(this);
        rl_my_info.setOnClickListener(this);
        rl_my_coupon.setOnClickListener(this);
        rl_my_management.setOnClickListener(this);
        rl_my_contacts.setOnClickListener(this);
        rl_my_company.setOnClickListener(this);
        rl_my_mall.setOnClickListener(this);
        rl_my_feedback.setOnClickListener(this);
        rl_my_setting.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 资料和公司可能在下一级页面改过, 每次回来都重新显示
        showUser();
        // The flag is cleared before fetching, so one set causes one refetch. Because it is
        // static, any screen can set it without holding a reference to this activity.
        if (isRefresh) {
            isRefresh = false;
            getCouponNumber();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_top_left:
                finish();
                break;
            case R.id.rl_my_info:
                startAfterLogin(MyAccountActivity.class);
                break;
            case R.id.rl_my_coupon:
                startAfterLogin(CouponListActivity.class);
                break;
            case R.id.rl_my_management:
                startAfterLogin(ManagementActivity.class);
                break;
            case R.id.rl_my_contacts:
                startAfterLogin(ContactsActivity.class);
                break;
            case R.id.rl_my_company:
                startAfterLogin(CompanyInfoActivity.class);
                break;
            // Unlike the other rows, the mall list opens whether or not the user is logged in.
            case R.id.rl_my_mall:
                // "0" 为 "全部" 分类
                startActivity(new Intent(this, MallActivity.class).putExtra("posid", "0"));
                break;
            case R.id.rl_my_feedback:
                startAfterLogin(FeedbackActivity.class);
                break;
            case R.id.rl_my_setting:
                startAfterLogin(AccountSettingActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * 已登录打开页面, 未登录先去登录 (回来时重新加载)
     */
    private void startAfterLogin(Class<?> cls) {
        // The stored flag defaults to false, so a user who never logged in counts as logged out.
        // When logged out, cls is not passed to the login screen, so the chosen page does not open
        // after login. The user returns here and taps again, and isRefresh makes onResume reload
        // the coupon count.
        if ((Boolean) SPUtils.get("sp_is_login", false)) {
            startActivity(cls);
        } else {
            isRefresh = true;
            startActivity(LoginActivity.class);
        }
    }

    /**
     * 显示登录用户的头像、昵称和公司
     */
    private void showUser() {
        // Appending "" turns the stored avatar value into a string. An empty company name shows
        // "未加入公司" instead of a blank line.
        if ((Boolean) SPUtils.get("sp_is_login", false)) {
            imageLoad.displayImage(SPUtils.get("sp_user_face", "") + "", iv_my_face, ImageUtils.imageFace());
            tv_my_name.setText(String.valueOf(SPUtils.get("sp_my_nickname", "")));
            String company = String.valueOf(SPUtils.get("sp_comp_name", ""));
            tv_my_company.setText(TextUtils.isEmpty(company) ? "未加入公司" : company);
        } else {
            // When logged out, the avatar falls back to the image options' default and the coupon
            // count is blanked. Otherwise the previous user's count would stay on screen after
            // logout.
            imageLoad.displayImage("", iv_my_face, ImageUtils.imageFace());
            tv_my_name.setText("登录/注册");
            tv_my_company.setText("");
            tv_my_coupon_num.setText("");
        }
    }

    /**
     * 优惠券数量
     */
    private void getCouponNumber() {
        // The request is sent only when both the login flag and the network check pass. Only
        // onSuccess is overridden, so after a failed request the count keeps whatever text it had.
        if ((Boolean) SPUtils.get("sp_is_login", false) && isConnectNet()) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("userId", (String) SPUtils.get("sp_user_id", ""));
            HttpUtils.httpPost(UrlConstant.COUPON_NUM, map, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    JSONObject obj = HttpUtils.getJsonObject(MyActivity.this, response, "获取失败");
                    if (obj != null) {
                        // For example, a "num" of 3 is shown as "3张". A reply without "num" shows
                        // just "张".
                        tv_my_coupon_num.setText(obj.optString("num") + "张");
                    }
                }
            });
        }
    }
}
