/*
 * Carries game settings from the init reply in four string fields, and can be passed along either
 * as a Parcelable or through Java serialization. MjHttpManager reads andsvscode_google through its
 * getter as a version number to decide whether to prompt for an update. Two getters substitute
 * defaults for empty values, while the others return the raw field. The shorter constructors fill
 * fewer fields and leave the rest null.
 */
package com.quanonor.sdk.model.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

public class BTGameInfo implements Parcelable, Serializable{
    /**
     * Fixed so that serialized instances stay readable; changing it makes data serialized earlier
     * fail to deserialize.
     */
    private static final long serialVersionUID = -3686055803438886486L;

    public String andsvscode;
    public String andsvscode_google;
    public String fl_shenqingtianshu;
    public String zhuanshuchongzhifanli;

    public String getZhuanshuchongzhifanli() {
        // Null or empty comes back as an empty string.
        return TextUtils.isEmpty(zhuanshuchongzhifanli)?"":zhuanshuchongzhifanli;
    }

    public void setZhuanshuchongzhifanli(String zhuanshuchongzhifanli) {
        this.zhuanshuchongzhifanli = zhuanshuchongzhifanli;
    }

    @Override
    public String toString() {
        // zhuanshuchongzhifanli is left out of this text.
        return "BTGameInfo{" +
                "andsvscode='" + andsvscode + '\'' +
                ", andsvscode_google='" + andsvscode_google + '\'' +
                ", fl_shenqingtianshu='" + fl_shenqingtianshu + '\'' +
                '}';
    }

    public BTGameInfo(String andsvscode, String andsvscode_google, String fl_shenqingtianshu, String zhuanshuchongzhifanli) {
        this.andsvscode = andsvscode;
        this.andsvscode_google = andsvscode_google;
        this.fl_shenqingtianshu = fl_shenqingtianshu;
        this.zhuanshuchongzhifanli = zhuanshuchongzhifanli;
    }

    public String getFl_shenqingtianshu() {
        return fl_shenqingtianshu;
    }

    public void setFl_shenqingtianshu(String fl_shenqingtianshu) {
        this.fl_shenqingtianshu = fl_shenqingtianshu;
    }

    public BTGameInfo(String andsvscode, String andsvscode_google, String fl_shenqingtianshu) {
        this.andsvscode = andsvscode;
        this.andsvscode_google = andsvscode_google;
        this.fl_shenqingtianshu = fl_shenqingtianshu;
    }

    public BTGameInfo(String andsvscode, String andsvscode_google) {
        this.andsvscode = andsvscode;
        this.andsvscode_google = andsvscode_google;
    }

    public String getAndsvscode_google() {
        // An empty value becomes "0". That passes the digit check in MjHttpManager and compares as
        // 0 against versionCode, so no update prompt appears.
        return TextUtils.isEmpty(andsvscode_google)?"0":andsvscode_google;
    }

    public void setAndsvscode_google(String andsvscode_google) {
        this.andsvscode_google = andsvscode_google;
    }

    public BTGameInfo() {
    }

    public BTGameInfo(String andsvscode) {
        this.andsvscode = andsvscode;
    }

    public String getAndsvscode() {
        return andsvscode;
    }

    public void setAndsvscode(String andsvscode) {
        this.andsvscode = andsvscode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the Parcel constructor field for field. A new
        // field has to be added at the same position in both, or every later field is read into
        // the wrong slot.
        dest.writeString(this.andsvscode);
        dest.writeString(this.andsvscode_google);
        dest.writeString(this.fl_shenqingtianshu);
        dest.writeString(this.zhuanshuchongzhifanli);
    }

    protected BTGameInfo(Parcel in) {
        this.andsvscode = in.readString();
        this.andsvscode_google = in.readString();
        this.fl_shenqingtianshu = in.readString();
        this.zhuanshuchongzhifanli = in.readString();
    }

    /**
     * Used by Parcel.readParcelable in BTInitDataBean to rebuild instances with the Parcel
     * constructor below.
     */
    public static final Creator<BTGameInfo> CREATOR = new Creator<BTGameInfo>() {
        @Override
        public BTGameInfo createFromParcel(Parcel source) {
            return new BTGameInfo(source);
        }

        @Override
        public BTGameInfo[] newArray(int size) {
            return new BTGameInfo[size];
        }
    };
}
