/*
 * Parses category rows, each an id and a name, from a JSON array into a list in the same order.
 */
package cn.com.fenrabex.jiuyuan.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 商城分类 (mall/mallTypeList.json), one tab of MallActivity
 */
public class MenuEntity {

    private String id;
    private String name;

    /**
     * Works through any instance and does not touch it; missing keys give empty strings.
     */
    public List<MenuEntity> getArray(JSONArray array) {
        List<MenuEntity> list = new ArrayList<MenuEntity>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            MenuEntity entity = new MenuEntity();
            entity.id = obj.optString("id");
            entity.name = obj.optString("name");
            list.add(entity);
        }
        return list;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
