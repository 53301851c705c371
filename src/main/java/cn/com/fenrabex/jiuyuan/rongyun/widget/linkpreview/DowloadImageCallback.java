/*
 * Callback that receives a loaded bitmap together with its target view and path.
 */
package cn.com.fenrabex.jiuyuan.rongyun.widget.linkpreview;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface DowloadImageCallback {
	void onLoaded(ImageView iv, Bitmap bm, String path);
}
