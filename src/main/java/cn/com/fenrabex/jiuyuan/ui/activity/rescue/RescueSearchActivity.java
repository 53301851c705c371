/*
 * Searches listings by city and pages the results into a RecyclerView. The intent extra "type"
 * picks the title, whether the via-city row is shown, and is sent with every request. Tapping the
 * bottom bar reads the three city fields and calls getDataList with "0" to start a new search.
 * Scrolling calls getDataList with the last item's id while isLoad is true. The response handler
 * appends to myList, moves the id cursor, sets isLoad and the footer, and builds the adapter only
 * for the first page, so later pages just notify it.
 */
package cn.com.fenrabex.jiuyuan.ui.activity.rescue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.constant.CommonConstant;
import cn.com.fenrabex.jiuyuan.entity.TrailerEntity;
import cn.com.fenrabex.jiuyuan.ui.activity.MyBaseActivity;
import cn.com.fenrabex.jiuyuan.ui.activity.RecycleViewScrollListener;
import cn.com.fenrabex.jiuyuan.ui.adapter.RescueSearchAdapter;
import cn.com.fenrabex.jiuyuan.utils.HttpUtils;
import cn.com.fenrabex.jiuyuan.widget.DividerItemDecoration;
import cn.com.fenrabex.jiuyuan.widget.MyEditText;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * [Description]
 * 搜索业务或拖车
 */
public class RescueSearchActivity extends MyBaseActivity implements View.OnClickListener {

    /**
     * Set to this in initViews and used by the inflater, the adapter and the response handler.
     */
    private Context context;
    private RecyclerView rv_rescue_search;
    private LinearLayout ll_rescue_search_city, ll_rescue_search_bottom;
    private RescueSearchAdapter myAdapter = null;
    private RelativeLayout rl_top_left;
    private TextView et_city, et_start_city, et_end_city, toptitle;
    /**
     * Result list shared by all pages: cleared only when a response for tid "0" arrives and
     * appended to by every successful page; item clicks index into it by adapter position.
     */
    private List<TrailerEntity> myList = new ArrayList<>();
    /**
     * Footer handed to the adapter; it stays hidden until the first successful page, then shows
     * either the loading row or the no-more row.
     */
    private View mFootView;
    /**
     * Paging cursor holding the id of the last item of the most recent non-empty page; load-more
     * requests send it as "id".
     */
    private String id = "0";
    private LinearLayout ll_progress_yes, ll_progress_no;
    /**
     * True only when the last page came back full, so load-more fires only while more data may
     * exist.
     */
    private boolean isLoad = false;
    /**
     * Rebuilt on each successful page with the non-empty start and end cities as both key and
     * value, and given to the adapter when it is created.
     */
    private Map<String, String> searchMap = new HashMap<>();
    /**
     * Search values captured on the search tap and reused by later load-more requests, so every
     * page uses the same filter.
     */
    private String city, endCity, startCity,type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rescue_search);
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        context = this;
        // "1" selects the business search with the via-city row; any other value selects the
        // trailer search and hides that row.
        type = getIntent().getStringExtra("type");
        rl_top_left = (RelativeLayout) findViewById(R.id.rl_top_left);
        toptitle = (TextView) findViewById(R.id.tv_top_title);
        rv_rescue_search = (RecyclerView) findViewById(R.id.rv_rescue_search);
        et_city = (MyEditText) findViewById(R.id.et_rescue_search_city);
        et_start_city = (MyEditText) findViewById(R.id.et_rescue_search_start_city);
        et_end_city = (MyEditText) findViewById(R.id.et_rescue_search_end_city);
        //下拉提示view
        mFootView = LayoutInflater.from(context).inflate(R.layout.progressbar_item, (ViewGroup) getWindow().getDecorView(), false);
        mFootView.setVisibility(View.GONE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(
                context, LinearLayoutManager.VERTICAL);
        rv_rescue_search.addItemDecoration(itemDecoration);
        rv_rescue_search.setLayoutManager(layoutManager);
        ll_progress_yes = (LinearLayout) mFootView.findViewById(R.id.ll_progress_yes);
        ll_progress_no = (LinearLayout) mFootView.findViewById(R.id.ll_progress_no);
        ll_rescue_search_city = (LinearLayout) findViewById(R.id.ll_rescue_search_city);
        ll_rescue_search_bottom = (LinearLayout) findViewById(R.id.ll_rescue_search_bottom);
        if(type.equals("1")){
            toptitle.setText("搜业务");
            ll_rescue_search_city.setVisibility(View.VISIBLE);
        }else{
            toptitle.setText("搜拖车");
            ll_rescue_search_city.setVisibility(View.GONE);
        }

        // Each load-more callback asks for the page after id, but only while isLoad says the
        // previous page was full.
        rv_rescue_search.addOnScrollListener(new RecycleViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                if (isLoad) {
                    getDataList(id);
                }
            }
        });
    }

    @Override
    protected void initEvents() {
        rl_top_left.setOnClickListener(this);
        ll_rescue_search_bottom.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_top_left:
                finish();
                break;
//            搜索
            case R.id.ll_rescue_search_bottom: {
                // Records an analytics event whose ID depends on the search type.
                if(type.equals("1")){
                    MobclickAgent.onEvent(context, "A115");
                }else{
                    MobclickAgent.onEvent(context, "A114");
                }

                // Hides the soft keyboard before the search runs.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                city = et_city.getText().toString().trim();
                endCity = et_end_city.getText().toString().trim();
                startCity = et_start_city.getText().toString().trim();
                // At least one of the three fields must be non-empty, or a message is shown and no
                // request is sent; the via-city field is read even while its row is hidden.
                if (TextUtils.isEmpty(startCity) && TextUtils.isEmpty(endCity) && TextUtils.isEmpty(city)) {
                    toastShort("你的填写不能全部为空!");
                } else {
                    // "0" marks a first page, so the handler clears myList and builds a new
                    // adapter.
                    getDataList("0");
                }
            }

            break;
            default:
                break;
        }

    }

    /**
     * tid is "0" for a new search or the last item id for the next page; nothing happens without a
     * network connection. Empty cities are left out of the form, e.g. only startCity "A" gives id,
     * pageSize, type and startCity=A.
     */
    private void getDataList(final String tid) {
        if (isConnectNet()) {
            Map<String, String> map = new HashMap<>();
            map.put("id", tid);
            map.put("pageSize", CommonConstant.PAGE_SIZE);
            map.put("type", type);
            if (!TextUtils.isEmpty(city)) {
                map.put("viaCity", city);
            }
            if (!TextUtils.isEmpty(startCity)) {
                map.put("startCity", startCity);
            }
            if (!TextUtils.isEmpty(endCity)) {
                map.put("endCity", endCity);
            }
            Log.i("Main1","搜索列表" +map.toString() );
            HttpUtils.httpPost("http://api.example/drive-travel/api/businessCar/serachBusinessList.json", map, new JsonHttpResponseHandler() {
                // Message passed to HttpUtils.getJsonArray when it rejects the response.
                String error = "加载数据失败!";

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("Main1","搜索列表" +response );
                    JSONArray jsonArray = HttpUtils.getJsonArray(context, response, error);
                    if (jsonArray != null) {
                        // Clears the list only for a first page, so later pages add to the earlier
                        // ones.
                        if (tid.equals("0")) {
                            myList.clear();
                        }
                        searchMap = new HashMap<String, String>();
                        if (!TextUtils.isEmpty(startCity)) {
                            searchMap.put(startCity, startCity);
                        }
                        if (!TextUtils.isEmpty(endCity)) {
                            searchMap.put(endCity, endCity);
                        }
                        List<TrailerEntity> list = new TrailerEntity().getArray(jsonArray,"1");
                        if (list == null) {
                            toastShort("加载数据失败");
                        } else {
                            if (list.size() != 0) {
                                // An empty page leaves the cursor unchanged.
                                id = list.get(list.size() - 1).getId();
                            }
                            myList.addAll(list);
                            mFootView.setVisibility(View.VISIBLE);
                            // A short page means the end: with a page size of 10, 7 items show the
                            // no-more row and set isLoad false, while 10 items keep the loading
                            // row and set isLoad true.
                            if (list.size() < Integer.parseInt(CommonConstant.PAGE_SIZE)) {
                                ll_progress_yes.setVisibility(View.GONE);
                                ll_progress_no.setVisibility(View.VISIBLE);
                                isLoad = false;
                            } else {
                                ll_progress_yes.setVisibility(View.VISIBLE);
                                ll_progress_no.setVisibility(View.GONE);
                                isLoad = true;
                            }

                            // The first page creates the adapter; a click opens
                            // RescueDetailActivity with the type and the clicked item's id from
                            // myList.
                            if (tid.equals("0")) {//表示第一次加载
                                myAdapter = new RescueSearchAdapter(context, myList, null, mFootView, searchMap,type);
                                rv_rescue_search.setAdapter(myAdapter);
                                myAdapter.setOnItemClickListener(new RescueSearchAdapter.OnRecyclerViewItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {
                                        startActivity(new Intent(RescueSearchActivity.this,RescueDetailActivity.class)
                                                .putExtra("type",type)
                                                .putExtra("id",myList.get(position).getId()));
                                    }
                                });
                            } else {
                                // Later pages only notify the existing adapter after myList has
                                // grown.
                                myAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        toastShort("加载数据失败");
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    // All three failure overloads, for string, JSON object and JSON array error
                    // bodies, show the same message.
                    toastShort("加载数据失败");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    toastShort("加载数据失败");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    toastShort("加载数据失败");
                }
            });


        }
    }
}
