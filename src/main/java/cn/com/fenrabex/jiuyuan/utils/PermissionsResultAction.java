/*
 * Callback for one permission request. It keeps the set of permissions still awaited, fed one
 * result at a time by PermissionsManager. Results for permissions outside the set are ignored. The
 * first denial clears the set and calls onDenied once, and the last grant calls onGranted.
 */
package cn.com.fenrabex.jiuyuan.utils;

import android.content.pm.PackageManager;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * 权限申请结果回调: 全部允许时 onGranted, 有一个被拒绝时 onDenied
 */
public abstract class PermissionsResultAction {

    private final Set<String> mPermissions = new HashSet<String>();

    public abstract void onGranted();

    public abstract void onDenied(String permission);

    /**
     * Called by the manager before the system prompt; duplicates collapse because the set is a
     * HashSet.
     */
    synchronized void registerPermissions(Collection<String> permissions) {
        mPermissions.addAll(permissions);
    }

    /**
     * 处理一个权限的结果, 返回 true 表示这次申请已经结束
     */
    synchronized boolean onResult(String permission, int result) {
        if (!mPermissions.contains(permission)) {
            return false;
        }
        if (result != PackageManager.PERMISSION_GRANTED) {
            // Clearing first makes any later results for this request fall into the not-contained
            // branch.
            mPermissions.clear();
            onDenied(permission);
            return true;
        }
        mPermissions.remove(permission);
        if (mPermissions.isEmpty()) {
            onGranted();
            return true;
        }
        // Permissions are still awaited, so the action stays pending.
        return false;
    }
}
