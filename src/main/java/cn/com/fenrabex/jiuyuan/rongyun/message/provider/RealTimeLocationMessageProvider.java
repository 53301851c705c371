package cn.com.fenrabex.jiuyuan.rongyun.message.provider;

import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * 位置共享消息在会话里的显示模板, 由 MyApplication 注册到 RongIM
 */
public class RealTimeLocationMessageProvider extends IContainerItemProvider.MessageProvider<Object> {
}
