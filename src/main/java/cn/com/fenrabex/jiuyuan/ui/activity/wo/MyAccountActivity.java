/*
 * Lets the user view and edit a personal profile: portrait, nickname, city, birthday and sex.
 * initViews fills each row from values cached in SPUtils, and onClick opens the matching editor: a
 * picker screen, the time selector, a list dialog or, for the portrait, a permission check
 * followed by a popup. Every nickname, city, birthday and sex edit ends in updateInformation,
 * which posts one update request and, only on success, writes the changed value back to SPUtils
 * and its row label. Portrait edits pass through onActivityResult's crop and compression steps and
 * are uploaded through the upload handler, which stores and displays the returned image address.
 */
package cn.com.fenrabex.jiuyuan.ui.activity.wo;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.constant.CommonConstant;
import cn.com.fenrabex.jiuyuan.entity.ImageItem;
import cn.com.fenrabex.jiuyuan.rongyun.ui.activity.UpdateNameActivity;
import cn.com.fenrabex.jiuyuan.ui.activity.CityListActivity;
import cn.com.fenrabex.jiuyuan.ui.activity.MyBaseActivity;
import cn.com.fenrabex.jiuyuan.utils.FileUtils;
import cn.com.fenrabex.jiuyuan.utils.HttpUtils;
import cn.com.fenrabex.jiuyuan.utils.ImageUtils;
import cn.com.fenrabex.jiuyuan.utils.PermissionsManager;
import cn.com.fenrabex.jiuyuan.utils.PermissionsResultAction;
import cn.com.fenrabex.jiuyuan.utils.SPUtils;
import cn.com.fenrabex.jiuyuan.utils.TimeUtils;
import cn.com.fenrabex.jiuyuan.widget.CircleImageView;
import cn.com.fenrabex.jiuyuan.widget.MyPopupWindow;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.feezu.liuli.timeselector.TimeSelector;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountActivity extends MyBaseActivity implements View.OnClickListener {
    private RelativeLayout ll_back, nameItem, rl_my_city, rl_my_age, rl_my_sex;
    private TextView toptitle, mName, tv_my_city, tv_my_age, tv_my_sex;
    private RelativeLayout portraitItem;
    private CircleImageView mImageView;
    /**
     * intent is reused for both the nickname and city screens and is overwritten on each tap.
     */
    private Intent intent;
    /**
     * cityString holds the city name between the city screen's result and the update reply,
     * because the request itself carries only the city code.
     */
    private String cityString, ageString, sexString, nicknameString;
    /**
     * The inflated root is kept so the portrait popup can be shown anchored to it.
     */
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = getLayoutInflater().inflate(R.layout.activity_myaccount, null);
        setContentView(view);
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        ll_back = (RelativeLayout) findViewById(R.id.rl_top_left);
        toptitle = (TextView) findViewById(R.id.tv_top_title);
        toptitle.setText(R.string.de_actionbar_myacc);
        portraitItem = (RelativeLayout) findViewById(R.id.rl_my_portrait);
        nameItem = (RelativeLayout) findViewById(R.id.rl_my_username);
        mImageView = (CircleImageView) findViewById(R.id.img_my_portrait);
        // The portrait shows whatever address sp_user_face holds, which the upload handler
        // replaces after a successful upload.
        ImageLoader.getInstance().displayImage(SPUtils.get("sp_user_face", "") + "", mImageView, ImageUtils.imageFace());
        mName = (TextView) findViewById(R.id.tv_my_username);
        nicknameString = String.valueOf(SPUtils.get("sp_my_nickname", ""));
        mName.setText(nicknameString);

        rl_my_city = (RelativeLayout) findViewById(R.id.rl_my_city);
        tv_my_city = (TextView) findViewById(R.id.tv_my_city);
        cityString = String.valueOf(SPUtils.get("sp_my_city", ""));
        // Each row falls back to the label 选择 when its cached value is empty.
        if (TextUtils.isEmpty(cityString)) {
            tv_my_city.setText("选择");
        } else {
            tv_my_city.setText(cityString);
        }
        rl_my_age = (RelativeLayout) findViewById(R.id.rl_my_age);
        tv_my_age = (TextView) findViewById(R.id.tv_my_age);
        // The cached value is a birthdate, not an age; the row shows the age derived from it, and
        // a parse failure leaves the label as the layout set it.
        ageString = String.valueOf(SPUtils.get("sp_my_age", ""));
        if (TextUtils.isEmpty(ageString)) {
            tv_my_age.setText("选择");
        } else {
            try {
                tv_my_age.setText(String.valueOf(TimeUtils.getCurrentAgeByBirthdate(ageString)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        sexString = String.valueOf(SPUtils.get("sp_my_sex", ""));
        rl_my_sex = (RelativeLayout) findViewById(R.id.rl_my_sex);
        tv_my_sex = (TextView) findViewById(R.id.tv_my_sex);
        if (TextUtils.isEmpty(sexString)) {
            tv_my_sex.setText("选择");
        } else {
            tv_my_sex.setText(sexString);
        }
    }

    @Override
    protected void initEvents() {
        portraitItem.setOnClickListener(this);
        nameItem.setOnClickListener(this);
        ll_back.setOnClickListener(this);
        rl_my_city.setOnClickListener(this);
        rl_my_sex.setOnClickListener(this);
        rl_my_age.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_top_left:
                finish();
                break;
            case R.id.rl_my_portrait:
                // With no connection the tap does nothing; otherwise the popup opens only after
                // storage read permission is granted and external storage is mounted, and a denial
                // is ignored.
                if (isConnectNet()) {
                    PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(MyAccountActivity.this, new String[] {
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    }, new PermissionsResultAction() {
                        @Override
                        public void onGranted() {
                            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                MyPopupWindow myPopupWindow = new MyPopupWindow(MyAccountActivity.this, 1, 1);
                                myPopupWindow.showPopupWindow(view);
                            } else {
                                toastShort("没有SD卡");
                            }
                        }

                        @Override
                        public void onDenied(String permission) {

                        }
                    });
                }
                break;
            case R.id.rl_my_username:
                // Request code 2 routes the returned name to the nickname case of
                // onActivityResult.
                intent = new Intent(MyAccountActivity.this, UpdateNameActivity.class);
                intent.putExtra("title", "昵称");
                intent.putExtra("name", mName.getText().toString().trim());
                intent.putExtra("id", "1");
                startActivityForResult(intent, 2);
                break;
            case R.id.rl_my_age:
                // 启动时间选择器
                String beginTime = TimeUtils.getNowTime("yyyy-MM-dd HH:mm:ss");
                // The selectable range runs from fifty years before now up to now: endTime is the
                // earlier bound and is passed first, beginTime second.
                String endTime = TimeUtils.getNextDay(beginTime, Calendar.YEAR, -50);
                TimeSelector timeSelector = new TimeSelector(MyAccountActivity.this, new TimeSelector.ResultHandler() {
                    @Override
                    public void handle(String time) {
                        // Only the first ten characters, the date part, are kept and sent as the
                        // birthday; the other arguments are empty, so the success handler updates
                        // only the birthday.
                        String age = time.substring(0, 10);
                        updateInformation("", age, "", "", "");
                    }
                }, endTime, beginTime);
                // 显示时间选择器
                timeSelector.show();
                // The mode is set after show; YMD limits the selection to year, month and day.
                timeSelector.setMode(TimeSelector.MODE.YMD);
                break;
            case R.id.rl_my_sex:
                // 显示一个列表的Dialog
                showListDialog();
                break;
            case R.id.rl_my_city:
                // The city list's reply comes back under request code 1, handled in
                // onActivityResult.
                intent = new Intent(MyAccountActivity.this, CityListActivity.class);
                intent.putExtra("type", "1");
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cases 1 and 2 check only that data is present, not resultCode.
        String cityCode;
        String nickname = "";
        switch (requestCode) {
            case 1:
                if (data != null) {
                    // The name is kept in the field for updateInformation's success handler; only
                    // the code goes to the server.
                    cityString = data.getStringExtra("cityName");
                    cityCode = data.getStringExtra("cityCode");
                    updateInformation(cityCode, "", "", "", "");
                }
                break;
            case 2:
                if (data != null) {
                    nickname = data.getStringExtra("name");
                    updateInformation("", "", nickname, "", "");
                }
                break;
            case 10: // 调用相机拍照
                try {
                    // 有捕获地址，去裁切
                    if (!TextUtils.isEmpty(ImageUtils.imagePathFromCamera) && resultCode == RESULT_OK) {
                        ImageUtils.cropImage(MyAccountActivity.this, ImageUtils.imagePathFromCamera);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 11: // 调用相册
                try {
                    if (data != null && data.getData() != null) {
                        Uri uri = data.getData();
                        // The gallery returns a Uri, which is turned into a file path before
                        // cropping.
                        String fileName = ImageUtils.getRealPathFromURI(MyAccountActivity.this, uri);
                        ImageUtils.cropImage(MyAccountActivity.this, fileName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 12: // 检测裁切之后的图片大小，并压缩
                // 取消裁切时没有新头像
                if (resultCode != RESULT_OK) {
                    break;
                }
                try {
                    // 得到本地图片路径
                    String fileName = ImageUtils.cropImageUri.getPath();
                    List<ImageItem> itemList = new ArrayList<ImageItem>();
                    ImageItem imageItem = new ImageItem();
                    imageItem.setImagePath(fileName);
                    itemList.add(imageItem);
                    // 将图片压缩之后转化成RequestParams，进行上传
                    RequestParams cRequestParams = new RequestParams();
                    // 做图片压缩，在压缩成功之后上传头像
                    cRequestParams = ImageUtils.compressionImage("1", null, itemList);
                    HttpUtils.uploadPost("http://app.example/drive-travel/api/upload/addSrc.json", cRequestParams, upload);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while compressing or starting the upload shows the failure
                    // toast.
                    toastShort("头像修改失败");
                }
                break;
        }
    }

    /**
     * Shared handler for the portrait upload; it shows a progress dialog at start and each
     * overridden outcome dismisses it.
     */
    public JsonHttpResponseHandler upload = new JsonHttpResponseHandler() {
        @Override
        public void onStart() {
            super.onStart();
            showProgressDialog("头像上传中,请稍等...");
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            // 删除图片压缩文件
            File savePath = new File(CommonConstant.saveDirTemp);
            if (savePath.exists()) {
                FileUtils.deleteDir(savePath);
            }
            dismissProgressDialog();
            // When getJsonArray yields null, only the dialog is dismissed.
            JSONArray jsonArray = HttpUtils.getJsonArray(MyAccountActivity.this, response, "头像修改失败");
            if (jsonArray != null) {
                String iconString = null;
                try {
                    // The loop keeps the last string in the array, so for ["a.jpg","b.jpg"] the
                    // portrait becomes b.jpg; it is saved to sp_user_face and loaded into the
                    // view.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        iconString = jsonArray.getString(i);
                    }
                    dismissProgressDialog();
                    toastShort("头像修改成功");
                    SPUtils.put("sp_user_face", iconString);
                    ImageLoader.getInstance().displayImage(iconString, mImageView, ImageUtils.imageFace());
                } catch (JSONException e) {
                    dismissProgressDialog();
                    toastShort("头像修改失败");
                    e.printStackTrace();
                }
            } else {
                dismissProgressDialog();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            // The raw text body is shown as the toast, while the two JSON overloads below show the
            // error body only when one was parsed.
            toastShort(responseString);
            dismissProgressDialog();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            if (errorResponse != null) {
                toastShort(errorResponse.toString());
            }
            dismissProgressDialog();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            if (errorResponse != null) {
                toastShort(errorResponse.toString());
            }
            dismissProgressDialog();
        }
    };

    // 参数依次为：城市，生日，昵称，快捷标签，性别
    private void updateInformation(String city, String age, String nickname, String tag, String sex) {
        // Without a connection nothing is sent and no field changes. All six keys are always sent,
        // with empty strings for fields not being edited; each call in this class fills one of
        // city, age, nickname or sex and leaves tag empty.
        if (isConnectNet()) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("userId", SPUtils.get("sp_user_id", "") + "");
            map.put("birthday", age);
            map.put("nickName", nickname);
            map.put("tag", tag);
            map.put("sex", sex);
            map.put("city", city);
            Log.i("Main1", "修改个人信息:" + map.toString());
            HttpUtils.httpPost("http://app.example/drive-travel/api/user/updatePersoninfo.json", map, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    showProgressDialog("修改中,请稍等...");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    String result = HttpUtils.getStrings(MyAccountActivity.this, response, "修改失败");
                    // A non-empty result counts as success; then only the non-empty arguments are
                    // written to SPUtils and their rows, so for a sex change only sp_my_sex and
                    // tv_my_sex update.
                    if (!TextUtils.isEmpty(result)) {
                        if (!TextUtils.isEmpty(nickname)) {
                            SPUtils.put("sp_my_nickname", nickname);
                            mName.setText(nickname);
                        }
                        if (!TextUtils.isEmpty(age)) {
                            SPUtils.put("sp_my_age", age);
                            try {
                                // The row shows the age computed from the new birthdate, while
                                // SPUtils keeps the birthdate itself, matching how initViews reads
                                // it.
                                tv_my_age.setText(String.valueOf(TimeUtils.getCurrentAgeByBirthdate(age)));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (!TextUtils.isEmpty(city)) {
                            // The city code goes to sp_my_city_id and the name saved earlier in
                            // cityString to sp_my_city.
                            SPUtils.put("sp_my_city_id", city);
                            SPUtils.put("sp_my_city", cityString);
                            tv_my_city.setText(cityString);
                        }
                        if (!TextUtils.isEmpty(sex)) {
                            SPUtils.put("sp_my_sex", sex);
                            tv_my_sex.setText(sex);
                        }
                        toastShort("修改成功");
                    } else {
                        toastShort("修改失败");
                    }
                    dismissProgressDialog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    toastShort(responseString);
                    dismissProgressDialog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // A JSON error body is not shown; the user sees a fixed failure message.
                    toastShort("修改失败");
                    dismissProgressDialog();
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Grant results are handed to PermissionsManager, through which the portrait tap requested
        // storage access.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    /**
     * 定义列表对话框，选择性别
     */
    public void showListDialog() {
        // The chosen label itself is sent as the sex value, e.g. which 1 sends "女".
        final String[] items = { "男", "女" };
        AlertDialog.Builder listDialog = new AlertDialog.Builder(MyAccountActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        listDialog.setTitle("性别:");
        listDialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String sex = items[which];
                updateInformation("", "", "", "", sex);
                dialog.dismiss();
            }
        });
        listDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Not cancelable, so the dialog closes only through a choice or the cancel button.
        listDialog.setCancelable(false);
        listDialog.show();
    }

}
