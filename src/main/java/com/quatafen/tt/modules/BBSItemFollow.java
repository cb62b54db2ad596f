/*
 * Holds an id, a board key and a name in the field spelled sitaname, with getters, setters and
 * Java serialization. It has no @SerializedName, so Gson with default naming would map the JSON
 * key "sitaname", not "sitename" or "bbsname".
 */
package com.quatafen.tt.modules;

import java.io.Serializable;

public class BBSItemFollow implements Serializable {

    static final long serialVersionUID = -1;
    Long id;
    String bbsid;
    String sitaname;

    public BBSItemFollow(Long id, String bbsid, String sitaname) {
        this.id = id;
        this.bbsid = bbsid;
        this.sitaname = sitaname;
    }

    public BBSItemFollow() {

    }

    public String getBbsid() {
        return bbsid;
    }

    public Long getId() {
        return id;
    }

    public String getSitaname() {
        return sitaname;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setSitaname(String sitaname) {
        this.sitaname = sitaname;
    }

}
