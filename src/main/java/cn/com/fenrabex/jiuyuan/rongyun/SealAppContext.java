package cn.com.fenrabex.jiuyuan.rongyun;

import android.content.Context;

/**
 * 聊天 (RongIM) 的应用上下文, 在 MyApplication 里 RongIM.init 之后初始化
 */
public class SealAppContext {

    /**
     * 初始化
     */
    public static void init(Context context) {
    }
}
