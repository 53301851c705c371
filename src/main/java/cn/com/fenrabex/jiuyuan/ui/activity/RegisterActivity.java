/*
 * Runs the first registration step: the user enters a phone number, requests an SMS code and types
 * that code, and valid input is handed to RegistertwoActivity as "phone" and "code" extras. The
 * code request posts through HttpUtils. A non-empty result starts a 60-second MyCount, which shows
 * the remaining seconds on the code button and keeps it disabled until it ends. Two text watchers
 * swap the confirm button's background to reflect whether both fields are filled. The button stays
 * clickable either way, and its click handler repeats the checks.
 */
package cn.com.fenrabex.jiuyuan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.rongyun.server.utils.AMUtils;
import cn.com.fenrabex.jiuyuan.rongyun.server.widget.ClearWriteEditText;
import cn.com.fenrabex.jiuyuan.utils.CommonUtils;
import cn.com.fenrabex.jiuyuan.utils.HttpUtils;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class RegisterActivity extends MyBaseActivity implements View.OnClickListener {

    private ClearWriteEditText mPhoneEdit;
    private ClearWriteEditText mCodeEdit;
    private ClearWriteEditText mPasswordEdit;
    private ClearWriteEditText nextPasswordEdit;
    private Button mGetCode;
    private Button mConfirm;

    /**
     * These are read and trimmed from the inputs only when confirm is tapped.
     */
    private String mPhone;
    private String mCode;
    private String mPassword;
    private String mNextPassword;
    private String mCodeToken;

    /**
     * 顶部栏
     */
    private RelativeLayout rl_top_left;
    private TextView tv_top_title;
    /**
     * 倒计时
     */
    private MyCount mc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addActivity(this);
        setContentView(R.layout.activity_register);

        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        rl_top_left = (RelativeLayout) findViewById(R.id.rl_top_left);
        rl_top_left.setVisibility(View.VISIBLE);

        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        tv_top_title.setText("注册");

        mPhoneEdit = (ClearWriteEditText) findViewById(R.id.reg_phone);
        mCodeEdit = (ClearWriteEditText) findViewById(R.id.reg_code);
        mPasswordEdit = (ClearWriteEditText) findViewById(R.id.reg_password);
        nextPasswordEdit = (ClearWriteEditText) findViewById(R.id.reg_next_password);
        // The password fields are hidden here, so this screen collects only phone and code.
        mPasswordEdit.setVisibility(View.GONE);
        nextPasswordEdit.setVisibility(View.GONE);
        mGetCode = (Button) findViewById(R.id.reg_getcode);
        mConfirm = (Button) findViewById(R.id.reg_button);

        mPhoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Exactly 11 characters counts as a complete number, and the background then
                // depends on whether the code field is empty. Trace: typing the 11th digit with
                // "1234" already in the code field picks shape_button_maxyuanjiao_c1, and deleting
                // a digit drops the length to 10, which falls back to
                // shape_button_maxyuanjiaotongming_c1.
                if (s.length() == 11) {
                    AMUtils.onInactive(RegisterActivity.this,
                            mPhoneEdit);
                    if (TextUtils.isEmpty(mCodeEdit.getText().toString().trim())) {
                        mConfirm.setBackgroundResource(R.drawable.shape_button_maxyuanjiaotongming_c1);
                    } else {
                        mConfirm.setBackgroundResource(R.drawable.shape_button_maxyuanjiao_c1);
                    }
                } else {
                    mConfirm.setBackgroundResource(R.drawable.shape_button_maxyuanjiaotongming_c1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }
        });

        mCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the phone watcher, but it only tests that the phone field is non-empty,
                // not that it has 11 characters.
                if (s.length() > 0) {
                    if (!TextUtils.isEmpty(mPhoneEdit.getText().toString().trim())) {
                        mConfirm.setBackgroundResource(R.drawable.shape_button_maxyuanjiao_c1);
                    } else {
                        mConfirm.setBackgroundResource(R.drawable.shape_button_maxyuanjiaotongming_c1);
                    }

                } else {
                    mConfirm.setBackgroundResource(R.drawable.shape_button_maxyuanjiaotongming_c1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }
        });

    }

    @Override
    protected void initEvents() {
        rl_top_left.setOnClickListener(this);
        mGetCode.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_top_left:
                finishActivity(this);
                break;
            case R.id.reg_getcode:
                String phone = mPhoneEdit.getText().toString().trim();
                // An empty number shows a toast, shakes the field and returns before any format
                // check or request.
                if (TextUtils.isEmpty(phone)) {
                    toastShort(getResources().getString(R.string.phone_number_is_null));
                    mPhoneEdit.setShakeAnimation();
                    return;
                }
                // Only a number that passes CommonUtils.validatePhone triggers the SMS request.
                if (!CommonUtils.validatePhone(phone)) {
                    toastShort(getResources().getString(R.string.Illegal_phone_number));
                    mPhoneEdit.setShakeAnimation();
                } else {
                    getSMS(phone);
                }
                break;
            case R.id.reg_button:
                mPhone = mPhoneEdit.getText().toString().trim();
                mCode = mCodeEdit.getText().toString().trim();
                mPassword = mPasswordEdit.getText().toString().trim();
                mNextPassword = nextPasswordEdit.getText().toString().trim();
                // The checks run in order: empty phone, invalid phone, then empty code. The first
                // one that fails shows a toast and shakes its field, and the next screen starts
                // only if all pass. The code is not verified here; it is just forwarded.
                if (TextUtils.isEmpty(mPhone)) {
                    toastShort(getResources().getString(R.string.phone_number_is_null));
                    mPhoneEdit.setShakeAnimation();
                    return;
                }
                if (!CommonUtils.validatePhone(mPhone)) {
                    toastShort(getResources().getString(R.string.Illegal_phone_number));
                    mPhoneEdit.setShakeAnimation();
                } else if (TextUtils.isEmpty(mCode)) {
                    toastShort("验证码不能为空");
                    mCodeEdit.setShakeAnimation();
                } else {
                    Intent intent = new Intent(this, RegistertwoActivity.class);
                    intent.putExtra("phone", mPhone);
                    intent.putExtra("code", mCode);
                    startActivity(intent);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 获取短信
     */
    private void getSMS(String phone) {
        // Without a network connection nothing is sent, and the button's text and state are left
        // as they are.
        if (isConnectNet()) {
            Map<String, String> map = new HashMap<>();
            map.put("type", "0");
            map.put("phone", phone);
            // The reply is handled by getCodeDate below, which starts the countdown or resets the
            // button.
            HttpUtils.httpPost("https://tow-service.example/drive-travel/api/userLogin/sms.json", map, getCodeDate);
        }
    }

    /**
     * 验证码
     */
    public JsonHttpResponseHandler getCodeDate = new JsonHttpResponseHandler() {

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            // HttpUtils.getStrings pulls a string from the response and is given the failure
            // message as its third argument. TextUtils.isEmpty treats both a null and an empty
            // result as failure.
            String result = HttpUtils.getStrings(RegisterActivity.this, response, "验证码发送失败");
            if (!TextUtils.isEmpty(result)) {
                Log.i("Main1", "验证码已发送");
                // Cancelling any earlier timer stops two timers from taking turns writing the
                // button text after a repeated request.
                if (mc != null) {
                    mc.cancel();
                }
                // The countdown runs for 60000 ms in total with a tick every 1000 ms, which gives
                // one text update per second.
                mc = new MyCount(60000, 1000);
                mc.start();
                toastShort(getResources().getString(R.string.messge_send));
            } else {
                toastShort("验证码发送失败");
                mGetCode.setText("获取验证码");
                mGetCode.setEnabled(true);
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString,
                              Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            // On an HTTP failure the response text is shown, and the button is reset so the user
            // can request again.
            toastShort(responseString);
            mGetCode.setText("获取验证码");
            mGetCode.setEnabled(true);
        }
    };

    /**
     * As a non-static inner class it writes straight to mGetCode, so it must be cancelled when the
     * activity is destroyed.
     */
    class MyCount extends CountDownTimer {

        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // 如果计时器正常结束，则执行此代码
            mGetCode.setText("重新获取");
            // The button is re-enabled only here once the full minute has run.
            mGetCode.setEnabled(true);

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 45999 ms left shows "45s".
            mGetCode.setText((millisUntilFinished / 1000) + "s");
            // Disabling on every tick blocks a second request during the countdown, and onFinish
            // re-enables the button.
            mGetCode.setEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mc is still null if no code was ever sent successfully. Cancelling stops further ticks
        // from writing to the destroyed screen's button.
        if (mc != null) {
            mc.cancel();
        }
    }

}
