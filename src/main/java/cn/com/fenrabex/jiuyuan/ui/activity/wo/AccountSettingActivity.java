/*
 * Settings screen where each row's click in onClick opens another screen, clears the cache, checks
 * for an update or logs out. initViews reads stored values through SPUtils, shows the cache size
 * and reads the installed versionCode. detectionVersion posts that code, and the getDate handler
 * compares the server's versionCode with the installed one to decide whether to start UpateApp.
 * Logout clears stored personal data, logs out of RongIM, sets MainRescueActivity.isRefresh and
 * finishes.
 */
package cn.com.fenrabex.jiuyuan.ui.activity.wo;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.rongyun.server.widget.DialogWithYesOrNoUtils;
import cn.com.fenrabex.jiuyuan.rongyun.ui.activity.NewMessageRemindActivity;
import cn.com.fenrabex.jiuyuan.rongyun.ui.activity.UpdatePasswordActivity;
import cn.com.fenrabex.jiuyuan.ui.activity.MyBaseActivity;
import cn.com.fenrabex.jiuyuan.ui.activity.rescue.MainRescueActivity;
import cn.com.fenrabex.jiuyuan.utils.DataCleanManager;
import cn.com.fenrabex.jiuyuan.utils.HttpUtils;
import cn.com.fenrabex.jiuyuan.utils.SPUtils;
import cn.com.fenrabex.jiuyuan.utils.UpateApp;

import com.loopj.android.http.JsonHttpResponseHandler;

import io.rong.imkit.RongIM;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * [Description]
 * 设置
 */
public class AccountSettingActivity extends MyBaseActivity implements View.OnClickListener {

    private RelativeLayout ll_back, mPassword, mPrivacy, mNewMessage, mClean, mExit, ac_set_change_version, ac_set_change_about;
    private TextView toptitle,tv_my_app_version;

    /**
     * Filled in initViews; getDate compares the server version against its versionCode.
     */
    private PackageInfo info = null;
    /**
     * Installed version code as a string, sent to the server by detectionVersion.
     */
    private String versionCode;
    /**
     * Created only when the server reports a newer version.
     */
    private UpateApp mUpdateManager;
    private PackageManager manager;
    private TextView tv_set_cache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_set);
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        ll_back = (RelativeLayout) findViewById(R.id.rl_top_left);
        toptitle = (TextView) findViewById(R.id.tv_top_title);
        toptitle.setText("系统设置");
        tv_my_app_version = (TextView) findViewById(R.id.tv_my_app_version);
        mPassword = (RelativeLayout) findViewById(R.id.ac_set_change_pswd);
        // When the stored "sp_is_party" flag is true the change-password row is hidden; the
        // default is false, which shows it.
        if((boolean)SPUtils.get("sp_is_party",false)){
            mPassword.setVisibility(View.GONE);
        }else{
            mPassword.setVisibility(View.VISIBLE);
        }
        mPrivacy = (RelativeLayout) findViewById(R.id.ac_set_privacy);
        mNewMessage = (RelativeLayout) findViewById(R.id.ac_set_new_message);
        mClean = (RelativeLayout) findViewById(R.id.ac_set_clean);
        mExit = (RelativeLayout) findViewById(R.id.ac_set_exit);
        ac_set_change_version = (RelativeLayout) findViewById(R.id.rl_set_change_version);
        ac_set_change_about = (RelativeLayout) findViewById(R.id.ac_set_change_about);
        tv_set_cache = (TextView) findViewById(R.id.tv_set_cache);
        // The shown version comes from the stored "sp_version" value, so an empty value displays
        // just "V".
        tv_my_app_version.setText("V"+(String)SPUtils.get("sp_version",""));

        // If the cache size can't be computed, the exception is only logged and the label keeps
        // its layout text.
        try {
            tv_set_cache.setText("("+DataCleanManager.getTotalCacheSize(this)+")");
        }catch (Exception e){
            e.printStackTrace();
        }
        manager = this.getPackageManager();
        // If the package lookup fails, the exception is only logged.
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
            versionCode = Integer.toString(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initEvents() {
        mPassword.setOnClickListener(this);
        mPrivacy.setOnClickListener(this);
        mNewMessage.setOnClickListener(this);
        mClean.setOnClickListener(this);
        ac_set_change_version.setOnClickListener(this);
        mExit.setOnClickListener(this);
        ll_back.setOnClickListener(this);
        ac_set_change_about.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //新消息提醒
            case R.id.ac_set_new_message:
                startActivity(new Intent(this, NewMessageRemindActivity.class));
                break;
            //修改密码
            case R.id.ac_set_change_pswd:
                startActivity(new Intent(this, UpdatePasswordActivity.class));
                break;
            //关于拖车帮
            case R.id.ac_set_change_about:
                startActivity(AboutActivity.class);
                break;
            //版本检测
            case R.id.rl_set_change_version:
                detectionVersion();
                break;
            //清空缓存
            case R.id.ac_set_clean:
                // Only exectEvent matters here; the edit and password callbacks of the dialog
                // interface are left empty.
                DialogWithYesOrNoUtils.getInstance().showDialog(this, "是否清除缓存?", new DialogWithYesOrNoUtils.DialogCallBack() {

                    @Override
                    public void exectEvent() {
                        // Recomputes the size after clearing so the label shows what remains.
                        DataCleanManager.clearAllCache(AccountSettingActivity.this);
                        try {
                            tv_set_cache.setText("("+DataCleanManager.getTotalCacheSize(AccountSettingActivity.this)+")");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        toastShort("清除成功");
                    }

                    @Override
                    public void exectEditEvent(String editText) {

                    }

                    @Override
                    public void updatePassword(String oldPassword, String newPassword) {

                    }
                });
                break;
            //退出登录
            case R.id.ac_set_exit:
                // On confirm, stored personal data is cleared first, then the RongIM connection is
                // logged out, then the static refresh flag on MainRescueActivity is set before
                // this screen closes.
                DialogWithYesOrNoUtils.getInstance().showDialog(this, "是否退出登录?", new DialogWithYesOrNoUtils.DialogCallBack() {

                    @Override
                    public void exectEvent() {
                        //清除我的信息
                        SPUtils.clearPersonData();
                        RongIM.getInstance().logout();// 断开融云连接
                        MainRescueActivity.isRefresh=true;
                        finish();
                    }

                    @Override
                    public void exectEditEvent(String editText) {

                    }

                    @Override
                    public void updatePassword(String oldPassword, String newPassword) {

                    }
                });
                break;
            case R.id.rl_top_left:
                finish();
                break;

        }
    }

    /**
     * Deletes depth-first: a file is deleted directly, a directory has each child deleted
     * recursively and is then removed, and a directory whose listing is empty or null is deleted
     * at once.
     */
    public void deleteFile(File file) {
        if (file.isFile()) {// 是否为文件
            file.delete();
            return;
        }

        if (file.isDirectory()) {// 如果是文件夹
            File[] childFile = file.listFiles();
            if (childFile == null || childFile.length == 0) {
                file.delete();//如果文件夹为空，则删除文件夹
                return;
            }
            for (File f : childFile) {
                deleteFile(f);//递归调用
            }
            file.delete();//删除文件夹
        }
    }
    /**
     * Posts the installed version code only when connected; the reply goes to the shared getDate
     * handler.
     */
    private void detectionVersion() {
        if(isConnectNet()) {
            Map<String, String> map = new HashMap<>();
            map.put("version", versionCode);
            HttpUtils.httpPost("http://api.example/drive-travel/api/system/version.json", map, getDate);
        }
    }
    /**
     * Handles the version-check reply and decides between starting the updater and reporting that
     * the app is current.
     */
    public JsonHttpResponseHandler getDate=new JsonHttpResponseHandler() {

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            JSONObject jsonObject = HttpUtils.getJsonObject(AccountSettingActivity.this, response, "获取失败");
            if (jsonObject != null) {
                try {
                    String versionCode = jsonObject.getString("versionCode");
                    String versionDesc = jsonObject.getString("versionDesc");
                    boolean compel = jsonObject.getBoolean("compel");
                    // Compares as integers: a server code of 12 against installed 11 starts
                    // UpateApp with the description and the compel flag, while 11 shows the
                    // latest-version message. Missing keys or a non-numeric code are caught and
                    // only logged.
                    if (Integer.parseInt(versionCode) > info.versionCode) {
                        mUpdateManager = new UpateApp(AccountSettingActivity.this, versionDesc,compel);
                        mUpdateManager.checkUpdateInfo();
                    } else {
                        toastShort("已经是最新版本");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            // Shows the raw error body returned by the server as the message.
            toastShort(responseString);
        }
    };

}
