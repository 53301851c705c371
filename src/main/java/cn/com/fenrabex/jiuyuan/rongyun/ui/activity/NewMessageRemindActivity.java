/*
 * Screen with one check box for new-message alerts, backed by RongIM's quiet hours. On open, the
 * box is set from the current quiet-hours span. Clicking it removes the quiet hours or sets a
 * whole-day window, and one shared callback flips the box back when the change fails.
 */
package cn.com.fenrabex.jiuyuan.rongyun.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.ui.activity.MyBaseActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/**
 * 新消息提醒: 关闭时整天免打扰 (融云的免打扰时段), 打开时取消免打扰
 */
public class NewMessageRemindActivity extends MyBaseActivity implements View.OnClickListener {

    private RelativeLayout rl_top_left;
    private TextView tv_top_title;
    private CheckBox cb_remind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_message_remind);
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        rl_top_left = (RelativeLayout) findViewById(R.id.rl_top_left);
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        tv_top_title.setText("新消息提醒");
        cb_remind = (CheckBox) findViewById(R.id.cb_new_message_remind);
        // The box is filled in asynchronously. Until RongIM answers, it keeps its layout default,
        // and on error it stays that way.
        RongIM.getInstance().getNotificationQuietHours(new RongIMClient.GetNotificationQuietHoursCallback() {
            @Override
            public void onSuccess(String startTime, int spanMinutes) {
                // 没有免打扰时段即为提醒
                cb_remind.setChecked(spanMinutes <= 0);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    @Override
    protected void initEvents() {
        rl_top_left.setOnClickListener(this);
        cb_remind.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_top_left:
                finish();
                break;
            case R.id.cb_new_message_remind:
                // By the time onClick runs the CheckBox has already toggled itself, so isChecked
                // is the new state the user asked for.
                if (cb_remind.isChecked()) {
                    RongIM.getInstance().removeNotificationQuietHours(setRemind);
                } else {
                    // 00:00:00 起 1439 分钟: 整天
                    RongIM.getInstance().setNotificationQuietHours("00:00:00", 1439, setRemind);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Both the remove and the set calls report here. Success needs no work because the box already
     * shows the new state.
     */
    private RongIMClient.OperationCallback setRemind = new RongIMClient.OperationCallback() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onError(RongIMClient.ErrorCode errorCode) {
            toastShort("设置失败");
            // Failure reverses the click's own toggle, so the box again matches the quiet hours
            // RongIM still has.
            cb_remind.setChecked(!cb_remind.isChecked());
        }
    };
}
