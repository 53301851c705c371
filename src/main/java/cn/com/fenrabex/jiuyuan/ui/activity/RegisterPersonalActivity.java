/*
 * Collects a profile photo, nickname and city for the user id passed in the starting intent, then
 * submits them in two network steps. Tapping the avatar row checks storage permission and mounted
 * storage, then shows a popup. Results 10 and 11 carry a camera path kept in ImageUtils or a
 * picked content Uri, and both are passed to ImageUtils.cropImage. Result 12 uploads the cropped
 * file through the upload handler. A successful upload sets isFace, which doRegister requires
 * before it posts the nickname, city code and user id. Success there closes every activity, and
 * request 1 brings back the chosen city from CityListActivity.
 */
package cn.com.fenrabex.jiuyuan.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.constant.CommonConstant;
import cn.com.fenrabex.jiuyuan.entity.ImageItem;
import cn.com.fenrabex.jiuyuan.rongyun.server.widget.ClearWriteEditText;
import cn.com.fenrabex.jiuyuan.utils.FileUtils;
import cn.com.fenrabex.jiuyuan.utils.HttpUtils;
import cn.com.fenrabex.jiuyuan.utils.ImageUtils;
import cn.com.fenrabex.jiuyuan.utils.PermissionsManager;
import cn.com.fenrabex.jiuyuan.utils.PermissionsResultAction;
import cn.com.fenrabex.jiuyuan.utils.SPUtils;
import cn.com.fenrabex.jiuyuan.widget.CircleImageView;
import cn.com.fenrabex.jiuyuan.widget.MyPopupWindow;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterPersonalActivity extends MyBaseActivity implements View.OnClickListener {
	/**
	 * Inflated root layout, kept so the avatar popup in onClick has a view to anchor to.
	 */
	private View view;
	private RelativeLayout rl_top_left;
	private TextView tv_top_title, tv_select_city;
	private LinearLayout ll_register_icon;
	private CircleImageView iv_register_face;
	private ClearWriteEditText et_register_nickname;
	private Button btn_second_submit;

	/**
	 * Set to true only inside the upload handler's success path; doRegister refuses to submit
	 * while it is false, and no failure path resets it.
	 */
	private boolean isFace = false;
	/**
	 * Filled from the "userid" extra in initViews and sent as userId with both the avatar upload
	 * and the profile submission; it stays null if the extra is missing.
	 */
	private String userid;// 注册成功后返回的userid
	/**
	 * City code sent when the user never picks a city; a request-1 result replaces it with the
	 * "cityCode" extra, which is null if the caller left that extra out.
	 */
	private String cityId = "310100";

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		view = this.getLayoutInflater()
				.inflate(R.layout.activity_registerpersonal, null);
		this.setContentView(view);
		this.addActivity(this);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		rl_top_left = (RelativeLayout) findViewById(R.id.rl_top_left);
		rl_top_left.setVisibility(View.VISIBLE);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText("完善信息");

		tv_select_city = (TextView) findViewById(R.id.tv_second_city);
		ll_register_icon = (LinearLayout) findViewById(R.id.ll_register_icon);
		iv_register_face = (CircleImageView) findViewById(R.id.iv_register_face);
		et_register_nickname = (ClearWriteEditText) findViewById(R.id.et_register_nickname);
		btn_second_submit = (Button) findViewById(R.id.btn_second_submit);

		// Must be read before any upload or submit, because both handlers send it as the user id.
		userid = getIntent().getStringExtra("userid");
		et_register_nickname
				.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// Only the background changes between two drawables; the button stays
						// clickable whatever its text, and doRegister repeats the empty-nickname
						// check itself.
						if (s.length() > 0) {
							btn_second_submit
									.setBackgroundResource(R.drawable.shape_button_maxyuanjiao_c1);
						} else {
							btn_second_submit
									.setBackgroundResource(R.drawable.shape_button_maxyuanjiaotongming_c1);
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
	}

	@Override
	protected void initEvents() {
		rl_top_left.setOnClickListener(this);
		tv_select_city.setOnClickListener(this);
		ll_register_icon.setOnClickListener(this);
		btn_second_submit.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_top_left:
			finishActivity(this);
			break;
		case R.id.ll_register_icon:
			// Without a network connection the tap is ignored, with no message.
			if (isConnectNet()) {
				PermissionsManager
						.getInstance()
						.requestPermissionsIfNecessaryForResult(
								this,
								new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
								new PermissionsResultAction() {
									@Override
									public void onGranted() {
										// Runs only after the read permission is granted, and
										// still checks that external storage is mounted before the
										// popup is shown over the root view.
										if (Environment
												.getExternalStorageState()
												.equals(Environment.MEDIA_MOUNTED)) {
											MyPopupWindow myPopupWindow = new MyPopupWindow(
													RegisterPersonalActivity.this,
													1,
													1);
											myPopupWindow.showPopupWindow(view);
										} else {
											toastShort("没有SD卡");
										}
									}

									// A denied permission ends the flow silently, leaving the
									// avatar unchanged.
									@Override
									public void onDenied(String permission) {

									}
								});
			}
			break;
		case R.id.tv_second_city:
			// Request code 1 ties this launch to the branch in onActivityResult that reads the
			// cityName and cityCode extras.
			Intent intent = new Intent(this, CityListActivity.class);
			intent.putExtra("type", "1");
			startActivityForResult(intent, 1);
			break;
		case R.id.btn_second_submit:
			doRegister();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 10:
			try {
				// Request 10 crops only when a camera path was recorded and the capture returned
				// RESULT_OK; any exception is printed and swallowed.
				if (!TextUtils.isEmpty(ImageUtils.imagePathFromCamera)
						&& resultCode == RESULT_OK) {
					ImageUtils.cropImage(this, ImageUtils.imagePathFromCamera);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 11:
			try {
				// Request 11 does not check resultCode; a cancelled pick arrives with no data or
				// no Uri and is skipped by this null test.
				if (data != null && data.getData() != null) {
					Uri newUri = data.getData();
					String imagePath = ImageUtils.getRealPathFromURI(this,
							newUri);
					ImageUtils.cropImage(this, imagePath);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 12:
			// A cancelled crop stops here, so no upload starts.
			if (resultCode != RESULT_OK) {
				break;
			}
			try {
				String imagePath = ImageUtils.cropImageUri.getPath();
				List<ImageItem> list = new ArrayList<ImageItem>();
				ImageItem item = new ImageItem();
				item.setImagePath(imagePath);
				list.add(item);
				RequestParams params = new RequestParams();
				// compressionImage builds the multipart params from the single item, and its
				// userId entry is then replaced with this screen's userid.
				params = ImageUtils.compressionImage("1", null, list);
				params.remove("userId");
				params.put("userId", userid);
				HttpUtils.uploadPost("http://app-server.example/drive-travel/api/upload/addSrc.json", params,
						upload);
			} catch (Exception e) {
				e.printStackTrace();
				toastShort("上传失败");
			}
			break;
		case 1:
			// No resultCode check; returning without data keeps both the displayed city and the
			// current cityId.
			if (data != null) {
				String selectCity = data.getStringExtra("cityName");
				cityId = data.getStringExtra("cityCode");
				tv_select_city.setText(selectCity);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Handles the avatar upload, and is the only place that sets isFace.
	 */
	public JsonHttpResponseHandler upload = new JsonHttpResponseHandler() {
		String error = "上传失败";

		@Override
		public void onStart() {
			super.onStart();
			showProgressDialog("头像上传中,请稍等...");
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);

			// ------------- 上传完头像删除本地的头像文件 -------------------
			File file = new File(CommonConstant.saveDirTemp);
			if (file.exists()) {
				FileUtils.deleteDir(file);
			}
			dismissProgressDialog();
			JSONArray jsonArray = HttpUtils.getJsonArray(
					RegisterPersonalActivity.this, response, error);
			// A null array leaves isFace unchanged and only closes the progress dialog.
			if (jsonArray != null) {
				String imgUrl = null;
				try {
					// Only the last element survives the loop; for ["a","b"] the image shown is
					// "b". With an empty array imgUrl stays null, yet isFace is still set.
					for (int i = 0; i < jsonArray.length(); i++) {
						imgUrl = jsonArray.getString(i);
					}
					dismissProgressDialog();
					toastShort("头像上传成功");
					isFace = true;
					ImageLoader.getInstance().displayImage(imgUrl,
							iv_register_face, ImageUtils.imageFace());
				} catch (JSONException e) {
					dismissProgressDialog();
					toastShort("上传失败");
					e.printStackTrace();
				}

			} else {
				dismissProgressDialog();
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			dismissProgressDialog();
			toastShort(error);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			dismissProgressDialog();
			toastShort(error);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONArray errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			dismissProgressDialog();
			toastShort(error);
		}
	};

	// 完善信息
	private void doRegister() {
		// Checks run in order (photo uploaded, nickname, city label), and only the first failure
		// is reported. Only the nickname field shakes.
		if (isConnectNet()) {
			String nickName = et_register_nickname.getText().toString().trim();
			String city = tv_select_city.getText().toString().trim();
			if (!isFace) {
				toastShort("请上传图像");
			} else if (TextUtils.isEmpty(nickName)) {
				toastShort("请输入昵称");
				et_register_nickname.setShakeAnimation();
			} else if (TextUtils.isEmpty(city)) {
				toastShort("请选择城市");
			} else {
				Map<String, String> params = new HashMap<String, String>();
				// The server receives the city code held in cityId, not the label text that was
				// validated above.
				params.put("city", cityId);
				params.put("userId", userid);
				params.put("nickName", nickName);
				Log.i("Main1", "注册第三步:" + params.toString());
				HttpUtils.httpPost("http://app-server.example/drive-travel/api/userLogin/registSecond.json",
						params, setRegisterPersinal);
			}
		}
	}

	// 完善信息
	public JsonHttpResponseHandler setRegisterPersinal = new JsonHttpResponseHandler() {
		String error = "信息提交失败";

		@Override
		public void onStart() {
			super.onStart();
			showProgressDialog("信息提交中,请稍等...");
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("Main1", "注册第三步:" + response.toString());
			JSONObject jsonObject = HttpUtils.getJsonObject(
					RegisterPersonalActivity.this, response, error);
			// A non-null object from getJsonObject counts as acceptance; any other result shows
			// the failure toast.
			if (jsonObject != null) {
				try {
					toastShort("注册成功!");
					finishAllActivity();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				toastShort("信息提交失败");
			}
			// Runs after finishAllActivity as well, so the dialog is closed on both branches.
			dismissProgressDialog();

		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			dismissProgressDialog();
			toastShort(error);
		}

		/**
		 * 信息完善失败 返回异常
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			dismissProgressDialog();
			toastShort(error);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONArray errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			dismissProgressDialog();
			toastShort(error);
		}

	};

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		// Forwards the system result so the onGranted and onDenied callbacks registered in onClick
		// are invoked.
		PermissionsManager.getInstance().notifyPermissionsChange(permissions,
				grantResults);
	}

	/**
	 * 建立与融云服务器的连接
	 */
	private void connect() {
		// Uses the token stored under "sp_ry_token", or an empty string if none is stored. All
		// three callbacks close every activity, so only the log line shows which one ran.
		RongIM.connect((String) SPUtils.get("sp_ry_token", ""),
				new RongIMClient.ConnectCallback() {

					/**
					 * Token 错误
					 */
					@Override
					public void onTokenIncorrect() {
						finishAllActivity();
						Log.i("Main1", "融云连接已过期");
					}

					/**
					 * 连接融云成功
					 */
					@Override
					public void onSuccess(String userid) {
						finishAllActivity();
						Log.i("Main1", "融云连接成功");
					}

					/**
					 * 连接融云失败
					 * 
					 * @param errorCode
					 *            错误码
					 */
					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
						finishAllActivity();
						Log.i("Main1", "融云连接失败!");
					}
				});
	}
}
