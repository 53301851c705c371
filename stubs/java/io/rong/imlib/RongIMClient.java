/*
 * Stand-in for the RongCloud IM lib SDK (io.rong.imlib.RongIMClient), which can't be had here: only the
 * callback types and the error code type that the app's callbacks name (connect, results, operations,
 * the new-message quiet hours).
 */
package io.rong.imlib;

public class RongIMClient {

    public enum ErrorCode {
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public static abstract class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class GetNotificationQuietHoursCallback {
        public abstract void onSuccess(String startTime, int spanMinutes);

        public abstract void onError(ErrorCode errorCode);
    }
}
