/*
 * Turns one user-detail JSON object into a MyInfo that holds profile fields, company fields and
 * the user's posts. getMyObject reads every scalar with optString and hands the post list to
 * TrailerEntity.getArray, so a single malformed post makes the whole result null. Values are only
 * read after parsing, because the class has no setters.
 */
package cn.com.fenrabex.jiuyuan.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户详情 (user/FriendDetail.json): profile, company summary and one page of the user's posts.
 */
public class MyInfo {

    private String name;
    private String face;
    private String companyId;
    private String age;
    private String city;
    private String sex;
    private String count;
    private String companyState;
    private String comp;
    private String address;
    private String tel;
    private String content;
    private List<TrailerEntity> strList;

    /**
     * 解析用户详情
     *
     * @return the parsed info, or null when obj is null or a post in strList is not an object
     */
    public MyInfo getMyObject(JSONObject obj) {
        // A null source gives null instead of an empty object, so callers must test the result.
        if (obj == null) {
            return null;
        }
        MyInfo info = new MyInfo();
        info.name = obj.optString("name");
        info.face = obj.optString("face");
        info.companyId = obj.optString("companyId");
        info.age = obj.optString("age");
        info.city = obj.optString("city");
        info.sex = obj.optString("sex");
        info.count = obj.optString("count");
        info.companyState = obj.optString("companyState");
        info.comp = obj.optString("comp");
        info.address = obj.optString("address");
        info.tel = obj.optString("tel");
        info.content = obj.optString("content");
        JSONArray array = obj.optJSONArray("strList");
        // A missing post list becomes an empty list, so getStrList is non-null for every non-null
        // result.
        if (array == null) {
            info.strList = new ArrayList<TrailerEntity>();
        } else {
            // Passes "1" as the list type. A null returned here for a non-object element becomes a
            // null MyInfo just below.
            info.strList = new TrailerEntity().getArray(array, "1");
            if (info.strList == null) {
                return null;
            }
        }
        return info;
    }

    public String getName() {
        return name;
    }

    public String getFace() {
        return face;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getAge() {
        return age;
    }

    public String getCity() {
        return city;
    }

    public String getSex() {
        return sex;
    }

    public String getCount() {
        return count;
    }

    public String getCompanyState() {
        return companyState;
    }

    public String getComp() {
        return comp;
    }

    public String getAddress() {
        return address;
    }

    public String getTel() {
        return tel;
    }

    public String getContent() {
        return content;
    }

    public List<TrailerEntity> getStrList() {
        return strList;
    }
}
