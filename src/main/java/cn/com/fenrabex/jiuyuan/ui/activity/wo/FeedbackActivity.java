/*
 * Shows the feedback screen, where the right-hand top-bar button submits the trimmed text of
 * et_feedback and three underlined links dial a support number, copy an email address through
 * FileUtils.copy, or open a RongIM private chat with a support account. onCreate must set the
 * layout before initViews looks up the views. initEvents runs after initViews because it registers
 * this activity as the click listener on the views initViews stored. A submission posts the
 * content and the stored user id through HttpUtils. The progress dialog opened in onStart is
 * dismissed in the success callback and in both failure callbacks.
 */
package cn.com.fenrabex.jiuyuan.ui.activity.wo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.ui.activity.MyBaseActivity;
import cn.com.fenrabex.jiuyuan.utils.FileUtils;
import cn.com.fenrabex.jiuyuan.utils.HttpUtils;
import cn.com.fenrabex.jiuyuan.utils.SPUtils;
import cn.com.fenrabex.jiuyuan.widget.MyEditText;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 意见与反馈
 */
public class FeedbackActivity extends MyBaseActivity implements View.OnClickListener {
	private RelativeLayout rl_back;
	/**
	 * Holds the activity itself, set in initViews and used as the context for the analytics event.
	 */
	private Context context;
	private TextView tv_title, tv_feedback_tel, tv_feedback_online, tv_feedback_email;
	private MyEditText et_feedback;
	/* 右边的标题 */
	private TextView tv_top_right;
	private RelativeLayout rl_top_right;


	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_feedback);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		context = this;
		tv_title = (TextView) findViewById(R.id.tv_top_title);
		tv_title.setText("意见与反馈");
		//返回
		rl_back = (RelativeLayout) findViewById(R.id.rl_top_left);
		et_feedback=(MyEditText) findViewById(R.id.et_feedback);

		rl_top_right = (RelativeLayout) findViewById(R.id.rl_top_right);
		// The click listener goes on the container rl_top_right, while the visible label is
		// tv_top_right, so both are made visible.
		rl_top_right.setVisibility(View.VISIBLE);
		tv_top_right = (TextView) findViewById(R.id.tv_top_right);
		tv_top_right.setVisibility(View.VISIBLE);
		tv_top_right.setText("提交");

		tv_feedback_tel = (TextView) findViewById(R.id.tv_feedback_tel);
		tv_feedback_online = (TextView) findViewById(R.id.tv_feedback_online);
		// setFlags replaces the paint's whole flag set with UNDERLINE_TEXT_FLAG rather than adding
		// to it, so the two links are drawn underlined.
		tv_feedback_tel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_feedback_online.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		tv_feedback_email=(TextView) findViewById(R.id.tv_feedback_email);
	}

	@Override
	protected void initEvents() {
		rl_top_right.setOnClickListener(this);
		rl_back.setOnClickListener(this);
		tv_feedback_tel.setOnClickListener(this);
		tv_feedback_online.setOnClickListener(this);
		tv_feedback_email.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the five views registered in initEvents reach this switch.
		switch (v.getId()) {
		case R.id.rl_top_left:
			finish();
			break;
			case R.id.rl_top_right:
				feedBack();
				break;
		case R.id.tv_feedback_tel:
			// ACTION_DIAL opens the dialer with the number filled in but does not place the call,
			// so no call permission is needed.
			Intent intent=new Intent(Intent.ACTION_DIAL);
			Uri data=Uri.parse("tel:10000000000");
			intent.setData(data);
			startActivity(intent);
			break;
			case R.id.tv_feedback_email:
			// The toast is shown before FileUtils.copy runs, so it appears whatever the copy does.
			toastShort("复制成功");
				FileUtils.copy(this,"support@mail.example");
				break;
			case R.id.tv_feedback_online:
				// Opens a private chat with a fixed target id, shown with the given title.
				RongIM.getInstance().startPrivateChat(FeedbackActivity.this, "100000000000000000", "客服");
				break;
		default:
			break;
		}
	}
	/**
	 * 意见反馈
	 */
	private void feedBack(){
		//先判断网络连接
		if(isConnectNet()){
			//获取内容
			String content=et_feedback.getText().toString().trim();
			// Trimming makes whitespace-only input count as empty: "   " becomes "", which shows
			// the empty-content toast and sends no request.
			if(TextUtils.isEmpty(content)){
				toastShort("内容不能为空");
			}else {
				// Records an analytics event through Umeng before the request is posted.
				MobclickAgent.onEvent(context, "A119");
				Map<String,String> map=new HashMap<>();
				map.put("content",content);
				// Reads the user id from SPUtils with an empty-string default, so with no stored
				// id an empty userId is sent.
				map.put("userId",(String)SPUtils.get("sp_user_id",""));
				HttpUtils.httpPost("http://app.example/drive-travel/api/system/addFeedback.json", map, new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						showProgressDialog("提交中,请稍等...");
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// HttpUtils.getStrings gets the failure text as a fallback; a non-empty
						// result counts as success, and an empty one counts as failure.
						String result=HttpUtils.getStrings(FeedbackActivity.this,response,"提交失败");
						if(!TextUtils.isEmpty(result)){
							toastShort("提交成功");
							// The screen closes on success, and dismissProgressDialog still runs
							// afterwards.
							finish();
						}else {
							toastShort("提交失败");
						}
						dismissProgressDialog();
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						// This overload handles a non-JSON error body and shows that body text,
						// while the JSON overload below shows a fixed failure message.
						toastShort(responseString);
						dismissProgressDialog();
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						toastShort("提交失败");
						dismissProgressDialog();
					}
				});
			}
		}

	}


}
