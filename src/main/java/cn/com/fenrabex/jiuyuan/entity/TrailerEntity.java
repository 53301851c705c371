/*
 * Represents one posted trip with its endpoints, coordinates, vehicle, price, contact and poster
 * details, all stored as strings, plus an array of picture addresses. getArray builds a list of
 * these from a JSON array and reads each key with optString, so a missing key gives an empty
 * string. A null array gives an empty list, but a single non-object element makes getArray return
 * null, so callers must tell these two cases apart. Only some fields have setters, which lets a
 * screen adjust a parsed entity before passing it on as a Serializable extra.
 */
package cn.com.fenrabex.jiuyuan.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 拖车/业务信息 (one posted trip: 找拖车 type "1" or 空车找活 type "2").
 * Passed whole to RescueAddActivity/WorkAddActivity as the extra "rescue", so it is Serializable.
 */
public class TrailerEntity implements Serializable {

    /**
     * Must match between the serialized instance and the class that reads it; changing it makes
     * deserialization fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String type;
    private String state;
    private String time;
    private String createTime;
    private String startCity;
    private String endCity;
    private String city;
    private String startDistrict;
    private String endDistrict;
    private String startAddress;
    private String endAddress;
    /**
     * Start coordinates kept as text; Double.parseDouble throws NumberFormatException on the empty
     * string that a missing key leaves here.
     */
    private String lon;
    private String lat;
    private String endLon;
    private String endLat;
    private String carType;
    private String brand;
    private String need;
    private String price;
    private String phone;
    private String name;
    private String content;
    private String distance;
    private String signNum;
    private String signState;
    private String nickname;
    private String face;
    private String userid;
    private String weburl;
    /**
     * Starts empty and is only ever replaced by getArray, so getPics never returns null.
     */
    private String[] pics = new String[0];

    /**
     * 解析列表
     *
     * @param array       列表数据
     * @param trailerType 列表类型 ("1" 跨地, "2" 附近, "3" 同城); every kind carries the same keys
     * @return the parsed items, or null when an element is not a JSON object
     */
    public List<TrailerEntity> getArray(JSONArray array, String trailerType) {
        // Returned as is for a null array, so an absent list reads as empty instead of failing.
        ArrayList<TrailerEntity> list = new ArrayList<TrailerEntity>();
        if (array == null) {
            return list;
        }
        // Each element is parsed into a fresh entity; this instance is never filled in.
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            // Any non-object element, such as a number, ends the parse: [{…}, 5] returns null and
            // drops the entry already built.
            if (obj == null) {
                return null;
            }
            TrailerEntity entity = new TrailerEntity();
            entity.id = obj.optString("id");
            entity.type = obj.optString("type");
            entity.state = obj.optString("state");
            entity.time = obj.optString("time");
            entity.createTime = obj.optString("createTime");
            entity.startCity = obj.optString("startCity");
            entity.endCity = obj.optString("endCity");
            entity.city = obj.optString("city");
            entity.startDistrict = obj.optString("startDistrict");
            entity.endDistrict = obj.optString("endDistrict");
            entity.startAddress = obj.optString("startAddress");
            entity.endAddress = obj.optString("endAddress");
            entity.lon = obj.optString("lon");
            entity.lat = obj.optString("lat");
            entity.endLon = obj.optString("endLon");
            entity.endLat = obj.optString("endLat");
            entity.carType = obj.optString("carType");
            entity.brand = obj.optString("brand");
            entity.need = obj.optString("need");
            entity.price = obj.optString("price");
            entity.phone = obj.optString("phone");
            entity.name = obj.optString("name");
            entity.content = obj.optString("content");
            entity.distance = obj.optString("distance");
            entity.signNum = obj.optString("signNum");
            entity.nickname = obj.optString("nickname");
            entity.face = obj.optString("face");
            entity.userid = obj.optString("userid");
            entity.weburl = obj.optString("weburl");
            // pics keeps its empty default when the key is missing or is not an array.
            JSONArray picArray = obj.optJSONArray("pics");
            if (picArray != null) {
                // Sized from the array, and each element goes through optString, so a number such
                // as 12 becomes "12".
                entity.pics = new String[picArray.length()];
                for (int j = 0; j < picArray.length(); j++) {
                    entity.pics[j] = picArray.optString(j);
                }
            }
            // Kept in array order; the list only ever holds fully parsed entries.
            list.add(entity);
        }
        return list;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getStartCity() {
        return startCity;
    }

    public void setStartCity(String startCity) {
        this.startCity = startCity;
    }

    public String getEndCity() {
        return endCity;
    }

    public void setEndCity(String endCity) {
        this.endCity = endCity;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStartDistrict() {
        return startDistrict;
    }

    public String getEndDistrict() {
        return endDistrict;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public String getLon() {
        return lon;
    }

    public String getLat() {
        return lat;
    }

    public String getEndLon() {
        return endLon;
    }

    public String getEndLat() {
        return endLat;
    }

    public String getCarType() {
        return carType;
    }

    public String getBrand() {
        return brand;
    }

    public String getNeed() {
        return need;
    }

    public String getPrice() {
        return price;
    }

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getSignNum() {
        return signNum;
    }

    public void setSignNum(String signNum) {
        this.signNum = signNum;
    }

    public void setSignState(String signState) {
        this.signState = signState;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getUserid() {
        return userid;
    }

    public String getWeburl() {
        return weburl;
    }

    /**
     * Returns the internal array, so writes to it change this entity.
     */
    public String[] getPics() {
        return pics;
    }
}
