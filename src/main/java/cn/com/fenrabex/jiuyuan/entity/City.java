package cn.com.fenrabex.jiuyuan.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市 (system/getCitysList.json, data.cityList.cityList): province → city → district, each node
 * with its children under "list".
 */
public class City {

    private String id;
    private String name;
    private List<City> list = new ArrayList<City>();

    /**
     * 整棵树 (every node keeps its children)
     */
    public List<City> getTotalArray(JSONArray array) {
        return parse(array, true);
    }

    /**
     * 只取第一级 (same order and length as getTotalArray, without children)
     */
    public List<City> getArray(JSONArray array) {
        return parse(array, false);
    }

    private static List<City> parse(JSONArray array, boolean withChildren) {
        List<City> cities = new ArrayList<City>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            City city = new City();
            city.id = obj.optString("id");
            city.name = obj.optString("name");
            if (withChildren) {
                city.list = parse(obj.optJSONArray("list"), true);
            }
            cities.add(city);
        }
        return cities;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<City> getList() {
        return list;
    }
}
