/*
 * A bottom popup tied to one index of the static CompanyInfoActivity.list. Every tap dismisses it
 * first. "Look" opens the image browser at that index over every path in the list. "Delete" takes
 * the entry out of the list and the shared selection, saves the list, and refreshes the static
 * adapter.
 */
package cn.com.fenrabex.jiuyuan.widget.photoview;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.entity.ImageItem;
import cn.com.fenrabex.jiuyuan.ui.activity.wo.CompanyInfoActivity;
import cn.com.fenrabex.jiuyuan.utils.ImageUtils;
import cn.com.fenrabex.jiuyuan.utils.SPUtils;

/**
 * 公司资料里点已有的公司图片弹出: 查看大图, 或把这张从图片列表里删掉
 * (CompanyInfoActivity.list 是图片格子的数据, 同时存在本地)。
 */
public class MyUpdatePopupWindow extends PopupWindow implements View.OnClickListener {

    private Activity mActivity;
    // 点的是第几张
    private int position;

    public MyUpdatePopupWindow(Activity activity, int type, int maxNum, int position) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_update_photo, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.mActivity = activity;
        this.position = position;

        View view = getContentView();
        view.findViewById(R.id.ll_popup_update_photo).setOnClickListener(this);
        view.findViewById(R.id.tv_popup_update_photo_look).setOnClickListener(this);
        view.findViewById(R.id.tv_popup_update_photo_delete).setOnClickListener(this);
        view.findViewById(R.id.tv_popup_update_photo_cancel).setOnClickListener(this);
        setBackgroundDrawable(new ColorDrawable(0x80000000));
        setOutsideTouchable(true);
    }

    public void showPopupWindow(View parent) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        switch (v.getId()) {
            case R.id.tv_popup_update_photo_look:
                // The array keeps list order, so position points at the tapped picture.
                String[] urls = new String[CompanyInfoActivity.list.size()];
                for (int i = 0; i < urls.length; i++) {
                    urls[i] = CompanyInfoActivity.list.get(i).getImagePath();
                }
                ImageUtils.imageBrower(mActivity, position, urls);
                break;
            case R.id.tv_popup_update_photo_delete:
                // Removal by int index shifts later items down one. position must still be within
                // the list.
                ImageItem imageItem = CompanyInfoActivity.list.remove(position);
                // Removes the same object from the shared selection; if it isn't there, nothing
                // changes.
                ImageUtils.selectBitmap.remove(imageItem);
                // The list is saved before the grid refreshes, so the stored copy matches what is
                // shown.
                SPUtils.write(mActivity, CompanyInfoActivity.list);
                CompanyInfoActivity.myAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }
}
