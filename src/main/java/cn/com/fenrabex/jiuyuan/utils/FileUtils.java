/*
 * Helpers for the app's private files directory. save writes a string as UTF-8, replacing any
 * earlier content, and read returns it, or "" on any I/O error. deleteDir removes a file or a
 * whole tree, and copy puts plain text on the clipboard.
 */
package cn.com.fenrabex.jiuyuan.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具: 保存在应用私有目录 (files)
 */
public class FileUtils {

    /**
     * 应用私有文件目录, save/read 的文件都在这里
     */
    public static File getAppFile(Context context) {
        // openFileOutput and openFileInput use this same directory. So
        // fileIsExists(getAppFile(context), name) tells whether save has written name.
        return context.getFilesDir();
    }

    public static boolean fileIsExists(File dir, String fileName) {
        return new File(dir, fileName).exists();
    }

    public static void save(Context context, String fileName, String content) {
        FileOutputStream out = null;
        try {
            // MODE_PRIVATE replaces an existing file rather than appending to it.
            out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            out.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            // The error is only printed, and the method returns normally, so callers cannot tell a
            // failed write from a successful one.
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static String read(Context context, String fileName) {
        FileInputStream in = null;
        try {
            in = context.openFileInput(fileName);
            // All bytes are gathered first and decoded once at the end. A multi-byte UTF-8
            // character split across two 4096-byte reads still decodes correctly.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return bos.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            // A missing file raises FileNotFoundException, which is an IOException. So it returns
            // "" just like an empty file would.
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 删除文件或整个目录
     */
    public static boolean deleteDir(File dir) {
        // Children are removed first because File.delete fails on a non-empty directory. listFiles
        // can return null on an I/O error, hence the check.
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteDir(child);
                }
            }
        }
        // The result reflects only the final delete. Failures among the children show up only if
        // they leave this directory non-empty.
        return dir.delete();
    }

    /**
     * 复制到剪贴板
     */
    public static void copy(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip's label is null, and the new clip replaces whatever was on the clipboard.
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
    }
}
