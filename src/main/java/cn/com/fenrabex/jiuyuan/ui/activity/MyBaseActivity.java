/*
 * Base for every screen in the app. It adds non-empty toasts, a single reused progress dialog, a
 * network check with a toast, status-bar colouring and a static list of open screens to close
 * together. It also holds the password digest helper. Subclasses call initViews then initEvents
 * from onCreate, and onDestroy removes the screen from the list and closes the dialog.
 */
package cn.com.fenrabex.jiuyuan.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.utils.CommonUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * 所有界面的基类: 提示、进度框、网络检测、打开的界面列表
 */
public abstract class MyBaseActivity extends FragmentActivity {

    // 打开的界面(注册流程等), 用于一起关闭
    private static List<Activity> activityList = new ArrayList<Activity>();

    /**
     * ImageLoader.getInstance returns the library's shared loader, so every screen uses the same
     * one.
     */
    protected ImageLoader imageLoad = ImageLoader.getInstance();

    /**
     * Created on the first show and reused, so repeated calls change the message of one dialog
     * instead of stacking dialogs.
     */
    private ProgressDialog progDialog;

    protected abstract void initViews();

    protected abstract void initEvents();

    public void toastShort(String msg) {
        // Null or empty messages are skipped silently.
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void toastLong(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 显示进度条
     */
    public void showProgressDialog(String msg) {
        // Showing a dialog on a finishing activity can fail, so the request is dropped.
        if (isFinishing()) {
            return;
        }
        if (progDialog == null) {
            progDialog = new ProgressDialog(this);
        }
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        // Not cancelable, so only dismissProgressDialog closes it; every caller path must reach
        // that call.
        progDialog.setCancelable(false);
        progDialog.setMessage(msg);
        progDialog.show();
    }

    /**
     * 隐藏进度条
     */
    public void dismissProgressDialog() {
        // Safe to call when no dialog was ever shown or it is already closed.
        if (progDialog != null && progDialog.isShowing()) {
            progDialog.dismiss();
        }
    }

    /**
     * 检测网络, 没有网络时提示
     */
    public boolean isConnectNet() {
        // True means connected; on false the toast is already shown, so callers just return.
        if (CommonUtils.isConnectNet(this)) {
            return true;
        }
        Toast.makeText(this, getResources().getString(R.string.netshibai), Toast.LENGTH_SHORT).show();
        return false;
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * 设置状态栏颜色
     */
    public void myStatusBar(Activity activity, String color) {
        // setStatusBarColor exists only from Lollipop on, so older devices keep their default bar.
        // color must be a string Color.parseColor accepts, such as "#ff0000", or it throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(color));
        }
    }

    public void addActivity(Activity activity) {
        // Duplicates are skipped, so each activity is listed once however often it is added.
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    public void finishActivity(Activity activity) {
        activityList.remove(activity);
        activity.finish();
    }

    public void finishAllActivity() {
        // Already finishing activities are skipped. The list is then cleared whatever each
        // activity did.
        for (Activity activity : activityList) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }

    /**
     * 本地保存的密码只存摘要 "盐:PBKDF2摘要", 不存明文; stored 为已存的摘要时用它的盐, 结果与它相同即密码相同
     */
    public static String passwordHash(String password, String stored) {
        try {
            // 16-byte salt. With a stored value, the salt comes from the text before the first
            // ':', so rehashing the same password gives the same string.
            byte[] salt = new byte[16];
            // indexOf > 0 needs at least one char before the colon; otherwise a new random salt is
            // used and no match is possible.
            if (stored != null && stored.indexOf(':') > 0) {
                salt = Base64.decode(stored.substring(0, stored.indexOf(':')), Base64.NO_WRAP);
            } else {
                new SecureRandom().nextBytes(salt);
            }
            // 10000 iterations and a 256-bit key give a 32-byte hash, so the result is 24 Base64
            // chars of salt, a colon, then 44 chars of hash.
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
            return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    protected void onDestroy() {
        // Closing the dialog first keeps it from outliving its window, and removing this screen
        // keeps the static list from holding a destroyed activity.
        dismissProgressDialog();
        activityList.remove(this);
        super.onDestroy();
    }
}
