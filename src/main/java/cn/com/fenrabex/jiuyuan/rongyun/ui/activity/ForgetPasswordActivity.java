/*
 * Resets a forgotten password by phone number. The get-code button checks the phone, posts an SMS
 * request and starts a 60-second countdown on the button. The confirm button checks the code and
 * both password entries, then posts them to the reset endpoint. The countdown object mc is shared
 * with the SMS response handler, which cancels it and re-enables the button when the server
 * reports failure. A successful reset closes the screen.
 */
package cn.com.fenrabex.jiuyuan.rongyun.ui.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.rongyun.server.widget.ClearWriteEditText;
import cn.com.fenrabex.jiuyuan.ui.activity.MyBaseActivity;
import cn.com.fenrabex.jiuyuan.utils.CommonUtils;
import cn.com.fenrabex.jiuyuan.utils.HttpUtils;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 忘记密码
 */
public class ForgetPasswordActivity extends MyBaseActivity implements View.OnClickListener{
    private ClearWriteEditText mPhone,mCode,mPassword1,mPassword2;
    private Button mGetCode,mOK;
    /**
     * Countdown that drives the get-code button label. A new one is created on every get-code
     * click.
     */
    private MyCount mc;
    private RelativeLayout rl_top_left;
    private TextView tv_top_title;
    private boolean available;
    private String mCodeToken;
    private String phone;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews calls findViewById, and initViews must run
        // before initEvents because the listeners attach to the views found there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        rl_top_left = (RelativeLayout) findViewById(R.id.rl_top_left);
        rl_top_left.setVisibility(View.VISIBLE);
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        tv_top_title.setText(R.string.forget_password);
        mPhone = (ClearWriteEditText) findViewById(R.id.forget_phone);
        mCode = (ClearWriteEditText) findViewById(R.id.forget_code);
        mPassword1 = (ClearWriteEditText) findViewById(R.id.forget_password);
        mPassword2 = (ClearWriteEditText) findViewById(R.id.forget_password1);
        mGetCode = (Button) findViewById(R.id.forget_getcode);
        mOK = (Button) findViewById(R.id.forget_button);

    }

    @Override
    protected void initEvents() {
        mGetCode.setOnClickListener(this);
        mOK.setOnClickListener(this);
        rl_top_left.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rl_top_left://返回
                finish();
                break;
            case R.id.forget_getcode://获取验证码
                // The empty check runs before the format check so each case shows its own message.
                // Both paths return before any request or countdown starts.
                String numbers = mPhone.getText().toString().trim();
                if (TextUtils.isEmpty(numbers)) {
                    toastShort(getResources().getString(R.string.phone_number_is_null));
                    return;
                } else if (!CommonUtils.validatePhone(numbers)) {
                    toastShort(getResources().getString(R.string.Illegal_phone_number));
                    return;
                }
                //可用，向服务器发送短信
                getSMS(numbers);
                // Starts right after the request is handed to HttpUtils, without waiting for the
                // reply: 1000*60 = 60000 ms in total, ticking every 1000 ms.
                mc = new MyCount(1000*60, 1000);//1分钟，一秒计时
                mc.start();
                break;
            case R.id.forget_button://确认修改
                // Checks run in a fixed order and only the first failing one shows a toast. For
                // the length rule, a trimmed password of 5 characters is rejected, while 6 and 16
                // characters pass.
                if (TextUtils.isEmpty(mPhone.getText().toString().trim())) {
                    toastShort(getString(R.string.phone_number_is_null));
                    mPhone.setShakeAnimation();
                } else if (TextUtils.isEmpty(mCode.getText().toString().trim())) {
                    toastShort(getString(R.string.code_is_null));
                    mCode.setShakeAnimation();
                } else if (TextUtils.isEmpty(mPassword1.getText().toString().trim())) {
                    toastShort(getString(R.string.password_is_null));
                    mPassword1.setShakeAnimation();
                } else if (mPassword1.getText().toString().trim().length()<6||mPassword1.getText().toString().trim().length()>16){
                    toastShort("密码长度为6~16,请重新输入");
                } else if (TextUtils.isEmpty(mPassword2.getText().toString().trim())) {
                    toastShort(getString(R.string.confirm_password));
                    mPassword2.setShakeAnimation();
                } else if (!mPassword2.getText().toString().trim().equals(mPassword1.getText().toString().trim())) {
                    toastShort(getString(R.string.passwords_do_not_match));
                } else {
                    // Despite its name, registerAccount posts to the forget-password endpoint with
                    // the code, phone and new password.
                    registerAccount(mPhone.getText().toString().trim(), mCode.getText().toString().trim(), mPassword1.getText().toString().trim());
                }
                break;
            default:
                break;
        }
    }
    /**
     * 向服务器发送短信，请求获得验证码
     * @param number
     */
    private void getSMS(String number) {
        // The request is only sent when isConnectNet returns true; otherwise nothing is posted
        // from here.
        if (isConnectNet()){
            Map<String, String> map = new HashMap<String, String>();
            map.put("type","1");
            map.put("phone",number);
            HttpUtils.httpPost("https://app.example/drive-travel/api/userLogin/sms.json", map, getCodeDate);
        }
    }

    /**
     * Handles the SMS request reply. HttpUtils.getStrings is given a fallback message, and an
     * empty result is treated as failure.
     */
    public JsonHttpResponseHandler getCodeDate = new JsonHttpResponseHandler() {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            String result = HttpUtils.getStrings(ForgetPasswordActivity.this, response, "验证码发送失败");
            if (!TextUtils.isEmpty(result)){
                toastShort(getResources().getString(R.string.messge_send));
            }else {
                toastShort("验证码发送失败");
                // Cancelling stops the timer before onFinish would run, so the label and enabled
                // state are restored here by hand, letting the user ask again at once.
                mc.cancel();
                mGetCode.setText("获取验证码");
                mGetCode.setEnabled(true);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            toastShort(responseString);
        }
    };


    /**
     * 找回密码
     * @param phone    手机号
     * @param code    验证码
     * @param password    密码
     *
     */
    private void registerAccount(String phone, String code, String password) {
        if (isConnectNet()) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("validateCode",code);
            map.put("phone",phone);
            map.put("password",password);
            HttpUtils.httpPost("https://app.example/drive-travel/api/userLogin/forgetPassword.json", map, setRetrievePassword);
        }
    }

    /**
     * Handles the reset reply. The progress dialog opened in onStart is dismissed in onSuccess and
     * in both onFailure overloads.
     */
    public JsonHttpResponseHandler setRetrievePassword = new JsonHttpResponseHandler() {
        @Override
        public void onStart() {
            super.onStart();
            showProgressDialog("找回中,请稍等...");
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            String result = HttpUtils.getStrings(ForgetPasswordActivity.this, response, "找回失败");
            if (!TextUtils.isEmpty(result)){
                toastShort("找回成功");
                // Closes the screen only when getStrings returned a non-empty result; on failure
                // the user stays here to try again.
                finish();
            }else {
                toastShort("找回失败");
            }
            dismissProgressDialog();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            toastShort(responseString);
            dismissProgressDialog();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            toastShort("找回失败");
            dismissProgressDialog();
        }
    };



    /**
     * Inner class, so it can update mGetCode directly. Each tick keeps the button disabled, and
     * finishing re-enables it with the retry label.
     */
    class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {//计时完毕时触发
            mGetCode.setText("重新获取");
            mGetCode.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Whole seconds left, rounded down: 45300 ms shows "45s".
            mGetCode.setText(millisUntilFinished / 1000 + "s");
            mGetCode.setEnabled(false);
        }
    }
}
