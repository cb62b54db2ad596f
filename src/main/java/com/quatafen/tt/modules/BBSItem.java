/*
 * Holds one board entry (id, board key, display name, enable flag, owner, sort order and type key)
 * with getters, setters and Java serialization. Gson reads the display name from either a
 * "bbsname" or a "sitename" JSON key. Fields are package-private, so code in the same package can
 * bypass the accessors.
 */
package com.quatafen.tt.modules;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BBSItem implements Serializable {

    /**
     * Java serialization uses this fixed value even though the field is not private, so stored
     * instances stay readable while the fields remain compatible.
     */
    static final long serialVersionUID = -1;

    Long id;
    String bbsid;

    /**
     * Gson writes this field as "bbsname" and accepts either key when reading.
     */
    @SerializedName(value = "bbsname", alternate = "sitename")
    String bbsname;
    Integer enable = 0;

    String owner;

    /**
     * Starts at 0, not at DEFAULT_ORDER, and the no-argument constructor leaves it there.
     */
    int order = 0;
    public static int DEFAULT_ORDER = 10;
    String typeid;

    public static String HOME = "home";
    public static String GYG = "gyg";
    public static String FOLLOWC = "followc";

    public static String BBS_TYPE_OTHER = "10000";

    public BBSItem(Long id, String bbsid, String bbsname, Integer enable,
                   String owner, int order, String typeid) {
        this.id = id;
        this.bbsid = bbsid;
        this.bbsname = bbsname;
        this.enable = enable;
        this.owner = owner;
        this.order = order;
        this.typeid = typeid;
    }

    public BBSItem() {

    }

    public String getBbsid() {
        return bbsid;
    }

    public String getBbsname() {
        return bbsname;
    }

    public Integer getEnable() {
        return enable;
    }

    public Long getId() {
        return id;
    }

    public int getOrder() {
        return order;
    }

    public String getOwner() {
        return owner;
    }

    public String getTypeid() {
        return typeid;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public void setBbsname(String bbsname) {
        this.bbsname = bbsname;
    }

    public void setEnable(Integer enable) {
        this.enable = enable;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setTypeid(String typeid) {
        this.typeid = typeid;
    }

}
