/*
 * Stand-in for the RongCloud IM kit SDK (io.rong.imkit.RongIM), which can't be had here: there is no
 * chat service, so connecting only checks the token, the chat screens are asked for with an
 * ACTION_VIEW intent (rong://<package>/...), there are never unread messages, and the notification settings
 * (per conversation, and the quiet hours of all new-message notices) are kept in memory.
 */
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

public class RongIM {

    private static final String TAG = "RongIM";
    private static RongIM instance = new RongIM();
    private static String connectedUserId;
    private static List<Class<?>> messageTypes = new ArrayList<Class<?>>();
    private static List<IContainerItemProvider.MessageProvider> templates = new ArrayList<IContainerItemProvider.MessageProvider>();

    // 新消息提醒的免打扰时段 (所有会话), 没有设置时为 null / 0
    private String quietStartTime;
    private int quietSpanMinutes;

    // 会话的免打扰状态, 键为 "类型:目标id"
    private Map<String, Conversation.ConversationNotificationStatus> notificationStatus =
            new HashMap<String, Conversation.ConversationNotificationStatus>();

    public interface OnReceiveUnreadCountChangedListener {
        void onMessageIncreased(int count);
    }

    public static RongIM getInstance() {
        return instance;
    }

    public static void init(Context context) {
        // init only writes a log line here, whereas RongCloud's init sets up its IM client.
        Log.i(TAG, "init " + context.getPackageName());
    }

    public static void registerMessageType(Class<?> messageType) {
        // Registered types and templates are only collected in lists that nothing here reads; the
        // real kit uses them to parse and show messages.
        messageTypes.add(messageType);
    }

    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        templates.add(provider);
    }

    /**
     * 没有聊天服务器: 非空 token 即连接成功, 用户 id 就是 token 本身; 空 token 为 token 错误。
     */
    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        if (TextUtils.isEmpty(token)) {
            connectedUserId = null;
            callback.onTokenIncorrect();
        } else {
            connectedUserId = token;
            callback.onSuccess(token);
        }
    }

    public void logout() {
        connectedUserId = null;
    }

    /**
     * 当前连接的用户 id, 没有连接时为 null。
     */
    public String getCurrentUserId() {
        return connectedUserId;
    }

    public void setNotificationQuietHours(String startTime, int spanMinutes, RongIMClient.OperationCallback callback) {
        quietStartTime = startTime;
        quietSpanMinutes = spanMinutes;
        callback.onSuccess();
    }

    public void removeNotificationQuietHours(RongIMClient.OperationCallback callback) {
        quietStartTime = null;
        quietSpanMinutes = 0;
        callback.onSuccess();
    }

    public void getNotificationQuietHours(RongIMClient.GetNotificationQuietHoursCallback callback) {
        callback.onSuccess(quietStartTime, quietSpanMinutes);
    }

    public void startConversationList(Context context, Map<String, Boolean> supportedConversation) {
        Uri.Builder builder = new Uri.Builder().scheme("rong").authority(context.getPackageName())
                .appendPath("conversationlist");
        for (Map.Entry<String, Boolean> entry : supportedConversation.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
        startView(context, builder.build());
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        Uri uri = new Uri.Builder().scheme("rong").authority(context.getPackageName())
                .appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title)
                .build();
        startView(context, uri);
    }

    private void startView(Context context, Uri uri) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public void getConversationNotificationStatus(Conversation.ConversationType conversationType, String targetId,
            RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        Conversation.ConversationNotificationStatus status = notificationStatus.get(conversationType.getName() + ":" + targetId);
        callback.onSuccess(status == null ? Conversation.ConversationNotificationStatus.NOTIFY : status);
    }

    public void setConversationNotificationStatus(Conversation.ConversationType conversationType, String targetId,
            Conversation.ConversationNotificationStatus notificationStatus,
            RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        this.notificationStatus.put(conversationType.getName() + ":" + targetId, notificationStatus);
        if (callback != null) {
            callback.onSuccess(notificationStatus);
        }
    }

    public void clearMessages(Conversation.ConversationType conversationType, String targetId,
            RongIMClient.ResultCallback<Boolean> callback) {
        // Success is reported without removing anything, where RongCloud deletes the
        // conversation's stored messages.
        callback.onSuccess(true);
    }

    /**
     * 这里没有聊天界面显示用户信息, 所以没有需要刷新的缓存。
     */
    public void refreshUserInfoCache(UserInfo userInfo) {
    }

    /**
     * 没有聊天服务, 未读消息数始终为 0。
     */
    public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener,
            Conversation.ConversationType... conversationTypes) {
        listener.onMessageIncreased(0);
    }
}
