package cn.com.fenrabex.jiuyuan.rongyun.widget.linkpreview;

/**
 * 链接预览的结果 (LinkPreviewCallback.onPos 的参数类型)
 */
public class SourceContent {
}
