/*
 * Holds one entry of a post being edited: a type code, a source string (the text, or a media path)
 * and a Uri. It can travel in a Parcel, and writeToParcel and the Parcel constructor must read and
 * write the fields in the same order: int, string, then Uri.
 */
package com.quatafen.tt.view.PostHigh;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class EditItem implements Parcelable, Serializable{
    private int type; //值为0表示文本, 1表示图片, 2表示音频
    private String source; //消息文字或者图片、音频路径
    private Uri uri;

    public EditItem() {}

    public String getSource() {
        return source;
    }

    public int getType() {
        return type;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here (type, source, uri) must match the reads in the Parcel constructor, or
        // the fields will be restored into the wrong slots.
        dest.writeInt(type);
        dest.writeString(source);
        dest.writeParcelable(uri, flags);
    }

    protected EditItem(Parcel in) {
        type = in.readInt();
        source = in.readString();
        // The Uri is read with Uri's class loader so that the Parcelable can be rebuilt.
        uri = in.readParcelable(Uri.class.getClassLoader());
    }

    public static final Creator<EditItem> CREATOR = new Creator<EditItem>() {
        @Override
        public EditItem createFromParcel(Parcel source) {
            return new EditItem(source);
        }

        @Override
        public EditItem[] newArray(int size) {
            return new EditItem[size];
        }
    };
}
