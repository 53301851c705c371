/*
 * Second registration step: takes the phone number and verification code from the intent, asks for
 * a password twice, and checks it locally. The check requires a non-empty value of 6 to 16
 * characters after trimming, and the two entries must match. registerAccount then posts the code,
 * phone and password. If the server returns a user id, the phone and a hashed password are saved
 * through SPUtils. The screen then opens RegisterPersonalActivity with that id and finishes
 * itself.
 */
package cn.com.fenrabex.jiuyuan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.rongyun.server.widget.ClearWriteEditText;
import cn.com.fenrabex.jiuyuan.utils.HttpUtils;
import cn.com.fenrabex.jiuyuan.utils.SPUtils;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class RegistertwoActivity extends MyBaseActivity implements View.OnClickListener{
	private ClearWriteEditText mPasswordEdit;
	private ClearWriteEditText nextPasswordEdit;
	private RelativeLayout rl_top_left;
	private TextView tv_top_title;
	private LinearLayout main;
	/**
	 * Phone and code come from the "phone" and "code" extras and are passed to registerAccount
	 * unchanged; they are null if the caller left them out.
	 */
	private String mPhone;
	private String mCode;
	private String mPassword;
	private Button mConfirm;
	private String mNextPassword;
	private String mCodeToken;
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
		mPhone = this.getIntent().getStringExtra("phone");
		mCode = this.getIntent().getStringExtra("code");
		rl_top_left = (RelativeLayout) this.findViewById(R.id.rl_top_left);
		rl_top_left.setVisibility(View.VISIBLE);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText("注册");
		main = (LinearLayout) this.findViewById(R.id.main);
		// The layout's "main" container is hidden and never used on this step.
		main.setVisibility(View.GONE);
		mPasswordEdit = (ClearWriteEditText) findViewById(R.id.reg_password);
		nextPasswordEdit=(ClearWriteEditText)findViewById(R.id.reg_next_password);
		mConfirm = (Button) this.findViewById(R.id.reg_button);
		mConfirm.setText("注册");
		mPasswordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The button is highlighted only when both fields hold text. Each watcher checks
				// the other field, so typing into the first while the confirmation is blank keeps
				// the transparent background. This watcher tests its own text untrimmed but the
				// other field trimmed.
				if(s.length()>0){
					if(!TextUtils.isEmpty(nextPasswordEdit.getText().toString().trim())){
						mConfirm.setBackgroundResource(R.drawable.shape_button_maxyuanjiao_c1);
					}else{
						mConfirm.setBackgroundResource(R.drawable.shape_button_maxyuanjiaotongming_c1);
					}
				}else{
					mConfirm.setBackgroundResource(R.drawable.shape_button_maxyuanjiaotongming_c1);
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

		nextPasswordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Same rule as the first watcher with the roles swapped, so whichever field
				// changes last decides the background.
				if(s.length()>0){
					if(!TextUtils.isEmpty(mPasswordEdit.getText().toString().trim())){
						mConfirm.setBackgroundResource(R.drawable.shape_button_maxyuanjiao_c1);
					}else{
						mConfirm.setBackgroundResource(R.drawable.shape_button_maxyuanjiaotongming_c1);
					}
				}else{
					mConfirm.setBackgroundResource(R.drawable.shape_button_maxyuanjiaotongming_c1);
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
		rl_top_left.setOnClickListener(this);
		mConfirm.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_top_left:
			finishActivity(this);
			break;
		case R.id.reg_button:
			// Both values are trimmed before any check, so surrounding spaces never count toward
			// length or equality.
			mPassword = mPasswordEdit.getText().toString().trim();
			mNextPassword=nextPasswordEdit.getText().toString().trim();
			if (TextUtils.isEmpty(mPassword)) {
				toastShort("密码不能为空");
				mPasswordEdit.setShakeAnimation();
			}else if(mPassword.length()<6||mPassword.length()>16){
				toastShort("密码长度为6~16,请重新输入");
				mPasswordEdit.setShakeAnimation();
			}else if(TextUtils.isEmpty(mNextPassword)){
				toastShort("再次确认密码不能为空");
				nextPasswordEdit.setShakeAnimation();
			}else if (!mPassword.equals(mNextPassword)) {
				toastShort("两次输入的密码不一致，请重新输入");
				nextPasswordEdit.setShakeAnimation();
			}else{
				// Reached only when all four checks pass; the button is never disabled, so each
				// tap checks the fields again.
				registerAccount(mPhone, mCode, mPassword);
			}
			break;
		default:
			break;
		}
	}

	//注册第一步 注册验证码+密码
	private void registerAccount(final String phone, String code, final String password) {
		// Offline taps send nothing and show no message here.
		if (isConnectNet()) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("validateCode", code);
			params.put("phone", phone);
			params.put("password", password);

			HttpUtils.httpPost("https://app-server.example/drive-travel/api/userLogin/registFirst.json", params,
					new JsonHttpResponseHandler() {
						String error="注册失败";
						@Override
						public void onStart() {
							super.onStart();
							showProgressDialog("注册中,请稍等...");
						}
						@Override
						public void onSuccess(int statusCode,
								Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							// getStrings pulls the user id out of the response; an empty or null
							// result is treated as failure and shows the same toast as the network
							// failures.
							String userid = HttpUtils.getStrings(
									RegistertwoActivity.this, response,error);
							if(!TextUtils.isEmpty(userid)){
								// The phone is saved as typed, but the password is stored as the
								// result of passwordHash with a null second argument.
								SPUtils.put("sp_my_account", phone);
								SPUtils.put("sp_my_password", passwordHash(password, null));
								// The new id is the only data passed on; finish() removes this
								// step, so going back from the profile screen skips the password
								// form.
								startActivity(new Intent(RegistertwoActivity.this, RegisterPersonalActivity.class).putExtra("userid", userid));
								finish();
							}else{
								toastShort(error);
							}
							// Dismissed after the next screen is started as well as after the
							// failure toast.
							dismissProgressDialog();
						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers,
								String responseString,
								Throwable throwable) {
							super.onFailure(statusCode, headers, responseString, throwable);
							dismissProgressDialog();
							toastShort(error);
						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers,
								Throwable throwable,
								JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable, errorResponse);
							dismissProgressDialog();
							toastShort(error);
						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers,
								Throwable throwable,
								JSONArray errorResponse) {
							super.onFailure(statusCode, headers, throwable, errorResponse);
							dismissProgressDialog();
							toastShort(error);
						}
					});
		}
	}

}
