/*
 * Requests Android runtime permissions through one shared instance and keeps each unfinished
 * PermissionsResultAction in a pending list. Already-granted permissions are filtered out; if none
 * are missing, the action succeeds at once without a system prompt. Otherwise the action registers
 * the missing ones and the system is asked with request code 1. The screen must pass its results
 * to notifyPermissionsChange, which feeds each result to every pending action and drops an action
 * once it reports that it has finished.
 */
package cn.com.fenrabex.jiuyuan.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限: 没有的权限才申请, 结果由界面的 onRequestPermissionsResult 转给 notifyPermissionsChange
 */
public class PermissionsManager {

    private static final int REQUEST_CODE = 1;

    private static PermissionsManager mInstance;

    private final List<PermissionsResultAction> mPendingActions = new ArrayList<PermissionsResultAction>();

    /**
     * Created lazily; synchronized so concurrent first calls still share one instance.
     */
    public static synchronized PermissionsManager getInstance() {
        if (mInstance == null) {
            mInstance = new PermissionsManager();
        }
        return mInstance;
    }

    public synchronized void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions,
                                                                    PermissionsResultAction action) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // Everything is already granted, so the action finishes here and is never queued.
        if (missing.isEmpty()) {
            action.onGranted();
            return;
        }
        // Only the missing permissions are registered, so the action waits only for those.
        action.registerPermissions(missing);
        mPendingActions.add(action);
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), REQUEST_CODE);
    }

    public synchronized void notifyPermissionsChange(String[] permissions, int[] results) {
        // 回调里可能再次申请, 所以遍历副本
        List<PermissionsResultAction> actions = new ArrayList<PermissionsResultAction>(mPendingActions);
        for (PermissionsResultAction action : actions) {
            // Stops at whichever array is shorter. An action is removed on its first finishing
            // result, and the break stops feeding it any more results.
            for (int i = 0; i < permissions.length && i < results.length; i++) {
                if (action.onResult(permissions[i], results[i])) {
                    mPendingActions.remove(action);
                    break;
                }
            }
        }
    }
}
