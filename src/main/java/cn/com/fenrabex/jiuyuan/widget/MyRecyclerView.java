/*
 * A RecyclerView subclass whose only additions are three public fields, the outer ScrollView and
 * two view ids, left for the page to fill.
 */
package cn.com.fenrabex.jiuyuan.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 放在外层 ScrollView 里的列表。外层滚动视图及其头部、内容容器的 id 由所在页面设置。
 */
public class MyRecyclerView extends RecyclerView {

    // 外层滚动视图
    public ScrollView parentScrollView;
    // 外层头部的 id
    public int HeaderId;
    // 外层内容容器的 id
    public int ContentContainerId;

    /**
     * Only the layout-inflation constructor is declared, so code cannot create this view with just
     * a Context.
     */
    public MyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
