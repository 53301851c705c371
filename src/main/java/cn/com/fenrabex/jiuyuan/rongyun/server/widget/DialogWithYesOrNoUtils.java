/*
 * Shows a confirm dialog with a message and OK/Cancel buttons through one lazily created shared
 * instance. Only OK reaches the caller, through DialogCallBack.exectEvent.
 */
package cn.com.fenrabex.jiuyuan.rongyun.server.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 确认对话框: 显示一句提示, 点 "确定" 回调 exectEvent(), 点 "取消" 关闭
 */
public class DialogWithYesOrNoUtils {

    private static DialogWithYesOrNoUtils instance = null;

    /**
     * The instance is created on the first call and then reused; it holds no state, so the shared
     * copy only saves allocations.
     */
    public static DialogWithYesOrNoUtils getInstance() {
        if (instance == null) {
            instance = new DialogWithYesOrNoUtils();
        }
        return instance;
    }

    private DialogWithYesOrNoUtils() {
    }

    public void showDialog(Context context, String titleInfo, final DialogCallBack callBack) {
        AlertDialog.Builder alterDialog = new AlertDialog.Builder(context);
        alterDialog.setMessage(titleInfo);
        // Back dismisses the dialog without calling callBack, the same as Cancel.
        alterDialog.setCancelable(true);
        alterDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // callBack must be non-null, since it is dereferenced only when OK is pressed and
                // a null would fail then, not when the dialog is shown.
                callBack.exectEvent();
            }
        });
        alterDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alterDialog.show();
    }

    /**
     * Callers must implement all three methods, but showDialog calls only exectEvent.
     */
    public interface DialogCallBack {
        void exectEvent();

        void exectEditEvent(String editText);

        void updatePassword(String oldPassword, String newPassword);
    }
}
