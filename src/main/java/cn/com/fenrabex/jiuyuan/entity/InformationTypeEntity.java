/*
 * Turns a JSON array of id and name rows into a list of type entries, one per element, in array
 * order.
 */
package cn.com.fenrabex.jiuyuan.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息类型 (mall/mallTypeList.json), one row of InformationTypeActivity
 */
public class InformationTypeEntity {

    private String id;
    private String name;

    /**
     * Called through a throwaway instance; a row without id or name gets an empty string for that
     * value.
     */
    public List<InformationTypeEntity> getArray(JSONArray array) {
        List<InformationTypeEntity> list = new ArrayList<InformationTypeEntity>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            InformationTypeEntity entity = new InformationTypeEntity();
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
