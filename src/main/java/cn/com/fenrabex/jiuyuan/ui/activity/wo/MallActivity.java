/*
 * Shows a paged list of mall items filtered by category tabs, and links to item details,
 * publishing and login. Startup builds the views and a horizontal RadioGroup, then fetches the
 * categories; each category becomes a RadioButton whose tag holds its category id. Checking a tab
 * stores that tag in channel and requests page one with id "0". Scrolling to the end,
 * pull-to-refresh and the retry button also go through getDate. A page-one reply replaces dateList
 * and any later page is appended, while the last item's id becomes the cursor for the next page
 * and isLoad decides whether scrolling may ask for more.
 */
package cn.com.fenrabex.jiuyuan.ui.activity.wo;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.constant.CommonConstant;
import cn.com.fenrabex.jiuyuan.entity.MallEntity;
import cn.com.fenrabex.jiuyuan.entity.MenuEntity;
import cn.com.fenrabex.jiuyuan.rongyun.server.widget.DialogWithYesOrNoUtils;
import cn.com.fenrabex.jiuyuan.ui.activity.LoginActivity;
import cn.com.fenrabex.jiuyuan.ui.activity.MyBaseActivity;
import cn.com.fenrabex.jiuyuan.ui.activity.RecycleViewScrollListener;
import cn.com.fenrabex.jiuyuan.ui.adapter.MallAdapter;
import cn.com.fenrabex.jiuyuan.utils.HttpUtils;
import cn.com.fenrabex.jiuyuan.utils.SPUtils;
import cn.com.fenrabex.jiuyuan.utils.ScreenUtils;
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
 * 商城
 */
public class MallActivity extends MyBaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView rlv_cp_list;
    private RelativeLayout ll_back, rl_top_right_left;
    private TextView tv_title;
    private SwipeRefreshLayout srl_view;
    /**
     * Gates load-more requests. It starts true, turns false after a short page and true again
     * after a full page.
     */
    private boolean isLoad = true;
    private View ProgressBar;
    private LinearLayout ll_progress_yes, ll_progress_no;
    /**
     * The same list instance is handed to MallAdapter, so it must be changed in place
     * (clear/addAll) and never reassigned, or the adapter would keep showing the old list.
     */
    private List<MallEntity> dateList = new ArrayList<>();
    private ImageView iv_top_right_left, not_wifi;
    private View not_data_wifi;
    private TextView tv_wifi;
    private Button btn_wifi;
    /**
     * channel holds the checked tab's tag: a category id, or an empty string for the 全部 tab. It
     * stays null until some tab is checked.
     */
    private String id = "0", channel;//商品ID=0,请求后台分页查询时,第二页开始需要传入上一页查询到的id
    /**
     * Filled only by getTypeList. Index i here matches RadioGroup child i, because one button is
     * added per entry in order.
     */
    private ArrayList<MenuEntity> tabTitles = new ArrayList<>();
    private HorizontalScrollView hs_activity_tabbar;
    private LinearLayout ll_activity_tabbar_content;
    /**
     * Left edge in pixels of the checked tab inside the scroll content, used to scroll the tab
     * bar.
     */
    private float mCurrentCheckedRadioLeft;
    private RadioGroup myRadioGroup;// 顶部导航Bar容器
    private String activityid;
    private int pos;
    private String type;
    private MallAdapter mAdapter;
    private GridLayoutManager mLayoutManager;
    private boolean isload = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall);
        initViews();
        initEvents();
        getTypeList();

    }

    @Override
    protected void initViews() {
        // Category id passed in by the caller; getTypeList compares it with each category id to
        // preselect that tab.
        activityid = getIntent().getStringExtra("posid");
        tv_title = (TextView) findViewById(R.id.tv_top_title);
        tv_title.setText("救援商城");

        ll_back = (RelativeLayout) findViewById(R.id.rl_top_left);
        rl_top_right_left = (RelativeLayout) findViewById(R.id.rl_top_right);

        iv_top_right_left = (ImageView) findViewById(R.id.iv_top_right);
        rl_top_right_left.setVisibility(View.VISIBLE);
        iv_top_right_left.setVisibility(View.VISIBLE);
        iv_top_right_left.setImageResource(R.mipmap.add_mall);

        srl_view = (SwipeRefreshLayout) findViewById(R.id.srl_ct_view);
        srl_view.setColorSchemeResources(R.color.C1, R.color.C1);
        srl_view.setOnRefreshListener(this);
        rlv_cp_list = (RecyclerView) findViewById(R.id.rlv_ct_list);
        rlv_cp_list.addItemDecoration(new DividerItemDecoration(MallActivity.this, LinearLayoutManager.VERTICAL));
        // A span count of 1 gives a single column. The same manager is given to the scroll
        // listener below so it can find the last visible item.
        mLayoutManager = new GridLayoutManager(this, 1);
        rlv_cp_list.setLayoutManager(mLayoutManager);
        rlv_cp_list.setItemAnimator(new DefaultItemAnimator());
        // Footer row added under the list: getDate shows ll_progress_yes while more pages may
        // follow and ll_progress_no once paging has ended.
        View mFootView = LayoutInflater.from(this).inflate(R.layout.progressbar_item, null, false);
        ll_progress_yes = (LinearLayout) mFootView.findViewById(R.id.ll_progress_yes);
        ll_progress_no = (LinearLayout) mFootView.findViewById(R.id.ll_progress_no);
        mAdapter = new MallAdapter(this,
                dateList, null, mFootView);
        rlv_cp_list.setAdapter(mAdapter);
        not_wifi = (ImageView) findViewById(R.id.not_wifi);
        tv_wifi = (TextView) findViewById(R.id.tv_wifi);
        btn_wifi = (Button) findViewById(R.id.btn_wifi);
        ProgressBar = findViewById(R.id.ProgressBar);
        not_data_wifi = findViewById(R.id.not_data_wifi);
        initGroup();
        // When the list is scrolled to its end, the next page is requested from the cursor id with
        // the current channel, but only while isLoad is true.
        rlv_cp_list.addOnScrollListener(new RecycleViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore() {
                if (isLoad) {
                    getDate(id, channel);
                }
            }
        });
    }

    private void initGroup() {
        hs_activity_tabbar = (HorizontalScrollView) findViewById(R.id.hs_activity_tabbar);
        ll_activity_tabbar_content = (LinearLayout) findViewById(R.id.ll_activity_tabbar_content);
        // The group is built in code and attached to the scroll container so getTypeList can
        // append tabs to it after the category reply arrives.
        myRadioGroup = new RadioGroup(this);
        myRadioGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        myRadioGroup.setOrientation(LinearLayout.HORIZONTAL);
        ll_activity_tabbar_content.addView(myRadioGroup);
        myRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // RadioGroup gives id-less child buttons generated ids when they are added, so the
                // checked id can be looked up in the activity's view tree.
                int radioButtonId = group.getCheckedRadioButtonId();
                //根据ID获取RadioButton的实例
                RadioButton rb = (RadioButton) MallActivity.this.findViewById(radioButtonId);
                channel = (String) rb.getTag();
                mCurrentCheckedRadioLeft = rb.getLeft();// 更新当前选中项距离左边的距离
                // Scrolls so the checked tab sits about 140dp from the left edge. For example, a
                // tab at left 500px with 140dp = 420px scrolls to 80px; HorizontalScrollView
                // clamps a negative target to 0.
                int width = ScreenUtils.dp2px(MallActivity.this, 140);
                hs_activity_tabbar.smoothScrollTo((int) mCurrentCheckedRadioLeft - width, 0);
                // Changing tab always restarts at page one, so a successful reply replaces the old
                // category's items.
                getDate("0", channel);


            }
        });

        if (!tabTitles.isEmpty()) {
            myRadioGroup.check(myRadioGroup.getChildAt(0).getId());//默认选中第一个
        }
    }

    @Override
    protected void initEvents() {
        rl_top_right_left.setOnClickListener(this);
        ll_back.setOnClickListener(this);
        btn_wifi.setOnClickListener(this);
        // The click position is used directly as an index into dateList, so it only works for
        // positions of real items, not the footer.
        mAdapter.setOnItemClickListener(new MallAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(MallActivity.this, MallDetailsActivity.class);
                intent.putExtra("mallId", dateList.get(position).getId());
                intent.putExtra("type", dateList.get(position).getType());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_top_left:
                finish();
                break;
            case R.id.rl_top_right:
                // Publishing needs a login and a stored company id. Without a company id the user
                // is asked to fill in company info; without a login they are sent to
                // LoginActivity.
                if ((Boolean) SPUtils.get("sp_is_login", false)) {
                    // This local id shadows the paging cursor field of the same name; the cursor
                    // is untouched here.
                    String id = (String) SPUtils.get("sp_comp_name_id", "");
                    if (!TextUtils.isEmpty(id)) {
                        startActivity(LaunchedMallActivity.class);
                    } else {
                        DialogWithYesOrNoUtils.getInstance().showDialog(MallActivity.this, "完善公司信息即可发布,是否去完善公司信息?", new DialogWithYesOrNoUtils.DialogCallBack() {
                            @Override
                            public void exectEvent() {
                                startActivity(CompanyInfoActivity.class);
                            }

                            @Override
                            public void exectEditEvent(String editText) {

                            }

                            @Override
                            public void updatePassword(String oldPassword, String newPassword) {

                            }
                        });

                    }
                } else {
                    startActivity(LoginActivity.class);
                }
                break;
            case R.id.btn_wifi:

                // Retry hides the error panel and shows the spinner before asking again for page
                // one.
                not_data_wifi.setVisibility(View.GONE);
                ProgressBar.setVisibility(View.VISIBLE);
                getDate("0", channel);

                break;

        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads page one of the current channel. The spinner is cleared in
        // onFinish, or directly in the offline branch of getDate.
        getDate("0", channel);

    }

    /**
     * 商城数据查询
     *
     * @param tid 上一页最后一条的id,第一页为"0"
     */
    private void getDate(final String tid, String type) {
        // Offline there is no request and so no onFinish, which is why the refresh spinner is
        // stopped here. Only a page-one call shows the no-network panel.
        if (!isConnectNet()) {
            /**
             * 无网络
             */
            netState(tid);
            srl_view.setRefreshing(false);
            return;
        }

        String url = "http://backend.example/drive-travel/api/mall/mallList.json";
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", type);
        // The cursor is sent as id: "0" for page one, otherwise the id of the last item received.
        map.put("id", tid);
        map.put("pageSize", CommonConstant.PAGE_SIZE);
        HttpUtils.httpPost(url, map, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("Main1", "商城====" + response);
                // A null array is taken as failure and leads to the toast in the else branch.
                JSONArray jsonArray = HttpUtils.getJsonArray(MallActivity.this, response, "获取失败");
                if (jsonArray != null) {
                    // Compares the tid argument, not the id field, because the field has already
                    // moved on to the cursor of earlier pages.
                    if (tid.equals("0")) {
                        dateList.clear();
                    }
                    ProgressBar.setVisibility(View.GONE);
                    not_data_wifi.setVisibility(View.GONE);
                    MallEntity mallEntity = new MallEntity();
                    List<MallEntity> mallList = new ArrayList<MallEntity>();
                    mallList = mallEntity.getArray(jsonArray);
                    if (mallList.size() != 0) {
                        // The cursor moves only for a non-empty page. An empty page is also
                        // shorter than PAGE_SIZE, so paging stops anyway.
                        id = mallList.get(mallList.size() - 1).getId();
                    }
                    dateList.addAll(mallList);
                    // A full page of 20 means more may follow and scrolling keeps loading; a short
                    // page (say 13 items) ends paging and swaps the footer to the "no more" view.
                    if (mallList.size() < Integer.parseInt(CommonConstant.PAGE_SIZE)) {
                        ll_progress_yes.setVisibility(View.GONE);
                        ll_progress_no.setVisibility(View.VISIBLE);
                        isLoad = false;
                    } else {
                        isLoad = true;
                        ll_progress_yes.setVisibility(View.VISIBLE);
                        ll_progress_no.setVisibility(View.GONE);
                    }
                    // Redraws the whole list, because page one may have replaced every item.
                    mAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(MallActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                // In the async-http library onFinish runs after both success and failure, so the
                // refresh spinner stops either way.
                srl_view.setRefreshing(false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Both failure overloads hand the cursor to jiazaiState, which treats page one
                // differently from later pages.
                jiazaiState(tid);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                jiazaiState(tid);
            }
        });
    }

    /**
     * 获取商城类型
     */
    private void getTypeList() {
        // Without a connection no tabs are created and no item request follows.
        if (!isConnectNet()) {
            return;
        }

        String url = "http://backend.example/drive-travel/api/mall/mallTypeList.json";
        Map<String, String> map = new HashMap<String, String>();
        HttpUtils.httpPost(url, map, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                JSONArray jsonArray = HttpUtils.getJsonArray(MallActivity.this, response, "获取失败");
                if (jsonArray != null) {
                    dateList.clear();
                    MenuEntity menuEntity = new MenuEntity();
                    List<MenuEntity> menuList = new ArrayList<MenuEntity>();
                    menuList = menuEntity.getArray(jsonArray);
                    // Each category adds exactly one RadioButton in this loop, so index i stays in
                    // step with myRadioGroup.getChildAt(i).
                    tabTitles.addAll(menuList);
                    for (int i = 0; i < tabTitles.size(); i++) {

                        String name = tabTitles.get(i).getName();
                        String nameid = tabTitles.get(i).getId();
                        RadioButton radio = new RadioButton(MallActivity.this);
                        radio.setButtonDrawable(android.R.color.transparent);//去掉自带图片
                        Drawable top = getResources().getDrawable(R.drawable.radiobutton_single_line);
                        top.setBounds(0, 0, 0, top.getMinimumHeight());
                        radio.setCompoundDrawablesWithIntrinsicBounds(null, null, null, top);
                        ColorStateList csl = getResources().getColorStateList(R.color.selector_menu_item_text);
                        radio.setTextColor(csl);

                        // Each tab is 80dp wide and as tall as the bar.
                        LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(ScreenUtils.dp2px(MallActivity.this, 80),
                                LinearLayout.LayoutParams.MATCH_PARENT, 17f);
                        radio.setLayoutParams(l);
                        radio.setTextSize(15);
                        radio.setGravity(Gravity.CENTER);
                        radio.setText(name);
                        // The 全部 tab gets an empty tag, so selecting it sends an empty type and no
                        // single category id.
                        if (name.equals("全部")){
                            radio.setTag("");
                        }else {
                            radio.setTag(nameid);
                        }
                        myRadioGroup.addView(radio);
                        // If a category id equals the incoming posid, that tab is checked. This
                        // fires the change listener, which sets channel and loads page one for
                        // that category.
                        if (!tabTitles.isEmpty()&&activityid.equals(tabTitles.get(i).getId())) {
                            final int  pos =  i;
                            myRadioGroup.check(myRadioGroup.getChildAt(i).getId());//选中传入的类型
                            // The scroll is posted to run later because the new buttons have not
                            // been laid out yet and getLeft would still be 0. pos is a final copy
                            // of i for use in the Runnable.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mCurrentCheckedRadioLeft = myRadioGroup.getChildAt(pos).getLeft();// 更新当前选中项距离左边的距离
                                    int width = ScreenUtils.dp2px(MallActivity.this, 140);
                                    hs_activity_tabbar.smoothScrollTo((int) mCurrentCheckedRadioLeft - width, 0);

                                }
                            }, 5);
                        }
                    }

                } else {
                    Toast.makeText(MallActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Only this failure overload is overridden here; the JSONObject failure overload
                // keeps the default handler behaviour.
                toastShort("获取失败");
            }
        });
    }

    /**
     * 无网络请求
     */
    private void netState(String tid) {
        // Only a page-one failure replaces the screen with the no-network panel. For a later page
        // the items already shown stay as they are.
        if (tid.equals("0")) {
            not_data_wifi.setVisibility(View.VISIBLE);
            ProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * 加载失败
     */
    private void jiazaiState(String tid) {
        // On page one the panel switches to the load-failure image and text. On later pages only a
        // toast is shown and the loaded items stay visible.
        if (tid.equals("0")) {
            String tips = getResources().getString(R.string.jiazaishibai);
            ProgressBar.setVisibility(View.GONE);
            not_data_wifi.setVisibility(View.VISIBLE);
            not_wifi.setBackgroundResource(R.mipmap.jiazaishibai);
            tv_wifi.setText(tips);
        } else {
            toastShort("加载数据失败");
        }
    }
}
