/*
 * Runs the home screen: a paged list of posts in two modes, each with cross-region, same-city and
 * nearby tabs. A one-shot location fix starts the first load. getDataList posts the mode, tab and
 * a cursor id, then fills myList, which is shared with TrailerAdapter, and updates the tab counts
 * on two copies of the tab bar, one in the list header and one floating. A banner shows ads. A
 * version check may refresh a cached city file. A heartbeat thread pulses the publish button
 * between onResume and onPause. Long-pressing the avatar shares to WeChat, and a notice strip
 * shown or hidden through SharedPreferences opens a web page.
 */
package cn.com.fenrabex.jiuyuan.ui.activity.rescue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.constant.CommonConstant;
import cn.com.fenrabex.jiuyuan.entity.AdEntity;
import cn.com.fenrabex.jiuyuan.entity.TrailerEntity;
import cn.com.fenrabex.jiuyuan.rongyun.server.widget.DialogWithYesOrNoUtils;
import cn.com.fenrabex.jiuyuan.ui.activity.LoginActivity;
import cn.com.fenrabex.jiuyuan.ui.activity.MyBaseActivity;
import cn.com.fenrabex.jiuyuan.ui.activity.RecycleViewScrollListener;
import cn.com.fenrabex.jiuyuan.ui.activity.wo.CompanyDetailActivity;
import cn.com.fenrabex.jiuyuan.ui.activity.wo.CompanyInfoActivity;
import cn.com.fenrabex.jiuyuan.ui.activity.wo.MyActivity;
import cn.com.fenrabex.jiuyuan.ui.activity.wo.WebActivity;
import cn.com.fenrabex.jiuyuan.ui.adapter.TrailerAdapter;
import cn.com.fenrabex.jiuyuan.utils.FileUtils;
import cn.com.fenrabex.jiuyuan.utils.HttpUtils;
import cn.com.fenrabex.jiuyuan.utils.ImageUtils;
import cn.com.fenrabex.jiuyuan.utils.SPUtils;
import cn.com.fenrabex.jiuyuan.utils.ScreenUtils;
import cn.com.fenrabex.jiuyuan.utils.UpateApp;
import cn.com.fenrabex.jiuyuan.widget.AddPopupWindow;
import cn.com.fenrabex.jiuyuan.widget.CircleImageView;
import cn.com.fenrabex.jiuyuan.widget.DividerItemDecoration;
import cn.com.fenrabex.jiuyuan.widget.ImageCenterView;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.utils.WechatHelper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.mob.tools.utils.UIHandler;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跨地找车主页
 */
public class MainRescueActivity extends MyBaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, AMapLocationListener, PlatformActionListener, Handler.Callback {
    private ImageView iv_main_add;
    private Button btn_main_add;
    private Button btn_main_trailer;
    private Button btn_main_look_work;
    private TextView tv_main_rescue;
    private TextView tv_main_work;
    private RecyclerView rv_main_content;
    public TextView tv_chat_num;
    private RelativeLayout rl_trailer_chat;
    /**
     * Each tab view here has a twin with the _f suffix that lives in mFloatHeader. Every click
     * handler, count update, label change and colour change writes both copies, so the in-list bar
     * and the floating bar stay in step.
     */
    private RelativeLayout rl_cross;
    private RelativeLayout rl_cross_f;
    private RelativeLayout rl_city;
    private RelativeLayout rl_city_f;
    private RelativeLayout rl_near;
    private RelativeLayout rl_near_f;
    private SwipeRefreshLayout srl_main_content;
    private TextView tv_cross;
    private TextView tv_cross_f;
    private TextView tv_cross_count;
    private TextView tv_cross_count_f;
    private TextView tv_city;
    private TextView tv_city_f;
    private TextView tv_city_count;
    private TextView tv_city_count_f;
    private TextView tv_near;
    private TextView tv_near_f;
    private TextView tv_near_count;
    private TextView tv_near_count_f;
    private ImageView iv_cross;
    private ImageView iv_cross_f;
    private ImageView iv_city;
    private ImageView iv_city_f;
    private ImageView iv_near;
    private ImageView iv_near_f;
    private LinearLayout ll_float;
    private LinearLayout ll_main_more;
    private LinearLayout ll_main_more_f;
    private RelativeLayout view_top;
    /**
     * Sent as the type request parameter and passed to the detail, queue and search screens. The
     * two mode buttons in onClick change it only when the other mode is picked.
     */
    private String fragmentType = "2";//跨地找车--2        跨地找人--1
    /**
     * Sent as the order request parameter. The tab click cases and onResume change it, and
     * resetTitle highlights the matching tab (index = order - 1).
     */
    private String order = "1";  //跨地：1   同城：2   附近：3

    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    /**
     * The same list object is handed to myAdapter, so mutating it and then calling a notify method
     * is how rows change. Adapter positions sit two above list indexes: the item click handler
     * subtracts 2 and onActivityResult adds 2 back.
     */
    private List<TrailerEntity> myList = new ArrayList<>();
    private TrailerAdapter myAdapter;
    private Context context;
    private View mHeadView;
    private View mFloatHeader;
    private CircleImageView iv_main_face;
    private View mFootView;
    private LinearLayout ll_progress_yes;
    private LinearLayout ll_progress_no;
    /**
     * Paging cursor: the id of the last item of the last non-empty page, sent as id for the next
     * page. It stays "0" until some page brings items. netState and jiazaiState test it to choose
     * between the full-screen error view and a toast.
     */
    private String id = "0";
    /**
     * Static flags read by onResume. When isRefresh is true, onResume clears it, maps
     * isRefreshType "1" to "4" onto a mode and tab, and reloads page one.
     */
    public static boolean isRefresh = false;
    public static String isRefreshType = "";
    /**
     * Gate for onLoadMore. It is cleared when a page returns fewer items than PAGE_SIZE and set
     * again when a full page arrives.
     */
    private boolean isLoad = true;
    /**
     * Strings from the location fix. They are null until onLocationChanged runs and go into the
     * request map as they are.
     */
    private String lat;
    private String lon;
    /**
     * Tab counts cached per mode. Switching modes shows the last counts received for that mode at
     * once, before the new request returns and overwrites them.
     */
    private String carCrossCount = "0";
    private String carCityCount = "0";
    private String carNearCount = "0";
    private String dutyCrossCount = "0";
    private String dutyCityCount = "0";
    private String dutyNearCount = "0";
    /**
     * Badge on the match entry. initViews shows it when the new_match preference's message flag is
     * true. Opening the match screen hides it and writes the flag back to false.
     */
    public static ImageView iv_top_number;
    private Button btn_wifi;
    private View ProgressBar;
    private View not_data_wifi;
    private Button btn_main_rescue_queue;
    /**
     * Static flag set false in initViews and true in onFinish of every list request, whether it
     * succeeded or failed.
     */
    public static boolean isLoadFinish = false;
    private ImageCenterView icy_main_head;
    /**
     * City from the location fix. It is sent only when no sp_my_city preference is stored.
     */
    private String city;
    /**
     * 广告集合
     **/
    private ArrayList<AdEntity> adsList;
    /**
     * 添加WiFi图片
     **/
    private ImageView not_wifi;
    /***
     * 添加WiFi文字
     **/
    private TextView tv_wifi;

    /**
     * Set by detectionVersion. info.versionCode is the installed version that getDate compares
     * with the server's versionCode.
     */
    private PackageManager manager;
    private PackageInfo info = null;//版本更新
    private UpateApp mUpdateManager;//版本更新
    private RelativeLayout rl_main_match;
    /**
     * Static because the static showBord animates it. It is assigned in initViews, so showBord
     * needs initViews to have run first.
     */
    public static RelativeLayout rl_main_rescue_notice;
    private TextView tv_main_rescue_title;
    private ImageView iv_main_rescue_title_close;

    private View viewAnima;//圆形扩大

    /**
     * 广告点击监听
     **/
    private ImageCenterView.ImageCycleViewListener mAdCycleViewListener = new ImageCenterView.ImageCycleViewListener() {

        @Override
        public void onImageClick(int position, View imageView) {
            // adsList stays null until the first non-empty ads response, and clicks before then
            // are ignored.
            if (adsList != null) {
                // Every click logs the generic event. Positions 0 to 8 also log one event each, so
                // later positions in a longer banner log only the generic one.
                MobclickAgent.onEvent(context, "A124");
                AdEntity adEntity = adsList.get(position);
                switch (position) {
                    case 0:
                        MobclickAgent.onEvent(context, "A125");
                        break;
                    case 1:
                        MobclickAgent.onEvent(context, "A126");
                        break;
                    case 2:
                        MobclickAgent.onEvent(context, "A127");
                        break;
                    case 3:
                        MobclickAgent.onEvent(context, "A128");
                        break;
                    case 4:
                        MobclickAgent.onEvent(context, "A129");
                        break;
                    case 5:
                        MobclickAgent.onEvent(context, "A130");
                        break;
                    case 6:
                        MobclickAgent.onEvent(context, "A131");
                        break;
                    case 7:
                        MobclickAgent.onEvent(context, "A132");
                        break;
                    case 8:
                        MobclickAgent.onEvent(context, "A133");
                        break;
                    default:
                        break;
                }
                // Types "3" and "4" treat adurl as a company id for the detail screen. Any other
                // type opens adurl in the web screen, and a blank url does nothing.
                String adsType = adEntity.getType();
                if (adsType.equals("3") || adsType.equals("4")) {
                    //跳转到企业详情
                    startActivity(new Intent(MainRescueActivity.this, CompanyDetailActivity.class)
                            .putExtra("companyId", adEntity.getAdurl())
                            .putExtra("type", adsType)
                    );
                } else {
                    if (!TextUtils.isEmpty(adEntity.getAdurl())) {
                        startActivity(new Intent(MainRescueActivity.this, WebActivity.class).putExtra("title", adEntity.getAdtitle()).putExtra("url", adEntity.getAdurl()));
                    }
                }
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_rescue);
        // initViews must come first because initEvents and setDisable use the views it finds.
        // setDisable(false) locks the publish and tab controls until a page loads. No list request
        // is made here: startLocation's fix reaches onLocationChanged, which loads the list.
        initViews();
        initEvents();
        setDisable(false);
        initData();
        getAdsData();
        startLocation();
        //版本更新
        detectionVersion();
    }


    @Override
    protected void initViews() {
        // context is assigned here, so the listeners and helpers that use it depend on initViews
        // having run.
        context = this;
        isLoadFinish = false;

        //透明背景颜色
        View notesBg = findViewById(R.id.study_tool_note_background);
        // Gives the halo view behind the publish button a fixed faded, enlarged look. Only the
        // small ball found next is animated by the heartbeat.
        initAnimationBackground(notesBg);
        //小圆球
        viewAnima = findViewById(R.id.study_tool_note_animation);

        btn_main_add = (Button) findViewById(R.id.study_tool_note);
        view_top = (RelativeLayout) findViewById(R.id.view_top);
        iv_main_face = (CircleImageView) findViewById(R.id.iv_main_face);
        ll_main_add = (LinearLayout) findViewById(R.id.ll_main_add);
        btn_main_trailer = (Button) findViewById(R.id.btn_main_trailer);
        btn_main_look_work = (Button) findViewById(R.id.btn_main_look_work);
        tv_main_rescue = (TextView) findViewById(R.id.tv_main_rescue);
        tv_main_work = (TextView) findViewById(R.id.tv_main_work);
        rv_main_content = (RecyclerView) findViewById(R.id.rv_main_content);
        // Final because both scroll listeners below read it.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(context, LinearLayoutManager.VERTICAL);
        rv_main_content.addItemDecoration(itemDecoration);
        rv_main_content.setLayoutManager(layoutManager);
        srl_main_content = (SwipeRefreshLayout) findViewById(R.id.srl_main_content);

        srl_main_content.setColorSchemeResources(R.color.C1, R.color.C1);
        srl_main_content.setOnRefreshListener(this);

        // Inflated against the decor view with attachToRoot false, so layout params resolve
        // against a real parent. The views go to the adapter rather than into the window.
        mFootView = LayoutInflater.from(this).
                inflate(R.layout.progressbar_item, (ViewGroup) getWindow().
                        getDecorView(), false);
        mHeadView = LayoutInflater.from(this).
                inflate(R.layout.main_head, (ViewGroup) getWindow().
                        getDecorView(), false);
        mFloatHeader = LayoutInflater.from(this).
                inflate(R.layout.include_floatbar, (ViewGroup) getWindow().
                        getDecorView(), false);
        rl_trailer_chat = (RelativeLayout) mHeadView.findViewById(R.id.rl_trailer_chat);
        tv_chat_num = (TextView) mHeadView.findViewById(R.id.tv_chat_num);
        // Found in the activity layout, not in the header. It is looked up again later in this
        // method.
        iv_top_number = (ImageView) findViewById(R.id.iv_top_number);
        icy_main_head = (ImageCenterView) mHeadView.findViewById(R.id.icy_main_head);
        int screenWidth = ScreenUtils.getScreenWidth(context);
        // Keeps the banner at a 750:345 aspect ratio. For example, a 1080 px wide screen gives
        // 1080 * 345 / 750 = 496.8, and integer division truncates it to 496 px.
        int iv_height = screenWidth * 345 / 750;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, iv_height);
        icy_main_head.setLayoutParams(params);
        ll_main_more = (LinearLayout) findViewById(R.id.ll_main_more);

        // The floating tab bar. The first scroll listener below shows it once the list has
        // scrolled past the first row.
        ll_float = (LinearLayout) findViewById(R.id.ll_float);
        rl_cross = (RelativeLayout) findViewById(R.id.rl_trailer_cross);
        rl_city = (RelativeLayout) findViewById(R.id.rl_trailer_city);
        rl_near = (RelativeLayout) findViewById(R.id.rl_trailer_near);
        tv_cross = (TextView) findViewById(R.id.tv_trailer_cross);
        tv_city = (TextView) findViewById(R.id.tv_trailer_city);
        tv_near = (TextView) findViewById(R.id.tv_trailer_near);
        tv_cross_count = (TextView) findViewById(R.id.tv_trailer_cross_count);
        tv_city_count = (TextView) findViewById(R.id.tv_trailer_city_count);
        tv_near_count = (TextView) findViewById(R.id.tv_trailer_near_count);
        iv_cross = (ImageView) findViewById(R.id.iv_trailer_cross);
        iv_city = (ImageView) findViewById(R.id.iv_trailer_city);
        iv_near = (ImageView) findViewById(R.id.iv_trailer_near);

        /**
         * 浮动的view
         */
        ll_main_more_f = (LinearLayout) mFloatHeader.findViewById(R.id.ll_main_more);

        rl_cross_f = (RelativeLayout) mFloatHeader.findViewById(R.id.rl_trailer_cross);
        rl_city_f = (RelativeLayout) mFloatHeader.findViewById(R.id.rl_trailer_city);
        rl_near_f = (RelativeLayout) mFloatHeader.findViewById(R.id.rl_trailer_near);
        tv_cross_f = (TextView) mFloatHeader.findViewById(R.id.tv_trailer_cross);
        tv_city_f = (TextView) mFloatHeader.findViewById(R.id.tv_trailer_city);
        tv_near_f = (TextView) mFloatHeader.findViewById(R.id.tv_trailer_near);
        tv_cross_count_f = (TextView) mFloatHeader.findViewById(R.id.tv_trailer_cross_count);
        tv_city_count_f = (TextView) mFloatHeader.findViewById(R.id.tv_trailer_city_count);
        tv_near_count_f = (TextView) mFloatHeader.findViewById(R.id.tv_trailer_near_count);
        iv_cross_f = (ImageView) mFloatHeader.findViewById(R.id.iv_trailer_cross);
        iv_city_f = (ImageView) mFloatHeader.findViewById(R.id.iv_trailer_city);
        iv_near_f = (ImageView) mFloatHeader.findViewById(R.id.iv_trailer_near);
        // Needs both the in-list and floating text views found above, since it labels all six.
        setTypeName();

        // Receives the shared myList plus the header, floating header and footer views that it
        // places around the data rows.
        myAdapter = new TrailerAdapter(context, myList, mHeadView, mFloatHeader, mFootView);

        rv_main_content.setAdapter(myAdapter);
        rv_main_content.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // findFirstVisibleItemPosition reaches 1 only once the row at adapter position 0
                // has scrolled fully off screen. The floating bar then takes over, and it hides
                // again when that row comes back.
                if (layoutManager.findFirstVisibleItemPosition() >= 1) {
                    ll_float.setVisibility(View.VISIBLE);
                } else {
                    ll_float.setVisibility(View.GONE);
                }

            }
        });
        rv_main_content.addOnScrollListener(new RecycleViewScrollListener(layoutManager) {

            @Override
            public void onLoadMore() {
                // Loads the next page after the current cursor id. isLoad becomes false after a
                // short page, so scrolling to the end then does nothing.
                if (isLoad) {
                    getDataList(id);

                }
            }
        });
        myAdapter.setOnItemClickListener(new TrailerAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Posi remembers the list index for onActivityResult. Tapping adapter position 5
                // opens myList.get(3) with request code 100 and the current mode as type.
                Posi = position - 2;
                startActivityForResult(new Intent(MainRescueActivity.this, RescueDetailActivity.class)
                        .putExtra("type", fragmentType).putExtra("id", myList.get(position - 2).getId()), 100);
            }
        });

        ll_progress_yes = (LinearLayout) mFootView.findViewById(R.id.ll_progress_yes);
        ll_progress_no = (LinearLayout) mFootView.findViewById(R.id.ll_progress_no);


        not_wifi = (ImageView) findViewById(R.id.not_wifi);
        tv_wifi = (TextView) findViewById(R.id.tv_wifi);
        btn_wifi = (Button) findViewById(R.id.btn_wifi);
        ProgressBar = findViewById(R.id.ProgressBar);

        not_data_wifi = findViewById(R.id.not_data_wifi);

        //顶部插队按钮
        btn_main_rescue_queue = (Button) findViewById(R.id.btn_main_rescue_queue);
        // Hidden until a list response reports isHaveJumpQueue as "1".
        btn_main_rescue_queue.setVisibility(View.GONE);
        iv_main_add = (ImageView) findViewById(R.id.iv_main_add);
        iv_top_number = (ImageView) findViewById(R.id.iv_top_number);
        rl_main_match = (RelativeLayout) findViewById(R.id.rl_main_match);
        // A private preference file; its message flag decides the badge and is cleared by the
        // match entry's click case.
        SharedPreferences sp = getSharedPreferences("new_match", Context.MODE_PRIVATE);
        boolean flag = sp.getBoolean("message", false);
        if (flag) {
            iv_top_number.setVisibility(View.VISIBLE);
        } else {
            iv_top_number.setVisibility(View.GONE);
        }

        //长按分享
        iv_main_face.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showListDialog();
                // Returning false leaves the long press unconsumed, so the avatar's click listener
                // may also fire when the finger lifts.
                return false;
            }
        });

        /**
         * 信息广播
         */
        rl_main_rescue_notice = (RelativeLayout) findViewById(R.id.rl_main_rescue_notice);
        iv_main_rescue_title_close = (ImageView) findViewById(R.id.iv_main_rescue_title_close);
        tv_main_rescue_title = (TextView) findViewById(R.id.tv_main_rescue_title);


    }

    @Override
    protected void initEvents() {
        // onClick handles every view and dispatches on view id. Each floating twin shares its id
        // with the in-list view it copies, so one case serves both bars.
        btn_wifi.setOnClickListener(this);
        iv_main_face.setOnClickListener(this);
        btn_main_trailer.setOnClickListener(this);
        btn_main_look_work.setOnClickListener(this);
        tv_main_rescue.setOnClickListener(this);
        tv_main_work.setOnClickListener(this);
        rl_cross.setOnClickListener(this);
        rl_cross_f.setOnClickListener(this);
        rl_city.setOnClickListener(this);
        rl_city_f.setOnClickListener(this);
        rl_near.setOnClickListener(this);
        rl_near_f.setOnClickListener(this);
        btn_wifi.setOnClickListener(this);
        ll_main_more_f.setOnClickListener(this);
        ll_main_more.setOnClickListener(this);
        rl_trailer_chat.setOnClickListener(this);

        btn_main_add.setOnClickListener(this);
        btn_main_rescue_queue.setOnClickListener(this);
        rl_main_match.setOnClickListener(this);
        iv_main_add.setOnClickListener(this);
        iv_main_rescue_title_close.setOnClickListener(this);
        tv_main_rescue_title.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // study_tool_note is btn_main_add's id; setAnimation toggles the publish panel.
            case R.id.study_tool_note://发布
                setAnimation();

                break;

            case R.id.iv_main_face:
                startActivity(new Intent(context, MyActivity.class));

                break;
            case R.id.btn_main_trailer:
                // Acts only when switching from the other mode. It recolours the screen yellow
                // (C1) for this mode, shows the cached counts, resets to the cross-region tab and
                // reloads page one.
                if (!fragmentType.equals("2")) {
                    myStatusBar(MainRescueActivity.this, "#fac113");
                    view_top.setBackgroundResource(R.color.C1);
                    srl_main_content.setColorSchemeResources(R.color.C1, R.color.C1);
                    fragmentType = "2";
                    setTypeName();
                    tv_cross_count.setText("(" + carCrossCount + ")");
                    tv_city_count.setText("(" + carCityCount + ")");
                    tv_near_count.setText("(" + carNearCount + ")");
                    tv_cross_count_f.setText("(" + carCrossCount + ")");
                    tv_city_count_f.setText("(" + carCityCount + ")");
                    tv_near_count_f.setText("(" + carNearCount + ")");
                    btn_main_trailer.setBackgroundResource(R.drawable.home_button_background_select);
                    btn_main_look_work.setBackgroundResource(R.color.transparent);
                    btn_main_trailer.setTextColor(getResources().getColor(R.color.C2));
                    btn_main_look_work.setTextColor(getResources().getColor(R.color.C0));
                    btn_main_rescue_queue.setBackgroundResource(R.drawable.shape_button_left_long_c1);
                    viewAnima.setBackgroundResource(R.drawable.btn_shape_studytool_yellow);
                    btn_main_add.setBackgroundResource(R.drawable.btn_shape_studytool_yellow);
                    // The order is reset together with resetTitle(0) so the highlighted tab
                    // matches what getDataList("0") requests.
                    order = "1";
                    resetTitle(0);
                    getDataList("0");

                }
                break;
            case R.id.btn_main_look_work:
                // Mirror of the case above for mode "1", in blue (C5) with the duty counts.
                if (!fragmentType.equals("1")) {
                    myStatusBar(MainRescueActivity.this, "#95b8d7");
                    view_top.setBackgroundResource(R.color.C5);
                    srl_main_content.setColorSchemeResources(R.color.C5, R.color.C5);
                    fragmentType = "1";
                    setTypeName();
                    tv_cross_count.setText("(" + dutyCrossCount + ")");
                    tv_city_count.setText("(" + dutyCityCount + ")");
                    tv_near_count.setText("(" + dutyNearCount + ")");
                    tv_cross_count_f.setText("(" + dutyCrossCount + ")");
                    tv_city_count_f.setText("(" + dutyCityCount + ")");
                    tv_near_count_f.setText("(" + dutyNearCount + ")");
                    btn_main_trailer.setBackgroundResource(R.color.transparent);
                    btn_main_look_work.setBackgroundResource(R.drawable.home_button_background_select);
                    btn_main_trailer.setTextColor(getResources().getColor(R.color.C0));
                    btn_main_look_work.setTextColor(getResources().getColor(R.color.C2));
                    btn_main_rescue_queue.setBackgroundResource(R.drawable.shape_button_left_long_c5);
                    viewAnima.setBackgroundResource(R.drawable.btn_shape_studytool_blue);
                    btn_main_add.setBackgroundResource(R.drawable.btn_shape_studytool_blue);
                    order = "1";
                    resetTitle(0);
                    getDataList("0");
                }
                break;
            case R.id.tv_main_rescue:
                // Publishing needs both a stored login flag and a stored company id. With a login
                // but no company, a dialog offers the company info screen; without a login, the
                // login screen opens.
                if ((Boolean) SPUtils.get("sp_is_login", false)) {
                    if (!TextUtils.isEmpty((String) SPUtils.get("sp_comp_name_id", ""))) {
                        startActivity(new Intent(context, RescueAddActivity.class));
                        // Toggles the publish panel the same way the publish button does.
                        setAnimation();
                    } else {
                        DialogWithYesOrNoUtils.getInstance().showDialog(MainRescueActivity.this, "完善公司信息即可发布,是否去完善公司信息?", new DialogWithYesOrNoUtils.DialogCallBack() {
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
            case R.id.tv_main_work:
                // Same login and company checks as the case above, leading to the work publish
                // screen.
                if ((Boolean) SPUtils.get("sp_is_login", false)) {
                    if (!TextUtils.isEmpty((String) SPUtils.get("sp_comp_name_id", ""))) {
                        startActivity(new Intent(context, WorkAddActivity.class));
                        setAnimation();
                    } else {
                        DialogWithYesOrNoUtils.getInstance().showDialog(MainRescueActivity.this, "完善公司信息即可发布,是否去完善公司信息?", new DialogWithYesOrNoUtils.DialogCallBack() {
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
            case R.id.iv_main_add:
                AddPopupWindow addPopupWindow = new AddPopupWindow(this);
                // The popup is anchored to the first child of the content frame, which is the root
                // of this layout.
                addPopupWindow.showPopupWindow(((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0));
                break;
            case R.id.rl_main_match://智能匹配
                // The badge is hidden and the flag is written false with commit, which saves
                // synchronously, so it stays hidden after a restart.
                if ((Boolean) SPUtils.get("sp_is_login", false)) {
                    startActivity(new Intent(context, IntelligenceMatchActivity.class));
                    iv_top_number.setVisibility(View.GONE);
                    SharedPreferences sp_match = context.getSharedPreferences("new_match", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp_match.edit();
                    editor.putBoolean("message", false);
                    editor.commit();
                } else {
                    startActivity(LoginActivity.class);
                }
                break;
            case R.id.tv_main_rescue_title:
                MobclickAgent.onEvent(context, "A123");
                // hideBord clears the notice flag and collapses the strip before the stored weburl
                // is opened. A blank url only closes the strip.
                hideBord();
                SharedPreferences sp_border = context.getSharedPreferences("new_bord_receiver", Context.MODE_PRIVATE);
                String border_web = sp_border.getString("weburl", "");
                if (!TextUtils.isEmpty(border_web)) {
                    startActivity(new Intent(context, WebActivity.class).putExtra("title", "通知").putExtra("url", border_web));
                }
                break;
            case R.id.iv_main_rescue_title_close:
                hideBord();
                break;
            case R.id.btn_main_rescue_queue:
                if ((Boolean) SPUtils.get("sp_is_login", false)) {
                    // Needs a login. Opens the queue list for the current mode.
                    startActivity(new Intent(context, QueueListActivity.class).putExtra("type", fragmentType));
                } else {
                    startActivity(LoginActivity.class);
                }
                break;
            case R.id.ll_main_more:
                // Search opens without a login check, for the current mode.
                startActivity(new Intent(context, RescueSearchActivity.class).putExtra("type", fragmentType));
                break;
            case R.id.rl_trailer_cross://跨地
                // Each tab case reloads page one only when the order actually changes.
                // resetTitle's index is order minus one.
                if (!order.equals("1")) {
                    order = "1";
                    resetTitle(0);
                    getDataList("0");
                }

                break;
            case R.id.rl_trailer_city://同城
                if (!order.equals("2")) {
                    order = "2";
                    resetTitle(1);
                    getDataList("0");
                }

                break;
            case R.id.rl_trailer_near://附近
                if (!order.equals("3")) {
                    order = "3";
                    resetTitle(2);
                    getDataList("0");
                }

                break;
            case R.id.rl_trailer_chat://聊天
                try {
                    if ((Boolean) SPUtils.get("sp_is_login", false)) {
                        // Lists six conversation types for the conversation list screen, each
                        // mapped to false. Any exception thrown while opening it is caught and
                        // dropped.
                        Map<String, Boolean> map = new HashMap<String, Boolean>();
                        map.put(Conversation.ConversationType.PRIVATE.getName(), false);
                        map.put(Conversation.ConversationType.GROUP.getName(), false);
                        map.put(Conversation.ConversationType.PUBLIC_SERVICE.getName(), false);
                        map.put(Conversation.ConversationType.APP_PUBLIC_SERVICE.getName(), false);
                        map.put(Conversation.ConversationType.SYSTEM.getName(), false);
                        map.put(Conversation.ConversationType.DISCUSSION.getName(), false);
                        RongIM.getInstance().startConversationList(context, map);
                    } else {
                        startActivity(LoginActivity.class);
                    }
                } catch (Exception e) {

                }

                break;
            case R.id.btn_wifi:
                // Retry hides the error view, shows the progress view and requests the ads and the
                // current cursor's page again. The cursor is "0" if no page has loaded.
                not_data_wifi.setVisibility(View.GONE);
                ProgressBar.setVisibility(View.VISIBLE);
                getAdsData();
                getDataList(id);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 100 comes from the item click. Only a returned Intent is applied.
            case 100:
                if (data != null) {
                    String signState = data.getStringExtra("signState");
                    String signNum = data.getStringExtra("signNum");
                    String state = data.getStringExtra("state");
                    // Writes the sign fields back into the item at Posi and writes state only when
                    // non-empty. It then refreshes adapter row Posi + 2; for example, Posi 3
                    // refreshes row 5.
                    if (myList.size() != 0) {
                        myList.get(Posi).setSignState(signState);
                        myList.get(Posi).setSignNum(signNum);
                        if (!TextUtils.isEmpty(state)) {
                            myList.get(Posi).setState(state);
                        }
                        myAdapter.notifyItemChanged(Posi + 2);
                    }

                }
                break;
            default:
                break;

        }

    }

    /**
     * Index into myList of the last opened item, set by the item click handler.
     */
    private int Posi = 0;

    /**
     * The running pulse thread, or null when stopped. It is set in startHeartBeat and cleared in
     * stopHeartBeat.
     */
    private Thread heartbeatThread;

    /**
     * The publish panel that setAnimation slides in and out.
     */
    private LinearLayout ll_main_add;

    private void setAnimation() {

        // isShown is true only when the panel and all its ancestors are visible. A shown panel
        // slides out and the button reads 发布; otherwise it slides in and reads 取消.
        if (!ll_main_add.isShown()) {

            Animation animation = AnimationUtils.loadAnimation(context, R.anim.right_in);
            ll_main_add.setAnimation(animation);
            ll_main_add.setVisibility(View.VISIBLE);

            btn_main_add.setText("取消");

        } else {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.right_out);
            ll_main_add.setAnimation(animation);
            ll_main_add.setVisibility(View.GONE);

            btn_main_add.setText("发布");
        }

    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads page one and the banner. The spinner is stopped in onFinish, or
        // in netState when offline.
        getDataList("0");
        getAdsData();
    }

    /**
     * 获取跨地找车
     **/
    private void getDataList(String tid) {
        // Offline: netState shows the full-screen view only if nothing has loaded yet. A page-one
        // request also empties the list so stale rows do not remain.
        if (!isConnectNet()) {
            netState();
            if (tid.equals("0")) {
                myList.clear();
                myAdapter.notifyDataSetChanged();
            }
            return;
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("id", tid);
        // lon and lat may still be null here if the location fix has not arrived.
        map.put("pageSize", CommonConstant.PAGE_SIZE);
        map.put("type", fragmentType);
        map.put("order", order);
        map.put("lon", lon);
        map.put("lat", lat);
        map.put("userId", (String) SPUtils.get("sp_user_id", ""));

        // A stored sp_my_city takes precedence over the located city. If both are empty, no city
        // parameter is sent.
        if (!TextUtils.isEmpty((String) SPUtils.get("sp_my_city", ""))) {
            map.put("city", (String) SPUtils.get("sp_my_city", ""));
        } else {
            if (!TextUtils.isEmpty(city)) {
                map.put("city", city);
            }
        }

        Log.i("Main1", "跨地找车列表" + map.toString());
        HttpUtils.httpPost("http://app.example/drive-travel/api/businessCar/businessCarList.json", map, new JsonHttpResponseHandler() {
            // Message passed to HttpUtils.getJsonObject for a failed response.
            String error = "加载数据失败!";

            @Override
            public void onStart() {
                super.onStart();

            }


            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                Log.i("Main1", "跨地找车列表" + response);
                try {
                    // A null result from HttpUtils.getJsonObject counts as a load failure.
                    JSONObject jsonObject = HttpUtils.getJsonObject(context, response, error);
                    if (jsonObject == null) {
                        jiazaiState();
                        if (tid.equals("0")) {
                            myList.clear();
                            myAdapter.notifyDataSetChanged();
                        }
                        return;
                    }
                    // getString throws JSONException when a key is missing, and the catch below
                    // turns that into jiazaiState.
                    String isHaveJumpQueue = jsonObject.getString("isHaveJumpQueue");
                    if (isHaveJumpQueue.equals("1")) {
                        btn_main_rescue_queue.setVisibility(View.VISIBLE);
                    } else {
                        btn_main_rescue_queue.setVisibility(View.GONE);
                    }
                    String nearbyCount = jsonObject.getString("nearbyCount");
                    String differentCount = jsonObject.getString("differentCount");
                    String sameCount = jsonObject.getString("sameCount");
                    // Counts go into the cache of whichever mode is current. The labels on both
                    // bars are updated directly; for example, differentCount "12" shows as "(12)".
                    if (fragmentType.equals("1")) {
                        dutyCrossCount = differentCount;
                        dutyCityCount = sameCount;
                        dutyNearCount = nearbyCount;

                    } else {
                        carCrossCount = differentCount;
                        carCityCount = sameCount;
                        carNearCount = nearbyCount;
                    }
                    tv_cross_count.setText("(" + differentCount + ")");
                    tv_city_count.setText("(" + sameCount + ")");
                    tv_near_count.setText("(" + nearbyCount + ")");
                    tv_cross_count_f.setText("(" + differentCount + ")");
                    tv_city_count_f.setText("(" + sameCount + ")");
                    tv_near_count_f.setText("(" + nearbyCount + ")");

                    JSONArray jsonArray = jsonObject.getJSONArray("busCarList");
                    if (jsonArray != null) {
                        // A page-one response replaces the list; any other cursor appends to it.
                        if (tid.equals("0")) {
                            myList.clear();
                        }
                        ProgressBar.setVisibility(View.GONE);
                        not_data_wifi.setVisibility(View.GONE);
                        // The first successful page unlocks the controls that onCreate locked with
                        // setDisable(false).
                        setDisable(true);
                        String trailerType = "1";

                        // Maps the tab to the row type for TrailerEntity.getArray. For example,
                        // order "2" (same city) gives "3", order "3" (nearby) gives "2", and order
                        // "1" gives "1".
                        if (order.equals("3")) {
                            trailerType = "2";

                        } else if (order.equals("2")) {
                            trailerType = "3";
                        } else {

                            trailerType = "1";
                        }

                        TrailerEntity trailerEntity = new TrailerEntity();
                        List<TrailerEntity> list = trailerEntity.getArray(jsonArray, trailerType);
                        // A null list from getArray is treated as a load failure; the list is left
                        // as it was.
                        if (list == null) {
                            jiazaiState();
                        } else {
                            if (list.size() != 0) {
                                // Moves the cursor to the last item's id. An empty page leaves the
                                // cursor unchanged.
                                id = list.get(list.size() - 1).getId();
                            }

                            myList.addAll(list);
                            // A page shorter than the pageSize sent with the request means there is
                            // nothing more to load, so the footer switches to its "no more" view and
                            // isLoad stops onLoadMore from requesting again.
                            if (list.size() < Integer.parseInt(CommonConstant.PAGE_SIZE)) {
                                ll_progress_yes.setVisibility(View.GONE);
                                ll_progress_no.setVisibility(View.VISIBLE);
                                isLoad = false;
                            } else {
                                ll_progress_yes.setVisibility(View.VISIBLE);
                                ll_progress_no.setVisibility(View.GONE);
                                isLoad = true;
                            }
                            myAdapter.notifyDataSetChanged();
                        }


                    } else {
                        jiazaiState();
                    }

                } catch (JSONException E) {
                    // Any parsing failure, such as a missing key, shows the failure state.
                    jiazaiState();
                    E.printStackTrace();
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish follows success and failure alike, so the spinner always stops here.
                // Only page-one loads may reveal the notice strip.
                isLoadFinish = true;
                srl_main_content.setRefreshing(false);
                if (tid.equals("0")) {
                    showBord(context);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // The three failure overloads all do the same: show the failure state and, on a
                // page-one load, empty the list.
                jiazaiState();
                if (tid.equals("0")) {
                    myList.clear();
                    myAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                jiazaiState();
                if (tid.equals("0")) {
                    myList.clear();
                    myAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                jiazaiState();
                if (tid.equals("0")) {
                    myList.clear();
                    myAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * 获取广告信息
     */
    private void getAdsData() {
        // Offline, the ads are skipped silently and the current banner stays.
        if (!isConnectNet()) {
            return;
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", (String) SPUtils.get("sp_user_id", ""));
        Log.i("Main1", "首页广告列表" + map.toString());
        HttpUtils.httpPost("http://app.example/drive-travel/api/driving/carouselImage.json", map, new JsonHttpResponseHandler() {
            String error = "加载数据失败!";

            @Override
            public void onStart() {
                super.onStart();
            }


            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("Main1", "首页广告列表" + response);
                JSONArray jsonArray = HttpUtils.getJsonArray(context, response, error);
                if (jsonArray != null) {
                    try {
                        // Each successful response builds a fresh list. It replaces adsList and
                        // the banner only when it is non-empty, so an empty response leaves the
                        // old ads showing, and their clicks still read them.
                        ArrayList<AdEntity> list = new ArrayList<>();
                        list.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            AdEntity ads = new AdEntity();
                            // Each ad needs all four keys. A missing one throws, drops the whole
                            // response and shows a toast.
                            ads.setAdimg(jsonObject.getString("image"));
                            ads.setAdtitle(jsonObject.getString("title"));
                            ads.setAdurl(jsonObject.getString("link"));
                            ads.setType(jsonObject.getString("type"));
                            list.add(ads);
                        }
                        if (list.size() != 0) {
                            adsList = list;
                            // Binds the new list to the banner together with the click listener
                            // that reads adsList.
                            icy_main_head.setImageResources(adsList, mAdCycleViewListener);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        toastShort("加载数据失败");
                    }
                } else {
                    toastShort("加载数据失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                toastShort("加载数据失败");
            }
        });

    }

    /**
     * 微信分享
     **/

    private void getShareList(String shareType) {
        // shareType is "1", "2" or "3", chosen in showListDialog.
        if (!isConnectNet()) {
            return;
        }

        final Map<String, String> map = new HashMap<String, String>();
        map.put("type", shareType);

        Log.i("Main1", "首页分享列表" + map.toString());
        HttpUtils.httpPost("http://app.example/drive-travel/api/businessCar/indexShare.json", map, new JsonHttpResponseHandler() {
            String error = "加载数据失败!";

            @Override
            public void onStart() {
                super.onStart();
            }


            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("Main1", "首页分享列表" + response);
                JSONObject jsonObject = HttpUtils.getJsonObject(context, response, error);
                if (jsonObject != null) {
                    try {
                        // The server supplies the link, title and text, which go straight to the
                        // WeChat share.
                        String webUrl = jsonObject.getString("webUrl");
                        String title = jsonObject.getString("title");
                        String content = jsonObject.getString("content");
                        shareWXFriend(webUrl, title, content);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        toastShort("加载数据失败");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                toastShort("加载数据失败");
            }
        });
    }

    /**
     * Stops the spinner. The full-screen offline view appears and controls lock only while nothing
     * has loaded (id "0"); otherwise the loaded rows stay.
     */
    private void netState() {
        srl_main_content.setRefreshing(false);
        if (id.equals("0")) {
            not_data_wifi.setVisibility(View.VISIBLE);
            ProgressBar.setVisibility(View.GONE);
            setDisable(false);
        }

    }

    /**
     * Like netState, but with the load-failed image and text. Once data has loaded, it shows only
     * a toast.
     */
    private void jiazaiState() {
        srl_main_content.setRefreshing(false);
        if (id.equals("0")) {

            String Tips = getResources().getString(R.string.jiazaishibai);
            ProgressBar.setVisibility(View.GONE);
            not_data_wifi.setVisibility(View.VISIBLE);
            not_wifi.setBackgroundResource(R.mipmap.jiazaishibai);
            tv_wifi.setText(Tips);
            setDisable(false);
        } else {
            toastShort("加载数据失败");
        }


    }

    /**
     * With setOnceLocation(true) the client stops after its first fix. onLocationChanged then
     * issues the list request.
     */
    private void startLocation() {
        //初始化定位
        locationClient = new AMapLocationClient(getApplicationContext());
        //初始化定位参数
        locationOption = new AMapLocationClientOption();
        //设置定位一次
        locationOption.setOnceLocation(true);
        //设置定位模式为Battery_Saving低功耗模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        //设置定位回调监听
        locationClient.setLocationListener(this);
        //给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);
        //启动定位
        locationClient.startLocation();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The location client is destroyed and its references dropped when the screen closes.
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
        if (icy_main_head != null) {
            icy_main_head.pushImageCycle();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Coordinates become strings by concatenation, so 31.2 becomes "31.2". getDataList(id)
        // uses the current cursor, which is "0" unless a page has already loaded.
        lat = aMapLocation.getLatitude() + "";
        lon = aMapLocation.getLongitude() + "";
        city = aMapLocation.getCity();
        getDataList(id);
    }

    /**
     * Mode "1" labels the tabs 业务 and any other mode 拖车, on both bars.
     */
    private void setTypeName() {
        if (fragmentType.equals("1")) {
            tv_cross.setText("跨地业务");
            tv_city.setText("同城业务");
            tv_near.setText("附近业务");
            tv_cross_f.setText("跨地业务");
            tv_city_f.setText("同城业务");
            tv_near_f.setText("附近业务");
        } else {
            tv_cross.setText("跨地拖车");
            tv_city.setText("同城拖车");
            tv_near.setText("附近拖车");
            tv_cross_f.setText("跨地拖车");
            tv_city_f.setText("同城拖车");
            tv_near_f.setText("附近拖车");
        }

    }

    /**
     * i is 0, 1 or 2 for the cross, city or near tab. The chosen tab gets its underline and the
     * mode colour (C1 for mode "2", C5 otherwise); the other two turn C2 with no underline. Any
     * other value changes nothing.
     */
    private void resetTitle(int i) {
        switch (i) {
            case 0:
                iv_cross.setVisibility(View.VISIBLE);
                iv_cross_f.setVisibility(View.VISIBLE);
                if (fragmentType.equals("2")) {
                    tv_cross.setTextColor(getResources().getColor(R.color.C1));
                    tv_cross_f.setTextColor(getResources().getColor(R.color.C1));
                    iv_cross.setImageResource(R.color.C1);
                    iv_cross_f.setImageResource(R.color.C1);
                } else {
                    tv_cross.setTextColor(getResources().getColor(R.color.C5));
                    tv_cross_f.setTextColor(getResources().getColor(R.color.C5));
                    iv_cross.setImageResource(R.color.C5);
                    iv_cross_f.setImageResource(R.color.C5);
                }
                tv_city.setTextColor(getResources().getColor(R.color.C2));
                tv_near.setTextColor(getResources().getColor(R.color.C2));
                tv_city_f.setTextColor(getResources().getColor(R.color.C2));
                tv_near_f.setTextColor(getResources().getColor(R.color.C2));
                iv_city.setVisibility(View.GONE);
                iv_near.setVisibility(View.GONE);
                iv_city_f.setVisibility(View.GONE);
                iv_near_f.setVisibility(View.GONE);
                break;
            case 1:
                iv_city.setVisibility(View.VISIBLE);
                iv_city_f.setVisibility(View.VISIBLE);
                if (fragmentType.equals("2")) {
                    tv_city.setTextColor(getResources().getColor(R.color.C1));
                    tv_city_f.setTextColor(getResources().getColor(R.color.C1));
                    iv_city.setImageResource(R.color.C1);
                    iv_city_f.setImageResource(R.color.C1);
                } else {
                    tv_city.setTextColor(getResources().getColor(R.color.C5));
                    tv_city_f.setTextColor(getResources().getColor(R.color.C5));
                    iv_city.setImageResource(R.color.C5);
                    iv_city_f.setImageResource(R.color.C5);
                }
                tv_cross.setTextColor(getResources().getColor(R.color.C2));
                tv_near.setTextColor(getResources().getColor(R.color.C2));
                tv_cross_f.setTextColor(getResources().getColor(R.color.C2));
                tv_near_f.setTextColor(getResources().getColor(R.color.C2));
                iv_cross.setVisibility(View.GONE);
                iv_near.setVisibility(View.GONE);
                iv_cross_f.setVisibility(View.GONE);
                iv_near_f.setVisibility(View.GONE);
                break;
            case 2:
                iv_near.setVisibility(View.VISIBLE);
                iv_near_f.setVisibility(View.VISIBLE);
                if (fragmentType.equals("2")) {
                    tv_near.setTextColor(getResources().getColor(R.color.C1));
                    tv_near_f.setTextColor(getResources().getColor(R.color.C1));
                    iv_near.setImageResource(R.color.C1);
                    iv_near_f.setImageResource(R.color.C1);
                } else {
                    tv_near.setTextColor(getResources().getColor(R.color.C5));
                    tv_near_f.setTextColor(getResources().getColor(R.color.C5));
                    iv_near.setImageResource(R.color.C5);
                    iv_near_f.setImageResource(R.color.C5);
                }
                tv_cross.setTextColor(getResources().getColor(R.color.C2));
                tv_city.setTextColor(getResources().getColor(R.color.C2));
                tv_cross_f.setTextColor(getResources().getColor(R.color.C2));
                tv_city_f.setTextColor(getResources().getColor(R.color.C2));
                iv_cross.setVisibility(View.GONE);
                iv_city.setVisibility(View.GONE);
                iv_cross_f.setVisibility(View.GONE);
                iv_city_f.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The pulse restarts on every resume because onPause stops it. The avatar is reloaded from
        // the stored sp_user_face url.
        startHeartBeat();
        imageLoad.displayImage((String) SPUtils.get("sp_user_face", ""), iv_main_face, ImageUtils.imageFace());
        if (isRefresh) {
            isRefresh = false;
            // Shows the spinner at once; onFinish of the request below hides it.
            srl_main_content.setRefreshing(true);
            // "1" gives mode 2 with cross tab, "2" mode 2 with city tab, "3" mode 1 with cross
            // tab, "4" mode 1 with city tab. Any other value keeps the current mode and tab but
            // still reloads page one.
            if (isRefreshType.equals("1")) {
                fragmentType = "2";
                myStatusBar(MainRescueActivity.this, "#fac113");
            btn_main_rescue_queue.setBackgroundResource(R.drawable.shape_button_left_long_c1);
            view_top.setBackgroundResource(R.color.C1);
            srl_main_content.setColorSchemeResources(R.color.C1, R.color.C1);
            setTypeName();
            btn_main_trailer.setBackgroundResource(R.drawable.home_button_background_select);
            btn_main_look_work.setBackgroundResource(R.color.transparent);
            btn_main_trailer.setTextColor(getResources().getColor(R.color.C2));
            btn_main_look_work.setTextColor(getResources().getColor(R.color.C0));
            order = "1";
            resetTitle(0);
            } else if (isRefreshType.equals("2")) {
                fragmentType = "2";
            myStatusBar(MainRescueActivity.this, "#fac113");
            btn_main_rescue_queue.setBackgroundResource(R.drawable.shape_button_left_long_c1);
            view_top.setBackgroundResource(R.color.C1);
            srl_main_content.setColorSchemeResources(R.color.C1, R.color.C1);
            setTypeName();
            btn_main_trailer.setBackgroundResource(R.drawable.home_button_background_select);
            btn_main_look_work.setBackgroundResource(R.color.transparent);
            btn_main_trailer.setTextColor(getResources().getColor(R.color.C2));
            btn_main_look_work.setTextColor(getResources().getColor(R.color.C0));
            order = "2";
            resetTitle(1);
            } else if (isRefreshType.equals("3")) {
                fragmentType = "1";
            myStatusBar(MainRescueActivity.this, "#95b8d7");
            btn_main_rescue_queue.setBackgroundResource(R.drawable.shape_button_left_long_c5);
            view_top.setBackgroundResource(R.color.C5);
            srl_main_content.setColorSchemeResources(R.color.C5, R.color.C5);
            setTypeName();
            btn_main_trailer.setBackgroundResource(R.color.transparent);
            btn_main_look_work.setBackgroundResource(R.drawable.home_button_background_select);
            btn_main_trailer.setTextColor(getResources().getColor(R.color.C0));
            btn_main_look_work.setTextColor(getResources().getColor(R.color.C2));
            order = "1";
            resetTitle(0);
            } else if (isRefreshType.equals("4")) {
                fragmentType = "1";
            myStatusBar(MainRescueActivity.this, "#95b8d7");
            btn_main_rescue_queue.setBackgroundResource(R.drawable.shape_button_left_long_c5);
            view_top.setBackgroundResource(R.color.C5);
            srl_main_content.setColorSchemeResources(R.color.C5, R.color.C5);
            setTypeName();
            btn_main_trailer.setBackgroundResource(R.color.transparent);
            btn_main_look_work.setBackgroundResource(R.drawable.home_button_background_select);
            btn_main_trailer.setTextColor(getResources().getColor(R.color.C0));
            btn_main_look_work.setTextColor(getResources().getColor(R.color.C2));
            order = "2";
            resetTitle(1);
            }
            getDataList("0");

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Interrupting the thread on pause stops posting pulses while the screen is not in front.
        stopHeartBeat();
    }

    /**
     * 延迟注册未读消息数监听
     */
    protected void initData() {


        // Registers for PRIVATE and GROUP unread counts after 500 ms. A Handler built here uses
        // the main looper.
        final Conversation.ConversationType[] conversationTypes = {Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP};
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RongIM.getInstance().setOnReceiveUnreadCountChangedListener(mCountListener, conversationTypes);

            }
        }, 500);

    }

    RongIM.OnReceiveUnreadCountChangedListener mCountListener = new RongIM.OnReceiveUnreadCountChangedListener() {
        @Override
        public void onMessageIncreased(int count) {
            // 0 hides the badge, 5 shows "5", and anything above 99, such as 150, shows "···".
            if (count == 0) {
                tv_chat_num.setVisibility(View.GONE);
            } else {
                tv_chat_num.setVisibility(View.VISIBLE);
                if (count > 99) {
                    tv_chat_num.setText("···");
                } else {
                    tv_chat_num.setText(count + "");
                }
            }

        }
    };


    /**
     * Turns the publish, tab, search, chat and queue controls on or off together. The retry button
     * is not in the set, so it stays usable while they are locked.
     */
    private void setDisable(boolean flag) {
        btn_main_add.setEnabled(flag);
        tv_main_rescue.setEnabled(flag);
        tv_main_work.setEnabled(flag);
        rl_cross.setEnabled(flag);
        rl_cross_f.setEnabled(flag);
        rl_city.setEnabled(flag);
        rl_city_f.setEnabled(flag);
        rl_near.setEnabled(flag);
        rl_near_f.setEnabled(flag);
        ll_main_more_f.setEnabled(flag);
        ll_main_more.setEnabled(flag);
        rl_trailer_chat.setEnabled(flag);
        btn_main_rescue_queue.setEnabled(flag);
    }

    /**
     * 检测版本
     */
    private void detectionVersion() {
        // Offline, the check is skipped until the next onCreate. The stored version is sent, and
        // getDate compares the reply with info.versionCode.
        if (!isConnectNet()) {
            return;
        }
        manager = getPackageManager();
        try {
            info = manager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("version", (String) SPUtils.get("sp_app_version_code", ""));
        Log.i("Main1", "版本更新:" + map.toString());
        HttpUtils.httpPost("http://app.example/drive-travel/api/system/version.json", map, getDate);
    }

    /**
     * Reply handler for the version check. Besides the update prompt, it keeps the cached city
     * file in sync with the server's city code.
     */
    public JsonHttpResponseHandler getDate = new JsonHttpResponseHandler() {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            Log.i("Main1", "版本更新:" + response.toString());
            JSONObject jsonObject = HttpUtils.getJsonObject(context, response, "获取失败");
            if (jsonObject != null) {
                try {
                    String versionCode = jsonObject.getString("versionCode");
                    String versionDesc = jsonObject.getString("versionDesc");
                    String citycode = jsonObject.getString("cityCode");
                    String spcityCode = (String) SPUtils.get("sp_city_code", "");
                    // A different city code deletes the cached city.text and requests the list
                    // again, passing the locally stored code as its version.
                    if (!citycode.equals(spcityCode)) {
                        if (FileUtils.fileIsExists(FileUtils.getAppFile(context), "city.text")) {
                            FileUtils.deleteDir(new File(FileUtils.getAppFile(context), "city.text"));
                        }
                        getCityList(spcityCode);
                    }

                    boolean compel = jsonObject.getBoolean("compel");
                    // The server version is parsed as an integer; for example, "25" against an
                    // installed 24 prompts an update. compel is passed to UpateApp. Any exception,
                    // including a bad number, is caught and dropped.
                    if (Integer.parseInt(versionCode) > info.versionCode) {
                        // 发现有可用新版本，弹出版本更新提示框
                        mUpdateManager = new UpateApp(MainRescueActivity.this, versionDesc, compel);
                        mUpdateManager.checkUpdateInfo();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            // On a text failure the raw response string is shown as a toast.
            toastShort(responseString);
        }
    };

    /**
     * 获得城市列表
     *
     * @param cityCode
     */
    private void getCityList(final String cityCode) {
        if (!isConnectNet()) {
            return;
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("version", cityCode);

        HttpUtils.httpPost("http://app.example/drive-travel/api/system/getCitysList.json", map, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }


            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                Log.i("Main1", "城市列表:" + response.toString());
                try {
                    // Saves the returned version as sp_city_code and the whole response as
                    // city.text, so the next version check finds matching codes and skips the
                    // download.
                    JSONObject jsonObject = response.getJSONObject("data");
                    String version = jsonObject.getString("version");
                    SPUtils.put("sp_city_code", version);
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
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * 开始心跳
     */
    private void startHeartBeat() {

        // A stopped thread cannot be started again. stopHeartBeat nulls the field, so each resume
        // after a pause builds a fresh thread.
        if (heartbeatThread == null) {
            heartbeatThread = new HeatbeatThread();
        }
        if (!heartbeatThread.isAlive()) {
            heartbeatThread.start();
        }
    }

    private void playHeartbeatAnimation(final View heartbeatView) {


        //心跳 中间部分的动画
        AnimationSet swellAnimationSet = new AnimationSet(true);
        // Swell: scale 1.0 to 1.2 around the centre while fading to 30% over 500 ms, accelerating.
        // fillAfter holds the swollen state until the shrink takes over.
        swellAnimationSet.addAnimation(new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
        swellAnimationSet.addAnimation(new AlphaAnimation(1.0f, 0.3f));
        swellAnimationSet.setDuration(500);
        swellAnimationSet.setInterpolator(new AccelerateInterpolator());//设置加速器
        swellAnimationSet.setFillAfter(true);
        swellAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Shrink: back to full size and opacity over 1000 ms, decelerating. fillAfter
                // false leaves the view at its normal state afterwards.
                AnimationSet shrinkAnimationSet = new AnimationSet(true);
                shrinkAnimationSet.addAnimation(new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
                shrinkAnimationSet.addAnimation(new AlphaAnimation(0.3f, 1.0f));
                shrinkAnimationSet.setDuration(1000);
                shrinkAnimationSet.setInterpolator(new DecelerateInterpolator());
                shrinkAnimationSet.setFillAfter(false);
                heartbeatView.startAnimation(shrinkAnimationSet);
            }
        });
        heartbeatView.startAnimation(swellAnimationSet);
    }

    /**
     * 停止心跳
     */
    private void stopHeartBeat() {
        if (heartbeatThread != null) {
            // The interrupt ends the thread's sleep, and its catch returns. The field is nulled so
            // startHeartBeat creates a new thread.
            heartbeatThread.interrupt();
            heartbeatThread = null;
            System.gc();
        }
    }

    /**
     * Waits 100 ms, then posts one pulse to the UI thread every 1500 ms until it is interrupted. A
     * pulse is a 500 ms swell plus a 1000 ms shrink, which fills that 1500 ms interval.
     */
    private class HeatbeatThread extends Thread {

        @Override
        public void run() {
            try {
                // An interrupt during this first wait ends the thread before any pulse.
                sleep(100);
            } catch (InterruptedException e) {
                return;
            }
            while (true) {
                // Animations must start on the UI thread, so each pulse is posted there. The
                // worker only keeps the timing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playHeartbeatAnimation(viewAnima);
                    }
                });
                try {
                    // An interrupt that arrives while a pulse is being posted is caught here,
                    // because sleep throws at once when the flag is already set.
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private void initAnimationBackground(View view) {
        // Fixed 20% opacity and 1.4 scale, set once and never animated.
        view.setAlpha(0.2f);
        view.setScaleX(1.4f);
        view.setScaleY(1.4f);

    }

    @Override
    public void onComplete(Platform plat, int action, HashMap<String, Object> hashMap) {
        // what stays 0, so handleMessage ignores completion; only arg1, arg2 and obj are filled.
        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = plat;
        UIHandler.sendMessage(msg, MainRescueActivity.this);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        Message msg = new Message();
        // what 1 is the only value handleMessage turns into the share-failed toast.
        msg.what = 1;
        UIHandler.sendMessage(msg, this);


    }

    @Override
    public void onCancel(Platform arg0, int arg1) {
        Message msg = new Message();
        // Cancelling also sends what 0, so nothing is shown.
        msg.what = 0;
        UIHandler.sendMessage(msg, MainRescueActivity.this);

    }

    @Override
    public boolean handleMessage(Message msg) {
        // Shared by the three share callbacks, which arrive here through UIHandler. Returning
        // false leaves the message unhandled for anything further in line.
        if (msg.what == 1) {
            toastShort("分享失败");
        }
        return false;
    }

    private void shareWXFriend(String url, String title, String content) {

        Platform wechat = ShareSDK.getPlatform(MainRescueActivity.this, Wechat.NAME);
        // Without the WeChat client installed, the share stops here with a toast.
        if (!wechat.isClientValid()) {
            toastShort("您还未安装安装微信客户端");
            return;
        }

        HashMap<String, Object> map = new HashMap<String, Object>();

        // Platform credentials are registered before the SDK is initialised and before the share
        // parameters are built.
        map.put("AppId", "YOUR_WECHAT_APP_ID");
        map.put("Enable", "true");
        map.put("BypassApproval", "false");
        ShareSDK.setPlatformDevInfo(Wechat.NAME, map);
        ShareSDK.initSDK(MainRescueActivity.this, "YOUR_SHARESDK_APP_KEY");
        WechatHelper.ShareParams sp = new WechatHelper.ShareParams();
        // A webpage share built from the server's title, text and url, with a fixed logo image.
        // Results come back through this activity's PlatformActionListener methods.
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(title);
        sp.setText(content);
        sp.setImageUrl("http://app.example/images/logot.png");
        sp.setUrl(url);
        // 设置分享事件回调
        wechat.setPlatformActionListener(this);

        // 执行分享
        wechat.share(sp);
    }

    public void showListDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle("请选择你要分享的内容:");
        // The three entries map to share types "1", "2" and "3". The match is on the label text,
        // so renaming an entry without changing its test would stop that share.
        final String[] items = {"分享最新待拖车辆", "分享最新返程空板", "分享跳蚤市场最新消息"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (items[which].equals("分享最新待拖车辆")) {
                    getShareList("1");
                } else if (items[which].equals("分享最新返程空板")) {
                    getShareList("2");
                } else if (items[which].equals("分享跳蚤市场最新消息")) {
                    getShareList("3");
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Not cancelable, so only an item or the cancel button closes the dialog.
        builder.setCancelable(false);
        builder.show();

    }

    public static void showBord(Context context) {
        SharedPreferences sp = context.getSharedPreferences("new_bord_receiver", Context.MODE_PRIVATE);
        boolean flag = sp.getBoolean("message", false);
        // Shown only when the new_bord_receiver message flag is set; otherwise the strip is
        // hidden. hideBord clears the flag.
        if (flag) {
            rl_main_rescue_notice.setVisibility(View.VISIBLE);
            final int zheight = ScreenUtils.dp2px(context, 30);
            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_main_rescue_notice
                            .getLayoutParams();

                    // Grows the strip from 0 to 30 dp over 500 ms. For example, at density 3 the
                    // target is 90 px, and halfway through it is 45 px.
                    layoutParams.height = (int) (zheight * interpolatedTime);
                    rl_main_rescue_notice.setLayoutParams(layoutParams);

                }
            };

            animation.setDuration(500);
            rl_main_rescue_notice.startAnimation(animation);
        } else {
            rl_main_rescue_notice.setVisibility(View.GONE);
        }

    }

    private void hideBord() {
        // The flag is cleared with commit before the animation, so a later showBord keeps the
        // strip hidden.
        SharedPreferences sp = getSharedPreferences("new_bord_receiver", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("message", false);
        editor.commit();
        final int zheight = ScreenUtils.dp2px(context, 30);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_main_rescue_notice
                        .getLayoutParams();

                // The reverse of showBord: at density 3 the height falls from 90 px to 45 px
                // halfway and to 0 at the end. The strip stays VISIBLE with zero height.
                layoutParams.height = (int) (zheight - zheight * interpolatedTime);
                rl_main_rescue_notice.setLayoutParams(layoutParams);

            }
        };

        animation.setDuration(500);
        rl_main_rescue_notice.startAnimation(animation);

    }

}
