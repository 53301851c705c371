/*
 * Shows the signed-in user's own vehicle list in a pull-to-refresh RecyclerView, paging through
 * the server with a cursor. getDate posts the user id, the last seen row id and the page size. Its
 * JSON handler clears the list for a first-page request, appends the parsed rows, advances the id
 * cursor and switches the footer between "loading" and "no more". Swipe refresh, the retry button
 * and a flagged resume all restart from cursor "0", while the scroll listener continues from the
 * stored id as long as isLoad holds. When offline or when a request fails, the first page falls
 * back to a placeholder view and later pages show a toast.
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
import cn.com.fenrabex.jiuyuan.ui.adapter.BusinessAdapter;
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
 * 我的商车
 *
 */
public class BusinessFragment extends Fragment implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView rlv_fb_list;
    private SwipeRefreshLayout srl_fb;
    /**
     * Static shared instance; getInstance creates it on the first call and returns the same object
     * on every later call.
     */
    public static BusinessFragment instance = null;

    private List<TrailerEntity> dateList = new ArrayList<TrailerEntity>();
    private BusinessAdapter madapter;
    /**
     * True while the last page came back full, so reaching the list end may request another page;
     * the success handler sets it after each page.
     */
    private boolean isLoad = true;
    /**
     * Static flag read in onResume: when it is true, the next resume clears it and reloads from
     * the first page with the refresh spinner shown.
     */
    public static boolean isRefresh = false;
    private LinearLayout ll_progress_yes, ll_progress_no;

    private View ProgressBar,not_data_wifi;
    private ImageView not_wifi;
    private TextView tv_wifi;
    private Button btn_wifi;
    /**
     * Cursor sent as the id parameter: the id of the last row received, or "0" to start over.
     * Example: after a page whose last row has id "87", the next load-more request sends id=87.
     */
    private String id = "0";

    private GridLayoutManager mLayoutManager;

    protected ProgressDialog progDialog = null;//dialog

public static BusinessFragment getInstance() {
    if(instance == null)
        instance = new BusinessFragment();
    return instance;
}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_business, container, false);
        initViews(view);
        // Fetches the first page as soon as the view exists; initViews has just reset id to "0".
        getDate(id);
        return view;
    }
    /**
     * 初始化布局
     */
    private void initViews(View view) {
        progDialog = new ProgressDialog(getActivity());
        // Resets the cursor so a recreated view starts from the first page instead of continuing
        // after rows from an earlier view.
        id = "0";
        rlv_fb_list = (RecyclerView) view.findViewById(R.id.rlv_fb_list);
        rlv_fb_list.addItemDecoration(new DividerItemDecoration(getActivity(),	LinearLayoutManager.VERTICAL));
        // A one-column grid lays rows out like a vertical list; the scroll listener gets this
        // manager to detect the list end.
        mLayoutManager = new GridLayoutManager(getActivity(), 1);
        rlv_fb_list.setLayoutManager(mLayoutManager);
        rlv_fb_list.setItemAnimator(new DefaultItemAnimator());
        // Footer row holding two alternative states, ll_progress_yes for more to load and
        // ll_progress_no for the end reached; later code only switches their visibility.
        View	mFootView = LayoutInflater.from(getActivity()).inflate(R.layout.progressbar_item, null, false);
        ll_progress_yes = (LinearLayout) mFootView.findViewById(R.id.ll_progress_yes);
        ll_progress_no = (LinearLayout) mFootView.findViewById(R.id.ll_progress_no);
        srl_fb = (SwipeRefreshLayout) view.findViewById(R.id.srl_fb);
        // 设置下拉进度的主题颜色
        srl_fb.setColorSchemeResources(R.color.C1, R.color.C1);
        srl_fb.setOnRefreshListener(this);

        not_wifi = (ImageView) view.findViewById(R.id.not_wifi);
        tv_wifi = (TextView) view.findViewById(R.id.tv_wifi);
        btn_wifi = (Button) view.findViewById(R.id.btn_wifi);
        btn_wifi.setOnClickListener(this);
        ProgressBar = view.findViewById(R.id.ProgressBar);
        not_data_wifi  = view.findViewById(R.id.not_data_wifi);
        // Both the loading indicator and the offline/failure placeholder start hidden, so the list
        // shows directly.
        ProgressBar.setVisibility(View.GONE);
        not_data_wifi.setVisibility(View.GONE);
        // dateList is only cleared and appended in place, never reassigned, so the instance handed
        // to the adapter here is the one the request handlers fill before calling
        // notifyDataSetChanged.
        madapter = new BusinessAdapter(getActivity(),dateList,null,mFootView);
        rlv_fb_list.setAdapter(madapter);
        rlv_fb_list.addOnScrollListener(new RecycleViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore() {
                // Skips requests once a short page has marked the end; the flag is true again only
                // after a later full page, such as one from a refresh.
                if (isLoad) {
                    getDate(id);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retry from the placeholder: hide it, show the loading indicator, and request the
            // first page again.
            case R.id.btn_wifi:
                not_data_wifi.setVisibility(View.GONE);
                ProgressBar.setVisibility(View.VISIBLE);
                getDate("0");
                break;

            default:
                break;
        }
    }



    @Override
    public void onRefresh() {
        // Restarts from cursor "0"; onFinish stops the spinner whatever the outcome.
        getDate("0");
    }
    /**
     * tid:上一页最后一条的id,刷新时传0
     */

    private void getDate( final String tid) {
        // isConnectNet already shows its own toast when offline, so netState only adjusts the
        // views.
        if (!isConnectNet()) {
            netState(tid);
        }
        else {
          Map<String,String> map = new HashMap<String,String>();
            //userId  当前登录用户
            map.put("userId", (String) SPUtils.get("sp_user_id", ""));
            //id 最后条数(刷新时穿0)
            map.put("id", tid);
            //pageSize  请求条数
            map.put("pageSize", CommonConstant.PAGE_SIZE);
            HttpUtils.httpPost("http://tow.example/drive-travel/api/businessCar/myBusinessCarList.json",map, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("Main1","我的列表====="+response);
                    // A null array, whatever the cause inside getJsonArray, is handled like a
                    // failed request through jiazaiState.
                    JSONArray jsonArray = HttpUtils.getJsonArray(getActivity(),response,"获取失败");
                    if(jsonArray != null) {
                        // tid, not the field id, decides whether this response replaces the list:
                        // only a request made with "0" clears the loaded rows.
                        if (tid.equals("0")) {
                            dateList.clear();
                        }
                        ProgressBar.setVisibility(View.GONE);
                        not_data_wifi.setVisibility(View.GONE);
                        //解析json数据
                        List<TrailerEntity> list = new TrailerEntity().getArray(jsonArray,"1");
                        if(list.size()!= 0 ) {
                            // An empty page leaves the cursor unchanged, so the next request
                            // repeats the same position.
                            id = list.get(list.size() - 1).getId();
                        }
                        dateList.addAll(list);
                        // A page shorter than the requested 20 is the last one: the footer
                        // switches to "no more" and load-more stops. Example: 13 rows arrive, so
                        // isLoad becomes false.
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
                    }else{
                        jiazaiState(tid);
                    }
                }
                @Override
                public void onFinish() {
                    super.onFinish();
                    // onFinish runs after success and after failure alike, so the pull-to-refresh
                    // spinner stops in every case.
                    srl_fb.setRefreshing(false);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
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
     * 网络错误
     */
    private void netState(final String tid) {
        // The spinner is stopped here because no request is sent, so no onFinish will follow for
        // this attempt.
        srl_fb.setRefreshing(false);
        // A load-more attempt while offline changes no view; the toast from isConnectNet is the
        // only feedback.
        if(tid.equals("0")){
            not_data_wifi.setVisibility(View.VISIBLE);
            ProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * 数据加载失败
     */
    private void jiazaiState(final String tid) {
        // A first-page failure replaces the list with the failure placeholder. A later-page
        // failure only shows a toast and keeps the loaded rows. Nothing is shown once the
        // fragment has left its screen.
        if (!isAdded()) {
            return;
        }
        if(tid.equals("0")){
            String	tips = getResources().getString(R.string.jiazaishibai);
            ProgressBar.setVisibility(View.GONE);
            not_data_wifi.setVisibility(View.VISIBLE);
            not_wifi.setBackgroundResource(R.mipmap.jiazaishibai);
            tv_wifi.setText(tips);

        }else {
            Toast.makeText(getActivity(),"获取失败",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 判断网络连接
     *
     * @return 真返回true，假返回false
     */
    public boolean isConnectNet() {
        boolean bisConnFlag = false;
        // Requires the fragment to be attached, since the connectivity service is looked up
        // through the host activity.
        ConnectivityManager conManager = (ConnectivityManager) getActivity().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (conManager != null) {
            NetworkInfo network = conManager.getActiveNetworkInfo();
            if (network != null) {
                // Counts as online only when the active network reports both isConnected and the
                // CONNECTED state. A missing manager or no active network gives false.
                if (network.isConnected() && (network.getState() == NetworkInfo.State.CONNECTED)) {
                    bisConnFlag = true;
                }
            }
        }
        // Every offline result also shows the netshibai string as a toast, so callers need not
        // show their own message.
        if (!bisConnFlag) {
            Toast.makeText(getActivity(), getResources().getString(R.string.netshibai), Toast.LENGTH_SHORT)
                    .show();
        }
        return bisConnFlag;
    }

    /**
     * 显示进度条
     *
     * @param title
     */
    protected void showProgressDialog(String title) {
        // A null title shows nothing. Otherwise the dialog built in initViews is set up as a
        // non-cancelable spinner each time before it is shown.
        if (title != null) {
            if (progDialog != null) {
                progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progDialog.setIndeterminate(false);
                progDialog.setCancelable(false);
                progDialog.setMessage(title);
                progDialog.show();
            }
        }
    }
    /**
     * 隐藏进度条
     */
    protected void dismissProgressDialog() {
        if (progDialog != null) {
            // Only dismisses a dialog that is showing, so calling this when nothing is shown has
            // no effect.
            if (progDialog.isShowing()) {
                progDialog.dismiss();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before reloading so one setting triggers only one reload. setRefreshing only
        // shows the spinner; the reload itself is the getDate call.
        if (isRefresh) {
            isRefresh = false;
            srl_fb.setRefreshing(true);
            getDate("0");
        }
    }
}
