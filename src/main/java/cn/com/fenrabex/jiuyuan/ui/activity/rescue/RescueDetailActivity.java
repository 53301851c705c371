/*
 * Shows one towing or business post with its pictures and comments, and lets a logged-in user mark
 * it, take the order or add a comment. onCreate binds a RecyclerView plus an inflated header view,
 * then getData loads the post. showData fills the header, refills commentList and calls showState.
 * addMark, takeOrder and addComment each post through ActionHandler and update the shared fields
 * signState, signNum, state or commentList before calling showState again. showState both redraws
 * the status controls and resets the activity result to the latest values.
 */
package cn.com.fenrabex.jiuyuan.ui.activity.rescue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.constant.UrlConstant;
import cn.com.fenrabex.jiuyuan.entity.CommentEntity;
import cn.com.fenrabex.jiuyuan.ui.activity.LoginActivity;
import cn.com.fenrabex.jiuyuan.ui.activity.MyBaseActivity;
import cn.com.fenrabex.jiuyuan.ui.activity.wo.PersonalDetailsActivity;
import cn.com.fenrabex.jiuyuan.ui.adapter.BaImageAdapter;
import cn.com.fenrabex.jiuyuan.ui.adapter.RescueCommentAdapter;
import cn.com.fenrabex.jiuyuan.utils.HttpUtils;
import cn.com.fenrabex.jiuyuan.utils.ImageUtils;
import cn.com.fenrabex.jiuyuan.utils.SPUtils;
import cn.com.fenrabex.jiuyuan.utils.ScreenUtils;
import cn.com.fenrabex.jiuyuan.utils.TimeUtils;
import cn.com.fenrabex.jiuyuan.widget.CircleImageView;
import cn.com.fenrabex.jiuyuan.widget.MyEditText;
import cn.com.fenrabex.jiuyuan.widget.MyGridView;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 救援详情 (extras "id", "type"; result extras "signState", "signNum", "state")
 */
public class RescueDetailActivity extends MyBaseActivity implements View.OnClickListener {

    private Context context;
    /**
     * id is sent with every request. type only picks the title: "1" gives 业务详情, and anything else,
     * null included, gives 拖车详情.
     */
    private String id, type;
    /**
     * Filled by showData from the server. signState, signNum and state are then changed by the
     * actions and echoed back through setResult in showState; userid is the publisher whose
     * profile the header opens.
     */
    private String userid, signState, signNum, state;

    private RelativeLayout rl_top_left;
    private TextView toptitle;
    private RecyclerView rv_rescue_detail;
    /**
     * Loading indicator shown until the detail request ends or is skipped because the device is
     * offline.
     */
    private View ProgressBar;
    private LinearLayout ll_rescue_detail_bottom;
    private MyEditText et_comment;
    private Button btn_send, btn_mark, btn_take;

    // 头部: 信息内容
    private View mHeadView;
    private LinearLayout ll_owner;
    private CircleImageView iv_face;
    private TextView tv_name, tv_create_time, tv_state, tv_sign, tv_start, tv_end, tv_city, tv_time, tv_car,
            tv_need, tv_price, tv_contact, tv_content, tv_comment_title;
    private MyGridView gv_pics;

    /**
     * Shared with RescueCommentAdapter, so it is changed in place. Its size is also the comment
     * count shown in the header title.
     */
    private List<CommentEntity> commentList = new ArrayList<CommentEntity>();
    private RescueCommentAdapter myAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rescue_detail);
        initViews();
        initEvents();
        // getData runs last so that the header views and the adapter exist before any response
        // tries to fill them.
        getData();
    }

    @Override
    protected void initViews() {
        context = this;
        id = getIntent().getStringExtra("id");
        type = getIntent().getStringExtra("type");
        rl_top_left = (RelativeLayout) findViewById(R.id.rl_top_left);
        toptitle = (TextView) findViewById(R.id.tv_top_title);
        if ("1".equals(type)) {
            toptitle.setText("业务详情");
        } else {
            toptitle.setText("拖车详情");
        }
        rv_rescue_detail = (RecyclerView) findViewById(R.id.rv_rescue_detail);
        ProgressBar = findViewById(R.id.ProgressBar);
        ll_rescue_detail_bottom = (LinearLayout) findViewById(R.id.ll_rescue_detail_bottom);
        et_comment = (MyEditText) findViewById(R.id.et_rescue_detail_comment);
        btn_send = (Button) findViewById(R.id.btn_rescue_detail_send);
        btn_mark = (Button) findViewById(R.id.btn_rescue_detail_mark);
        btn_take = (Button) findViewById(R.id.btn_rescue_detail_take);

        // Inflated against the decor view with attachToRoot false, so its layout params are
        // resolved without adding it to the window; the view is then passed to
        // RescueCommentAdapter.
        mHeadView = LayoutInflater.from(context).inflate(R.layout.activity_rescue_detail_head, (ViewGroup) getWindow().getDecorView(), false);
        ll_owner = (LinearLayout) mHeadView.findViewById(R.id.ll_rescue_detail_owner);
        iv_face = (CircleImageView) mHeadView.findViewById(R.id.iv_rescue_detail_face);
        tv_name = (TextView) mHeadView.findViewById(R.id.tv_rescue_detail_name);
        tv_create_time = (TextView) mHeadView.findViewById(R.id.tv_rescue_detail_create_time);
        tv_state = (TextView) mHeadView.findViewById(R.id.tv_rescue_detail_state);
        tv_sign = (TextView) mHeadView.findViewById(R.id.tv_rescue_detail_sign);
        tv_start = (TextView) mHeadView.findViewById(R.id.tv_rescue_detail_start);
        tv_end = (TextView) mHeadView.findViewById(R.id.tv_rescue_detail_end);
        tv_city = (TextView) mHeadView.findViewById(R.id.tv_rescue_detail_city);
        tv_time = (TextView) mHeadView.findViewById(R.id.tv_rescue_detail_time);
        tv_car = (TextView) mHeadView.findViewById(R.id.tv_rescue_detail_car);
        tv_need = (TextView) mHeadView.findViewById(R.id.tv_rescue_detail_need);
        tv_price = (TextView) mHeadView.findViewById(R.id.tv_rescue_detail_price);
        tv_contact = (TextView) mHeadView.findViewById(R.id.tv_rescue_detail_contact);
        tv_content = (TextView) mHeadView.findViewById(R.id.tv_rescue_detail_content);
        tv_comment_title = (TextView) mHeadView.findViewById(R.id.tv_rescue_detail_comment_title);
        gv_pics = (MyGridView) mHeadView.findViewById(R.id.gv_rescue_detail_pics);

        rv_rescue_detail.setLayoutManager(new LinearLayoutManager(context));
        myAdapter = new RescueCommentAdapter(context, commentList, mHeadView, null);
        rv_rescue_detail.setAdapter(myAdapter);
    }

    @Override
    protected void initEvents() {
        rl_top_left.setOnClickListener(this);
        ll_owner.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        btn_mark.setOnClickListener(this);
        btn_take.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_top_left:
                finish();
                break;
            // 发布人资料
            case R.id.ll_rescue_detail_owner:
                // userid is null until showData has run, so a tap before loading finishes passes a
                // null extra.
                startActivity(new Intent(context, PersonalDetailsActivity.class).putExtra("userid", userid));
                break;
            // 标记
            case R.id.btn_rescue_detail_mark:
                // Each action checks login first. isLogin opens the login screen and returns false
                // when the saved flag is off, so nothing is posted.
                if (isLogin()) {
                    addMark();
                }
                break;
            // 接单
            case R.id.btn_rescue_detail_take:
                if (isLogin()) {
                    takeOrder();
                }
                break;
            // 评论
            case R.id.btn_rescue_detail_send:
                if (isLogin()) {
                    // The text is trimmed first, so a comment made only of spaces gets the prompt
                    // instead of being posted.
                    String content = et_comment.getText().toString().trim();
                    if (TextUtils.isEmpty(content)) {
                        toastShort("请输入评论内容");
                    } else {
                        addComment(content);
                    }
                }
                break;
            default:
                break;
        }
    }

    private boolean isLogin() {
        // The flag is read through SPUtils with false as the default, so a user who has never
        // logged in is sent to LoginActivity.
        if ((Boolean) SPUtils.get("sp_is_login", false)) {
            return true;
        }
        startActivity(LoginActivity.class);
        return false;
    }

    /**
     * 详情
     */
    private void getData() {
        // The spinner is hidden here because no request will reach onFinish. The rows and the
        // bottom bar stay hidden.
        if (!isConnectNet()) {
            ProgressBar.setVisibility(View.GONE);
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("userId", (String) SPUtils.get("sp_user_id", ""));
        HttpUtils.httpPost(UrlConstant.RESCUE_DETAIL, map, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                JSONObject data = HttpUtils.getJsonObject(context, response, "加载数据失败!");
                // A JSONException from a missing key stops showData partway. The list and the
                // bottom bar, which are made visible only at its end, then stay hidden.
                if (data != null) {
                    try {
                        showData(data);
                    } catch (JSONException e) {
                        toastShort("加载数据失败");
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                ProgressBar.setVisibility(View.GONE);
            }

            // There are two onFailure overloads: this one handles error bodies that are not JSON
            // and the next handles JSON ones. Both show the same toast.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                toastShort("加载数据失败");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                toastShort("加载数据失败");
            }
        });
    }

    private void showData(JSONObject data) throws JSONException {
        // getString throws for any missing key, so every field read in this method must be present
        // in the response.
        userid = data.getString("userid");
        signState = data.getString("signState");
        signNum = data.getString("signNum");
        state = data.getString("state");

        imageLoad.displayImage(data.getString("face"), iv_face, ImageUtils.imageFace());
        tv_name.setText(data.getString("nickname"));
        tv_create_time.setText(TimeUtils.getTimeByDate(data.getString("createTime")) + "发布");
        // trim drops the joining space when either part is empty: startCity "上海" with an empty
        // startAddress gives "出发地: 上海".
        tv_start.setText("出发地: " + (data.getString("startCity") + " " + data.getString("startAddress")).trim());
        tv_end.setText("目的地: " + (data.getString("endCity") + " " + data.getString("endAddress")).trim());
        //途经城市，以“—”做为间隔
        String city = data.getString("city");
        if (TextUtils.isEmpty(city)) {
            tv_city.setVisibility(View.GONE);
        } else {
            tv_city.setVisibility(View.VISIBLE);
            // The separators become spaces: "A—B—C" is shown as "途经城市: A B C".
            tv_city.setText("途经城市: " + city.replace("—", " "));
        }
        tv_time.setText("出发时间: " + TimeUtils.stringForm(data.getString("time"), "MM月dd日 HH:mm"));
        String carType = data.getString("carType");
        String brand = data.getString("brand");
        // The space is added only when both parts are present, so carType "轿车" with an empty brand
        // gives "车型: 轿车".
        tv_car.setText("车型: " + carType + (TextUtils.isEmpty(carType) || TextUtils.isEmpty(brand) ? "" : " ") + brand);
        setText(tv_need, "需求: ", data.getString("need"));
        setText(tv_price, "价格: ", data.getString("price"));
        tv_contact.setText("联系人: " + data.getString("name") + " " + data.getString("phone"));
        setText(tv_content, "备注: ", data.getString("content"));

        JSONArray picArray = data.getJSONArray("pics");
        if (picArray.length() == 0) {
            gv_pics.setVisibility(View.GONE);
        } else {
            String[] pics = new String[picArray.length()];
            for (int i = 0; i < picArray.length(); i++) {
                pics[i] = picArray.getString(i);
            }
            // Four pictures fit per row: the screen width minus 56dp, divided by four. On a 1080px
            // screen where 56dp is 168px, each picture is (1080 - 168) / 4 = 228px.
            int width = (ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(context, 56)) / 4;
            gv_pics.setAdapter(new BaImageAdapter(context, pics, width));
            gv_pics.setVisibility(View.VISIBLE);
        }

        JSONArray commentArray = data.getJSONArray("comments");
        // Cleared before refilling so that a reload replaces the comments rather than adding to
        // them.
        commentList.clear();
        for (int i = 0; i < commentArray.length(); i++) {
            commentList.add(getComment(commentArray.getJSONObject(i)));
        }
        myAdapter.notifyDataSetChanged();

        // Called after the list is refilled so that the comment count in the title matches
        // commentList.
        showState();
        rv_rescue_detail.setVisibility(View.VISIBLE);
        ll_rescue_detail_bottom.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the row when the value is null or empty, so an optional field never shows a bare
     * label. Otherwise it shows the title followed by the value.
     */
    private void setText(TextView tv, String title, String value) {
        if (TextUtils.isEmpty(value)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(title + value);
        }
    }

    /**
     * Only content and createTime are copied. Both keys are required, and a missing one throws to
     * the caller.
     */
    private CommentEntity getComment(JSONObject obj) throws JSONException {
        CommentEntity comment = new CommentEntity();
        comment.setContent(obj.getString("content"));
        comment.setCreateTime(obj.getString("createTime"));
        return comment;
    }

    /**
     * 显示状态、标记数、评论数, 并交回列表要更新的值
     */
    private void showState() {
        // States "1", "2", "4" and "5" have their own labels. "0", "3", null or any other value
        // shows 发布中.
        if ("1".equals(state)) {
            tv_state.setText("已达成");
        } else if ("2".equals(state)) {
            tv_state.setText("已取消");
        } else if ("4".equals(state)) {
            tv_state.setText("已过期");
        } else if ("5".equals(state)) {
            tv_state.setText("已接单");
        } else {
            tv_state.setText("发布中");
        }
        // Taking the order is offered only in state "0", so once takeOrder sets "5" the button
        // disappears.
        btn_take.setVisibility("0".equals(state) ? View.VISIBLE : View.GONE);
        // A count of "0", null or empty hides the label; "3" shows "3人举报".
        if (!TextUtils.isEmpty(signNum) && !signNum.equals("0")) {
            tv_sign.setVisibility(View.VISIBLE);
            tv_sign.setText(signNum + "人举报");
        } else {
            tv_sign.setVisibility(View.GONE);
        }
        btn_mark.setText("1".equals(signState) ? "已标记" : "标记");
        tv_comment_title.setText("评论(" + commentList.size() + ")");

        // The result is rebuilt on every call, so it holds the newest values whenever the screen
        // closes, back button included. No result is set before the first showState.
        Intent intent = new Intent();
        intent.putExtra("signState", signState);
        intent.putExtra("signNum", signNum);
        intent.putExtra("state", state);
        setResult(RESULT_OK, intent);
    }

    /**
     * 标记
     */
    private void addMark() {
        if (!isConnectNet()) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("userId", (String) SPUtils.get("sp_user_id", ""));
        HttpUtils.httpPost(UrlConstant.RESCUE_SIGN_ADD, map, new ActionHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                JSONObject data = HttpUtils.getJsonObject(context, response, "标记失败");
                if (data != null) {
                    // optString gives "" for a missing key, so a response without signNum hides
                    // the count label instead of throwing.
                    signState = data.optString("signState");
                    signNum = data.optString("signNum");
                    showState();
                    toastShort("标记成功");
                }
            }
        });
    }

    /**
     * 接单
     */
    private void takeOrder() {
        if (!isConnectNet()) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("userId", (String) SPUtils.get("sp_user_id", ""));
        HttpUtils.httpPost(UrlConstant.RESCUE_ORDER_ADD, map, new ActionHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                String result = HttpUtils.getStrings(context, response, "接单失败");
                if (!TextUtils.isEmpty(result)) {
                    // The state is set locally to "5" (已接单) rather than reloading the detail.
                    state = "5";
                    showState();
                    toastShort("接单成功");
                }
            }
        });
    }

    /**
     * 评论
     */
    private void addComment(String content) {
        if (!isConnectNet()) {
            return;
        }
        // The keyboard is hidden when the request is sent, before any response arrives.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("userId", (String) SPUtils.get("sp_user_id", ""));
        map.put("content", content);
        HttpUtils.httpPost(UrlConstant.ORDER_COMMENT, map, new ActionHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                JSONObject data = HttpUtils.getJsonObject(context, response, "评论失败");
                if (data != null) {
                    try {
                        // The new comment is built from the response object and added at the end.
                        // showState then raises the count, for example from 评论(3) to 评论(4).
                        commentList.add(getComment(data));
                        myAdapter.notifyDataSetChanged();
                        et_comment.setText("");
                        showState();
                        toastShort("评论成功");
                    } catch (JSONException e) {
                        toastShort("评论失败");
                    }
                }
            }
        });
    }

    /**
     * 标记、接单、评论共用: 进度框和失败提示
     */
    private class ActionHandler extends JsonHttpResponseHandler {
        /**
         * The dialog appears in onStart and is dismissed in onFinish, which follows success or
         * failure, so it is closed after every completed request.
         */
        @Override
        public void onStart() {
            super.onStart();
            showProgressDialog("提交中,请稍等...");
        }

        @Override
        public void onFinish() {
            super.onFinish();
            dismissProgressDialog();
        }

        /**
         * Both failure overloads show 提交失败. The three callers override only onSuccess, so this
         * handling applies to all of them.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            toastShort("提交失败");
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            toastShort("提交失败");
        }
    }
}
