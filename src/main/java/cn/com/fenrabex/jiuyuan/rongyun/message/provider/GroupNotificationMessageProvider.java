package cn.com.fenrabex.jiuyuan.rongyun.message.provider;

import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.message.GroupNotificationMessage;

/**
 * 群组通知消息 (GroupNotificationMessage) 在会话里的显示模板, 由 MyApplication 注册到 RongIM
 */
public class GroupNotificationMessageProvider extends IContainerItemProvider.MessageProvider<GroupNotificationMessage> {
}
