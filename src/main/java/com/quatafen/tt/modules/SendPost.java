/*
 * Collects one post or reply being composed: text fields, the chosen image URIs, and per-image
 * maps of compression state, upload state and uploaded URLs. init() empties the image state before
 * reuse. getEditItemListContent rebuilds content from mEditItemList using mImgUploadUrlMap, so
 * uploaded URLs must be stored there first.
 */
package com.quatafen.tt.modules;

import android.text.TextUtils;

import com.quatafen.tt.view.PostHigh.EditItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class SendPost implements Serializable {
    static final long serialVersionUID = -1;

    public ArrayList<String> mUriList = new ArrayList<>();
    public ConcurrentHashMap<String, Integer> mImgCompressMap = new ConcurrentHashMap<>();//压缩图片信息结果集合
    public ConcurrentHashMap<String, Integer> mImgSendMap = new ConcurrentHashMap<>();//上传信息的状态
    public ConcurrentHashMap<String, String> mImgListMap = new ConcurrentHashMap<>();//上传url list 信息
    public ConcurrentHashMap<String, String> mImgUploadUrlMap = new ConcurrentHashMap<>();//上传信息的图片地址
    public String subject;
    public String bbsid;
    public String bbstitle;
    public String uprid;
    public String cid;
    public String content;
    public String pic = "";//拼接图片的列表
    public int imgCount = 0;
    public long sendId;//发送帖子的ID
    public List<EditItem> mEditItemList;//记录高级编辑数据
    public String isorig;//是否原创

    //图片的中间状态
    public static int IMG_WORKFAIL = -1;//上传失败
    public static int IMG_WORKING = 1;//正在上传
    public static int IMG_WORKOK = 100;//上传成功

    public void addUrl(String key, String url) {
        // ConcurrentHashMap throws NullPointerException on a null value, so a null url is dropped
        // here instead; a null key still throws.
        if (url == null) {
            return;
        }
        mImgListMap.put(key, url);
    }

    /**
     * Leaves subject, cid, mEditItemList and the other text fields as they are; content becomes an
     * empty string, not null.
     */
    public void init() {
        if (mImgCompressMap != null) {
            mImgCompressMap.clear();
        }
        if (mImgSendMap != null) {
            mImgSendMap.clear();
        }
        if (mImgListMap != null) {
            mImgListMap.clear();
        }
        if (mImgUploadUrlMap != null) {
            mImgUploadUrlMap.clear();
        }
        if (mUriList != null) {
            mUriList.clear();
        }
        pic = "";
        imgCount = 0;
        content = "";
    }

    //复杂对象，获取内容展示
    public String getEditItemListContent() {
        // Reset first, so repeated calls rebuild the text instead of appending to it.
        content = "";
        if (mEditItemList != null && mEditItemList.size() > 0) {
            for (EditItem mEditItem : mEditItemList) {
                // Type 0 appends its source text. Types 1 and 2 use the source as a key into
                // mImgUploadUrlMap and wrap the URL in img or audio tags, dropping the item if no
                // URL is stored. Other types add nothing. Example: text "Hi" then an image whose
                // source maps to "u1" yields "Hi[img]u1[/img]".
                switch (mEditItem.getType()) {
                    case 0:
                        content += mEditItem.getSource();
                        break;
                    case 1:
                        if (mImgUploadUrlMap != null) {
                            String url = mImgUploadUrlMap.get(mEditItem.getSource());
                            if (!TextUtils.isEmpty(url)) {
                                content += "[img]" + url + "[/img]";
                            }
                        }
                        break;
                    case 2:
                        if (mImgUploadUrlMap != null) {
                            String url = mImgUploadUrlMap.get(mEditItem.getSource());
                            if (!TextUtils.isEmpty(url)) {
                                content += "[audio]" + url + "[/audio]";
                            }
                        }
                        break;
                }
            }
        }
        return content;
    }

    /**
     * A null list changes nothing; otherwise the elements are copied into mUriList and imgCount
     * becomes their count, 0 for an empty list.
     */
    public void setUriList(ArrayList<String> images) {
        if (images == null) {
            return;
        }
        mUriList.clear();
        mUriList.addAll(images);
        imgCount = mUriList.size();
    }

    public boolean isPostHigh() {
        if (mEditItemList != null && mEditItemList.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Any non-empty cid, even whitespace, marks a reply.
     */
    public boolean isReply() {
        if (cid != null && !"".equals(cid)) {
            return true;
        }
        return false;
    }


}
