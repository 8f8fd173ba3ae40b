/*
 * Carries one product line chosen for checkout between Android components by flattening it into a
 * Parcel and rebuilding it from one. Every field is a String. writeToParcel and the Parcel
 * constructor handle all fifteen fields in the same fixed order, and that shared order is what
 * lets CREATOR rebuild an equal object. The order follows field declaration except at the end,
 * where lowStock comes before lowFavorable on both sides. A new field must be added at the same
 * position in both methods.
 */
package com.bellelin.coral.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * desc  : 传过来的 商品详情model
 */
public class CoralProductReceiveItemModel implements Parcelable {

    public String productImgUrl;//商品信息
    public String productCount;//商品的数量
    public String productPrice;//商品的价格
    public String productName;//商品的名称
    public String productDescribe;//商品的描述
    public String productId;//商品的id
    public String productSkuCode;
    public String productSkuName;//商品规格名称
    public String productCartId;//（购物车商品id不为空）跳转过来记录的产品id，如果无意义，置为空
    //（拼团商品或优享优质商品必填）
    public String productStatus;
    public String activitiesId;//优享优质id
    public String remainingNumber;//还剩多少（limit）
    public String merchantId;
    /**
     * Starts as "0" only for objects built with the no-argument constructor; the Parcel
     * constructor overwrites it with whatever was written, including null.
     */
    public String lowFavorable = "0"; // 总价的优惠为-lowFavorable
    public String lowStock = "0";//剩余多少件商品 （默认值为0，没有-lowStock）

    public CoralProductReceiveItemModel() {
    }

    /**
     * Reads the strings back strictly in the order writeToParcel wrote them. Because every value
     * is a String, swapping two reads would not fail; it would quietly put, for example, the price
     * into the count field.
     */
    public CoralProductReceiveItemModel(Parcel in) {
        productImgUrl = in.readString();
        productCount = in.readString();
        productPrice = in.readString();
        productName = in.readString();
        productDescribe = in.readString();
        productId = in.readString();
        productSkuCode = in.readString();
        productSkuName = in.readString();
        productCartId = in.readString();
        productStatus = in.readString();
        activitiesId = in.readString();
        remainingNumber = in.readString();
        merchantId = in.readString();
        lowStock = in.readString();
        lowFavorable = in.readString();
    }

    /**
     * The Android runtime uses this to rebuild instances from a Parcel, and it delegates to the
     * Parcel constructor; newArray only allocates an empty array of the requested size.
     */
    public static final Creator<CoralProductReceiveItemModel> CREATOR
            = new Creator<CoralProductReceiveItemModel>() {

        @Override
        public CoralProductReceiveItemModel createFromParcel(Parcel source) {
            return new CoralProductReceiveItemModel(source);
        }

        @Override
        public CoralProductReceiveItemModel[] newArray(int size) {
            return new CoralProductReceiveItemModel[size];
        }
    };

    @Override
    public String toString() {
        return "CoralProductReceiveItemModel{" +
                "productImgUrl='" + productImgUrl + '\'' +
                ", productCount='" + productCount + '\'' +
                ", productPrice='" + productPrice + '\'' +
                ", productName='" + productName + '\'' +
                ", productDescribe='" + productDescribe + '\'' +
                ", productId='" + productId + '\'' +
                ", productSkuCode='" + productSkuCode + '\'' +
                ", productSkuName='" + productSkuName + '\'' +
                ", productCartId='" + productCartId + '\'' +
                ", productStatus='" + productStatus + '\'' +
                ", activitiesId='" + activitiesId + '\'' +
                ", remainingNumber='" + remainingNumber + '\'' +
                ", merchantId='" + merchantId + '\'' +
                ", lowFavorable='" + lowFavorable + '\'' +
                ", lowStock=" + lowStock +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productImgUrl);
        dest.writeString(productCount);
        dest.writeString(productPrice);
        dest.writeString(productName);
        dest.writeString(productDescribe);
        dest.writeString(productId);
        dest.writeString(productSkuCode);
        dest.writeString(productSkuName);
        dest.writeString(productCartId);
        dest.writeString(productStatus);
        dest.writeString(activitiesId);
        dest.writeString(remainingNumber);
        dest.writeString(merchantId);
        // lowStock is written before lowFavorable to match the read order in the Parcel
        // constructor.
        dest.writeString(lowStock);
        dest.writeString(lowFavorable);
    }
}
