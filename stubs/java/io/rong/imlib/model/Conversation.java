/*
 * Stand-in for the RongCloud IM lib SDK (io.rong.imlib.model.Conversation), which can't be had here:
 * the conversation types and notification states the app names.
 */
package io.rong.imlib.model;

public class Conversation {

    public enum ConversationType {
        PRIVATE("private"),
        DISCUSSION("discussion"),
        GROUP("group"),
        SYSTEM("system"),
        APP_PUBLIC_SERVICE("app_public_service"),
        PUBLIC_SERVICE("public_service");

        private String name;

        ConversationType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public enum ConversationNotificationStatus {
        DO_NOT_DISTURB,
        NOTIFY
    }
}
