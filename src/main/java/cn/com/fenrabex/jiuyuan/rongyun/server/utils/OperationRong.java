/*
 * Switches a RongIM conversation between do-not-disturb and normal notification. The result
 * arrives later through a callback, which shows a toast. The toast is chosen by the status that
 * RongIM reports back, not by the requested state.
 */
package cn.com.fenrabex.jiuyuan.rongyun.server.utils;

import android.content.Context;
import android.widget.Toast;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * 会话设置 (通过 RongIM)
 */
public class OperationRong {

    /**
     * 设置会话免打扰: state 为 true 开启免打扰, false 关闭
     */
    public static void setConverstionNotif(final Context context, Conversation.ConversationType conversationType,
                                           String targetId, boolean state) {
        // The boolean becomes one of two RongIM statuses: true gives DO_NOT_DISTURB and false
        // gives NOTIFY.
        Conversation.ConversationNotificationStatus status;
        if (state) {
            status = Conversation.ConversationNotificationStatus.DO_NOT_DISTURB;
        } else {
            status = Conversation.ConversationNotificationStatus.NOTIFY;
        }
        // The call returns at once; the toasts below run only when RongIM answers, so context is
        // captured final to be used then.
        RongIM.getInstance().setConversationNotificationStatus(conversationType, targetId, status,
                new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                    @Override
                    public void onSuccess(Conversation.ConversationNotificationStatus status) {
                        // This status is the callback's own parameter, which shadows the local
                        // above, so the message reflects what was actually applied.
                        if (status == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB) {
                            Toast.makeText(context, "设置免打扰成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "取消免打扰成功", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        // Any error code gives the same generic failure toast, and the
                        // conversation keeps whatever status it had.
                        Toast.makeText(context, "设置失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
