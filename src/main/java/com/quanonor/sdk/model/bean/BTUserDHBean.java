/*
 * Carries one account record (name, token, uid, an auto-registration password, a bound flag,
 * registration time and tgid) in a form Android can send between components through a Parcel, or
 * that Java serialization can write as a stream. writeToParcel and the Parcel constructor must
 * keep the same field order, because a Parcel stores values by position. CREATOR is how the
 * platform reaches that constructor. Fields are public, so the getters and setters are a second
 * way to the same state and add no checks.
 */
package com.quanonor.sdk.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * <p>detail: 代号数据类</p>
 */
public class BTUserDHBean implements Parcelable, Serializable {
    /**
     * Java serialization compares this value on read; changing it makes instances serialized
     * earlier fail to load with InvalidClassException.
     */
    private static final long serialVersionUID = 6933116180689704377L;
    /**
     * 代号
     */
    public String username;
    public String token;
    public String uid;
    public String pwd_auto; // 自动注册 代号密码
    public boolean isBound; //是否绑定
    public String regtime;
    public String tgid;

    public BTUserDHBean(String username, String token, String uid, boolean isBound, String regtime, String tgid, String pwd_auto) {
        this.username = username;
        this.token = token;
        this.uid = uid;
        this.isBound = isBound;
        this.regtime = regtime;
        this.tgid = tgid;
        this.pwd_auto = pwd_auto;
    }

    public BTUserDHBean() {
    }

    /**
     * Leaves pwd_auto null; that null still goes through writeToParcel and comes back as null.
     */
    public BTUserDHBean(String username, String token, String uid, boolean isBound, String regtime, String tgid) {
        this.username = username;
        this.token = token;
        this.uid = uid;
        this.isBound = isBound;
        this.regtime = regtime;
        this.tgid = tgid;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a new field must be added at
     * the same position in both, or every later value lands in the wrong field.
     */
    protected BTUserDHBean(Parcel in) {
        username = in.readString();
        token = in.readString();
        uid = in.readString();
        // Any nonzero byte counts as true, matching the 1 or 0 written for isBound.
        isBound = in.readByte() != 0;
        regtime = in.readString();
        tgid = in.readString();
        pwd_auto = in.readString();
    }

    /**
     * Android looks up this static field by name when unparcelling, so it must stay public, static
     * and named CREATOR.
     */
    public static final Creator<BTUserDHBean> CREATOR = new Creator<BTUserDHBean>() {
        @Override
        public BTUserDHBean createFromParcel(Parcel in) {
            return new BTUserDHBean(in);
        }

        @Override
        public BTUserDHBean[] newArray(int size) {
            return new BTUserDHBean[size];
        }
    };

    public String getPwd_auto() {
        return pwd_auto;
    }

    public void setPwd_auto(String pwd_auto) {
        this.pwd_auto = pwd_auto;
    }

    @Override
    public String toString() {
        // Lists every field except pwd_auto.
        return "BTUserDHBean{" +
                "username='" + username + '\'' +
                ", token='" + token + '\'' +
                ", uid='" + uid + '\'' +
                ", isBound=" + isBound +
                ", regtime='" + regtime + '\'' +
                ", tgid='" + tgid + '\'' +
                '}';
    }

    public boolean isBound() {
        return isBound;
    }

    public void setBound(boolean bound) {
        isBound = bound;
    }

    public String getRegtime() {
        return regtime;
    }

    public void setRegtime(String regtime) {
        this.regtime = regtime;
    }

    public String getTgid() {
        return tgid;
    }

    public void setTgid(String tgid) {
        this.tgid = tgid;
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
        dest.writeString(username);
        dest.writeString(token);
        dest.writeString(uid);
        dest.writeByte((byte) (isBound ? 1 : 0));
        dest.writeString(regtime);
        dest.writeString(tgid);
        dest.writeString(pwd_auto);
    }
}
