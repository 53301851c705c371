/*
 * Builds the menu at run time. Each addAction appends a divider (except before the first item) and
 * a 44 dp text row to the list container, and binds the row to its index. show places the popup at
 * the anchor's bottom edge on screen. A tap on the outer container dismisses it. Set a listener
 * before showing, since each row's click calls it.
 */
package cn.com.fenrabex.jiuyuan.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.widget.photoview.ActionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 标题栏右边的筛选下拉菜单: 在按钮下方列出各项, 点一项回调它的序号 (从 0 开始)
 */
public class SelectTypePopup extends PopupWindow {

    private Context mContext;
    private LinearLayout mList;
    private List<ActionItem> mActionItems = new ArrayList<>();
    private OnItemOnClickListener mItemOnClickListener;

    public SelectTypePopup(Context context, int width, int height) {
        // Width and height come from the caller; true makes the popup focusable.
        super(LayoutInflater.from(context).inflate(R.layout.popup_select_type, null), width, height, true);
        this.mContext = context;
        mList = (LinearLayout) getContentView().findViewById(R.id.ll_popup_select_type_list);
        getContentView().findViewById(R.id.ll_popup_select_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setBackgroundDrawable(new ColorDrawable(0x80000000));
        setOutsideTouchable(true);
    }

    /**
     * 添加一项
     */
    public void addAction(ActionItem action) {
        // Read before adding, so the first item gets 0, the second 1, and so on.
        final int position = mActionItems.size();
        mActionItems.add(action);

        // Dividers go only between rows: three items get two 1 px lines.
        if (position > 0) {
            View line = new View(mContext);
            line.setBackgroundColor(ContextCompat.getColor(mContext, R.color.C4));
            mList.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        TextView textView = new TextView(mContext);
        textView.setText(action.mTitle);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(ContextCompat.getColor(mContext, R.color.C0));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mItemOnClickListener.onItemClick(position);
            }
        });
        // 44 dp to pixels, truncated. At density 3.0 this is 132 px.
        int height = (int) (44 * mContext.getResources().getDisplayMetrics().density);
        mList.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
    }

    /**
     * 在 anchor 下方显示
     */
    public void show(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // With TOP|LEFT, y is measured from the screen top. An anchor at y 72 with height 48 puts
        // the popup at 120.
        showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, 0, location[1] + anchor.getHeight());
    }

    public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
        this.mItemOnClickListener = onItemOnClickListener;
    }

    public interface OnItemOnClickListener {
        void onItemClick(int position);
    }
}
