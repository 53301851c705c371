/*
 * Parses the user's own product rows from a JSON array into entities that are read-only once
 * parsed.
 */
package cn.com.fenrabex.jiuyuan.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的商品 (mall/myMallList.json). time is the expiry shown as "有效期:".
 */
public class MyMallEntity {

    private String id;
    private String name;
    private String time;
    private String type;

    /**
     * Returns one entity per element in array order, and absent keys give empty strings.
     */
    public List<MyMallEntity> getArray(JSONArray array) {
        List<MyMallEntity> list = new ArrayList<MyMallEntity>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            MyMallEntity entity = new MyMallEntity();
            entity.id = obj.optString("id");
            entity.name = obj.optString("name");
            entity.time = obj.optString("time");
            entity.type = obj.optString("type");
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

    /**
     * Raw expiry text as received, not a parsed date.
     */
    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }
}
