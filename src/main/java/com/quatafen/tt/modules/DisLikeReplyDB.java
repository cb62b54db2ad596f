/*
 * Records one pairing of cid, rid and owner under a Long id, with Java serialization. The three
 * strings are public, so writing a field directly and calling its setter change the same state.
 */
package com.quatafen.tt.modules;

import java.io.Serializable;

public class DisLikeReplyDB implements Serializable {

    static final long serialVersionUID = -1;
    /**
     * Boxed, so it stays null after the no-argument constructor until it is set.
     */
    Long id;
    public String cid;
    public String rid;
    public String owner;

    public DisLikeReplyDB(Long id, String cid, String rid, String owner) {
        this.id = id;
        this.cid = cid;
        this.rid = rid;
        this.owner = owner;
    }

    public DisLikeReplyDB() {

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

    public String getRid() {
        return rid;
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

    public void setRid(String rid) {
        this.rid = rid;
    }


}
