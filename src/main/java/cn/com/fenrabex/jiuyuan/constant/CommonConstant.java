/*
 * App-wide constants: a page size kept as a string, the city-list file name, and save paths built
 * from the external storage root when the class loads.
 */
package cn.com.fenrabex.jiuyuan.constant;

import android.os.Environment;

public class CommonConstant {

    public static final String PAGE_SIZE = "20";
    public  static final String textCityName = "city.text";
    public static final String appname = "fenrabex";
    public static final String sdDir = Environment.getExternalStorageDirectory().getPath();
    public static final String saveDir = sdDir + "/fenrabex/";
    public static final String saveDirTemp = sdDir + "/fenrabex/temp/";
    public static int maxDescripLine = 2;

}
