/*
 * Holds one title, which SelectTypePopup shows as a row.
 */
package cn.com.fenrabex.jiuyuan.widget.photoview;

/**
 * 弹出菜单的一项
 */
public class ActionItem {

    // 标题
    public CharSequence mTitle;

    public ActionItem(String title) {
        this.mTitle = title;
    }
}
