/*
 * Holds one company row for a grouped company list, together with the group it belongs to and a
 * flag for whether the row is that group's title row. All values come in through the full
 * constructor. isSortTitle is the only value that can change afterwards, so a row's heading status
 * can be set after the row is built.
 */
package cn.com.fenrabex.jiuyuan.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 公司 (userLogin/getCompanyList.json) with its group title for the company list.
 * sortIndex: 1 我创建的公司, 2 选择所属公司, 3 个体拖车.
 */
public class AddCompanyEntity {

    /**
     * Group number, one of the values listed in the class comment.
     */
    private int sortIndex;
    private String sortTitle;
    private String id;
    private String name;
    private String type;
    private String address;
    private String lat;
    private String lon;
    private String count;
    private String userid;
    private String attestation;
    private String content;
    private ArrayList<ImageItem> strList;
    private String tel;
    private String shortName;
    private String work;
    /**
     * True when this row stands for a group heading rather than a company.
     */
    private boolean isSortTitle;

    public AddCompanyEntity() {
    }

    /**
     * Takes all seventeen values by position, and many of them are Strings in a row, so swapped
     * arguments still compile; keep every call site in exactly this order.
     */
    public AddCompanyEntity(int sortIndex, String sortTitle, String id, String name, String type,
                            String address, String lat, String lon, String count, String userid,
                            String attestation, String content, ArrayList<ImageItem> strList,
                            String tel, String shortName, String work, boolean isSortTitle) {
        this.sortIndex = sortIndex;
        this.sortTitle = sortTitle;
        this.id = id;
        this.name = name;
        this.type = type;
        this.address = address;
        this.lat = lat;
        this.lon = lon;
        this.count = count;
        this.userid = userid;
        this.attestation = attestation;
        this.content = content;
        this.strList = strList;
        this.tel = tel;
        this.shortName = shortName;
        this.work = work;
        this.isSortTitle = isSortTitle;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public String getSortTitle() {
        return sortTitle;
    }

    public boolean isSortTitle() {
        return isSortTitle;
    }

    public void setIsSortTitle(boolean isSortTitle) {
        this.isSortTitle = isSortTitle;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getCount() {
        return count;
    }

    public String getUserid() {
        return userid;
    }

    public String getAttestation() {
        return attestation;
    }

    public String getContent() {
        return content;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it show in this entity;
     * it is null when the constructor got null or the no-argument constructor was used.
     */
    public List<ImageItem> getStrList() {
        return strList;
    }

    public String getTel() {
        return tel;
    }

    public String getShortName() {
        return shortName;
    }

    public String getWork() {
        return work;
    }
}
