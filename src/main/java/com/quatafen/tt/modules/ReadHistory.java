/*
 * Records one cid read under an owner, keyed by a Long id, with Java serialization.
 */
package com.quatafen.tt.modules;

import java.io.Serializable;

//阅读历史
public class ReadHistory implements Serializable {

    static final long serialVersionUID = -1;

    /**
     * Public here, unlike the package-private id of the sibling records, so callers can assign it
     * directly as well as through setId.
     */
    public Long id;
    public String cid;
    public String owner;

    public ReadHistory(Long id, String cid, String owner) {
        this.id = id;
        this.cid = cid;
        this.owner = owner;
    }

    public ReadHistory() {

    }

    public String getCid() {
        return cid;
    }

    public Long getId() {
        return id;
    }

    public String getOwner() {
        return owner;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

}
