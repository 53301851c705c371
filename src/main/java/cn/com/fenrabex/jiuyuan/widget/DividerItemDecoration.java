/*
 * Divider for vertical RecyclerView lists. getItemOffsets reserves a 1 px strip below every item,
 * and onDraw fills that strip with color C4 across the list width, minus its horizontal padding.
 */
package cn.com.fenrabex.jiuyuan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.com.fenrabex.jiuyuan.R;

/**
 * 竖直列表的分割线: 在每行下面画一条 1px 的横线。
 * orientation 是列表方向, 用到的列表都是竖直的 (LinearLayoutManager.VERTICAL, 即 1)。
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * The paint color is set once in the constructor from the context's C4 color.
     */
    private final Paint mPaint = new Paint();
    // 线宽 1px
    private final int mDividerSize = 1;

    public DividerItemDecoration(Context context, int orientation) {
        mPaint.setColor(ContextCompat.getColor(context, R.color.C4));
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adding translationY keeps the line attached to its item during move animations.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + mDividerSize, mPaint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item, the last one included, gets the 1 px gap below it.
        outRect.set(0, 0, 0, mDividerSize);
    }
}
