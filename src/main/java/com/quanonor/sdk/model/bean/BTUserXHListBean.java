/*
 * Describes one entry of an account list (ids, times, a parent uid and a display name) and, like
 * the other beans here, can cross Android component boundaries through a Parcel or Java
 * serialization. The Parcel constructor and writeToParcel share one order of eight strings, with
 * uid placed between tgid and username. That order, not the field declaration or constructor
 * argument order, is the one that must stay in sync. The two value constructors differ only in
 * whether uid is set.
 */
package com.quanonor.sdk.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class BTUserXHListBean implements Parcelable, Serializable {

    /**
     * Fixed so that serialized instances stay readable; changing it makes them fail on load.
     */
    private static final long serialVersionUID = 6604447208145183367L;
    public String bound_gameid;
    public String lastlogintime;
    public String parent_uid;
    public String regtime;
    public String tgid;
    public String uid;
    public String username;
    public String xh_showname;
    /**
     * Leaves all eight fields null until they are assigned directly or through setters.
     */
    public BTUserXHListBean() {
    }

    /**
     * Leaves uid null; use the eight-argument form when uid is known.
     */
    public BTUserXHListBean(String bound_gameid, String lastlogintime, String parent_uid, String regtime, String tgid, String username, String xh_showname) {
        this.bound_gameid = bound_gameid;
        this.lastlogintime = lastlogintime;
        this.parent_uid = parent_uid;
        this.regtime = regtime;
        this.tgid = tgid;
        this.username = username;
        this.xh_showname = xh_showname;
    }

    /**
     * uid comes last in this signature even though it is stored and parcelled before username, so
     * argument order and parcel order differ. With eight String parameters, a swapped argument
     * still compiles.
     */
    public BTUserXHListBean(String bound_gameid, String lastlogintime, String parent_uid, String regtime, String tgid, String username, String xh_showname, String uid) {
        this.bound_gameid = bound_gameid;
        this.lastlogintime = lastlogintime;
        this.parent_uid = parent_uid;
        this.regtime = regtime;
        this.tgid = tgid;
        this.uid = uid;
        this.username = username;
        this.xh_showname = xh_showname;
    }

    /**
     * Reads the eight strings in writeToParcel's order: bound_gameid, lastlogintime, parent_uid,
     * regtime, tgid, uid, username, xh_showname. Reordering one side alone shifts every later
     * value into the wrong field.
     */
    protected BTUserXHListBean(Parcel in) {
        bound_gameid = in.readString();
        lastlogintime = in.readString();
        parent_uid = in.readString();
        regtime = in.readString();
        tgid = in.readString();
        uid = in.readString();
        username = in.readString();
        xh_showname = in.readString();
    }

    public static final Creator<BTUserXHListBean> CREATOR = new Creator<BTUserXHListBean>() {
        @Override
        public BTUserXHListBean createFromParcel(Parcel in) {
            return new BTUserXHListBean(in);
        }

        @Override
        public BTUserXHListBean[] newArray(int size) {
            return new BTUserXHListBean[size];
        }
    };

    @Override
    public String toString() {
        // Omits uid, so two entries that differ only in uid print the same.
        return "BTUserXHListBean{" +
                "bound_gameid='" + bound_gameid + '\'' +
                ", lastlogintime='" + lastlogintime + '\'' +
                ", parent_uid='" + parent_uid + '\'' +
                ", regtime='" + regtime + '\'' +
                ", tgid='" + tgid + '\'' +
                ", username='" + username + '\'' +
                ", xh_showname='" + xh_showname + '\'' +
                '}';
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getBound_gameid() {
        return bound_gameid;
    }

    public void setBound_gameid(String bound_gameid) {
        this.bound_gameid = bound_gameid;
    }

    public String getLastlogintime() {
        return lastlogintime;
    }

    public void setLastlogintime(String lastlogintime) {
        this.lastlogintime = lastlogintime;
    }

    public String getParent_uid() {
        return parent_uid;
    }

    public void setParent_uid(String parent_uid) {
        this.parent_uid = parent_uid;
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

    public String getXh_showname() {
        return xh_showname;
    }

    public void setXh_showname(String xh_showname) {
        this.xh_showname = xh_showname;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor exactly, since a Parcel carries no
        // field names.
        dest.writeString(bound_gameid);
        dest.writeString(lastlogintime);
        dest.writeString(parent_uid);
        dest.writeString(regtime);
        dest.writeString(tgid);
        dest.writeString(uid);
        dest.writeString(username);
        dest.writeString(xh_showname);
    }
}
