/*
 * Popup menu behind the home screen's plus button, inflated from popup_add at 140 dp wide. It is
 * positioned below the title bar at the top-right of the given root view. Tapping the contacts
 * entry closes the menu and opens ContactsActivity if the stored login flag is true, or the login
 * screen otherwise.
 */
package cn.com.fenrabex.jiuyuan.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.ui.activity.LoginActivity;
import cn.com.fenrabex.jiuyuan.ui.activity.wo.ContactsActivity;
import cn.com.fenrabex.jiuyuan.utils.SPUtils;
import cn.com.fenrabex.jiuyuan.utils.ScreenUtils;

/**
 * 首页右上角 "+" 的菜单: 通讯录 (未登录时去登录); "我的" 页面打开其余的界面。
 */
public class AddPopupWindow extends PopupWindow implements View.OnClickListener {

    private Activity mActivity;

    public AddPopupWindow(Activity activity) {
        // The last argument makes the popup focusable, so it takes touches and the back key.
        super(LayoutInflater.from(activity).inflate(R.layout.popup_add, null),
                ScreenUtils.dp2px(activity, 140), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.mActivity = activity;

        View view = getContentView();
        view.findViewById(R.id.tv_popup_add_contacts).setOnClickListener(this);
        // 点外面关闭
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Together with the non-null background, this lets touches outside close the popup.
        setOutsideTouchable(true);
    }

    /**
     * 显示在 parent (界面的根布局) 右上角, 标题栏 (52dp) 下面
     */
    public void showPopupWindow(View parent) {
        int[] location = new int[2];
        // location[1] is the root's top on screen. With TOP|RIGHT gravity, the x offset is
        // measured from the right edge: at density 2 and top 72 px, the popup sits 12 px from the
        // right at y = 72 + 104 = 176.
        parent.getLocationOnScreen(location);
        showAtLocation(parent, Gravity.TOP | Gravity.RIGHT, ScreenUtils.dp2px(mActivity, 6),
                location[1] + ScreenUtils.dp2px(mActivity, 52));
    }

    @Override
    public void onClick(View v) {
        // Dismissed first, so the menu closes whether or not a screen opens.
        dismiss();
        switch (v.getId()) {
            case R.id.tv_popup_add_contacts:
                startAfterLogin(ContactsActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * 已登录打开 cls, 否则去登录
     */
    private void startAfterLogin(Class<?> cls) {
        // The Boolean cast relies on the login flag being stored as a boolean.
        if ((Boolean) SPUtils.get("sp_is_login", false)) {
            mActivity.startActivity(new Intent(mActivity, cls));
        } else {
            mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
        }
    }
}
