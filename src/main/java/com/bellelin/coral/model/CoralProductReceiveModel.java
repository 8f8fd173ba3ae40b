/*
 * Bundles a whole checkout request: flags saying where the purchase started, a new order id, an
 * optional prize record and the list of product lines. writeToParcel packs the five flags into one
 * boolean array, then writes the order id, the nested prize Parcelable and the product list. The
 * private Parcel constructor reads them back in that same order.
 */
package com.bellelin.coral.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * desc  : 传过来的 商品集合
 */
public class CoralProductReceiveModel implements Parcelable {
    public boolean isFromDetailed;//有无规格
    public boolean isFromCart;
    public boolean isFromMineCard;
    public String mOrderId; // 新订单号
    public boolean isCITICBank;
    public boolean isCITICALL;//我要加办——体验一下
    public CoralProductReceiveShakeItemModel shakeItemModel;//摇一摇结构体
    public ArrayList<CoralProductReceiveItemModel> productItems;

    @Override
    public String toString() {
        return "CoralProductReceiveModel{" +
                "isFromDetailed=" + isFromDetailed +
                ", isFromCart=" + isFromCart +
                ", isFromMineCard=" + isFromMineCard +
                ", mOrderId='" + mOrderId + '\'' +
                ", isCITICBank=" + isCITICBank +
                ", isCITICALL=" + isCITICALL +
                ", shakeItemModel=" + shakeItemModel +
                ", productItems=" + productItems +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The array order is the contract with the constructor, from index 0 isFromDetailed
        // through index 4 isCITICALL. Adding a flag needs the same change on both sides, because
        // readBooleanArray requires the destination array to have the written length.
        dest.writeBooleanArray(new boolean[]{isFromDetailed, isFromCart, isFromMineCard, isCITICBank, isCITICALL});
        dest.writeString(mOrderId);
        dest.writeParcelable(shakeItemModel, 0);
        dest.writeList(productItems);
    }

    public static final Creator<CoralProductReceiveModel> CREATOR = new Creator<CoralProductReceiveModel>() {
        @Override
        public CoralProductReceiveModel createFromParcel(Parcel source) {
            return new CoralProductReceiveModel(source);
        }

        @Override
        public CoralProductReceiveModel[] newArray(int size) {
            return new CoralProductReceiveModel[size];
        }
    };

    public CoralProductReceiveModel() {
    }

    private CoralProductReceiveModel(Parcel in) {
        // The length 5 must match the array written in writeToParcel.
        boolean[] comes = new boolean[5];

        in.readBooleanArray(comes);
        isFromDetailed = comes[0];
        isFromCart = comes[1];
        isFromMineCard = comes[2];
        isCITICBank = comes[3];
        isCITICALL = comes[4];

        mOrderId = in.readString();
        shakeItemModel = in.readParcelable(CoralProductReceiveShakeItemModel.class.getClassLoader());
        // writeList stores each element together with its class, so the item class loader is
        // passed here to resolve CoralProductReceiveItemModel on read.
        productItems = in.readArrayList(CoralProductReceiveItemModel.class.getClassLoader());
    }
}
