/*
 * Describes one purchasable product, with an id, a USD price, a name, a SKU and a SKU id, all kept
 * as strings. BTInitDataBean holds a list of these and parcels it through writeTypedList and this
 * class's CREATOR. It is also Serializable, so it can be stored inside a serialized
 * BTInitDataBean.
 */
package com.quanonor.sdk.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class BTProductBean implements Parcelable, Serializable {
    /**
     * Fixed so that serialized product lists stay readable; changing it breaks deserialization of
     * data written earlier.
     */
    private static final long serialVersionUID = -3318409559229853645L;
    public String id;
    /**
     * Kept as text and never parsed here, so it holds whatever format the server sends.
     */
    public String price_usd;
    public String product;
    public String sku;
    public String sku_id;

    public BTProductBean() {
    }

    public BTProductBean(String id, String price_usd, String product, String sku, String sku_id) {
        this.id = id;
        this.price_usd = price_usd;
        this.product = product;
        this.sku = sku;
        this.sku_id = sku_id;
    }

    /**
     * Reads in the same order writeToParcel writes: id, price_usd, product, sku, sku_id. Both
     * methods must change together.
     */
    protected BTProductBean(Parcel in) {
        this.id = in.readString();
        this.price_usd = in.readString();
        this.product = in.readString();
        this.sku = in.readString();
        this.sku_id = in.readString();
    }

    @Override
    public String toString() {
        return "BTProductBean{" +
                "id='" + id + '\'' +
                ", price_usd='" + price_usd + '\'' +
                ", product='" + product + '\'' +
                ", sku='" + sku + '\'' +
                ", sku_id='" + sku_id + '\'' +
                '}';
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPrice_usd() {
        return price_usd;
    }

    public void setPrice_usd(String price_usd) {
        this.price_usd = price_usd;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getSku_id() {
        return sku_id;
    }

    public void setSku_id(String sku_id) {
        this.sku_id = sku_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.price_usd);
        dest.writeString(this.product);
        dest.writeString(this.sku);
        dest.writeString(this.sku_id);
    }


    /**
     * Required by createTypedArrayList in BTInitDataBean to rebuild each product from the parcel.
     */
    public static final Creator<BTProductBean> CREATOR = new Creator<BTProductBean>() {
        @Override
        public BTProductBean createFromParcel(Parcel source) {
            return new BTProductBean(source);
        }

        @Override
        public BTProductBean[] newArray(int size) {
            return new BTProductBean[size];
        }
    };
}
