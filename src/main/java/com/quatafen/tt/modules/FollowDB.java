/*
 * Holds a followed user's uid, username, owner, keygold and fans as strings, plus ttl and a
 * selection flag, with Java serialization and Gson mapping.
 */
package com.quatafen.tt.modules;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FollowDB implements Serializable {

    static final long serialVersionUID = -1;
    Long id;
    /**
     * Gson writes this field as "follow_id" and reads it from either "follow_id" or "uid".
     */
    @SerializedName(value = "follow_id", alternate = "uid")
    public String uid;
    public String username;
    /**
     * The constructor does not set it and it has no accessor, so only direct field access reaches
     * it.
     */
    public String ttl;
    public String owner;
    public String keygold;
    public String fans;
    /**
     * Not a constructor argument and not transient, so Java serialization and Gson carry it along
     * with the data fields.
     */
    public boolean isSelect = false;

    public FollowDB(Long id, String uid, String username, String owner,
                    String keygold, String fans) {
        this.id = id;
        this.uid = uid;
        this.username = username;
        this.owner = owner;
        this.keygold = keygold;
        this.fans = fans;
    }

    public FollowDB() {

    }

    public String getFans() {
        return fans;
    }

    public Long getId() {
        return id;
    }

    public String getKeygold() {
        return keygold;
    }

    public String getOwner() {
        return owner;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public void setFans(String fans) {
        this.fans = fans;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setKeygold(String keygold) {
        this.keygold = keygold;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

}
