/*
 * Lets the user pick a province, then a city, then optionally a district from three side-by-side
 * lists, and returns the choice to the caller with result code 1 and name and id extras. onCreate
 * sets up the views, then the listeners, then calls getData. getData fills myList with the full
 * nested tree and provinceList with the top level, either from the saved file city.text or from
 * the server. Each province or city tap refills the next column's list and notifies its adapter. A
 * non-empty "type" extra collapses the district column, and a city tap then ends the screen.
 */
package cn.com.fenrabex.jiuyuan.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.entity.City;
import cn.com.fenrabex.jiuyuan.ui.adapter.CityAdapter;
import cn.com.fenrabex.jiuyuan.utils.FileUtils;
import cn.com.fenrabex.jiuyuan.utils.HttpUtils;
import cn.com.fenrabex.jiuyuan.utils.SPUtils;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityListActivity extends MyBaseActivity implements
		View.OnClickListener {
	private ListView lv_province, lv_city, lv_district;
	private RelativeLayout rl_top_left;
	private TextView tv_top_title;
	private Context context;
	private CityAdapter provinceAdapter, cityAdapter, districtAdapter;
	/**
	 * myList keeps the whole nested tree from getTotalArray, and province taps read their children
	 * from it. The other three lists back the three adapters and are always cleared and refilled
	 * in place rather than reassigned, so the objects handed to the adapters in initViews stay the
	 * ones being changed.
	 */
	private List<City> myList = new ArrayList<City>(),
			provinceList = new ArrayList<City>(),
			cityList = new ArrayList<City>(),
			districtList = new ArrayList<City>();
	/**
	 * Holds the city last tapped in the middle column. Its name and id go into the district
	 * result, so a district can only be returned after a city tap.
	 */
	private City cityInfo = new City();
	private String type = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_list_select);
		initViews();
		initEvents();
		getData();
	}

	@Override
	protected void initViews() {
		context = this;
		provinceAdapter = new CityAdapter(context, provinceList);
		cityAdapter = new CityAdapter(context, cityList);
		districtAdapter = new CityAdapter(context, districtList);
		rl_top_left = (RelativeLayout) findViewById(R.id.rl_top_left);
		// 左上角按钮
		rl_top_left.setVisibility(View.VISIBLE);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText("选择城市");
		lv_province = (ListView) findViewById(R.id.lv_city_list_province);
		lv_province.setAdapter(provinceAdapter);
		lv_city = (ListView) findViewById(R.id.lv_city_list_city);
		lv_city.setAdapter(cityAdapter);
		lv_district = (ListView) findViewById(R.id.lv_city_list_district);
		lv_district.setAdapter(districtAdapter);
		type = getIntent().getStringExtra("type");
		// With a type extra, province and city share the width equally, and the district column
		// gets width 0 and weight 0, so it takes no space.
		if (!TextUtils.isEmpty(type)) {
			lv_province.setLayoutParams(new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
			lv_city.setLayoutParams(new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
			lv_district.setLayoutParams(new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.MATCH_PARENT, 0));
		}
	}

	@Override
	protected void initEvents() {
		rl_top_left.setOnClickListener(this);
		lv_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A new province empties both lower columns first, so a district from an earlier
				// province never stays visible. The children are read from myList at the tapped
				// position, so myList and provinceList must list provinces in the same order.
				cityList.clear();
				districtList.clear();
				districtAdapter.notifyDataSetChanged();
				cityList.addAll(myList.get(position)
						.getList());
				cityAdapter.notifyDataSetChanged();
				lv_district.setBackgroundResource(R.color.B1);
			}
		});
		lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				cityInfo = cityList.get(position);
				// Without a type extra, the district column lists the tapped city itself first,
				// then its districts. A city with 3 districts therefore fills 4 rows, and tapping
				// row 0 returns the city as both city and district.
				if (TextUtils.isEmpty(type)) {
					districtList.clear();
					districtList.add(cityInfo);
					districtList.addAll(cityList
							.get(position).getList());
					districtAdapter.notifyDataSetChanged();
					lv_district.setBackgroundResource(R.color.C6);
				} else {
					// With a type extra, only the city is returned and no district extras are set.
					Intent intent = new Intent();
					intent.putExtra("cityName", cityInfo.getName());
					intent.putExtra("cityCode", cityInfo.getId());
					setResult(1, intent);
					finish();
				}
			}
		});
		lv_district.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				City districtInfo = districtList.get(position);
				Intent intent = new Intent();
				intent.putExtra("cityName", cityInfo.getName());
				intent.putExtra("cityCode", cityInfo.getId());
				intent.putExtra("districtNmae", districtInfo.getName());
				intent.putExtra("districtCode", districtInfo.getId());
				setResult(1, intent);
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

		default:
			break;
		}
	}

	/**
	 * A saved response in "city.text" is used whenever the file exists; the network is only asked
	 * when it is missing or its JSON is broken.
	 */
	private void getData() {
		boolean flag = FileUtils.fileIsExists(FileUtils.getAppFile(context),
				"city.text");
		if (flag) {
			try {
				String jsonString = FileUtils.read(context, "city.text");
				JSONObject jsonObject = new JSONObject(jsonString);
				// When HttpUtils.getJsonObject returns null, the lists stay empty and the server
				// is not asked.
				JSONObject city = HttpUtils.getJsonObject(context, jsonObject, "");
				if (city != null) {
					JSONArray cityList = city.getJSONObject("cityList").getJSONArray("cityList");
					City cityLists = new City();
					myList.addAll(cityLists.getTotalArray(cityList));
					provinceList.addAll(cityLists.getArray(cityList));
					provinceAdapter.notifyDataSetChanged();
				}
				Log.i("Main1", "城市列表:" + jsonString);
			} catch (JSONException e) {
				// A JSON error anywhere in this block, including a missing cityList key, falls
				// back to a download, as does a missing file.
				getCityList("");
			}
		} else {
			getCityList("");
		}
	}

	private void getCityList(String cityCode) {
		// Without a connection the lists stay empty and no retry is made here.
		if (!isConnectNet()) {
			return;
		}
		Map<String, String> map = new HashMap<String, String>();/* 请求参数 */
		map.put("version", cityCode);
		String url = "http://app.example/drive-travel/api/system/getCitysList.json";
		HttpUtils.httpPost(url, map, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i("Main1", "城市列表:" + response.toString());
				try {
					// The version is read before anything else. A response without data.version
					// throws at once, so no rows are added, no version is stored and city.text is
					// not written.
					String version = response.getJSONObject("data").getString("version");
					SPUtils.put("sp_city_code", version);
					JSONObject city = HttpUtils.getJsonObject(context, response, "");
					if (city != null) {
						JSONArray cityList = city.getJSONObject("cityList").getJSONArray("cityList");
						City cityLists = new City();
						myList.addAll(cityLists.getTotalArray(cityList));
						provinceList.addAll(cityLists.getArray(cityList));
						provinceAdapter.notifyDataSetChanged();
					}
					// The raw response is saved only once parsing has got this far. getData then
					// reads it on every later open instead of calling the server.
					FileUtils.save(context, "city.text", response.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
