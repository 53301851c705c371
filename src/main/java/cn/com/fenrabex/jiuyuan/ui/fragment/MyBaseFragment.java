/*
 * Gives fragments a short toast and a network check that both do nothing useful once the fragment
 * is detached. Subclasses supply initViews and initEvents.
 */
package cn.com.fenrabex.jiuyuan.ui.fragment;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.utils.CommonUtils;

/**
 * 碎片基类: 提示、网络检测
 */
public abstract class MyBaseFragment extends Fragment {

    protected abstract void initViews();

    protected abstract void initEvents();

    public void toastShort(String msg) {
        // getActivity is null when the fragment is not attached, so the toast is skipped. Empty or
        // null messages are also skipped.
        if (getActivity() != null && !TextUtils.isEmpty(msg)) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 检测网络, 没有网络时提示
     */
    public boolean isConnectNet() {
        // A detached fragment reports no network without a toast. When attached and offline, it
        // toasts R.string.netshibai and returns false.
        if (getActivity() == null) {
            return false;
        }
        if (CommonUtils.isConnectNet(getActivity())) {
            return true;
        }
        Toast.makeText(getActivity(), getResources().getString(R.string.netshibai), Toast.LENGTH_SHORT).show();
        return false;
    }
}
