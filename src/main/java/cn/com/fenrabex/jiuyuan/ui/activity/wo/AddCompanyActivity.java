/*
 * Shows a form for creating a company, or for editing one when started with the extra activityid
 * set to 1, with a full name, a short name and optional photos. initViews reads the intent,
 * prefills the fields in edit mode and builds a photo grid over the static list
 * ImageUtils.selectBitmap, which onActivityResult appends camera shots to. The submit button posts
 * the names to the create or update endpoint. Its handler then either finishes at once when no
 * photo is selected, or passes a company id to postPic, which uploads the photos and finishes on
 * success. The shared list is cleared on create, after a successful upload and on destroy.
 */
package cn.com.fenrabex.jiuyuan.ui.activity.wo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.constant.CommonConstant;
import cn.com.fenrabex.jiuyuan.entity.ImageItem;
import cn.com.fenrabex.jiuyuan.ui.activity.MyBaseActivity;
import cn.com.fenrabex.jiuyuan.ui.adapter.ImageAddAdapter;
import cn.com.fenrabex.jiuyuan.utils.FileUtils;
import cn.com.fenrabex.jiuyuan.utils.HttpUtils;
import cn.com.fenrabex.jiuyuan.utils.ImageUtils;
import cn.com.fenrabex.jiuyuan.utils.PermissionsManager;
import cn.com.fenrabex.jiuyuan.utils.SPUtils;
import cn.com.fenrabex.jiuyuan.utils.ScreenUtils;
import cn.com.fenrabex.jiuyuan.widget.MyEditText;
import cn.com.fenrabex.jiuyuan.widget.MyGridView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 创建公司
 * 
 */
public class AddCompanyActivity extends MyBaseActivity implements View.OnClickListener {

	private MyEditText ed_add_campname;// 公司全称
	private MyEditText ed_add_name;// 公司简称
	private Button btn_add_cancle,btn_add_submit;// 取消、提交
	private TextView tv_add_comp;// 创建公司

	private Context context;
	private MyGridView gridView;
	
	/**
	 * Filled only in edit mode from the intent; compnameid is sent as the record id and reused as
	 * the photo upload id.
	 */
	private String compname, shortname, compnameid;
	
	private ImageAddAdapter myAdapter = null;

	private View view;
	
	/**
	 * Equals 1 in edit mode; any other value, including the default 0 when the extra is absent,
	 * means create. It picks the endpoint in onClick and the toast text in postPic.
	 */
	private int activityid=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = LayoutInflater.from(this).inflate(R.layout.activity_addcompany,null);
		setContentView(view);
		// The window fills the screen in both directions.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		context=this;
		// The list is static and outlives this screen, so it is emptied first to keep photos from
		// an earlier visit out of the grid and the upload.
		ImageUtils.selectBitmap.clear();
		Intent intent = getIntent();
		activityid=intent.getIntExtra("activityid", 0);
		ed_add_campname=(MyEditText)findViewById(R.id.ed_add_campname);
		ed_add_name=(MyEditText)findViewById(R.id.ed_add_name);
		
		tv_add_comp=(TextView)findViewById(R.id.tv_add_comp);
		tv_add_comp.setText("创建公司");
		if (activityid==1) {
			compname = intent.getStringExtra("compname");
			shortname = intent.getStringExtra("shortcompname");
			compnameid = intent.getStringExtra("compnameid");
			ed_add_campname.setText(compname);
			ed_add_name.setText(shortname);
			tv_add_comp.setText("修改公司");
			
		}
		
		 // Moves the cursor to the end of any prefilled text; in create mode the text is empty and
		 // the cursor sits at 0.
		 Editable etext = ed_add_campname.getText();
		           Selection.setSelection(etext, etext.length());
		       
		 Editable etext2 = ed_add_name.getText();
		           Selection.setSelection(etext2, etext2.length());
		           
		btn_add_cancle=(Button)findViewById(R.id.btn_add_cancle);
		btn_add_submit=(Button)findViewById(R.id.btn_add_submit);
		
		gridView = (MyGridView)findViewById(R.id.gv_add_camp);
		int zwidth = ScreenUtils.getScreenWidth(context);
		int qiWidth = ScreenUtils.dp2px(context, 30);
		int qWidth = ScreenUtils.dp2px(context, 3);
		// Screen width minus 30dp and two 3dp gaps, split over three columns. At density 3 on a
		// 1080px screen: (1080 - 90 - 2*9) / 3 = 324px.
		int width = (zwidth - qiWidth - qWidth * 2) / 3;
		// The adapter gets the same list object that onActivityResult adds to, so new photos
		// appear after notifyDataSetChanged.
		myAdapter = new ImageAddAdapter(this,ImageUtils.selectBitmap,(ViewGroup) this.getWindow().getDecorView(),width,1,3);
		gridView.setAdapter(myAdapter);
	

	}

	@Override
	protected void initEvents() {
		btn_add_submit.setOnClickListener(this);
		btn_add_cancle.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_add_cancle:// 取消
			finishActivity(this);
			break;
		case R.id.btn_add_submit:// 提交
			if (activityid==1) {
				updateCampname();
			}else {
				submit();
			}
			break;
		default:
			break;
		}
	}
	
	private void submit(){
		String compName=ed_add_campname.getText().toString().trim();
		String name=ed_add_name.getText().toString().trim();
		// Values are trimmed first, so a blank name counts as empty. The full name is checked
		// first, so when both are empty only its message shows.
		if (TextUtils.isEmpty(compName)) {
			toastShort("公司全称不能为空");
		}else if (TextUtils.isEmpty(name)) {
			toastShort("公司简称不能为空");
		}else {
			Map<String, String> map=new HashMap<String, String>();
			// Concatenation turns whatever is stored under sp_user_id into a string; an absent id
			// is sent as an empty string.
			map.put("userId", ""+SPUtils.get("sp_user_id", ""));
			map.put("name", compName);
			map.put("shortName", name);
			HttpUtils.httpPost("http://app-server.example/drive-travel/api/userLogin/addCompany.json",map, setStrategt);
		}
	}
	
	/**
	 * One handler instance serves every create request. onStart opens the progress dialog, and
	 * each success and failure path closes it.
	 */
	public JsonHttpResponseHandler setStrategt = new JsonHttpResponseHandler() {
		String error="创建失败";
		@Override
		public void onStart() {
			super.onStart();
			showProgressDialog("创建中,请稍等...");
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			// A non-empty result means the create succeeded, and that string is then passed to
			// postPic as the id the photos are attached to.
			String result=HttpUtils.getStrings(context, response, error);
			if (!TextUtils.isEmpty(result)) {
				// With no photos the flow ends here. Otherwise the dialog is still closed below
				// while postPic's upload goes on.
				if (getSelectedImages().size()==0) {
					toastShort("创建成功,请等待审核");
					CompanyListActivity.isRefresh=true;
					finish();
				}else {
					postPic(result);
				}
				
			}else {
				toastShort("创建失败");
				}
			dismissProgressDialog();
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
	
	private void updateCampname() {
		String compName=ed_add_campname.getText().toString().trim();
		String name=ed_add_name.getText().toString().trim();
		if (TextUtils.isEmpty(compName)) {
			toastShort("公司全称不能为空");
		}else if (TextUtils.isEmpty(name)) {
			toastShort("公司简称不能为空");
		}else {
			Map<String, String> map=new HashMap<String, String>();
			// Edit mode identifies the record by the id taken from the intent.
			map.put("id", compnameid);
			map.put("name", compName);
			map.put("shortName", name);
			map.put("userId", (String)SPUtils.get("sp_user_id", ""));
			Log.i("Main1", "上传修改==" +compnameid+" "+compName+" "+name+" "+ (String)SPUtils.get("sp_user_id", ""));
			HttpUtils.httpPost("http://app-server.example/drive-travel/api/user/updateCompnayinfo.json", map,updateStrategt);
		}
	}
	
	/**
	 * Same flow as setStrategt, but for edits. It overrides no JSONArray failure, so that case
	 * runs only the library's default.
	 */
	public JsonHttpResponseHandler updateStrategt = new JsonHttpResponseHandler() {
		
		@Override
		public void onStart() {
			super.onStart();
			showProgressDialog("修改中,请稍等...");
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			String result=HttpUtils.getStrings(context, response,"修改失败");
			Log.i("Main1", "返回修改==" + response);
			if (!TextUtils.isEmpty(result)) {
				if (getSelectedImages().size()==0) {
					toastShort("修改成功,请等待审核");
					finish();
					CompanyListActivity.isRefresh=true;
				}else {
					// Photos for an edit are attached to the existing id, not to anything in the
					// response.
					postPic(compnameid);
				}
			}else {
				toastShort("修改失败");
				}
			dismissProgressDialog();
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			dismissProgressDialog();
			// Shows the server's raw response text for a plain-text failure.
			toastShort(responseString);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			dismissProgressDialog();
			toastShort("修改失败");
		}
		
	};
	
	/** 提交照片 */
	private void postPic(final String id) {
		// Builds the upload parameters from the literal "10", the company id and every selected
		// image.
		RequestParams map = ImageUtils.compressionImage("10",id,ImageUtils.selectBitmap);
		HttpUtils.uploadPost("https://app-server.example/drive-travel/api/upload/addSrc.json", map, new JsonHttpResponseHandler() {
			String error="创建失败";
			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// The temporary directory is deleted on any success response, before the JSON is
				// checked.
				File savePath=new File(CommonConstant.saveDirTemp);
				if (savePath.exists()){
					FileUtils.deleteDir(savePath);
				}
				dismissProgressDialog();
				// A non-null array means the upload was accepted; null leads to the error toast.
				JSONArray jsonArray=HttpUtils.getJsonArray(context, response, error);
				if (jsonArray!=null) {
					if (activityid==1) {
						toastShort("修改成功,请等待审核");
					}else{
						toastShort("创建成功,请等待审核");
					}
					CompanyListActivity.isRefresh=true;
					finish();
					// Marks a pending state in preferences under sp_comp_attestation, which only
					// the successful photo path sets.
					SPUtils.put("sp_comp_attestation","2");
                    // finish() does not return early, so the shared list is still cleared here.
                    ImageUtils.selectBitmap.clear();
				}else {
					toastShort(error);
					dismissProgressDialog();
						 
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
		});
	}
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 10 is the camera return: the path saved in ImageUtils.imagePathFromCamera is added
		// only when it is non-empty and the result is RESULT_OK.
		switch (requestCode) {
		case 10:
			if (!TextUtils.isEmpty(ImageUtils.imagePathFromCamera) && resultCode==Activity.RESULT_OK) {
				try {
					ImageItem imageItem = new ImageItem();
                    imageItem.setImagePath(ImageUtils.imagePathFromCamera);
                    ImageUtils.selectBitmap.add(imageItem);
                    myAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}break;
		case 11:
			// Code 11 only redraws the grid, since the selection was changed elsewhere in the
			// shared list.
			myAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRestart() {
		// The shared list may have changed while this screen was stopped, so the grid is redrawn
		// on return.
		myAdapter.notifyDataSetChanged();
		super.onRestart();
	}
	
	/**
	 * Returns the live shared list, so the size checks in both handlers see the current selection.
	 */
	private static List<ImageItem> getSelectedImages(){
		return ImageUtils.selectBitmap;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static list so the next screen that uses it starts empty.
		ImageUtils.selectBitmap.clear();
	}
	

	@Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes the results to the singleton PermissionsManager and does not call super.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

	
	
	
}
