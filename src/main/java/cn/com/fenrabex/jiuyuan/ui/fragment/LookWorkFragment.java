/*
 * Hosts three business pages (cross-region, same-city, nearby) in a ViewPager, under a row of
 * titles with a sliding indicator image and inside a pull-to-refresh wrapper. onCreateView binds
 * the views and sizes the indicator from the screen width. It then builds the three child
 * fragments, gives each the layout's outer ScrollView and attaches them through a child-fragment
 * adapter. Selecting a page slides the indicator from the old position to the new one and recolors
 * the titles, with index remembering the previous page. A pull-to-refresh only shows the spinner
 * for three seconds, and no data is reloaded here.
 */
package cn.com.fenrabex.jiuyuan.ui.fragment;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class LookWorkFragment extends MyBaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private View view;
    private ViewPager vp;
    private TextView tv_trailer_cross, tv_trailer_city, tv_trailer_near, tv_trailer_cross_count, tv_trailer_city_count, tv_trailer_near_count;
    /**
     * Indicator under the titles. It is moved by a TranslateAnimation with fillAfter, so its
     * layout position stays at the first slot while its drawn position follows the selected page.
     */
    private ImageView iv_traile_bottom;
    //标题切换
    private LinearLayout ll_trailer_cross, ll_trailer_city, ll_trailer_near;

    //内容Fragment
    private CrossTrailerFragment crossTrailerFragment = null;
    private CityTrailerFragment cityTrailerFragment = null;
    private NearTrailerFragment nearTrailerFragment = null;
    //当前页面标识
    private int index = 0;
    //Fragment集合
    private List<Fragment> fragmentList = new ArrayList<Fragment>();
    // 动画图片偏移量
    private int offset = 0;
    // 动画图片宽度
    private int bmpW = 0;
    private SwipeRefreshLayout srl_fragment_lookwork;
    private LinearLayout ll_fragment_lookwork_head;
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_lookwork, container, false);
        // The order matters: initViews fills context and iv_traile_bottom, which InitImage reads,
        // and initControls needs the view inflated above.
        initViews();
        initEvents();
        InitImage();

        /**
         * 初始化内容页面
         */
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
        ll_fragment_lookwork_head = (LinearLayout) view.findViewById(R.id.ll_fragment_lookwork_head);
        srl_fragment_lookwork = (SwipeRefreshLayout) view.findViewById(R.id.srl_fragment_lookwork);


        // Keeps one page on each side alive. With three pages, showing the middle page keeps all
        // three, while from page 0 the third page's view may be torn down.
        vp.setOffscreenPageLimit(1);
        srl_fragment_lookwork.setOnRefreshListener(this);

        // Titles are set in code; resetTitle only changes their colors.
        tv_trailer_cross.setText("跨地业务");
        tv_trailer_city.setText("同城业务");
        tv_trailer_near.setText("附近业务");
    }

    @Override
    protected void initEvents() {

    }


    private void initControls() {
        //初始化Fragment并添加到集合中
        crossTrailerFragment = new CrossTrailerFragment();
        // All three pages share this ScrollView. NearTrailerFragment hands it to its
        // MyRecyclerView and sets a touch listener on it, so it must be assigned before the pager
        // creates their views.
        crossTrailerFragment.outer = (ScrollView) view.findViewById(R.id.sv_fragment_lookwork);
        cityTrailerFragment = new CityTrailerFragment();
        cityTrailerFragment.outer = crossTrailerFragment.outer;
        nearTrailerFragment = new NearTrailerFragment();
        nearTrailerFragment.outer = crossTrailerFragment.outer;
        // The order of this list sets the page positions. onClick, resetTitle and the indicator
        // offset all assume cross=0, city=1 and near=2. A recreated view starts the list again.
        fragmentList.clear();
        fragmentList.add(crossTrailerFragment);
        fragmentList.add(cityTrailerFragment);
        fragmentList.add(nearTrailerFragment);
        //添加适配器
        vp.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager()));
        // This is set while no page-change listener is attached yet, so it causes no indicator
        // animation or title recoloring.
        vp.setCurrentItem(0);
        //添加切换监听
        vp.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    @Override
    public void onClick(View v) {
        // Maps each title container to its page. setCurrentItem then fires onPageSelected, which
        // moves the indicator and recolors the titles.
        switch (v.getId()) {
            case R.id.ll_trailer_cross:
                vp.setCurrentItem(0);
                break;

            case R.id.ll_trailer_city:
                vp.setCurrentItem(1);
                break;

            case R.id.ll_trailer_near:
                vp.setCurrentItem(2);
                break;

            default:
                break;
        }
    }


    /**
     * 该类内部实现切换监听
     *
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }

        @Override
        public void onPageSelected(int i) {

            // Slides from the previous slot to the new one, reading index before it is updated.
            // With an offset of 308 px (1080 px screen), going from page 0 to page 2 animates x
            // from 0 to 616 px.
            Animation animation = new TranslateAnimation(index * offset, offset * i, 0, 0);
            index = i;

            // true:图片停在动画结束位置
            animation.setFillAfter(true);
            // The slide takes 200 ms.
            animation.setDuration(200);
            iv_traile_bottom.startAnimation(animation);

            //重置标题
            resetTitle(i);
        }

    }

    /**
     * 重置标题颜色
     *
     * @param i
     */
    private void resetTitle(int i) {

        // The selected title gets color C1 and the other two get C2. A position outside 0 to 2
        // leaves the colors unchanged.
        switch (i) {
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

    //内部类，通过Tab切换内容
    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            // Returns the prebuilt instance at that position. FragmentPagerAdapter calls getItem
            // only when its manager has no fragment for that position yet.
            return fragmentList.get(index);
        }

        @Override
        public int getCount() {
            // Three pages, matching the ids handled in onClick.
            return fragmentList.size();
        }
    }

    @Override
    public void onRefresh() {

        // Clears the spinner after 3000 ms on the view's handler; nothing is fetched in that time.
        srl_fragment_lookwork.postDelayed(new Runnable() {
            @Override
            public void run() {
                srl_fragment_lookwork.setRefreshing(false);
            }
        }, 3000);
    }

    /**
     * 初始化头标
     */
    public void InitImage() {

        // 获取屏幕宽度
        int zWidth = ScreenUtils.getScreenWidth(context);
        // 获取头标的高度
        int headerHeight = ScreenUtils.dp2px(context,3);
        // 设置头标的宽度为屏幕宽度的2/7
        bmpW = zWidth * 2 / 7;
        // 图片偏移量初始化
        offset = bmpW;
        // bmpW is 2/7 of the screen width and offset equals it, so each page step moves one
        // indicator width. For example, a 1080 px screen gives 2160 / 7 = 308 px. The matrix
        // shifts the drawn image by that offset, and the layout params size the view bmpW wide by
        // 3 dp high.
        Matrix matrix = new Matrix();
        // 按偏移量平移
        matrix.postTranslate(offset	, 0);
        // 设置好偏移量
        iv_traile_bottom.setImageMatrix(matrix);
        // 设置头标的参数
        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(bmpW, headerHeight);
        // 设置宽度与高度
        iv_traile_bottom.setLayoutParams(para);
    }
}
