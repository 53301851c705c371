/*
 * Static helpers: a connectivity check, regex checks for phone numbers and plain decimal numbers,
 * a metre-or-kilometre distance formatter, and image options for missing pictures.
 */
package cn.com.fenrabex.jiuyuan.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;


import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.DecimalFormat;

/**
 * 常用工具
 */
public class CommonUtils {

    /**
     * 是否有可用网络
     */
    public static boolean isConnectNet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which is treated the same as a network that is present but
        // not connected.
        return info != null && info.isConnected();
    }

    /**
     * 手机号格式: 1 开头的 11 位数字
     */
    public static boolean validatePhone(String phone) {
        // matches requires the whole string to fit. "12345678901" passes, while "+12345678901" and
        // ten-digit strings fail.
        return phone.matches("^1\\d{10}$");
    }

    /**
     * 是否为数字 (可带小数)
     */
    public static boolean isNumeric(String str) {
        // "3" and "3.5" pass. "-1", ".5", "3." and "1e3" fail, as does an empty string.
        return !TextUtils.isEmpty(str) && str.matches("^\\d+(\\.\\d+)?$");
    }

    /**
     * 距离 (米) 显示: 不足 1000 米显示米, 否则保留两位小数显示公里
     */
    public static String getDoubleData(String distance) {
        try {
            double d = Double.parseDouble(distance);
            // "850" gives "850m", "2500" gives "2.50km", and "999.6" gives "1000m" because format
            // rounds after the under-1000 check.
            if (d < 1000) {
                return new DecimalFormat("0").format(d) + "m";
            }
            return new DecimalFormat("0.00").format(d / 1000) + "km";
        } catch (NumberFormatException e) {
            // 已带单位 (如 "500m") 时原样显示
            return distance;
        }
    }

    /**
     * 图片加载 (没有图片时显示加载失败图)
     */
    public static DisplayImageOptions imageNoPic() {
        // This passes ImageUtils.imagePic through unchanged.
        return ImageUtils.imagePic();
    }
}
