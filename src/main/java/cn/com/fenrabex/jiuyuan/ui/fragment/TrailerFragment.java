/*
 * Hosts three trailer-list pages in a ViewPager below a header with three tabs; an underline
 * animates under the selected tab, and the selected title is highlighted. onCreateView runs
 * initViews, initEvents, InitImage and initControls in that order. Views and context must exist
 * before the underline is sized, and the scroll view must exist before the pages receive it. Tab
 * clicks move the pager; swipes and tab clicks both end in onPageSelected, which slides the
 * underline and calls resetTitle to store the static position. Pull-to-refresh only hides its
 * spinner after a delay.
 */
package cn.com.fenrabex.jiuyuan.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.ui.activity.rescue.IntelligenceMatchActivity;
import cn.com.fenrabex.jiuyuan.ui.activity.rescue.RescueSearchActivity;
import cn.com.fenrabex.jiuyuan.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * initViews and initEvents override hooks declared in MyBaseFragment.
 */
public class TrailerFragment extends MyBaseFragment implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener{

    private View view;
    //viewpager显示的3个fragment
    private CrossTrailerFragment crossTrailerFragment = null;
    private CityTrailerFragment cityTrailerFragment = null;
    private NearTrailerFragment nearTrailerFragment = null;

    //选中的标签
    public static int position = 0;

    private ImageView iv_traile_bottom;
    private TextView tv_trailer_cross,tv_trailer_city,tv_trailer_near;
    private LinearLayout ll_trailer_cross,ll_trailer_city,ll_trailer_near;
    private TextView tv_trailer_cross_count,tv_trailer_city_count,tv_trailer_near_count;
    private RelativeLayout rl_trailer_match;

    private LinearLayout ll_main_more;

    /**
     * The list index of each page matches the tab index used in onClick, resetTitle and position.
     */
    private List<Fragment> fragmentList = new ArrayList<Fragment>();

    //下划线的滑动
    private int index = 0;
    /**
     * offset is the distance the underline moves per tab, in pixels, and equals bmpW; index is the
     * page the underline currently sits under.
     */
    private int offset = 0;
    private int bmpW = 0;
    //下拉刷新
    private SwipeRefreshLayout srl_main_content;

    private ScrollView sv_fragment_main_content;
    private LinearLayout ll_fragment_main_head;

    private ViewPager vp;
    private Context context;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_trailer, container, false);
        // The order matters: InitImage uses the context that initViews sets, and initControls uses
        // the scroll view that initViews finds.
        initViews();
        initEvents();
        InitImage();
        initControls();
        return view;
    }

    @Override
    protected void initViews() {
        context = getActivity();
        vp = (ViewPager) view.findViewById(R.id.vp_fragment_content);
        tv_trailer_cross = (TextView) view.findViewById(R.id.tv_trailer_cross);
        tv_trailer_city = (TextView) view.findViewById(R.id.tv_trailer_city);
        tv_trailer_near = (TextView) view.findViewById(R.id.tv_trailer_near);
        iv_traile_bottom = (ImageView) view.findViewById(R.id.iv_traile_bottom);
        ll_trailer_cross = (LinearLayout) view.findViewById(R.id.ll_trailer_cross);
        ll_trailer_city = (LinearLayout) view.findViewById(R.id.ll_trailer_city);
        ll_trailer_near = (LinearLayout) view.findViewById(R.id.ll_trailer_near);
        tv_trailer_cross_count = (TextView) view.findViewById(R.id.tv_trailer_cross_count);
        tv_trailer_city_count = (TextView) view.findViewById(R.id.tv_trailer_city_count);
        tv_trailer_near_count = (TextView) view.findViewById(R.id.tv_trailer_near_count);
        ll_fragment_main_head = (LinearLayout) view.findViewById(R.id.ll_fragment_main_head);
        rl_trailer_match = (RelativeLayout) view.findViewById(R.id.rl_trailer_match);
        ll_main_more = (LinearLayout) view.findViewById(R.id.ll_main_more);
        // Keeps one page on each side of the current page alive.
        vp.setOffscreenPageLimit(1);

        srl_main_content = (SwipeRefreshLayout) view.findViewById(R.id.srl_main_content);
        srl_main_content.setColorSchemeResources(R.color.C1, R.color.C1);
        srl_main_content.setOnRefreshListener(this);
        sv_fragment_main_content = (ScrollView) view.findViewById(R.id.sv_fragment_main_content);
        // post runs after layout, when heights are measured. The pager gets the scroll view height
        // minus the header height, for example 1600 − 400 = 1200 px, so it fills the visible area
        // below the header. The cast requires the pager's parent to be a LinearLayout.
        sv_fragment_main_content.post(new Runnable() {
            @Override
            public void run() {
                Log.i("Main1","scree"+ScreenUtils.getScreenHeight(context));
                Log.i("Main1","scorllview"+sv_fragment_main_content.getHeight());
                Log.i("Main1","ll_fragment_main_head"+ll_fragment_main_head.getHeight());

                LinearLayout.LayoutParams containerparams = (LinearLayout.LayoutParams) vp.getLayoutParams();
                containerparams.height = sv_fragment_main_content.getHeight() - ll_fragment_main_head.getHeight();
                vp.setLayoutParams(containerparams);
            }
        });
    }

    @Override
    protected void initEvents() {
        ll_trailer_cross.setOnClickListener(this);
        ll_trailer_city.setOnClickListener(this);
        ll_trailer_near.setOnClickListener(this);
        rl_trailer_match.setOnClickListener(this);
        ll_main_more.setOnClickListener(this);
    }

    private void initControls() {
        crossTrailerFragment = new CrossTrailerFragment();
        // Each page receives a reference to the outer scroll view.
        crossTrailerFragment.outer = sv_fragment_main_content;
        cityTrailerFragment = new CityTrailerFragment();
        cityTrailerFragment.outer = sv_fragment_main_content;
        nearTrailerFragment = new NearTrailerFragment();
        nearTrailerFragment.outer = sv_fragment_main_content;

        // The order added here defines the page indices used by onClick, resetTitle and position.
        // A recreated view starts the list again, so it keeps three pages.
        fragmentList.clear();
        fragmentList.add(crossTrailerFragment);
        fragmentList.add(cityTrailerFragment);
        fragmentList.add(nearTrailerFragment);

        //给ViewPager设置适配器
        vp.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager()));
        vp.setCurrentItem(0);//设置当前页为第一页
        vp.setOnPageChangeListener(new MyOnPageChangeListener());//设置页面切换事件监听器
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_trailer_cross:
                // setCurrentItem fires onPageSelected only when the page actually changes, so
                // position is also stored here for clicks on the tab already selected.
                vp.setCurrentItem(0);
                position = 0;
                break;
            case R.id.ll_trailer_city:
                vp.setCurrentItem(1);
                position = 1;
                break;
            case R.id.ll_trailer_near:
                vp.setCurrentItem(2);
                position = 2;
                break;
            case R.id.ll_main_more:
                // Opens the search screen with the extra "type" set to "2".
                context.startActivity(new Intent(context,RescueSearchActivity.class).putExtra("type", "2"));
                break;
            case R.id.rl_trailer_match:
                context.startActivity(new Intent(context,IntelligenceMatchActivity.class));
                break;
            default:
                break;
        }
    }



    /**
     * 适配器
     *
     */
    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        /**
         * FragmentPagerAdapter calls getItem only when its manager holds no fragment for that
         * position; getItem then returns the instance prebuilt in fragmentList.
         */
        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            toastShort("ooooo"+position);
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }

    /**
     * 页面变化时的监听器
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {


        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {


        }

        @Override
        public void onPageSelected(int arg0) {
            // Slides the underline from the old page's x (index * offset) to the new one's. With
            // an offset of 308 px, moving from page 0 to page 2 goes from 0 to 616. setFillAfter
            // keeps it at the end position.
            Animation animation = new TranslateAnimation(index * offset, offset * arg0, 0, 0);
            index = arg0;
            animation.setFillAfter(true);
            animation.setDuration(200);
            iv_traile_bottom.startAnimation(animation);
            resetTitle(arg0);
        }


    }
    /**
     * The underline is 2/7 of the screen width and 3 dp tall; on a 1080 px screen, 1080 * 2 / 7 =
     * 308 by integer division. Because offset equals bmpW, tab i sits at i * 308.
     */
    public void InitImage() {
        int zWidth = ScreenUtils.getScreenWidth(context);
        int height = ScreenUtils.dp2px(context, 3);
        bmpW = zWidth * 2/7;// 设置下划线宽度
        offset = bmpW;
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);// 将图片移动到初始位置
        iv_traile_bottom.setImageMatrix(matrix);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(bmpW, height);
        iv_traile_bottom.setLayoutParams(layoutParams);
    }

    /**
     * Stores the page in the static position; the selected title gets C1 and the others C2. Values
     * outside 0–2 leave the colours unchanged.
     */
    private void resetTitle(int position){
        TrailerFragment.position = position;
        switch (position) {
            case 0:
                tv_trailer_cross.setTextColor(getResources().getColor(R.color.C1));
                tv_trailer_city.setTextColor(getResources().getColor(R.color.C2));
                tv_trailer_near.setTextColor(getResources().getColor(R.color.C2));
                break;
            case 1:
                tv_trailer_cross.setTextColor(getResources().getColor(R.color.C2));
                tv_trailer_city.setTextColor(getResources().getColor(R.color.C1));
                tv_trailer_near.setTextColor(getResources().getColor(R.color.C2));
                break;
            case 2:
                tv_trailer_cross.setTextColor(getResources().getColor(R.color.C2));
                tv_trailer_city.setTextColor(getResources().getColor(R.color.C2));
                tv_trailer_near.setTextColor(getResources().getColor(R.color.C1));
                break;
        }
    }

    /**
     * Nothing is reloaded here. The spinner is hidden 3000 ms later, without holding up the main
     * thread.
     */
    @Override
    public void onRefresh() {
        srl_main_content.postDelayed(new Runnable() {
            @Override
            public void run() {
                srl_main_content.setRefreshing(false);
            }
        }, 3000);
    }
}
