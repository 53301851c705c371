/*
 * Home-screen ad banner: a full-size ViewPager with a row of indicator dots centered 8 dp above
 * the bottom edge. setImageResources replaces the ad list and click listener, rebuilds the dots
 * and adapter, highlights dot 0, and restarts cycling. The cycle runnable moves to the next page
 * every 3 seconds, wrapping to the first, and reposts itself while there is more than one ad.
 * pushImageCycle removes the pending runnable to stop it, and the page listener keeps the dot
 * colors in step with the visible page.
 */
package cn.com.fenrabex.jiuyuan.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.entity.AdEntity;
import cn.com.fenrabex.jiuyuan.utils.ScreenUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 首页广告轮播: 整宽的广告图每 3 秒换一张, 底部居中的小点标出当前一张, 点击回调 ImageCycleViewListener
 */
public class ImageCenterView extends FrameLayout {

    // 自动换图的间隔
    private static final long CYCLE_DELAY = 3000;

    private ViewPager mViewPager;
    private LinearLayout mIndicator;
    private ArrayList<AdEntity> mAdList = new ArrayList<>();
    private ImageCycleViewListener mListener;
    /**
     * Bound to the looper of the thread that creates the view, so the cycle runs on that thread.
     */
    private Handler mHandler = new Handler();

    private final Runnable mCycleRunnable = new Runnable() {
        @Override
        public void run() {
            if (mAdList.size() > 1) {
                // Wraps around: with 3 ads on page 2, (2 + 1) % 3 = 0 scrolls back to the first
                // page.
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mAdList.size(), true);
                // Reposts only while there are at least two ads, so the chain stops by itself
                // otherwise.
                mHandler.postDelayed(this, CYCLE_DELAY);
            }
        }
    };

    public ImageCenterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mIndicator = new LinearLayout(context);
        mIndicator.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        indicatorParams.bottomMargin = ScreenUtils.dp2px(getContext(), 8);
        addView(mIndicator, indicatorParams);

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Manual swipes and automatic changes both recolor the dots here.
                setIndicator(position);
            }
        });
    }

    /**
     * 设置广告并开始轮播
     */
    public void setImageResources(ArrayList<AdEntity> adList, ImageCycleViewListener imageCycleViewListener) {
        // The caller's list is held by reference and backs the adapter's page count.
        mAdList = adList;
        mListener = imageCycleViewListener;

        // Old dots are removed so repeated calls do not pile them up.
        mIndicator.removeAllViews();
        // A single ad gets no dots, so setIndicator then has nothing to color.
        if (mAdList.size() > 1) {
            for (int i = 0; i < mAdList.size(); i++) {
                View dot = new View(getContext());
                int size = ScreenUtils.dp2px(getContext(), 6);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.leftMargin = ScreenUtils.dp2px(getContext(), 3);
                params.rightMargin = ScreenUtils.dp2px(getContext(), 3);
                mIndicator.addView(dot, params);
            }
        }
        mViewPager.setAdapter(new ImageCycleAdapter());
        // Marks the first page explicitly, rather than waiting for a page-selected event.
        setIndicator(0);
        startImageCycle();
    }

    /**
     * 停止轮播
     */
    public void pushImageCycle() {
        mHandler.removeCallbacks(mCycleRunnable);
    }

    private void startImageCycle() {
        // Clearing first keeps repeated calls from queuing two runnables, which would double the
        // speed.
        pushImageCycle();
        if (mAdList.size() > 1) {
            mHandler.postDelayed(mCycleRunnable, CYCLE_DELAY);
        }
    }

    private void setIndicator(int position) {
        for (int i = 0; i < mIndicator.getChildCount(); i++) {
            // The current page's dot uses C7, and all others use C3.
            mIndicator.getChildAt(i).setBackgroundResource(i == position ? R.color.C7 : R.color.C3);
        }
    }

    private class ImageCycleAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mAdList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(getContext());
            // CENTER_CROP fills the banner and trims whatever overflows.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onImageClick(position, v);
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Without explicit options, the loader's configured default display options apply.
            ImageLoader.getInstance().displayImage(mAdList.get(position).getAdimg(), imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * 广告点击监听
     */
    public interface ImageCycleViewListener {
        /**
         * Receives the tapped ad's index in the list and the image view that was clicked.
         */
        void onImageClick(int position, View imageView);
    }
}
