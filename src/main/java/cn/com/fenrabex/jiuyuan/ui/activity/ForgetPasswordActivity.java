/*
 * Resets a password by phone: the user asks for an SMS code, then submits the phone, the code and
 * a new password entered twice. Four text watchers repaint the confirm button with a solid or a
 * see-through background depending on whether all four fields hold text. The button stays
 * clickable either way, and onClick repeats every check before posting. A 60-second MyCount timer,
 * started on each code request, disables the code button and shows the seconds left. Both requests
 * go through HttpUtils.httpPost with the handler fields getCodeDate and setRetrievePassword, which
 * report their results as toasts.
 */
package cn.com.fenrabex.jiuyuan.ui.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

public class ForgetPasswordActivity extends MyBaseActivity implements View.OnClickListener {
    private ClearWriteEditText mPhone;
    private ClearWriteEditText mCode;
    private ClearWriteEditText mPassword1;
    private ClearWriteEditText mPassword2;
    private Button mGetCode;
    private Button mOK;
    /**
     * A new timer is created on every code request. getCodeDate and onDestroy cancel whichever
     * instance this field holds last.
     */
    private MyCount mc;
    private RelativeLayout rl_top_left;
    private TextView tv_top_title;
    private String phone;
    private boolean available;
    private String mCodeToken;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        initViews();
        initEvents();
    }
    @Override
    protected void initViews() {
        rl_top_left= (RelativeLayout) findViewById(R.id.rl_top_left);
        // 左上角按钮
        rl_top_left.setVisibility(View.VISIBLE);
        tv_top_title= (TextView) findViewById(R.id.tv_top_title);
        tv_top_title.setText(R.string.forget_password);

        mPhone=(ClearWriteEditText)findViewById(R.id.forget_phone);
        mCode= (ClearWriteEditText) findViewById(R.id.forget_code);
        mPassword1 = (ClearWriteEditText) findViewById(R.id.forget_password);
        mPassword2=(ClearWriteEditText)findViewById(R.id.forget_password1);
        mGetCode= (Button) findViewById(R.id.forget_getcode);
        mOK = (Button) findViewById(R.id.forget_button);
        mPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Only a phone of exactly 11 characters, counted untrimmed, can give the solid
                // background. A phone of 10 or 12 characters always gives the see-through one.
                if (s.length() == 11) {
                    AMUtils.onInactive(ForgetPasswordActivity.this, mPhone);
                    if (!TextUtils.isEmpty(mCode.getText().toString().trim()) && !TextUtils.isEmpty(mPassword1.getText().toString().trim()) && !TextUtils.isEmpty(mPassword2.getText().toString().trim())) {

                        mOK.setBackgroundResource(R.drawable.shape_button_maxyuanjiao_c1);
                    } else {
                        mOK.setBackgroundResource(R.drawable.shape_button_maxyuanjiaotongming_c1);
                    }
                } else {
                    mOK.setBackgroundResource(R.drawable.shape_button_maxyuanjiaotongming_c1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Here the phone only needs to be non-empty, not 11 characters long, so the
                // background shown depends on which field was edited last. The edited field is
                // tested by raw length, while the other three are tested trimmed.
                if (s.length() > 0) {
                    if (!TextUtils.isEmpty(mPhone.getText().toString().trim()) && !TextUtils.isEmpty(mPassword1.getText().toString().trim()) && !TextUtils.isEmpty(mPassword2.getText().toString().trim())) {

                        mOK.setBackgroundResource(R.drawable.shape_button_maxyuanjiao_c1);
                    } else {
                        mOK.setBackgroundResource(R.drawable.shape_button_maxyuanjiaotongming_c1);
                    }
                } else {
                    mOK.setBackgroundResource(R.drawable.shape_button_maxyuanjiaotongming_c1);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mPassword1.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.length() > 0) {

                    // Same rule as the code watcher, with the first password as the field being
                    // edited.
                    if (!TextUtils.isEmpty(mPhone.getText().toString().trim()) && !TextUtils.isEmpty(mCode.getText().toString().trim()) && !TextUtils.isEmpty(mPassword2.getText().toString().trim())) {

                        mOK.setBackgroundResource(R.drawable.shape_button_maxyuanjiao_c1);
                    } else {
                        mOK.setBackgroundResource(R.drawable.shape_button_maxyuanjiaotongming_c1);
                    }
                } else {
                    mOK.setBackgroundResource(R.drawable.shape_button_maxyuanjiaotongming_c1);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mPassword2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.length() > 0) {

                    if (!TextUtils.isEmpty(mPhone.getText().toString().trim()) && !TextUtils.isEmpty(mPassword1.getText().toString().trim()) && !TextUtils.isEmpty(mCode.getText().toString().trim())) {

                        mOK.setBackgroundResource(R.drawable.shape_button_maxyuanjiao_c1);
                    } else {
                        mOK.setBackgroundResource(R.drawable.shape_button_maxyuanjiaotongming_c1);
                    }
                } else {
                    mOK.setBackgroundResource(R.drawable.shape_button_maxyuanjiaotongming_c1);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    @Override
    protected void initEvents() {
        mGetCode.setOnClickListener(this);
        mOK.setOnClickListener(this);
        rl_top_left.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_top_left:
                finish();
                break;
            case R.id.forget_getcode:
                // The trimmed phone must be non-empty and pass CommonUtils.validatePhone before
                // anything is sent.
                String phone=mPhone.getText().toString().trim();

                if (TextUtils.isEmpty(phone)) {
                    toastShort(getResources().getString(R.string.phone_number_is_null));
                    return;
                }
                if (!CommonUtils.validatePhone(phone)) {
                    toastShort(getResources().getString(R.string.Illegal_phone_number));
                    return;
                }
                getSMS(phone);
                // The timer starts right after getSMS returns, even when getSMS returned early for
                // lack of a connection. 60 * 1000 ms with 1000 ms ticks gives one tick per second
                // for a minute.
                mc = new MyCount(60 * 1000, 1000);
                mc.start();
                break;
            case R.id.forget_button:
                // Checks run in field order and stop at the first failure, so each tap shows at
                // most one toast. The empty-field checks also shake the field; the length check
                // and the match check do not.
                if (TextUtils.isEmpty(mPhone.getText().toString().trim())) {
                    toastShort(getString(R.string.phone_number_is_null));
                    mPhone.setShakeAnimation();
                    return;
                }
                if (TextUtils.isEmpty(mCode.getText().toString().trim())) {
                    toastShort(getString(R.string.code_is_null));
                    mCode.setShakeAnimation();
                    return;
                }
                if (TextUtils.isEmpty(mPassword1.getText().toString().trim())) {
                    toastShort(getString(R.string.password_is_null));
                    mPassword1.setShakeAnimation();
                    return;
                }
                // The accepted trimmed length is 6 to 16 characters.
                if (mPassword1.getText().toString().trim().length() < 6 || mPassword1.getText().toString().trim().length() > 16) {
                    toastShort("密码长度为6~16,请重新输入");
                    return;
                }
                if (TextUtils.isEmpty(mPassword2.getText().toString().trim())) {
                    toastShort(getString(R.string.confirm_password));
                    mPassword2.setShakeAnimation();
                    return;
                }
                // Both passwords are compared trimmed, so "abc123 " matches "abc123".
                if (!mPassword2.getText().toString().trim().equals(mPassword1.getText().toString().trim())) {
                    toastShort(getString(R.string.passwords_do_not_match));
                    return;
                }
                // All three values are sent trimmed, matching how they were validated.
                registerAccount(mPhone.getText().toString().trim(), mCode.getText().toString().trim(),mPassword1.getText().toString().trim());
                break;
            default:
                break;
        }
        }
    /**
     * The phone arrives already checked by onClick.
     */
    private void getSMS(String phone) {
        if (!isConnectNet()) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();/* 请求参数 */
        map.put("type", "1");
        map.put("phone", phone);
        String url = "https://app.example/drive-travel/api/userLogin/sms.json";
        HttpUtils.httpPost(url, map, getCodeDate);
    }
    /**
     * An empty result from getStrings is treated as a failed send. The countdown is stopped, the
     * button text reset and the button re-enabled right away.
     */
    public JsonHttpResponseHandler getCodeDate = new JsonHttpResponseHandler() {
        public void onStart() {
            super.onStart();
        };

        // mc is set here, because the same click that sent this request also started the timer.
        public void onSuccess(int statusCode, Header[] headers,
                              JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            String str = HttpUtils
                    .getStrings(ForgetPasswordActivity.this, response, "验证码发送失败");
            if (!TextUtils.isEmpty(str)) {
                toastShort(getResources().getString(R.string.messge_send));
            } else {
                toastShort("验证码发送失败");
                mc.cancel();
                mGetCode.setText("获取验证码");
                mGetCode.setEnabled(true);
            }
        };

        // This overload receives the raw response text and only shows it. The countdown keeps
        // running, so the code button stays disabled until the timer ends.
        public void onFailure(int statusCode, Header[] headers,
                              String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            toastShort(responseString);
        };
    };
    /**
     * Its callbacks change mGetCode directly. onFinish re-enables the button and relabels it for
     * another try.
     */
    class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

        }

        @Override
        public void onFinish() {
            mGetCode.setText("重新获取");
            mGetCode.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so 59,400 ms left shows "59s". The button is
            // disabled again on each tick.
            mGetCode.setText((millisUntilFinished / 1000) + "s");
            mGetCode.setEnabled(false);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from touching the button after the screen is gone.
        // mc is null if no code was ever requested.
        if (mc != null) {
            mc.cancel();
        }
    }
    /**
     * Posts the phone, the SMS code and the new password to the forgetPassword endpoint. Without a
     * connection it returns quietly and no progress dialog is shown.
     */
    private void registerAccount(String phone, String code,
                                 String password) {
        if (!isConnectNet()) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();/* 请求参数 */
        map.put("validateCode", code);
        map.put("phone", phone);
        map.put("password", password);

        String url = "https://app.example/drive-travel/api/userLogin/forgetPassword.json";
        HttpUtils.httpPost(url, map, setRetrievePassword);
    }
    /**
     * The progress dialog opens in onStart and is dismissed in onSuccess and in each onFailure.
     */
    public JsonHttpResponseHandler setRetrievePassword = new JsonHttpResponseHandler() {
        public void onStart() {
            super.onStart();
            showProgressDialog("找回中,请稍等...");
        };

        public void onSuccess(int statusCode, Header[] headers,
                              JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            String str = HttpUtils
                    .getStrings(ForgetPasswordActivity.this, response, "找回失败");
            // A non-empty string from getStrings counts as success. Either way the screen stays
            // open.
            if (!TextUtils.isEmpty(str)) {
                toastShort("找回成功");
            } else {
                toastShort("找回失败");
            }
            dismissProgressDialog();
        };

        // Failures with a text body show the raw response text.
        public void onFailure(int statusCode, Header[] headers,
                              String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            toastShort(responseString);
            dismissProgressDialog();
        };

        // Failures with a JSON body show a fixed message instead of the server's content.
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            toastShort("找回失败");
            dismissProgressDialog();
        }
    };

}
