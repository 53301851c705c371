/*
 * Stand-in for the RongCloud IM lib SDK (io.rong.imlib.RongIMClient), which can't be had here: only the
 * callback types and the error code type that the app's callbacks name.
 */
package io.rong.imlib;

public class RongIMClient {

    public enum ErrorCode {
        UNKNOWN
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }
}
