/*
 * Top-level reply to the SDK init request: a state, a message and the init data. MjHttpManager
 * parses it from JSON and treats it as usable only when isOk is true and data is non-null. It also
 * parcels itself by writing the two strings and then the nested data, and the protected
 * constructor reads them back in that order.
 */
package com.quanonor.sdk.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BTInitBean implements Parcelable {
    public String state;
    public String msg;
    public BTInitDataBean data;

    public BTInitBean() {
    }

    public BTInitBean(String state, String msg, BTInitDataBean data) {
        this.state = state;
        this.msg = msg;
        this.data = data;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Unlike BTCheckOrderBean, this may return null; MjHttpManager passes it to the init callback
     * unchanged.
     */
    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "BTInitBean{" +
                "state='" + state + '\'' +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }

    public BTInitDataBean getData() {
        return data;
    }

    public void setData(BTInitDataBean data) {
        this.data = data;
    }

    public boolean isOk() {
        // Exact, case-sensitive match; a missing state gives false.
        return "ok".equals(state);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.state);
        dest.writeString(this.msg);
        dest.writeParcelable(this.data, flags);
    }

    protected BTInitBean(Parcel in) {
        this.state = in.readString();
        this.msg = in.readString();
        // The nested class's loader is passed so readParcelable can find BTInitDataBean's CREATOR.
        this.data = in.readParcelable(BTInitDataBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<BTInitBean> CREATOR = new Parcelable.Creator<BTInitBean>() {
        @Override
        public BTInitBean createFromParcel(Parcel source) {
            return new BTInitBean(source);
        }

        @Override
        public BTInitBean[] newArray(int size) {
            return new BTInitBean[size];
        }
    };
}
