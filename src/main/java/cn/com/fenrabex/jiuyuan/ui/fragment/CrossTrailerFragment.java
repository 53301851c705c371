/*
 * Lists cross-region vehicles (type "2") fetched page by page from the server into a
 * MyRecyclerView embedded in a host ScrollView. Loading is lazy: the first request goes out only
 * once the view exists and the page is visible to the user, whichever of onCreateView and
 * setUserVisibleHint happens last. Later pages follow from the scroll listener using the id
 * cursor. Responses are read from a data object's busCarList array and appended to myList, and
 * they drive the footer between its "more" and "no more" states. Tapping a row opens
 * RescueDetailActivity with that row's id.
 */
package cn.com.fenrabex.jiuyuan.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.constant.CommonConstant;
import cn.com.fenrabex.jiuyuan.entity.TrailerEntity;
import cn.com.fenrabex.jiuyuan.ui.activity.RecycleViewScrollListener;
import cn.com.fenrabex.jiuyuan.ui.activity.rescue.RescueDetailActivity;
import cn.com.fenrabex.jiuyuan.ui.adapter.TrailerAdapter;
import cn.com.fenrabex.jiuyuan.utils.HttpUtils;
import cn.com.fenrabex.jiuyuan.widget.DividerItemDecoration;
import cn.com.fenrabex.jiuyuan.widget.MyRecyclerView;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CrossTrailerFragment extends MyBaseFragment {
        private View view;
        private Context context;
        private MyRecyclerView rv_main_content;
        /**
         * Set in onCreateView. Together with isVisible, it lets whichever of onCreateView or
         * setUserVisibleHint runs second send the first request.
         */
        private boolean isView = false;
        private boolean isVisible = false;
        /**
         * More than a loaded-once flag: each successful page sets it to whether that page was
         * full, so it also gates load-more.
         */
        private boolean isLoad = false;

        private TrailerAdapter myAdapter = null;
        private List<TrailerEntity> myList = new ArrayList<TrailerEntity>();// 传递给myAdapter适配器
        private LinearLayout ll_progress_yes;
        private LinearLayout ll_progress_no;
        private View ProgressBar;
        private View not_data_wifi;
        /**
         * outer, header and content must be set by the host before the view is created. initViews
         * copies them into the recycler view and calls setOnTouchListener on outer, which throws
         * NullPointerException if it is null.
         */
        public ScrollView outer;
        public int header;
        public int content;
        //----------------------网络加载-------------------------------
        private ImageView not_wifi;
        private TextView tv_wifi;
        private Button btn_wifi;
        /**
         * Cursor sent as the id parameter: "0" for the first page, then the id of the last row
         * received. Example: a full page ending with id "42" makes the next request send id=42.
         */
        private String id ="0";



        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                view = inflater.inflate(R.layout.fragment_cross_trailer, container, false);
                isView = true;
                initViews();
                initEvents();
                if (isVisible && !isLoad)
                        getDataList(id);
                return view;

        }

        @Override
        protected void initViews() {
                context = getActivity();
                // The root only supplies layout parameters; attachToRoot false keeps the footer
                // detached so it can be handed to the adapter.
                View mFootView = LayoutInflater.from(context).inflate(R.layout.progressbar_item, (ViewGroup) view, false);
                rv_main_content = (MyRecyclerView) view.findViewById(R.id.rv_main_content);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                DividerItemDecoration itemDecoration = new DividerItemDecoration(context, LinearLayoutManager.VERTICAL);
                rv_main_content.addItemDecoration(itemDecoration);
                rv_main_content.setLayoutManager(layoutManager);

                rv_main_content.parentScrollView = outer;
                rv_main_content.HeaderId = header;
                rv_main_content.ContentContainerId = content;

                //设置ScrollView不监听滑动事件
                rv_main_content.parentScrollView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                                // Returning true consumes every touch delivered to the ScrollView,
                                // so its own onTouchEvent never runs for them and it does not
                                // scroll by itself.
                                return true;
                        }
                });

                rv_main_content.addOnScrollListener(new RecycleViewScrollListener(layoutManager) {

                        @Override
                        public void onLoadMore() {
                                // isLoad is true after a full page: ask for the next one.
                                if (isLoad)
                                        getDataList(id);
                        }
                });

                myAdapter = new TrailerAdapter(context, myList, new View(context), new View(context), mFootView);
                rv_main_content.setAdapter(myAdapter);
                //设置item监听
                myAdapter.setOnItemClickListener(new TrailerAdapter.OnRecyclerViewItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                                //跳转救援详情
                                context.startActivity(new Intent(getActivity(), RescueDetailActivity.class).putExtra("type", "2").putExtra("id", myList.get(position - 2).getId()));
                        }
                });
                //网络
                not_wifi = (ImageView) view.findViewById(R.id.not_wifi);
                tv_wifi = (TextView) view.findViewById(R.id.tv_wifi);
                btn_wifi = (Button) view.findViewById(R.id.btn_wifi);
                ProgressBar = view.findViewById(R.id.ProgressBar);
                not_data_wifi = view.findViewById(R.id.not_data_wifi);
                // 加载更多
                ll_progress_yes = (LinearLayout) mFootView.findViewById(R.id.ll_progress_yes);
                ll_progress_no = (LinearLayout) mFootView.findViewById(R.id.ll_progress_no);
                toastShort(TrailerFragment.position+"ssssss");
                // Reads TrailerFragment's static position once, at view creation time.
                if (TrailerFragment.position == 1){
                        toastShort("进入cross");

                }


        }

        @Override
        protected void initEvents() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Read after super, so it reflects isVisibleToUser. When the view is not built yet, only
        // isVisible is recorded and onCreateView sends the request later.
        if (getUserVisibleHint()) {
            if (isView && !isLoad)
                getDataList(id);
            isVisible = true;
        } else {
            isVisible = false;
        }
    }

    private void getDataList(final String tid) {
        // When offline no request is sent, and netState decides on the placeholder from the field
        // cursor.
        if (!isConnectNet()) {
            netState();
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("id", tid);
            map.put("pageSize", CommonConstant.PAGE_SIZE);//请求条数
            map.put("type", "2");//1`同城找车 2`跨地找车
            map.put("order", "1");
            Log.i("Main1", "跨地找车列表" + map.toString());
            HttpUtils.httpPost("http://tow.example/drive-travel/api/businessCar/businessCarList.json", map, new JsonHttpResponseHandler() {
                //提示信息
                String error = "加载数据失败!";

                @Override
                public void onStart() {
                        super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("Main1", "跨地找车列表" + response);
                    JSONObject data = HttpUtils.getJsonObject(context, response, error);
                    // A null data object or a missing busCarList array both reach jiazaiState
                    // through the else branch.
                    JSONArray jsonArray = data == null ? null : data.optJSONArray("busCarList");
                    if (jsonArray != null) {
                        // Only a request made with cursor "0" replaces the list; later pages
                        // append.
                        if (tid.equals("0")) {
                            myList.clear();
                        }
                        ProgressBar.setVisibility(View.GONE);
                        not_data_wifi.setVisibility(View.GONE);
                        //解析json数据
                        List<TrailerEntity> list = new TrailerEntity().getArray(jsonArray, "1");
                        // A null parse result counts as a failure, even though the placeholder
                        // views were already hidden just above; jiazaiState may show them again.
                        if (list == null) {
                                jiazaiState();
                        } else {
                                if (list.size() != 0) {
                                        // An empty page leaves the cursor where it was, so the
                                        // next request asks for the same position.
                                        id = list.get(list.size() - 1).getId();
                                }
                                myList.addAll(list);
                                //判断是否有下一页
                                if (list.size() < Integer.parseInt(CommonConstant.PAGE_SIZE)) {
                                        ll_progress_yes.setVisibility(View.GONE);
                                        ll_progress_no.setVisibility(View.VISIBLE);
                                        // isLoad also serves as the lazy-load guard. After a short
                                        // page it is false, so each later setUserVisibleHint(true)
                                        // sends another request with the current cursor. After a
                                        // full page it stays true, and the scroll listener asks for
                                        // the next page at the list's end.
                                        isLoad = false;
                                } else {
                                        isLoad = true;
                                        ll_progress_yes.setVisibility(View.VISIBLE);
                                        ll_progress_no.setVisibility(View.GONE);
                                }
                                myAdapter.notifyDataSetChanged();
                        }
                    } else {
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
     * 网络错误
     */
    private void netState() {
            // Checks the field cursor rather than the requested one. Once any row has loaded, an
            // offline attempt changes no view here.
            if(id.equals("0")){
                    not_data_wifi.setVisibility(View.VISIBLE);
                    ProgressBar.setVisibility(View.GONE);
            }
    }

    /**
     * 数据加载失败
     */
    private void jiazaiState() {
            // Like netState, this uses the field cursor. Before any row has arrived, the list area
            // switches to the failure placeholder. After that, only a toast is shown. Nothing is
            // shown once the fragment has left its screen.
            if (!isAdded()) {
                    return;
            }
            if(id.equals("0")){
                    String	tips = getResources().getString(R.string.jiazaishibai);
                    ProgressBar.setVisibility(View.GONE);
                    not_data_wifi.setVisibility(View.VISIBLE);
                    not_wifi.setBackgroundResource(R.mipmap.jiazaishibai);
                    tv_wifi.setText(tips);
            }else {
                    toastShort("加载数据失败");
            }
    }

        @Override
        public void onResume() {
                toastShort("cross_onresume");
                super.onResume();
        }
}
