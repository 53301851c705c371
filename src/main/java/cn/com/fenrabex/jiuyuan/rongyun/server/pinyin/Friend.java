/*
 * Parses friend rows from a JSON array into Friend objects. letters stays null after parsing and
 * is filled in later through setLetters, which is the only setter.
 */
package cn.com.fenrabex.jiuyuan.rongyun.server.pinyin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友 (user/friendsList.json). letters is the sort letter ("A".."Z" or "#") set by the contacts
 * screen from the pinyin of the name.
 */
public class Friend {

    private String id;
    private String name;
    private String face;
    private String letters;

    /**
     * Builds one Friend per element in array order and does not touch this instance; absent keys
     * give empty strings.
     */
    public List<Friend> getArray(JSONArray array) {
        List<Friend> list = new ArrayList<Friend>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            Friend friend = new Friend();
            friend.id = obj.optString("id");
            friend.name = obj.optString("name");
            friend.face = obj.optString("face");
            list.add(friend);
        }
        return list;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFace() {
        return face;
    }

    /**
     * Null until setLetters has run, so sorting code must set it before reading it.
     */
    public String getLetters() {
        return letters;
    }

    public void setLetters(String letters) {
        this.letters = letters;
    }
}
