/*
 * Wraps one private SharedPreferences file for all app settings. put chooses the storage type from
 * the value's runtime class, and get chooses the read type from the default's class. So a key must
 * be read with a default of the same type it was written with, or SharedPreferences throws
 * ClassCastException. The company image list is kept under its own key as a JSON array of paths.
 * clearPersonData removes every login and company key, including that list, in one edit.
 */
package cn.com.fenrabex.jiuyuan.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.fenrabex.jiuyuan.MyApplication;
import cn.com.fenrabex.jiuyuan.constant.SPConstant;
import cn.com.fenrabex.jiuyuan.entity.ImageItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * SharedPreferences 存取, 值的类型由默认值决定
 */
public class SPUtils {

    // 公司图片列表
    private static final String SP_COMP_IMAGES = "sp_comp_images";

    // 退出登录时清除的个人信息
    private static final String[] PERSON_KEYS = {
            SPConstant.SP_TOKEN, SPConstant.SP_USER_ID, SPConstant.SP_RY_TOKEN, SPConstant.SP_IS_LOGIN,
            SPConstant.SP_IS_PARTY, SPConstant.SP_USER_FACE, SPConstant.SP_MY_SEX, SPConstant.SP_MY_LEVEL,
            SPConstant.SP_MY_TAG, SPConstant.SP_MY_AGE, SPConstant.SP_MY_CITY, SPConstant.SP_MY_CITY_ID,
            SPConstant.SP_MY_ACCOUNT, SPConstant.SP_MY_PASSWORD, SPConstant.SP_MY_NICKNAME,
            SPConstant.SP_COMPANY_TYPE, SPConstant.SP_COMP_NAME, SPConstant.SP_COMP_CARCOUNT,
            SPConstant.SP_COMP_ADDRESS, SPConstant.SP_COMP_TEL, SPConstant.SP_COMP_SIGNATURN,
            SPConstant.SP_COMP_NAME_ID, SPConstant.SP_COMP_STTESTATION, SPConstant.SP_COMP_WHO_STTESTATION,
            SPConstant.SP_COMP_WHO_USERID, SPConstant.SP_SHORTCOMP_NAME, SPConstant.SP_CID_IS_GET, SP_COMP_IMAGES};

    /**
     * Every read and write goes through this file name in MODE_PRIVATE.
     */
    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SPConstant.PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Uses the application instance, so it needs no Context; a null value removes the key.
     */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = getSp(MyApplication.instance).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type, such as String or Double, is stored as its toString, so 1.5d comes
            // back as the string "1.5".
            editor.putString(key, value.toString());
        }
        // apply makes the change visible in memory at once and writes it to disk in the
        // background.
        editor.apply();
    }

    /**
     * For example, get(key, 0) returns an Integer, and get(key, "") returns a String.
     */
    public static Object get(String key, Object defaultValue) {
        SharedPreferences sp = getSp(MyApplication.instance);
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // A null or non-primitive default reads a String, using the default's toString when it is
        // not null.
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    /**
     * 退出登录: 清除个人和公司信息
     */
    public static void clearPersonData() {
        // All keys in PERSON_KEYS are removed in one editor, so a single apply covers the whole
        // logout.
        SharedPreferences.Editor editor = getSp(MyApplication.instance).edit();
        for (String key : PERSON_KEYS) {
            editor.remove(key);
        }
        editor.apply();
    }

    /**
     * 读取公司图片列表 (每次返回新的列表)
     */
    public static List<ImageItem> read(Context context) {
        List<ImageItem> list = new ArrayList<ImageItem>();
        // A missing key yields "", which JSONArray rejects, so a list that was never saved reads
        // as empty.
        String json = getSp(context).getString(SP_COMP_IMAGES, "");
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                ImageItem item = new ImageItem();
                item.setImagePath(array.getString(i));
                list.add(item);
            }
        } catch (JSONException e) {
        }
        return list;
    }

    /**
     * 保存公司图片列表
     */
    public static void write(Context context, List<ImageItem> list) {
        // A null list is saved as an empty array, and each item contributes only its path.
        JSONArray array = new JSONArray();
        if (list != null) {
            for (ImageItem item : list) {
                array.put(item.getImagePath());
            }
        }
        getSp(context).edit().putString(SP_COMP_IMAGES, array.toString()).apply();
    }
}
