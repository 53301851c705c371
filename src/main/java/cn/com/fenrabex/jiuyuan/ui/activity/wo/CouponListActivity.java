/*
 * Lists the user's coupon-balance log entries in a RecyclerView with pull-to-refresh and a type
 * filter. getData posts a start id, the page size, the stored user id and an optional type. A
 * start id of "0" marks the first page, which clears myList before the new entries are appended,
 * and the footer row switches between "loading" and "no more" depending on whether a full page
 * came back. The top-right popup sets type and reloads from "0", as do refresh and retry. Failures
 * show the full-screen panel only for the first page, and a toast for any other.
 */
package cn.com.fenrabex.jiuyuan.ui.activity.wo;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.constant.CommonConstant;
import cn.com.fenrabex.jiuyuan.entity.CouponEntity;
import cn.com.fenrabex.jiuyuan.ui.activity.MyBaseActivity;
import cn.com.fenrabex.jiuyuan.ui.adapter.CouponAdapter;
import cn.com.fenrabex.jiuyuan.utils.HttpUtils;
import cn.com.fenrabex.jiuyuan.utils.SPUtils;
import cn.com.fenrabex.jiuyuan.widget.DividerItemDecoration;
import cn.com.fenrabex.jiuyuan.widget.SelectTypePopup;
import cn.com.fenrabex.jiuyuan.widget.photoview.ActionItem;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 抵用金账户明细
 */

public class CouponListActivity extends MyBaseActivity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener {
    private TextView toptitle, tv_top_right,tv_wifi;
    private RelativeLayout ll_back, rl_top_right;

    private View ProgressBar, not_data_wifi;
    private Button btn_wifi;
    private ImageView not_wifi;
    private RecyclerView rv_coupon_list;
    private CouponAdapter myAdapter;
    private GridLayoutManager mLayoutManager;
    private List<CouponEntity> myList = new ArrayList<>();
    /**
     * Id of the last entry in the most recently loaded page; starts at "0".
     */
    private String id="0";
    
    private Context mContext;
    private SwipeRefreshLayout srl_content;
    private LinearLayout ll_progress_yes;
    private LinearLayout ll_progress_no;
    /**
     * True when the last page came back full, i.e. more entries may exist.
     */
    private boolean isLoad = true;
    /**
     * null means all types and leaves the type parameter out of the request.
     */
    private String type=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_list);
        initViews();
        initEvents();
        getData("0");
    }

    @Override
    protected void initViews() {
        mContext = this;
        ll_back = (RelativeLayout) findViewById(R.id.rl_top_left);
        toptitle = (TextView) findViewById(R.id.tv_top_title);
        toptitle.setText("抵用金账户明细");
        rl_top_right= (RelativeLayout) findViewById(R.id.rl_top_right);
        tv_top_right = (TextView) findViewById(R.id.tv_top_right);
        rl_top_right.setVisibility(View.VISIBLE);
        tv_top_right.setVisibility(View.VISIBLE);
        tv_top_right.setText("全部");
        rv_coupon_list = (RecyclerView) findViewById(R.id.rv_coupon_list);
        srl_content = (SwipeRefreshLayout) findViewById(R.id.srl_content);
        srl_content.setColorSchemeResources(R.color.C1, R.color.C1);
        srl_content.setOnRefreshListener(this);

        // 添加分割线
        rv_coupon_list.addItemDecoration(new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL));
        // A grid with span count 1 lays the entries out as a single column.
        mLayoutManager = new GridLayoutManager(mContext, 1);
        rv_coupon_list.setLayoutManager(mLayoutManager);
        rv_coupon_list.setItemAnimator(new DefaultItemAnimator());
        // The footer is inflated once and handed to the adapter; its two rows are toggled after
        // each load to show "loading" or "no more".
        View mFootView = LayoutInflater.from(mContext).inflate(R.layout.progressbar_item, null, false);
        ll_progress_yes = (LinearLayout) mFootView.findViewById(R.id.ll_progress_yes);
        ll_progress_no = (LinearLayout) mFootView.findViewById(R.id.ll_progress_no);
        myAdapter = new CouponAdapter(mContext,myList,null,mFootView);
        rv_coupon_list.setAdapter(myAdapter);

        not_wifi = (ImageView) findViewById(R.id.not_wifi);
        tv_wifi = (TextView) findViewById(R.id.tv_wifi);
        btn_wifi = (Button) findViewById(R.id.btn_wifi);
        ProgressBar = (View) findViewById(R.id.ProgressBar);
        not_data_wifi = (View) findViewById(R.id.not_data_wifi);
    }

    @Override
    protected void initEvents() {
        ll_back.setOnClickListener(this);
        btn_wifi.setOnClickListener(this);
        rl_top_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_top_left:
                finish();
                break;
            case R.id.rl_top_right:
                SelectTypePopup selectTypePopup = new SelectTypePopup(mContext, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                selectTypePopup.addAction(new ActionItem("全部"));
                selectTypePopup.addAction(new ActionItem("增额"));
                selectTypePopup.addAction(new ActionItem("减额"));
                selectTypePopup.show(v);
                selectTypePopup.setItemOnClickListener(new SelectTypePopup.OnItemOnClickListener() {
                    @Override
                    public void onItemClick(int position) {

                        // Popup positions map to the filter as 0 → null (all), 1 → "1", 2 → "2",
                        // since position+"" is used as the type.
                        if (position==0) {
                            type=null;
                            tv_top_right.setText("全部");
                        }else{
                            if(position==1){
                                tv_top_right.setText("增额");
                            }else{
                              tv_top_right.setText("减额");
                            };
                            type=position+"";

                        }
                        // Any filter change restarts from the first page so the old entries are
                        // cleared.
                        getData("0");
                    }
                });
                break;
            case R.id.btn_wifi:
                not_data_wifi.setVisibility(View.GONE);
                ProgressBar.setVisibility(View.VISIBLE);
                getData("0");
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        getData("0");
    }

    private void getData(final String tid) {

        if (!isConnectNet()) {
            netState(tid);
            // No request runs here, so onFinish never fires; the refresh spinner has to be stopped
            // directly.
            srl_content.setRefreshing(false);
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("id", tid);
            // With 20 items returned, the "loading" footer shows and isLoad is true. With 7 items,
            // the "no more" row shows and isLoad is false.
            map.put("pageSize", CommonConstant.PAGE_SIZE);
            map.put("userId",(String) SPUtils.get("sp_user_id", ""));
            // Both null and "" leave the filter out of the request.
            if(!TextUtils.isEmpty(type)){
                map.put("type", type);
            }

            HttpUtils.httpPost("http://fenrabex.example/drive-travel/api/wallet/getWallectLogList.json", map, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("Main1", "抵用券列表"+response);
                    JSONArray jsonArray = HttpUtils.getJsonArray(mContext, response, "获取失败");
                    if (jsonArray != null) {
                        // Only a first-page load clears; loads with another start id append to
                        // what is shown.
                        if(tid.equals("0")){
                            myList.clear();
                        }
                        ProgressBar.setVisibility(View.GONE);
                        not_data_wifi.setVisibility(View.GONE);
                        CouponEntity entity = new CouponEntity();
                        List<CouponEntity> list = new ArrayList<>();
                        list = entity.getArray(jsonArray);
                        if(list.size()!=0){
                            // Keeps the last entry's id as the start point for a following page;
                            // an empty page leaves the previous value.
                            id = list.get(list.size()-1).getId();
                        }
                        myList.addAll(list);
                        // PAGE_SIZE is a string, so it is parsed for the comparison; a page
                        // shorter than it means the end was reached.
                        if(list.size()< Integer.parseInt(CommonConstant.PAGE_SIZE)){
                            ll_progress_yes.setVisibility(View.GONE);
                            ll_progress_no.setVisibility(View.VISIBLE);
                            isLoad = false;
                        }else{
                            isLoad = true;
                            ll_progress_yes.setVisibility(View.VISIBLE);
                            ll_progress_no.setVisibility(View.GONE);
                        }
                        myAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(mContext, "获取失败", Toast.LENGTH_SHORT).show();
                    }
                    
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // onFinish runs after success and after failure, so the spinner stops either
                    // way.
                    srl_content.setRefreshing(false);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    // Text, object and array error bodies each have their own overload, and all
                    // three lead to the same failure handling.
                    jiazaiState(tid);

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    jiazaiState(tid);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    jiazaiState(tid);
                }
            });
        }
    }

    /**
     * 网络不可用状态
     */
    private void netState(String id) {
        // For later pages the current list stays visible and nothing changes on screen.
        if(id.equals("0")){
            not_data_wifi.setVisibility(View.VISIBLE);
            ProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * 加载失败界面状态
     */
    private void jiazaiState(String id) {
        // The first page swaps the whole screen to the failure panel; a later page keeps the list
        // and only toasts.
        if(id.equals("0")){
            String tips = getResources().getString(R.string.jiazaishibai);
            ProgressBar.setVisibility(View.GONE);
            not_data_wifi.setVisibility(View.VISIBLE);
            not_wifi.setBackgroundResource(R.mipmap.jiazaishibai);
            tv_wifi.setText(tips);
        }else{
            toastShort("加载数据失败");
        }

    }

}
