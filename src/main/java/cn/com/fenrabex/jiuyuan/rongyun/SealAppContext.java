package cn.com.fenrabex.jiuyuan.rongyun;

import android.content.Context;

/**
 * 聊天 (RongIM) 的应用上下文, 在 MyApplication 里 RongIM.init 之后初始化
 */
public class SealAppContext {

    private static SealAppContext mRongCloudInstance;

    private Context mContext;

    private SealAppContext(Context context) {
        mContext = context;
    }

    /**
     * 初始化
     */
    public static void init(Context context) {
        if (mRongCloudInstance == null) {
            mRongCloudInstance = new SealAppContext(context.getApplicationContext());
        }
    }
}
