/*
 * Reports and clears the app's cache: the internal cache directory plus the external one when it
 * exists. getTotalCacheSize sums file lengths recursively and formats the total. clearAllCache
 * deletes everything inside both directories but keeps the directories themselves.
 */
package cn.com.fenrabex.jiuyuan.utils;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存大小和清除缓存
 */
public class DataCleanManager {

    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getFolderSize(context.getCacheDir());
        // getExternalCacheDir returns null when shared storage is unavailable. In that case only
        // the internal cache is counted or cleared.
        if (context.getExternalCacheDir() != null) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        if (context.getExternalCacheDir() != null) {
            deleteDir(context.getExternalCacheDir());
        }
    }

    // 删除目录里的内容, 保留目录本身
    private static void deleteDir(File dir) {
        // Each child goes to FileUtils.deleteDir, which empties and deletes subfolders
        // recursively.
        for (File child : dir.listFiles()) {
            FileUtils.deleteDir(child);
        }
    }

    private static long getFolderSize(File file) {
        // A plain file counts its length. A directory counts the sum of its children, recursively.
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        for (File child : file.listFiles()) {
            size += getFolderSize(child);
        }
        return size;
    }

    /**
     * Under 1024 bytes shows "0K". 1536 bytes gives "1.50KB", and 3 × 1024 × 1024 bytes gives
     * "3.00MB". Values are rounded half up to two places.
     */
    private static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return "0K";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return new BigDecimal(kiloByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return new BigDecimal(megaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        return new BigDecimal(gigaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
    }
}
