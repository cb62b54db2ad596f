/*
 * Records one cid against an owner under a Long id, with Java serialization; the public cid and
 * owner fields and their setters write the same state.
 */
package com.quatafen.tt.modules;

import java.io.Serializable;

public class LikeDB implements Serializable {

    static final long serialVersionUID = -1;
    /**
     * Boxed, so it is null until the constructor or setId assigns it.
     */
    Long id;
    public String cid;
    public String owner;

    public LikeDB(Long id, String cid, String owner) {
        this.id = id;
        this.cid = cid;
        this.owner = owner;
    }

    public LikeDB() {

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
