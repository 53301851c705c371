/*
 * Lets the user pick an information type from a list fetched from the server and returns the
 * choice to the caller as an activity result. onCreate sets the layout, binds the views and
 * listeners, then calls getDate, and the retry button calls getDate again. On a usable JSON array,
 * getDate replaces the contents of date, which backs myAdapter, and refreshes the list. A missing
 * array or a failed request switches to the load-failure view, and no network shows the no-network
 * view without sending a request. Tapping a row returns its name and id with result code 1 and
 * closes the screen.
 */
package cn.com.fenrabex.jiuyuan.ui.activity.wo;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.entity.InformationTypeEntity;
import cn.com.fenrabex.jiuyuan.ui.activity.MyBaseActivity;
import cn.com.fenrabex.jiuyuan.ui.adapter.InformationTypeAdapter;
import cn.com.fenrabex.jiuyuan.utils.HttpUtils;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 信息类型
 */
public class InformationTypeActivity extends MyBaseActivity implements View.OnClickListener {
	private ListView lv_tpye;
	private RelativeLayout rl_back;
	private TextView tv_title;
	/**
	 * Backs both the adapter and the item-click lookup, so a row position indexes directly into
	 * this list.
	 */
	private List<InformationTypeEntity> date = new ArrayList<InformationTypeEntity>();
	private InformationTypeAdapter myAdapter;
	private ImageView not_wifi;
	private TextView tv_wifi;
	private Button btn_wifi;
	/**
	 * Toggled by visibility between the loading, loaded and error states.
	 */
	private View ProgressBar,not_data_wifi;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_informationtype);
		initViews();
		initEvents();
		getDate();
	}

	@Override
	protected void initViews() {
		lv_tpye = (ListView) findViewById(R.id.lv_tpye);
		tv_title = (TextView) findViewById(R.id.tv_top_title);
		tv_title.setText("信息类型");
		rl_back = (RelativeLayout) findViewById(R.id.rl_top_left);
		not_wifi = (ImageView) findViewById(R.id.not_wifi);
		tv_wifi = (TextView) findViewById(R.id.tv_wifi);
		btn_wifi = (Button) findViewById(R.id.btn_wifi);
		ProgressBar = findViewById(R.id.ProgressBar);
		not_data_wifi = findViewById(R.id.not_data_wifi);

		// The adapter is built once over date, and getDate later changes that list's contents in
		// place rather than assigning a new list.
		myAdapter = new InformationTypeAdapter(this, date);
		lv_tpye.setAdapter(myAdapter);

	}

	@Override
	protected void initEvents() {
		rl_back.setOnClickListener(this);
		btn_wifi.setOnClickListener(this);
		lv_tpye.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent();
				// The caller receives the name under "type" and the id under "typeid", and must
				// check for result code 1.
				intent.putExtra("type",date.get(position).getName());
				intent.putExtra("typeid",date.get(position).getId());
				setResult(1,intent);
				finish();
			}
	});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_top_left:
			finish();
			break;
			// Retry runs the full fetch again, including the network check.
			case R.id.btn_wifi:
				getDate();
				break;
		default:
			break;
		}
	}

	/**
	 * 获取信息类型
	 */
	private void getDate() {
		if (!isConnectNet())
		{
			netState();
		}else {
			Map<String,String> map=new HashMap<>();
			// The request sends fixed parameters with pageSize 100 and no page index, so the list
			// is built from one response.
			map.put("type","1");
			map.put("id","0");
			map.put("pageSize","100");
			HttpUtils.httpPost("http://app.example/drive-travel/api/mall/mallTypeList.json", map, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Log.i("tag","=========="+response);
					// HttpUtils.getJsonArray gets the failure text as a fallback, and a null
					// result means the response was not usable.
					JSONArray jsonArray=HttpUtils.getJsonArray(InformationTypeActivity.this,response,"获取失败");
					if(jsonArray!=null){
						// Clearing before addAll keeps a retry from appending: if 5 types are
						// loaded and then reloaded, the list holds the new 5, not 10.
						date.clear();
						ProgressBar.setVisibility(View.GONE);
						not_data_wifi.setVisibility(View.GONE);
						// The entity is used only to call getArray, whose result replaces the
						// empty list created on the next line.
						InformationTypeEntity entity=new InformationTypeEntity();
						List<InformationTypeEntity> typeList=new ArrayList<InformationTypeEntity>();
						typeList=entity.getArray(jsonArray);
						date.addAll(typeList);
						myAdapter.notifyDataSetChanged();
					}else {
						Toast.makeText(InformationTypeActivity.this,"获取失败",Toast.LENGTH_SHORT).show();
						jiazaiState();
					}

				}

				@Override
				public void onFinish() {
					super.onFinish();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					// Both failure overloads, for a text body and for a JSON body, lead to the
					// same load-failure view.
					jiazaiState();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					jiazaiState();
				}
			});
		}
	}

	/**
	 * 网络异常
	 */
	private void netState()
	{
		// Shows the error container and hides the spinner, but unlike jiazaiState it leaves the
		// image and text as they are.
		not_data_wifi.setVisibility(View.VISIBLE);
		ProgressBar.setVisibility(View.GONE);
	}
	/**
	 * 加载失败
	 */
	private void jiazaiState()
	{
		// Swaps the image and text to the load-failure resources, so one container serves both the
		// network and load-failure states.
		String tips = getResources().getString(R.string.jiazaishibai);
		ProgressBar.setVisibility(View.GONE);
		not_data_wifi.setVisibility(View.VISIBLE);
		not_wifi.setBackgroundResource(R.mipmap.jiazaishibai);
		tv_wifi.setText(tips);
	}

}
