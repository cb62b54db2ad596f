/*
 * Holds one thread row: ids, title, author, likes and replies as strings, media fields, and flags
 * for read, expanded and collected state. The type field tells list cache, collection and post
 * history apart, matching the TYPE_ constants. getVideoInt and getPicInt parse the video and pic
 * strings and cache the numbers in video_int and pic_int, with -1 meaning not yet parsed.
 */
package com.quatafen.tt.modules;

import java.io.Serializable;
import java.util.ArrayList;

import app.util.AppUtils;

import app.tree.TreeNode;

public class ThreadListItem implements Serializable {

    static final long serialVersionUID = -1;
    /**
     * The full constructor sets neither flag, so a new item starts expanded and unread.
     */
    public boolean isExpand = true;
    public boolean is_read = false;//是否阅读状态

    public Long id;
    public String cid;
    public String title;
    public String dateline;
    public String authorid;
    public String author;
    public String bloghome;
    public String likes;
    public String src;
    public String replies;
    public String pic;
    /**
     * Holds whatever list the constructor or setter was given; no copy is made.
     */
    public ArrayList<String> pic_src;
    public String video;
    public String content;
    public String video_pic;

    public String dateStr;//时间点
    public String bbsid;

    /**
     * Set by the full constructor; the values in the comment below equal TYPE_LIST_CACHE,
     * TYPE_COLLECT and TYPE_HISTORY.
     */
    public int type;
    /*
    * 0 为默认
    * 1 为收藏
    * 2 为发帖历史记录
    * */
    public String uid;
    public String username;
    public String show_style;
    /**
     * An int rather than a boolean; it starts at 0 and the constructor does not set it.
     */
    public int is_collect;//是否已收藏
    public ArrayList<ReplyItem> replylist;
    public String owner;
    public String cacheBBSID;
    public ArrayList<TreeNode> mTreeNodes;

    public static final int TYPE_LIST_CACHE = 0;//数据库默认存储 列表缓存
    public static final int TYPE_COLLECT = 1;//收藏
    public static final int TYPE_HISTORY = 2;//发帖记录

    public ThreadListItem() {
    }

    /**
     * Cache for getVideoInt, -1 until first computed; it is public, so callers can also reset or
     * overwrite it.
     */
    public int video_int = -1;

    public int getVideoInt() {
        // A cached 0 is treated like -1 and parsed again on each call, while any other cached
        // value is kept. Example: video "3" caches 3, and a later setVideo("5") still returns 3
        // because setVideo does not touch video_int.
        if (video_int == 0 || video_int == -1) {
            video_int = AppUtils.parseIntOrZero(video);
        }
        return video_int;
    }

    public int pic_int = -1;

    public int getPicInt() {
        // Same caching as getVideoInt: 0 and -1 trigger a parse of pic, and any other cached value
        // stays even after setPic changes pic.
        if (pic_int == 0 || pic_int == -1) {
            pic_int = AppUtils.parseIntOrZero(pic);
        }
        return pic_int;
    }

    /**
     * Leaves uid, username, show_style, is_collect, replylist, mTreeNodes and sitename unset, and
     * video_int and pic_int at -1.
     */
    public ThreadListItem(Long id, String cid, String title, String dateline, String authorid, String author, String bloghome,
                          String likes, String src, String replies, String pic, ArrayList<String> pic_src, String video,
                          String content, String video_pic, String dateStr, String bbsid, int type, String owner, String cacheBBSID) {
        this.id = id;
        this.cid = cid;
        this.title = title;
        this.dateline = dateline;
        this.authorid = authorid;
        this.author = author;
        this.bloghome = bloghome;
        this.likes = likes;
        this.src = src;
        this.replies = replies;
        this.pic = pic;
        this.pic_src = pic_src;
        this.video = video;
        this.content = content;
        this.video_pic = video_pic;
        this.dateStr = dateStr;
        this.bbsid = bbsid;
        this.type = type;
        this.owner = owner;
        this.cacheBBSID = cacheBBSID;
    }

    public String getDateline() {
        return dateline;
    }

    public Long getId() {
        return id;
    }

    public String getLikes() {
        return likes;
    }

    public String getReplies() {
        return replies;
    }

    public String getSrc() {
        return src;
    }

    public String getTitle() {
        return title;
    }


    public String getVideo_pic() {
        return video_pic;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public void setReplies(String replies) {
        this.replies = replies;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideo_pic(String video_pic) {
        this.video_pic = video_pic;
    }

    public String getVideo() {
        return video;
    }

    public String getContent() {
        return content;
    }

    public String getPic() {
        return pic;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getBloghome() {
        return bloghome;
    }

    public void setBloghome(String bloghome) {
        this.bloghome = bloghome;
    }

    public String getCid() {
        return cid;
    }

    public String getDateStr() {
        return dateStr;
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }

    public String getBbsid() {
        return bbsid;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public ArrayList<String> getPic_src() {
        return pic_src;
    }

    public void setPic_src(ArrayList<String> pic_src) {
        this.pic_src = pic_src;
    }

    public String getAuthorid() {
        return authorid;
    }

    public void setAuthorid(String authorid) {
        this.authorid = authorid;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCacheBBSID() {
        return cacheBBSID;
    }

    public void setCacheBBSID(String cacheBBSID) {
        this.cacheBBSID = cacheBBSID;
    }

/**
 * Neither constructor sets it and it has no accessors, so it is reached only through the public
 * field.
 */
public String sitename;

}
