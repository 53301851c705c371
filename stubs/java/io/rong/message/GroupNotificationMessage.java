/*
 * Stand-in for the RongCloud IM SDK (io.rong.message.GroupNotificationMessage), which can't be had here:
 * the app only registers this message type with RongIM.registerMessageType.
 */
package io.rong.message;

public class GroupNotificationMessage {
}
