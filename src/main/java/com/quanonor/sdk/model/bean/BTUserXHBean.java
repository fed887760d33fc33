/*
 * Holds a name, token and uid that Android can pass through a Parcel or that Java serialization
 * can write; writeToParcel and the Parcel constructor share one field order.
 */
package com.quanonor.sdk.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * <p>detail: 代号数据类</p>
 */
public class BTUserXHBean implements Parcelable, Serializable {
    /**
     * Changing this value stops instances serialized with the old value from loading.
     */
    private static final long serialVersionUID = 2762127364024562344L;
    /**
     * 代号
     */
    public String username;
    public String token;
    public String uid;

    public BTUserXHBean(String username, String token, String uid) {
        this.username = username;
        this.token = token;
        this.uid = uid;
    }
    public BTUserXHBean() {
    }
    /**
     * Reads username, token and uid in the order writeToParcel writes them; a mismatch silently
     * swaps values, since all three are Strings.
     */
    protected BTUserXHBean(Parcel in) {
        username = in.readString();
        token = in.readString();
        uid = in.readString();
    }

    /**
     * Required by Parcelable; the platform finds it by this exact name.
     */
    public static final Creator<BTUserXHBean> CREATOR = new Creator<BTUserXHBean>() {
        @Override
        public BTUserXHBean createFromParcel(Parcel in) {
            return new BTUserXHBean(in);
        }

        @Override
        public BTUserXHBean[] newArray(int size) {
            return new BTUserXHBean[size];
        }
    };

    @Override
    public String toString() {
        return "BTUserDHBean{" +
                "username='" + username + '\'' +
                ", token='" + token + '\'' +
                ", uid='" + uid + '\'' +
                '}';
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor.
        dest.writeString(username);
        dest.writeString(token);
        dest.writeString(uid);
    }
}
