/*
 * Parses wallet log rows from a JSON array into entities that are read-only once parsed.
 */
package cn.com.fenrabex.jiuyuan.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券记录 (wallet/getWallectLogList.json). num is an integer string, e.g. "5" or "-3".
 */
public class CouponEntity {

    private String id;
    private String title;
    private String content;
    private String num;
    private String createTime;

    /**
     * An instance method that ignores its own fields and builds new entities, so call it as new
     * CouponEntity().getArray(array). A key missing from a row becomes an empty string through
     * optString.
     */
    public List<CouponEntity> getArray(JSONArray array) {
        List<CouponEntity> list = new ArrayList<CouponEntity>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            CouponEntity entity = new CouponEntity();
            entity.id = obj.optString("id");
            entity.title = obj.optString("title");
            entity.content = obj.optString("content");
            entity.num = obj.optString("num");
            entity.createTime = obj.optString("createTime");
            list.add(entity);
        }
        return list;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    /**
     * Kept as text; Integer.parseInt turns "-3" into -3 when a signed number is needed.
     */
    public String getNum() {
        return num;
    }

    public String getCreateTime() {
        return createTime;
    }
}
