/*
 * Carries one notice page and can travel two ways: as a Parcelable, written field by field, or
 * through Java serialization under a fixed serialVersionUID. The Parcel constructor and
 * writeToParcel must keep the same field order. All fields are public, so an instance built with
 * the no-arg constructor is filled in by setting them directly.
 */
package com.quanonor.sdk.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * <p>detail: 公告页数据</p>
 */
public class PageDataBean implements Parcelable, Serializable {
    /**
     * Changing this value makes previously serialized pages unreadable.
     */
    private static final long serialVersionUID = -5160862733403519247L;
    public String title;
    public String content;
    /**
     * Whether the notice page shows its link button (to jump_url).
     */
    public boolean jump_type;
    public String jump_url;

    public PageDataBean() {
    }

    /**
     * Order must match writeToParcel: title, content, jump_type, jump_url.
     */
    protected PageDataBean(Parcel in) {
        title = in.readString();
        content = in.readString();
        // The boolean travels as one byte, written as 1 or 0; any non-zero byte reads back as
        // true.
        jump_type = in.readByte() != 0;
        jump_url = in.readString();
    }

    public static final Creator<PageDataBean> CREATOR = new Creator<PageDataBean>() {
        @Override
        public PageDataBean createFromParcel(Parcel in) {
            return new PageDataBean(in);
        }

        @Override
        public PageDataBean[] newArray(int size) {
            return new PageDataBean[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public boolean isJump_type() {
        return jump_type;
    }

    public String getJump_url() {
        return jump_url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeByte((byte) (jump_type ? 1 : 0));
        dest.writeString(jump_url);
    }
}
