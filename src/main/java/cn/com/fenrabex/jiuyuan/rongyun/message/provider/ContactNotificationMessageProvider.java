package cn.com.fenrabex.jiuyuan.rongyun.message.provider;

import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * 好友通知消息在会话里的显示模板, 由 MyApplication 注册到 RongIM
 */
public class ContactNotificationMessageProvider extends IContainerItemProvider.MessageProvider<Object> {
}
