/*
 * Stand-in for the RongCloud IM kit SDK (io.rong.imkit.widget.provider.IContainerItemProvider), which
 * can't be had here: only the message-provider base type that RongIM.registerMessageTemplate takes.
 */
package io.rong.imkit.widget.provider;

public interface IContainerItemProvider<T> {

    abstract class MessageProvider<T> implements IContainerItemProvider<T> {
    }
}
