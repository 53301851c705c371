package cn.com.fenrabex.jiuyuan.rongyun.server.utils.downtime;

public interface DownTimerListener {
    /** * Callback fired on regular interval. * 倒数中...... * @param millisUntilFinished The amount of time until finished. */
    void onTick(long millisUntilFinished);
    /** * Callback fired when the time is up. * 倒数结束...... */
    void onFinish();
}
