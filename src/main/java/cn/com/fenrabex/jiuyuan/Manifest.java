/*
 * Holds permission name strings as constants in the nested permission class, so code can refer to
 * them by field instead of repeating the raw text; three are android.permission names and three
 * are custom ones.
 */
package cn.com.fenrabex.jiuyuan;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "cn.com.fenrabex.permission.C2D_MESSAGE";
        public static final String MIPUSH_RECEIVE = "cn.com.fenrabex.permission.MIPUSH_RECEIVE";
        public static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
        public static final String WRITE_MEDIA_STORAGE = "android.permission.WRITE_MEDIA_STORAGE";
        public static final String WRITE_SECURE_SETTINGS = "android.permission.WRITE_SECURE_SETTINGS";
        public static final String jiuyuan = "getui.permission.GetuiService.cn.com.fenrabex.jiuyuan";
    }
}
