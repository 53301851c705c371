/*
 * Changes the logged-in user's password. The confirm handler checks that all three fields are
 * filled, that the old password matches the value cached under "sp_my_password", and that both new
 * entries agree. It then posts the userId, old and new passwords to the modify endpoint. On
 * success the handler caches passwordHash of the new password and closes the screen. mOldPassword
 * and mNewPassword carry the accepted values from the click to the request and its reply.
 */
package cn.com.fenrabex.jiuyuan.rongyun.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.ui.activity.MyBaseActivity;
import cn.com.fenrabex.jiuyuan.utils.HttpUtils;
import cn.com.fenrabex.jiuyuan.utils.SPUtils;
import cn.com.fenrabex.jiuyuan.widget.MyEditText;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class UpdatePasswordActivity extends MyBaseActivity implements View.OnClickListener {

    private TextView toptitle;
    private RelativeLayout ll_back;
    private MyEditText oldPasswordEdit, newPasswrodEdit, newPassword2Edit;
    private Button confirm;
    private String mOldPassword, mNewPassword;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;


    /**
     * Opens the "config" preferences and its editor before the views are set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pswd);
        sp = getSharedPreferences("config", MODE_PRIVATE);
        editor = sp.edit();
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        ll_back = (RelativeLayout) findViewById(R.id.rl_top_left);
        toptitle = (TextView) findViewById(R.id.tv_top_title);
        toptitle.setText("密码修改");
        oldPasswordEdit = (MyEditText) findViewById(R.id.old_password);
        newPasswrodEdit = (MyEditText) findViewById(R.id.new_password);
        newPassword2Edit = (MyEditText) findViewById(R.id.new_password2);
        confirm = (Button) findViewById(R.id.update_pswd_confirm);
    }

    @Override
    protected void initEvents() {
        confirm.setOnClickListener(this);
        // The back button gets its own anonymous listener, so the activity's onClick only ever
        // serves the confirm button and needs no view-id switch.
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    @Override
    public void onClick(View view) {
        String old = oldPasswordEdit.getText().toString().trim();
        String new1 = newPasswrodEdit.getText().toString().trim();
        String new2 = newPassword2Edit.getText().toString().trim();
        // SPUtils.get falls back to "" when nothing is cached, and adding "" turns the result into
        // a String for the comparisons below.
        String cachePassword = SPUtils.get("sp_my_password", "") + "";//先从缓存读取密码 (摘要, 旧版本存的是明文)
        if (TextUtils.isEmpty(old)) {
            toastShort(getString(R.string.original_password));
        } else if (TextUtils.isEmpty(new1)) {
            toastShort(getString(R.string.new_password_not_null));
        } else if (TextUtils.isEmpty(new2)) {
            toastShort(getString(R.string.confirm_password_not_null));
        } else if (!cachePassword.equals(old) && !cachePassword.equals(passwordHash(old, cachePassword))) {
            toastShort(getString(R.string.original_password_mistake));
        } else if (!new1.equals(new2)) {
            toastShort(getString(R.string.passwords_do_not_match));
        } else {
            // Kept in fields because setUpdatepassword and the asynchronous success handler read
            // them after onClick returns.
            mOldPassword = old;
            mNewPassword = new1;
            //修改密码
            setUpdatepassword();
        }
    }

    /**
     * 请求服务器修改密码(服务器核对原密码),成功后将新密码的摘要存储到缓存中
     */
    private void setUpdatepassword() {
        // Nothing is sent when isConnectNet is false.
        if (isConnectNet()) {
            Map<String, String> map = new HashMap<String, String>();
            // The user id comes from the cache and becomes "" if none is stored.
            map.put("userId", SPUtils.get("sp_user_id", "") + "");
            map.put("oldPassword", mOldPassword);
            map.put("password", mNewPassword);
            HttpUtils.httpPost("https://app.example/drive-travel/api/userLogin/modifyPassword.json", map, setUpdatePassword);
        }
    }

    /**
     * Shares the error text across all failure paths. The three onFailure overloads cover text,
     * JSON object and JSON array error bodies, and each one closes the progress dialog opened in
     * onStart.
     */
    public JsonHttpResponseHandler setUpdatePassword = new JsonHttpResponseHandler() {
        String error = "修改失败";

        @Override
        public void onStart() {
            super.onStart();
            showProgressDialog("修改中,请稍等...");
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            String result = HttpUtils.getStrings(UpdatePasswordActivity.this, response, error);
            if (!TextUtils.isEmpty(result)) {
                toastShort("修改成功");
                // The cache is updated only after the server accepts the change. The value stored
                // is passwordHash of the new password with null as the second argument, and the
                // check in onClick compares against this stored value next time.
                SPUtils.put("sp_my_password", passwordHash(mNewPassword, null));
                finish();
            } else {
                toastShort("修改失败");
            }
            // Runs even after finish, because finish only schedules closing, so the dialog is
            // always dismissed.
            dismissProgressDialog();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            toastShort(error);
            dismissProgressDialog();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            toastShort(error);
            dismissProgressDialog();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            toastShort(error);
            dismissProgressDialog();
        }
    };
}
