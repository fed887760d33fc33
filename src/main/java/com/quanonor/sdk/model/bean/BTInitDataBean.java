/*
 * Holds the data section of the init reply: optional notice page content, a product list, a URL,
 * game settings, two integer settings and an app download URL. MjHttpManager stores it through
 * BTSDKModel.setInitDataBean after a successful init, and reads page_data and gameinfo from it. It
 * supports both Parcelable and Serializable, and the nested BTGameInfo and BTProductBean also
 * implement both.
 */
package com.quanonor.sdk.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class BTInitDataBean implements Parcelable, Serializable {
    private static final long serialVersionUID = -2306232606852740133L;
    public PageDataBean page_data;

    /**
     * Parcelled with writeTypedList, so a null list is written as a null marker and read back as
     * null rather than as an empty list.
     */
    public ArrayList<BTProductBean> product_arr;
    public String fb_url;
    public BTGameInfo gameinfo;
    /**
     * Integer settings stay 0 when the reply leaves them out, since nothing here assigns a
     * default.
     */
    public int google_open;
    public String app_downurl;
    
    //支付类型
    public int purchase_type;

    public int getPurchase_type() {
        return purchase_type;
    }

    public void setPurchase_type(int purchase_type) {
        this.purchase_type = purchase_type;
    }

    public BTInitDataBean() {
    }

    public BTInitDataBean(PageDataBean page_data, ArrayList<BTProductBean> product_arr, String fb_url, BTGameInfo gameinfo, int google_open, String app_downurl, int purchase_type) {
        this.page_data = page_data;
        this.product_arr = product_arr;
        this.fb_url = fb_url;
        this.gameinfo = gameinfo;
        this.google_open = google_open;
        this.app_downurl = app_downurl;
        this.purchase_type = purchase_type;
    }

    public PageDataBean getPage_data() {
        return page_data;
    }

    public void setPage_data(PageDataBean page_data) {
        this.page_data = page_data;
    }

    public ArrayList<BTProductBean> getProduct_arr() {
        return product_arr;
    }

    public void setProduct_arr(ArrayList<BTProductBean> product_arr) {
        this.product_arr = product_arr;
    }

    public String getFb_url() {
        return fb_url;
    }

    public void setFb_url(String fb_url) {
        this.fb_url = fb_url;
    }

    public BTGameInfo getGameinfo() {
        return gameinfo;
    }

    public void setGameinfo(BTGameInfo gameinfo) {
        this.gameinfo = gameinfo;
    }

    public int getGoogle_open() {
        return google_open;
    }

    public void setGoogle_open(int google_open) {
        this.google_open = google_open;
    }

    public String getApp_downurl() {
        return app_downurl;
    }

    public void setApp_downurl(String app_downurl) {
        this.app_downurl = app_downurl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes must stay in the same order as the reads in the Parcel constructor: page_data,
        // product_arr, fb_url, gameinfo, google_open, app_downurl, purchase_type. A mismatch
        // misreads every field after it.
        dest.writeParcelable(this.page_data, flags);
        dest.writeTypedList(this.product_arr);
        dest.writeString(this.fb_url);
        dest.writeParcelable(this.gameinfo, flags);
        dest.writeInt(this.google_open);
        dest.writeString(this.app_downurl);
        dest.writeInt(this.purchase_type);
    }

    protected BTInitDataBean(Parcel in) {
        this.page_data = in.readParcelable(PageDataBean.class.getClassLoader());
        // Rebuilds each element through BTProductBean.CREATOR.
        this.product_arr = in.createTypedArrayList(BTProductBean.CREATOR);
        this.fb_url = in.readString();
        this.gameinfo = in.readParcelable(BTGameInfo.class.getClassLoader());
        this.google_open = in.readInt();
        this.app_downurl = in.readString();
        this.purchase_type = in.readInt();
    }

    public static final Parcelable.Creator<BTInitDataBean> CREATOR = new Parcelable.Creator<BTInitDataBean>() {
        @Override
        public BTInitDataBean createFromParcel(Parcel source) {
            return new BTInitDataBean(source);
        }

        @Override
        public BTInitDataBean[] newArray(int size) {
            return new BTInitDataBean[size];
        }
    };
}
