/*
 * Callback with a start hook and a result hook that carries the content and a boolean flag.
 */
package cn.com.fenrabex.jiuyuan.rongyun.widget.linkpreview;

public interface LinkPreviewCallback {
	void onPre();

	void onPos(SourceContent result, boolean isNull);
}
