/*
 * Login screen: checks phone and password, posts them to the login URL, and on a good answer
 * stores the user's and company's data. It then connects to RongIM and closes. The handler's
 * callbacks run in order onStart, then one of onSuccess or an onFailure overload, and each outcome
 * dismisses the progress dialog that onStart showed. saveUser must finish before connect, because
 * connect reads the token that saveUser writes.
 */
package cn.com.fenrabex.jiuyuan.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.constant.SPConstant;
import cn.com.fenrabex.jiuyuan.constant.UrlConstant;
import cn.com.fenrabex.jiuyuan.entity.ImageItem;
import cn.com.fenrabex.jiuyuan.rongyun.server.widget.ClearWriteEditText;
import cn.com.fenrabex.jiuyuan.utils.CommonUtils;
import cn.com.fenrabex.jiuyuan.utils.HttpUtils;
import cn.com.fenrabex.jiuyuan.utils.SPUtils;

import com.loopj.android.http.JsonHttpResponseHandler;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录: 手机号 + 密码, 成功后保存用户和公司信息, 连接融云, 允许上传个推 cid
 */
public class LoginActivity extends MyBaseActivity implements View.OnClickListener {

    private RelativeLayout rl_top_left;
    private TextView tv_top_title;
    private ClearWriteEditText mPhoneEdit;
    private ClearWriteEditText mPasswordEdit;
    private Button mConfirm;
    private TextView tv_register, tv_forget;

    /**
     * The typed password kept from the request until the response, since the handler only sees the
     * server's JSON.
     */
    private String mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        rl_top_left = (RelativeLayout) findViewById(R.id.rl_top_left);
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        tv_top_title.setText("登录");
        mPhoneEdit = (ClearWriteEditText) findViewById(R.id.login_phone);
        mPasswordEdit = (ClearWriteEditText) findViewById(R.id.login_password);
        mConfirm = (Button) findViewById(R.id.login_button);
        tv_register = (TextView) findViewById(R.id.tv_login_register);
        tv_forget = (TextView) findViewById(R.id.tv_login_forget);
    }

    @Override
    protected void initEvents() {
        rl_top_left.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        tv_forget.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_top_left:
                finish();
                break;
            //注册
            case R.id.tv_login_register:
                startActivity(RegisterActivity.class);
                break;
            //忘记密码
            case R.id.tv_login_forget:
                startActivity(ForgetPasswordActivity.class);
                break;
            case R.id.login_button:
                // Both fields are trimmed, so spaces around the phone or password are never sent.
                String phone = mPhoneEdit.getText().toString().trim();
                String password = mPasswordEdit.getText().toString().trim();
                // Checks run in order: empty phone, invalid phone, empty password. Only the first
                // failure is shown, and the field at fault shakes.
                if (TextUtils.isEmpty(phone)) {
                    toastShort(getString(R.string.phone_number_is_null));
                    mPhoneEdit.setShakeAnimation();
                } else if (!CommonUtils.validatePhone(phone)) {
                    toastShort(getString(R.string.Illegal_phone_number));
                    mPhoneEdit.setShakeAnimation();
                } else if (TextUtils.isEmpty(password)) {
                    toastShort(getString(R.string.password_is_null));
                    mPasswordEdit.setShakeAnimation();
                } else {
                    login(phone, password);
                }
                break;
            default:
                break;
        }
    }

    private void login(String phone, String password) {
        // With no network the base class shows its toast and nothing is sent, so no progress
        // dialog appears.
        if (!isConnectNet()) {
            return;
        }
        // Saved before the post so saveUser can hash it when the asynchronous answer arrives.
        mPassword = password;
        Map<String, String> map = new HashMap<String, String>();
        map.put("phone", phone);
        map.put("password", password);
        HttpUtils.httpPost(UrlConstant.LOGIN_URL, map, setLogin);
    }

    /**
     * One handler instance serves every login attempt; error is the fallback message for all
     * failure paths.
     */
    public JsonHttpResponseHandler setLogin = new JsonHttpResponseHandler() {
        String error = "登录失败";

        @Override
        public void onStart() {
            super.onStart();
            showProgressDialog("登录中,请稍等...");
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            dismissProgressDialog();
            // 失败时 (如密码错误) 已提示服务器的原因
            JSONObject jsonObject = HttpUtils.getJsonObject(LoginActivity.this, response, error);
            // A null result ends handling here, so nothing is stored, no connection starts and the
            // screen stays open.
            if (jsonObject != null) {
                try {
                    saveUser(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing or mistyped field stops the login before connect. Fields already
                    // written by saveUser stay written, but sp_is_login is not set.
                    toastShort(error);
                    return;
                }
                // connect only starts the RongIM connection; the flag, toast and finish below run
                // without waiting for its result.
                connect();
                // 个推 cid 可以和用户关联了 (PushReceiver)
                SPUtils.put(SPConstant.SP_CID_IS_GET, true);
                toastShort("登录成功");
                finish();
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

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            dismissProgressDialog();
            toastShort(error);
        }
    };

    /**
     * 保存登录用户的个人信息和所在公司的信息
     */
    private void saveUser(JSONObject data) throws JSONException {
        // Each getString or getBoolean throws JSONException when the key is missing, which sends
        // control back to the catch in onSuccess.
        SPUtils.put("sp_user_id", data.getString("userId"));
        SPUtils.put("sp_ry_token", data.getString("ryToken"));
        SPUtils.put("sp_my_account", data.getString("phone"));
        // Only the salted PBKDF2 digest of the password is stored; passing null makes passwordHash
        // pick a fresh random salt on each login.
        SPUtils.put("sp_my_password", passwordHash(mPassword, null));
        SPUtils.put("sp_my_nickname", data.getString("nickname"));
        SPUtils.put("sp_user_face", data.getString("headImg"));
        SPUtils.put("sp_my_city", data.getString("city"));
        SPUtils.put("sp_my_city_id", data.getString("cityId"));
        SPUtils.put("sp_my_sex", data.getString("sex"));
        SPUtils.put("sp_my_age", data.getString("birthday"));
        SPUtils.put("sp_my_tag", data.getString("tag"));
        SPUtils.put("sp_is_party", data.getBoolean("isParty"));
        // 自己创建的公司的认证状态
        SPUtils.put("sp_comp_attestation", data.getString("attestation"));
        // 所在的公司
        SPUtils.put("sp_comp_name_id", data.getString("compId"));
        SPUtils.put("sp_comp_who_userid", data.getString("compUserId"));
        SPUtils.put("sp_comp_name", data.getString("compName"));
        SPUtils.put("sp_comp_shortname", data.getString("compShortName"));
        SPUtils.put("sp_comp_who_attestation", data.getString("compAttestation"));
        SPUtils.put("sp_comp_address", data.getString("compAddress"));
        SPUtils.put("sp_comp_tel", data.getString("compPhone"));
        SPUtils.put("sp_comp_carcount", data.getString("compCount"));
        SPUtils.put("sp_comp_signature", data.getString("compContent"));
        SPUtils.put("sp_company_type", data.getString("compWork"));
        // Each URL in compImagesList becomes an ImageItem with only its image path set; an empty
        // array stores an empty list.
        JSONArray images = data.getJSONArray("compImagesList");
        List<ImageItem> list = new ArrayList<ImageItem>();
        for (int i = 0; i < images.length(); i++) {
            ImageItem item = new ImageItem();
            item.setImagePath(images.getString(i));
            list.add(item);
        }
        SPUtils.write(this, list);
        // Written last, so the logged-in flag is set only after every field above has been read
        // without an exception.
        SPUtils.put("sp_is_login", true);
    }

    /**
     * 建立与融云服务器的连接
     */
    private void connect() {
        // The token comes back from preferences, so saveUser must have run first; without it the
        // empty default is sent.
        RongIM.connect((String) SPUtils.get("sp_ry_token", ""), new RongIMClient.ConnectCallback() {

            @Override
            public void onTokenIncorrect() {
                // Every outcome is only logged; the user sees no message and login is not undone.
                Log.i("Main1", "融云token错误");
            }

            @Override
            public void onSuccess(String userid) {
                Log.i("Main1", "融云连接成功");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.i("Main1", "融云连接失败!");
            }
        });
    }
}
