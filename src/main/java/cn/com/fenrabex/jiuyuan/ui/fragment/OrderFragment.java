/*
 * Shows a paginated list of closed orders fetched from the server, using the id of the last item
 * received as the cursor for the next page. onCreateView builds the views, then requests the first
 * page. Swipe refresh, the retry button and onResume (when isRefresh is set) all request page "0"
 * again. The scroll listener requests the next page with the saved id while isLoad is true. A
 * successful response updates dateList, which the adapter shares, and also updates id, isLoad and
 * the footer; failures go to jiazaiState, and offline checks go to netState.
 */
package cn.com.fenrabex.jiuyuan.ui.fragment;

import android.app.ProgressDialog;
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
import cn.com.fenrabex.jiuyuan.entity.TrailerEntity;
import cn.com.fenrabex.jiuyuan.ui.activity.RecycleViewScrollListener;
import cn.com.fenrabex.jiuyuan.ui.adapter.OrderAdapter;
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
 * The fragment is its own click listener for the retry button and its own refresh listener for the
 * swipe layout; initViews registers both.
 */
public class OrderFragment extends Fragment implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView rlv_fb_list;
    private GridLayoutManager mLayoutManager;
    private OrderAdapter madapter;
    /**
     * The adapter is given this same list instance and it is changed in place before
     * notifyDataSetChanged, so it must not be reassigned.
     */
    private List<TrailerEntity> dateList = new ArrayList<TrailerEntity>();
    private LinearLayout ll_progress_no;
    private LinearLayout ll_progress_yes;
    //是否可以加载的标识符
    private boolean isLoad = true;
    /**
     * getInstance keeps the shared instance in this static field.
     */
    public static OrderFragment instance = null;
    //加载最后一条id
    private String id = "0";
    //刷新
    private SwipeRefreshLayout srl_fb;

    //无数据  加载失败  加载无网络
    private ImageView not_wifi;
    /**
     * The retry button on the no-data/no-network panel; onClick reloads the first page from it.
     */
    private Button btn_wifi;

    //无数据，网络的布局
    private View not_data_wifi;
    /**
     * jiazaiState replaces this label's text, and the image in not_wifi, with the load-failed
     * message.
     */
    private TextView tv_wifi;
    //加载进度框布局
    private View ProgressBar;

    //页面是否加载的标志
    public static boolean isRefresh = false;
    /**
     * Created in initViews; only showProgressDialog and dismissProgressDialog use it.
     */
    protected ProgressDialog progDialog;


    /**
     * Creates the instance on the first call and returns the same object afterwards.
     */
    public static OrderFragment getInstance(){
        if (instance==null){
            instance = new OrderFragment();
        }
        return instance;
    }
    public OrderFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_order, container, false);
        initViews(view);
        // initViews has just reset id to "0", so this call loads the first page.
        getDate(id);
        return view;
    }

    private void initViews(View view) {
        progDialog = new ProgressDialog(getActivity());
        // Resetting the cursor makes a recreated view start from the first page rather than
        // continue after the last item of an earlier view.
        id = "0";
        rlv_fb_list = (RecyclerView) view.findViewById(R.id.rlv_fb_list);
        rlv_fb_list.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        // A grid with one span lays the rows out like a vertical list; the scroll listener below
        // needs this manager to detect the end of the list.
        mLayoutManager = new GridLayoutManager(getActivity(), 1);
        rlv_fb_list.setLayoutManager(mLayoutManager);
        rlv_fb_list.setItemAnimator(new DefaultItemAnimator());
        // The footer holds two rows that getDate toggles: ll_progress_yes while more pages are
        // expected, ll_progress_no once the end is reached.
        View mFootView = LayoutInflater.from(getActivity()).inflate(R.layout.progressbar_item, null, false);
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
        ProgressBar.setVisibility(View.GONE);
        not_data_wifi.setVisibility(View.GONE);
        // The adapter shows dateList and appends the footer view after the rows.
        madapter = new OrderAdapter(getActivity(), dateList, null, mFootView);
        rlv_fb_list.setAdapter(madapter);
        rlv_fb_list.addOnScrollListener(new RecycleViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore() {
                // After a short page sets isLoad to false, scrolling to the end sends no more
                // requests until a full page arrives again.
                if (isLoad){
                    getDate(id);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_wifi:
                not_data_wifi.setVisibility(View.GONE);
                ProgressBar.setVisibility(View.VISIBLE);
                // Passing "0" restarts from the first page, and a successful answer replaces the
                // list.
                getDate("0");
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always reloads from the first page; onFinish hides the spinner again.
        getDate("0");
    }

    private void getDate(final String tid) {
        // isConnectNet already shows a toast when it returns false.
        if (!isConnectNet()){
            //显示没有网络
            netState(tid);
        }else {
            Map<String, String> map = new HashMap<String, String>();
            // The user id is read from SPUtils under "sp_user_id", with "" as the default.
            map.put("userId", (String) SPUtils.get("sp_user_id", ""));
            // The cursor is "0" for the first page; otherwise it is the id of the last item of the
            // previous page.
            map.put("id", tid);
            map.put("pageSize", CommonConstant.PAGE_SIZE);
            Log.i("Main1", "成交订单列表" + map.toString());
            HttpUtils.httpPost("http://app.example/drive-travel/api/businessCar/turnoverList.json", map, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("Main1", "成交订单列表"+response);
                    // A null array is handled as a failure in the else branch.
                    JSONArray jsonArray = HttpUtils.getJsonArray(getActivity(), response, "获取失败");
                    //获取数据成功，
                    if (jsonArray != null) {
                        // The list is cleared only on success, so a failed refresh keeps the rows
                        // already shown.
                        if (tid.equals("0")) {
                            dateList.clear();
                        }
                        //隐藏加载动画
                        ProgressBar.setVisibility(View.GONE);
                        not_data_wifi.setVisibility(View.GONE);
                        List<TrailerEntity> list = new TrailerEntity().getArray(jsonArray, "1");

                        //获取集合的最后一条Id
                        if (list.size() != 0) {
                            // An empty page leaves the cursor unchanged.
                            id = list.get(list.size() - 1).getId();
                        }
                        dateList.addAll(list);

                        //数据没有加载到给定的数值 ，加载完毕了
                        if (list.size() < Integer.parseInt(CommonConstant.PAGE_SIZE)) {
                            ll_progress_yes.setVisibility(View.GONE);
                            ll_progress_no.setVisibility(View.VISIBLE);
                            isLoad = false;
                        } else {
                            isLoad = true;
                            ll_progress_yes.setVisibility(View.VISIBLE);
                            ll_progress_no.setVisibility(View.GONE);
                        }
                        madapter.notifyDataSetChanged();

                    } else {
                        //获取数据失败
                        jiazaiState(tid);
                    }
                }


                @Override
                public void onFinish() {
                    super.onFinish();
                    // Runs after both success and failure, so the refresh spinner stops in every
                    // case.
                    srl_fb.setRefreshing(false);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    // Each of the three onFailure overloads handles a different error body type
                    // (text, JSON object, JSON array); all go to the same error display.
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

    private void netState(String tid) {
        // Offline during a first-page load, the whole list is replaced by the no-network panel.
        // Offline during load-more, the rows stay and only the toast from isConnectNet appears.
        srl_fb.setRefreshing(false);
        if (tid.equals("0")) {
            not_data_wifi.setVisibility(View.VISIBLE);
            ProgressBar.setVisibility(View.GONE);
        }
    }

    private void jiazaiState(String tid) {
        // The fragment may have left its screen before the answer came.
        if (!isAdded()) {
            return;
        }
        // A first-page failure replaces the list area with the failure image and text; a
        // later-page failure keeps the rows and only shows a toast.
        if (tid.equals("0")) {
            String tips = getResources().getString(R.string.jiazaishibai);
            ProgressBar.setVisibility(View.GONE);
            not_data_wifi.setVisibility(View.VISIBLE);
            not_wifi.setBackgroundResource(R.mipmap.jiazaishibai);
            tv_wifi.setText(tips);
        } else {
            Toast.makeText(getActivity(), "获取失败", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Requires an active network that reports isConnected and is in state CONNECTED; otherwise it
     * shows a toast and returns false. getActivity() must be attached when this is called.
     */
    public boolean isConnectNet() {
        boolean isFlag = false;
        ConnectivityManager connectivity = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    isFlag = true;
                }
            }
        }
        if (!isFlag) {
            Toast.makeText(getActivity(), getResources().getString(R.string.netshibai), Toast.LENGTH_SHORT).show();
        }
        return isFlag;
    }

    /**
     * Does nothing when msg or the dialog is null; the dialog spins indefinitely and cannot be
     * cancelled by the user.
     */
    protected void showProgressDialog(String msg) {
        if (msg != null && progDialog != null) {
            progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDialog.setIndeterminate(false);
            progDialog.setCancelable(false);
            progDialog.setMessage(msg);
            progDialog.show();
        }
    }

    protected void dismissProgressDialog() {
        if (progDialog != null && progDialog.isShowing()) {
            progDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // isRefresh is a one-shot static flag; clearing it before reloading means each time it is
        // set triggers exactly one refresh on resume.
        if (isRefresh){
            isRefresh = false;
            srl_fb.setRefreshing(true);
            getDate("0");
        }
    }
}
