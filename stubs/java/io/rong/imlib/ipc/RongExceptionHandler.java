/*
 * Stand-in for the RongCloud IM lib SDK (io.rong.imlib.ipc.RongExceptionHandler), which can't be had
 * here: it hands every uncaught exception on to the handler that was the default before it was made.
 */
package io.rong.imlib.ipc;

import android.content.Context;

public class RongExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler;

    public RongExceptionHandler(Context context) {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
