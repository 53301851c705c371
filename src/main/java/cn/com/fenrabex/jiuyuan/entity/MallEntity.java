/*
 * Reads product rows from a JSON array into read-only entities, keeping every value, including the
 * price, as the string received.
 */
package cn.com.fenrabex.jiuyuan.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 商城商品 (mall/mallList.json)
 */
public class MallEntity {

    private String id;
    private String type;
    private String avatar;
    private String company;
    private String title;
    private String price;
    private String details;
    private String createTime;

    /**
     * Builds a new entity for each element in array order and leaves this instance untouched.
     * Missing keys become empty strings, so a row without a price gives an empty price rather than
     * null.
     */
    public List<MallEntity> getArray(JSONArray array) {
        List<MallEntity> list = new ArrayList<MallEntity>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            MallEntity entity = new MallEntity();
            entity.id = obj.optString("id");
            entity.type = obj.optString("type");
            entity.avatar = obj.optString("avatar");
            entity.company = obj.optString("company");
            entity.title = obj.optString("title");
            entity.price = obj.optString("price");
            entity.details = obj.optString("details");
            entity.createTime = obj.optString("createTime");
            list.add(entity);
        }
        return list;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCompany() {
        return company;
    }

    public String getTitle() {
        return title;
    }

    /**
     * A string, so comparing two prices with compareTo orders them as text: "9" sorts after "10".
     */
    public String getPrice() {
        return price;
    }

    public String getDetails() {
        return details;
    }

    public String getCreateTime() {
        return createTime;
    }
}
