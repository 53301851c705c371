/*
 * Runs a form for posting a flea-market listing: it collects type, title, description, optional
 * price, phone, contact name, a validity period and pictures, checks them, and posts them in two
 * steps. The first request creates the listing and returns its id and page url; only after that
 * succeeds are the pictures uploaded under that id, and the page may then be shared to WeChat. The
 * picture list is the static ImageUtils.selectBitmap, which the grid adapter, camera results, the
 * upload and onDestroy all read or clear. The validity period lives in timeType, which the three
 * checkbox listeners keep in step.
 */
package cn.com.fenrabex.jiuyuan.ui.activity.wo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.constant.CommonConstant;
import cn.com.fenrabex.jiuyuan.entity.ImageItem;
import cn.com.fenrabex.jiuyuan.rongyun.server.utils.AMUtils;
import cn.com.fenrabex.jiuyuan.ui.activity.MyBaseActivity;
import cn.com.fenrabex.jiuyuan.ui.adapter.ImageAddAdapter;
import cn.com.fenrabex.jiuyuan.utils.FileUtils;
import cn.com.fenrabex.jiuyuan.utils.HttpUtils;
import cn.com.fenrabex.jiuyuan.utils.ImageUtils;
import cn.com.fenrabex.jiuyuan.utils.PermissionsManager;
import cn.com.fenrabex.jiuyuan.utils.SPUtils;
import cn.com.fenrabex.jiuyuan.utils.ScreenUtils;
import cn.com.fenrabex.jiuyuan.utils.TimeUtils;
import cn.com.fenrabex.jiuyuan.widget.MyEditText;
import cn.com.fenrabex.jiuyuan.widget.MyGridView;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.utils.WechatHelper;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mob.tools.utils.UIHandler;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.feezu.liuli.timeselector.TimeSelector;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发布跳蚤类
 *
 */
public class LaunchedMallActivity extends MyBaseActivity implements
        View.OnClickListener, PlatformActionListener, Handler.Callback {
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        view = LayoutInflater.from(this).inflate(
                R.layout.activity_launchedmall, null);
        setContentView(view);
        // initViews must run before initEvents, because initEvents attaches listeners to the views
        // that initViews looks up.
        initViews();
        initEvents();
    }

    private Context context;
    private Intent intent;
    private View view;
    // Top
    private RelativeLayout rl_back;
    private TextView tvTitle;
    private MyEditText edTitle, edContent, edMonery, edPhone,edName;
    private LinearLayout ll_lb_xxtype, ll_time;
    private Button btnCancle, btnSubmit;
    private CheckBox cb_ps_share;
    private CheckBox cb_lb_add_week, cb_lb_add_month, cb_lb_add_two_month;
    private MyGridView gv_lb_add;
    private TextView tv_lb_add_time, ed_xx_type;
    private String monery = "";
    /**
     * Holds only the WeChat platform settings given to ShareSDK in shareWXFriend; publishedStrater
     * builds its request in a local map of the same name.
     */
    private HashMap<String, Object> map;
    private ImageAddAdapter myAdapter = null;
    /**
     * Server id of the chosen listing type, returned by InformationTypeActivity; the request sends
     * this id, while the displayed name (StrType) is only checked for emptiness and used in the
     * share text.
     */
    private String typeid;
    private String StrType, title, content, StrTime, phone, name;

    protected void initViews() {
        context = LaunchedMallActivity.this;
        map = new HashMap<String, Object>();
        rl_back = (RelativeLayout) findViewById(R.id.rl_top_left);
        tvTitle = (TextView) findViewById(R.id.tv_top_title);
        tvTitle.setText("信息发布");
        // 信息类型
        ll_lb_xxtype = (LinearLayout) findViewById(R.id.ll_lb_xxtype);
        ed_xx_type = (TextView) findViewById(R.id.ed_xx_type);
        edTitle = (MyEditText) findViewById(R.id.ed_lb_title);
        edContent = (MyEditText) findViewById(R.id.ed_lb_content);
        edMonery = (MyEditText) findViewById(R.id.ed_lb_monery);
        edPhone = (MyEditText) findViewById(R.id.ed_lb_phone);
        // Phone and contact name start filled from the account number and nickname kept in
        // SharedPreferences, so the user can usually leave them as they are.
        edPhone.setText((String) SPUtils.get("sp_my_account", ""));
        edName = (MyEditText) findViewById(R.id.ed_lb_name);
        edName.setText((String) SPUtils.get("sp_my_nickname", ""));

        btnCancle = (Button) findViewById(R.id.btn_lb_add_cancle);
        btnSubmit = (Button) findViewById(R.id.btn_lb_add_submit);
        // 有效期
        ll_time = (LinearLayout) findViewById(R.id.ll_lb_add_time);
        tv_lb_add_time = (TextView) findViewById(R.id.tv_lb_add_time);

        // 图片添加
        gv_lb_add = (MyGridView) findViewById(R.id.gv_lb_add);
        int zwidth = ScreenUtils.getScreenWidth(context);
        int qiWidth = ScreenUtils.dp2px(context, 30);// 总边距
        int qWidth = ScreenUtils.dp2px(context, 3);// 图片之间的间距
        // Three thumbnails share one row: the screen width minus 30 dp of outer margin and two 3
        // dp gaps, divided by 3; on a 1080 px screen where 30 dp is 90 px and 3 dp is 9 px that
        // gives (1080 - 90 - 18) / 3 = 324 px.
        int width = ((zwidth - qiWidth - qWidth * 2) / 3);
        // The adapter works on the shared static picture list itself, so anything added to
        // ImageUtils.selectBitmap shows up after notifyDataSetChanged.
        myAdapter = new ImageAddAdapter(this, ImageUtils.selectBitmap,
                (ViewGroup) getWindow().getDecorView(), width, 6, 2);

        gv_lb_add.setAdapter(myAdapter);
        cb_ps_share = (CheckBox) findViewById(R.id.cb_lb);
        cb_lb_add_week = (CheckBox) findViewById(R.id.cb_lb_add_week);
        cb_lb_add_month = (CheckBox) findViewById(R.id.cb_lb_add_month);
        cb_lb_add_two_month = (CheckBox) findViewById(R.id.cb_lb_add_two_month);
    }

    protected void initEvents() {
        ll_lb_xxtype.setOnClickListener(this);
        btnCancle.setOnClickListener(this);
        rl_back.setOnClickListener(this);
        ll_time.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        // The three period boxes behave like radio buttons that can also be cleared; unchecking
        // the other two fires their own listeners with isChecked false, which set timeType to 0.
        cb_lb_add_week.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cb_lb_add_week.setChecked(true);
                    cb_lb_add_month.setChecked(false);
                    cb_lb_add_two_month.setChecked(false);
                    // Assigned after the sibling boxes are cleared, so their resets to 0 are
                    // overwritten; a setChecked call that does not change the state fires no
                    // listener.
                    timeType = 1;
                } else {
                    cb_lb_add_week.setChecked(false);
                    // Clearing the selected box leaves no period chosen, and publishedStrater then
                    // refuses to submit.
                    timeType = 0;
                }

            }
        });
        cb_lb_add_month
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            cb_lb_add_week.setChecked(false);
                            cb_lb_add_month.setChecked(true);
                            cb_lb_add_two_month.setChecked(false);
                            timeType = 2;
                        } else {
                            cb_lb_add_month.setChecked(false);
                            timeType = 0;
                        }

                    }
                });
        cb_lb_add_two_month
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            cb_lb_add_week.setChecked(false);
                            cb_lb_add_month.setChecked(false);
                            cb_lb_add_two_month.setChecked(true);
                            timeType = 3;
                        } else {
                            cb_lb_add_two_month.setChecked(false);
                            timeType = 0;
                        }

                    }
                });

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_top_left:
                this.finish();
                break;
            case R.id.ll_lb_xxtype:
                intent = new Intent(this, InformationTypeActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.ll_lb_add_time:
                String current = TimeUtils.getNowTime("yyyy-MM-dd HH:mm:ss");
                // The picker allows any time from now to two years ahead; the chosen time is only
                // shown in tv_lb_add_time, and the request builds its expiration from timeType
                // instead.
                String twoYear = TimeUtils.getNextDay(current, Calendar.YEAR, 2);
                TimeSelector timeSelector = new TimeSelector(this,
                        new TimeSelector.ResultHandler() {
                            @Override
                            public void handle(String time) {
                                tv_lb_add_time.setText(time);
                            }
                        }, current, twoYear);
                timeSelector.show();
                break;
            case R.id.btn_lb_add_cancle:
                finish();
                break;
            case R.id.btn_lb_add_submit:
                publishedStrater();
                break;
            default:
                break;
        }

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the type picker, 10 brings a new picture whose path is in
        // ImageUtils.imagePathFromCamera, and 11 only needs the grid redrawn because the shared
        // list may have changed.
        switch (requestCode) {
            case 1:
                // A null Intent, for example after backing out of the picker, leaves the earlier
                // type and typeid as they were.
                if (data != null) {
                    String type = data.getStringExtra("type");
                    typeid = data.getStringExtra("typeid");
                    ed_xx_type.setText(type);
                }
                break;
            case 10:
                // The path is checked as well as RESULT_OK so that a cancelled capture adds no
                // empty entry to the list.
                if (!TextUtils.isEmpty(ImageUtils.imagePathFromCamera) && resultCode == Activity.RESULT_OK) {
                    try {
                        ImageItem imageItem = new ImageItem();
                        imageItem.setImagePath(ImageUtils.imagePathFromCamera);
                        ImageUtils.selectBitmap.add(imageItem);
                        myAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 11:
                myAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    // 有效期类型：0 未选，1 一周，2 一个月，3 两个月
    private int timeType = 1;

    /**
     * 发布信息
     */
    private void publishedStrater() {
        // When isConnectNet reports no connection nothing is read or sent here.
        if (isConnectNet()) {
            StrType = ed_xx_type.getText().toString().trim();
            title = edTitle.getText().toString().trim();
            content = edContent.getText().toString().trim();
            monery = edMonery.getText().toString().trim();
            phone = edPhone.getText().toString().trim();
            StrTime = tv_lb_add_time.getText().toString().trim();
            name = edName.getText().toString().trim();

            // Checks stop at the first failure in this order: type, title, description, period,
            // phone present, phone format, then at least one picture, so only one toast appears
            // per tap.
            if (TextUtils.isEmpty(StrType)) {
                toastShort("类型不能为空");
            } else if (TextUtils.isEmpty(title)) {
                toastShort("标题不能为空");
            } else if (TextUtils.isEmpty(content)) {
                toastShort("介绍不能为空");
            } else if (timeType==0){
                toastShort("有效期不能为空!");
            }  else if (TextUtils.isEmpty(phone)) {
                toastShort("号码不能为空");
            } else if (!AMUtils.isMobile(phone)) {
                toastShort("非法手机号");
            } else {
                // 上传服务器
                int legth = ImageUtils.selectBitmap.size();
                if (legth == 0) {
                    toastShort("图片不能为空");
                } else {
                    // An empty contact name falls back to the stored nickname, which can itself be
                    // empty.
                    if(TextUtils.isEmpty(name)){
                        name = (String) SPUtils.get("sp_my_nickname", "");
                    }
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("userId", (String) SPUtils.get("sp_user_id", ""));
                    map.put("title", title);
                    map.put("content", content);
                    map.put("type", typeid);
                    // Price is optional; the "money" key is left out entirely when the field is
                    // blank rather than sent empty.
                    if(!TextUtils.isEmpty(monery)){
                        map.put("money", monery);
                    }
                    map.put("phone", phone);
                    map.put("name", name);
                    // Expiration is derived from the period code (1 week, 2 one month, 3 two
                    // months), not from the time shown in tv_lb_add_time.
                    map.put("expirationTime", TimeUtils.getSystemDayNext(timeType));
                    HttpUtils.httpPost(
                            "http://api.example/drive-travel/api/mall/createMall.json",
                            map, setStrategt);
                }

            }
        }

    }

    /**
     * Handles the create-listing response; a usable payload must carry "id" and "url", which
     * postPic needs for the picture upload and the share link.
     */
    public JsonHttpResponseHandler setStrategt = new JsonHttpResponseHandler() {
        @Override
        public void onStart() {
            super.onStart();
            // The progress dialog opened here is dismissed on every other path of onSuccess below;
            // once the pictures go up, postPic's handler dismisses it.
            showProgressDialog("发布中,请稍等...");
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            JSONObject jsonObject = HttpUtils.getJsonObject(LaunchedMallActivity.this,
                    response, "发布失败");
            if (jsonObject != null) {
                try {
                    String id = jsonObject.getString("id");
                    String url = jsonObject.getString("url");
                    int legth = ImageUtils.selectBitmap.size();
                    if (legth != 0) {
                        // Returning here skips the dismissProgressDialog at the end, so the dialog
                        // stays up during the picture upload.
                        postPic(id, url);
                        return;
                    } else {
                        dismissProgressDialog();
                        toastShort("发布失败");
                        finishAllActivity();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                toastShort("发布失败");
            }
            dismissProgressDialog();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            // Shows the server's raw text body, which arrives when the reply is not JSON.
            toastShort(responseString);
            dismissProgressDialog();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                              JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            toastShort("发布失败");
            dismissProgressDialog();
        }
    };

    /**
     * Uploads every picture in the shared list as one request tagged with the listing id; on
     * success it may share the listing and then closes the form.
     */
    private void postPic(String id, String url) {
        RequestParams paramTwo = ImageUtils.compressionImage("7", id,
                ImageUtils.selectBitmap);
        HttpUtils.uploadPost("http://api.example/drive-travel/api/upload/addSrc.json",
                paramTwo, new JsonHttpResponseHandler() {
                    String error = "发布失败";

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        // The directory in CommonConstant.saveDirTemp is deleted as soon as any
                        // JSON reply arrives, before the reply is checked.
                        File savePath = new File(CommonConstant.saveDirTemp);
                        if (savePath.exists()) {
                            FileUtils.deleteDir(savePath);
                        }
                        dismissProgressDialog();
                        JSONArray jsonArray = HttpUtils.getJsonArray(
                                LaunchedMallActivity.this, response, error);
                        if (jsonArray != null) {
                            // Sharing is optional and uses the first returned image address as the
                            // thumbnail and the page url from the create step as the link.
                            if (cb_ps_share.isChecked()) {
                                try {
                                    String[] arrayimg = new String[jsonArray
                                            .length()];
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        arrayimg[i] = jsonArray.getString(i);
                                    }
                                    shareWXFriend(arrayimg[0],url);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Tells MyActivity to reload its data the next time it is shown.
                            MyActivity.isRefresh = true;
                            toastShort("发布成功");
                            // The shared list is emptied before finishing so the next form starts
                            // with no pictures.
                            ImageUtils.selectBitmap.clear();
                            finish();
                        } else {
                            toastShort(error);
                            dismissProgressDialog();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        dismissProgressDialog();
                        toastShort(responseString);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        dismissProgressDialog();
                        toastShort(error);
                    }
                });
    }

    protected void onRestart() {
        // The shared picture list can change while another screen is on top, so the grid is
        // redrawn when this activity comes back.
        myAdapter.notifyDataSetChanged();
        super.onRestart();
    }

    @SuppressWarnings("unused")
    private static List<ImageItem> getSelectedImages() {
        return ImageUtils.selectBitmap;
    }

    protected void onDestroy() {
        super.onDestroy();
        // Clearing here also discards pictures picked for a listing that was never sent, since the
        // list is static and outlives the activity.
        ImageUtils.selectBitmap.clear();
        ShareSDK.stopSDK(this);
    }

    public void onComplete(Platform plat, int action,
                           HashMap<String, Object> hashMap) {
        // ShareSDK may report on a background thread, so each result is sent through UIHandler to
        // handleMessage on the main thread.
        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = plat;
        UIHandler.sendMessage(msg, this);

    }

    public void onError(Platform platform, int i, Throwable throwable) {
        Message msg = new Message();
        // Only this callback sets what to 1; onComplete and onCancel leave it at 0, so
        // handleMessage shows a toast for errors alone.
        msg.what = 1;
        UIHandler.sendMessage(msg, this);
    }

    public void onCancel(Platform platform, int i) {
        Message msg = new Message();
        msg.what = 0;
        UIHandler.sendMessage(msg, this);
    }

    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            toastShort("分享失败");
        }
        // Returning false reports the message as not consumed.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards permission results to the shared PermissionsManager so requests made through it
        // get their answers.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions,
                grantResults);
    }

    /**
     * 微信分享
     *
     * @param img
     * @param url
     */
    private void shareWXFriend(String img,String url) {
        Platform circle = ShareSDK.getPlatform(this, Wechat.NAME);
        // isClientValid checks that the WeChat client is installed; without it the user only gets
        // a toast.
        if (circle.isClientValid()) {
            // The platform settings go into the field map and are registered before initSDK and
            // before getting share parameters.
            map.put("AppId", "YOUR_WECHAT_APP_ID");
            map.put("Enable", "true");
            map.put("BypassApproval", "false");
            ShareSDK.setPlatformDevInfo(Wechat.NAME, map);
            ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY");// 跳蚤市场
            WechatHelper.ShareParams sp = new WechatHelper.ShareParams();
            sp.setShareType(Platform.SHARE_WEBPAGE);
            sp.setTitle("救援跳蚤市场");
            // Share text is built from the values read at submit time, for example
            // "type:title,联系人：name,phone".
            sp.setText(StrType+":"+title+",联系人："+name+","+phone);
            sp.setImageUrl(img);
            sp.setUrl(url);
            // Registering this activity as listener routes the share result to onComplete, onError
            // or onCancel.
            circle.setPlatformActionListener(this);
            circle.share(sp);
        } else {
            toastShort("您还未安装安装微信客户端");
        }
    }
}
