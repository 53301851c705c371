/*
 * Shows a new-version dialog with the given description. Confirming hands the APK download to the
 * system DownloadManager, which saves it to the public Downloads folder and shows a notification.
 * In forced mode the dialog cannot be cancelled, and its other button finishes the activity;
 * otherwise that button just closes the dialog.
 */
package cn.com.fenrabex.jiuyuan.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import cn.com.fenrabex.jiuyuan.constant.UrlConstant;

/**
 * 版本更新: 提示新版本, 确定后下载安装包
 */
public class UpateApp {

    private Activity mActivity;
    private String mVersionDesc;
    // 强制更新: 不能取消
    private boolean mCompel;

    public UpateApp(Activity activity, String versionDesc, boolean compel) {
        mActivity = activity;
        mVersionDesc = versionDesc;
        mCompel = compel;
    }

    public void checkUpdateInfo() {
        // Showing a dialog on an activity that is going away would fail, so the prompt is skipped.
        if (mActivity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("发现新版本");
        builder.setMessage(mVersionDesc);
        // In forced mode, back and outside taps cannot dismiss the dialog.
        builder.setCancelable(!mCompel);
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                downloadApk();
            }
        });
        if (mCompel) {
            builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    mActivity.finish();
                }
            });
        } else {
            // A null listener just closes the dialog.
            builder.setNegativeButton("以后再说", null);
        }
        builder.show();
    }

    private void downloadApk() {
        String url = HttpUtils.getUrl(UrlConstant.APKURL);
        // The download runs in the system service, so it continues after the dialog and activity
        // are gone.
        DownloadManager manager = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle("拖车帮");
        request.setDescription("正在下载新版本");
        // The APK MIME type lets the system treat the finished file as an installable package.
        request.setMimeType("application/vnd.android.package-archive");
        // The notification shows progress and stays after completion.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "fenrabex.apk");
        manager.enqueue(request);
        Toast.makeText(mActivity, "正在后台下载新版本", Toast.LENGTH_SHORT).show();
    }
}
