/*
 * One static method builds, shows and returns a dialog anchored to the bottom of the screen; the
 * private constructor prevents instances. Taps on the three action rows dismiss the dialog and
 * report 1, 2 or 3. The cancel row cancels it instead. Only cancellation, by that row or by an
 * outside touch, reaches the OnCancelListener.
 */
package cn.com.fenrabex.jiuyuan.widget.photoview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.com.fenrabex.jiuyuan.R;

/**
 * 底部弹出的会话菜单: 1 免打扰开关, 2 清空聊天记录, 3 举报。
 * type 3 表示当前已免打扰, 第一项显示 "取消免打扰", 否则显示 "消息免打扰"。
 */
public class ActionSheet {

    public interface OnActionSheetSelected {
        void onClick(int whichButton);
    }

    private ActionSheet() {
    }

    public static Dialog showSheet(Context context, final OnActionSheetSelected actionSheetSelected,
                                   DialogInterface.OnCancelListener cancelListener, int type) {
        final Dialog dialog = new Dialog(context);
        // Window features must be requested before setContentView, which comes later.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View layout = LayoutInflater.from(context).inflate(R.layout.popup_action_sheet, null);

        TextView notify = (TextView) layout.findViewById(R.id.tv_action_sheet_notify);
        notify.setText(type == 3 ? "取消免打扰" : "消息免打扰");

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_action_sheet_notify:
                        dialog.dismiss();
                        actionSheetSelected.onClick(1);
                        break;
                    case R.id.tv_action_sheet_clear:
                        dialog.dismiss();
                        actionSheetSelected.onClick(2);
                        break;
                    case R.id.tv_action_sheet_report:
                        dialog.dismiss();
                        actionSheetSelected.onClick(3);
                        break;
                    default:
                        // Among the listened views, only the cancel row lands here. cancel() fires
                        // the cancel listener, which dismiss() would not.
                        dialog.cancel();
                        break;
                }
            }
        };
        notify.setOnClickListener(listener);
        layout.findViewById(R.id.tv_action_sheet_clear).setOnClickListener(listener);
        layout.findViewById(R.id.tv_action_sheet_report).setOnClickListener(listener);
        layout.findViewById(R.id.tv_action_sheet_cancel).setOnClickListener(listener);

        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        // A transparent window background lets the layout's own background show without the
        // default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        // Clearing the decor padding lets the MATCH_PARENT width reach both screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        // Returned so the caller can dismiss the dialog itself.
        return dialog;
    }
}
