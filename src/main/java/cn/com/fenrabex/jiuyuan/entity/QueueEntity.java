/*
 * Mutable holder for one route, with its id, start city, end city and time all as strings. Every
 * value is filled in through setters, because nothing in the class parses JSON.
 */
package cn.com.fenrabex.jiuyuan.entity;

/**
 * 排队 (插队) 信息: one route of the user's own posts
 */
public class QueueEntity {

    private String id;
    private String startCity;
    private String endCity;
    private String time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
