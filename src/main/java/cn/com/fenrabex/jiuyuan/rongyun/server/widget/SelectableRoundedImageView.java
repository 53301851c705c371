/*
 * Image view type used for contact avatars; as shown it adds nothing to ImageView beyond the
 * layout-inflation constructor.
 */
package cn.com.fenrabex.jiuyuan.rongyun.server.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片 (通讯录头像的控件类型)
 */
public class SelectableRoundedImageView extends ImageView {

    public SelectableRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
