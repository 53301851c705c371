/*
 * Shows mall entries for the stored user id in a single-column list, loaded page by page over HTTP
 * with the id of the last received item as the cursor. getDate checks connectivity and posts
 * userId, id and pageSize. On success it clears the list for a first page ("0"), appends the rows,
 * advances the cursor and switches the footer between its loading and no-more states.
 * Pull-to-refresh and the retry button reload from "0", while scrolling loads the next page only
 * while isLoad is true. A failed first page shows a full error view, and a failed later page shows
 * a toast.
 */
package cn.com.fenrabex.jiuyuan.ui.fragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.constant.CommonConstant;
import cn.com.fenrabex.jiuyuan.entity.MyMallEntity;
import cn.com.fenrabex.jiuyuan.ui.activity.RecycleViewScrollListener;
import cn.com.fenrabex.jiuyuan.ui.adapter.MyMallAdapter;
import cn.com.fenrabex.jiuyuan.utils.HttpUtils;
import cn.com.fenrabex.jiuyuan.utils.SPUtils;
import cn.com.fenrabex.jiuyuan.widget.DividerItemDecoration;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商家
 */
public class MallFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Lazily created by getInstance, which keeps returning this same object until the field is
     * cleared.
     */
    public static MallFragment instance = null;

    private RecyclerView rlv_fb_list;
    private LinearLayout ll_progress_yes, ll_progress_no;
    private SwipeRefreshLayout srl_fb;
    private View ProgressBar;
    //加载失败
    private View not_data_wifi;
    private ImageView not_wifi;//wifi
    private TextView tv_wifi;//提示文字
    private Button btn_wifi;//重新加载按钮

    /**
     * True while the last response was a full page; the scroll listener asks for more only while
     * it is set.
     */
    private boolean isLoad = true;

    /**
     * Shared by reference with the adapter, so each change to it is followed by
     * notifyDataSetChanged.
     */
    private List<MyMallEntity> dateList = new ArrayList<>();
    private MyMallAdapter myAdapter;
    private GridLayoutManager mLayoutManager;//定义Layout
    private String id="0";//记录位置，商家信息列表记录上次最后一条的id，用于加载更多

    public MallFragment() {

    }

    //单例模式
    public static MallFragment getInstance() {
        if (instance == null) {
            instance = new MallFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_business, container, false);

        // initViews resets the cursor to "0" before this first request, so a reused instance
        // starts again from the first page.
        initViews(view);
        getDate(id);

        return view;
    }

    private void initViews(View view) {
        id="0";
        rlv_fb_list = (RecyclerView) view.findViewById(R.id.rlv_fb_list);

        rlv_fb_list.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        // A single span makes the grid a one-column list.
        mLayoutManager = new GridLayoutManager(getActivity(), 1);
        rlv_fb_list.setLayoutManager(mLayoutManager);
        rlv_fb_list.setItemAnimator(new DefaultItemAnimator());
        // Footer handed to the adapter. Its loading and no-more rows are toggled after each page.
        View mFootView = LayoutInflater.from(getActivity()).inflate(R.layout.progressbar_item, null,
                false);
        ll_progress_yes = (LinearLayout) mFootView.findViewById(R.id.ll_progress_yes);
        ll_progress_no = (LinearLayout) mFootView.findViewById(R.id.ll_progress_no);

        srl_fb = (SwipeRefreshLayout) view.findViewById(R.id.srl_fb);
        srl_fb.setColorSchemeResources(R.color.C1, R.color.C1);
        srl_fb.setOnRefreshListener(this);

        not_wifi = (ImageView) view.findViewById(R.id.not_wifi);
        tv_wifi = (TextView) view.findViewById(R.id.tv_wifi);
        btn_wifi = (Button) view.findViewById(R.id.btn_wifi);
        btn_wifi.setOnClickListener(this);
        ProgressBar = view.findViewById(R.id.ProgressBar);
        not_data_wifi = view.findViewById(R.id.not_data_wifi);
        myAdapter = new MyMallAdapter(getActivity(), dateList, null, mFootView);
        rlv_fb_list.setAdapter(myAdapter);

        // When RecycleViewScrollListener calls onLoadMore, the next page is requested with the
        // saved cursor, but only while isLoad says more pages may exist.
        rlv_fb_list.addOnScrollListener(new RecycleViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore() {
                if (isLoad) {
                    getDate(id);
                }
            }
        });
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_wifi:
                // Retry hides the error view, shows the progress view and reloads the first page.
                not_data_wifi.setVisibility(View.GONE);
                ProgressBar.setVisibility(View.VISIBLE);
                getDate("0");
                break;
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is turned off later, in onFinish or in netState.
        getDate("0");
    }


    private void getDate(final String tid) {
        // isConnectNet already shows a toast when offline.
        if (!isConnectNet()) {
            netState(tid);
        } else {
            Map<String, String> map = new HashMap<String, String>();
            // User id saved through SPUtils, or "" when none is stored.
            map.put("userId", (String) SPUtils.get("sp_user_id", ""));
            map.put("id", tid);
            map.put("pageSize", CommonConstant.PAGE_SIZE);
            HttpUtils.httpPost("http://mall-service.example/drive-travel/api/mall/myMallList.json", map, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("Main1", "response===" + response);
                    // A null array is handled as a load failure through jiazaiState.
                    JSONArray jsonArray = HttpUtils.getJsonArray(getActivity(), response, "获取失败");
                    if (jsonArray != null) {
                        // Only a first-page response clears the list, so refresh replaces it and
                        // load-more appends. The old rows stay visible until the reply arrives.
                        if (tid.equals("0")) {
                            dateList.clear();
                        }
                        ProgressBar.setVisibility(View.GONE);
                        not_data_wifi.setVisibility(View.GONE);
                        MyMallEntity entity = new MyMallEntity();
                        List<MyMallEntity> list = new ArrayList<MyMallEntity>();
                        list = entity.getArray(jsonArray);
                        // An empty page keeps the previous cursor.
                        if (list.size() != 0) {
                            id = list.get(list.size() - 1).getId();
                        }

                        dateList.addAll(list);
                        // A short page marks the end. With a PAGE_SIZE of 10, a reply of 7 rows
                        // shows the no-more footer and clears isLoad, while exactly 10 rows keep
                        // loading enabled.
                        if (list.size() < Integer.parseInt(CommonConstant.PAGE_SIZE)) {
                            ll_progress_yes.setVisibility(View.GONE);
                            ll_progress_no.setVisibility(View.VISIBLE);
                            isLoad = false;
                        } else {
                            isLoad = true;
                            ll_progress_yes.setVisibility(View.VISIBLE);
                            ll_progress_no.setVisibility(View.GONE);
                        }
                        myAdapter.notifyDataSetChanged();
                    } else {
                        jiazaiState(tid);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Runs after success or failure, so the pull-to-refresh spinner stops once a
                    // request ends.
                    srl_fb.setRefreshing(false);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    // Both failure overloads, for a text or a JSON error body, go to jiazaiState.
                    jiazaiState(tid);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    jiazaiState(tid);
                }
            });
        }


    }

    /**
     * 没有网络
     *
     * @param tid
     */
    private void netState(String tid) {
        // An offline first page shows the full error view. For a later page, the toast from
        // isConnectNet is the only sign.
        srl_fb.setRefreshing(false);
        if (tid.equals("0")) {
            not_data_wifi.setVisibility(View.VISIBLE);
            ProgressBar.setVisibility(View.GONE);
        }
    }


    /**
     * 加载失败
     *
     * @param tid
     */
    private void jiazaiState(String tid) {
        // A failed later page only shows a toast, so the items already listed stay visible.
        // Nothing is shown once the fragment has left its screen.
        if (!isAdded()) {
            return;
        }
        if (tid.equals("0")) {
            String tips = getResources().getString(R.string.jiazaishibai);
            ProgressBar.setVisibility(View.GONE);
            not_data_wifi.setVisibility(View.VISIBLE);
            // Swaps the error view's image and text to the load-failure versions; netState leaves
            // whatever they last showed.
            not_wifi.setBackgroundResource(R.mipmap.jiazaishibai);
            tv_wifi.setText(tips);
        } else {
            Toast.makeText(getActivity(), "获取失败", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Returns true only for an active network in the CONNECTED state; otherwise it shows the
     * netshibai toast and returns false. It needs the fragment attached, since it calls
     * getActivity and getResources.
     */
    public boolean isConnectNet() {
        boolean bisConnFlag = false;
        ConnectivityManager conManager = (ConnectivityManager) getActivity().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (conManager != null) {
            NetworkInfo network = conManager.getActiveNetworkInfo();
            if (network != null && network.isConnected()
                    && network.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        String str = getResources().getString(R.string.netshibai);
        Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
        return bisConnFlag;
    }
}
