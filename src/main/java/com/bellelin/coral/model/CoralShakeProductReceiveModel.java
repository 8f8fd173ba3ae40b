/*
 * Carries a prize product's pricing and prize identifiers between Android components through a
 * Parcel. writeToParcel writes the nine String fields in declaration order, and the Parcel
 * constructor reads them back in that same order. The convenience constructor fills the same nine
 * fields. There is no no-argument constructor, so instances come only from one of these two.
 */
package com.bellelin.coral.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * desc  : 摇一摇产品 数据模型
 */
public class CoralShakeProductReceiveModel implements Parcelable {
    /**
     * groupTradeSellingPrice : 0.01
     * sellingPrice : 0.1
     * skuCode : d5641d97c9b24f2293d6a31bcbda2b6b
     * tradePrice : 0
     */
    public String groupTradeSellingPrice;
    public String sellingPrice;
    public String skuCode;
    public String tradePrice;
    public String trophyType;//抽奖物
    public String winnerId;//中奖者手机号，就是自己呀
    public String trophyId;
    public String shakeId;
    public String limitCount;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupTradeSellingPrice);
        dest.writeString(sellingPrice);
        dest.writeString(skuCode);
        dest.writeString(tradePrice);
        dest.writeString(trophyType);
        dest.writeString(winnerId);
        dest.writeString(trophyId);
        dest.writeString(shakeId);
        dest.writeString(limitCount);
    }

    public static final Parcelable.Creator<CoralShakeProductReceiveModel> CREATOR
            = new Parcelable.Creator<CoralShakeProductReceiveModel>() {
        @Override
        public CoralShakeProductReceiveModel createFromParcel(Parcel source) {
            return new CoralShakeProductReceiveModel(source);
        }

        @Override
        public CoralShakeProductReceiveModel[] newArray(int size) {
            return new CoralShakeProductReceiveModel[size];
        }
    };

    /**
     * The read order must match writeToParcel exactly. Because all nine values are Strings, a
     * mismatch would not fail; it would quietly move, say, sellingPrice into
     * groupTradeSellingPrice.
     */
    public CoralShakeProductReceiveModel(Parcel in) {
        groupTradeSellingPrice = in.readString();
        sellingPrice = in.readString();
        skuCode = in.readString();
        tradePrice = in.readString();
        trophyType = in.readString();
        winnerId = in.readString();
        trophyId = in.readString();
        shakeId = in.readString();
        limitCount = in.readString();
    }

    /**
     * The parameters follow the Parcel order, with trophyId before shakeId. The body assigns
     * shakeId first, which changes nothing because each value goes to its own field.
     */
    public CoralShakeProductReceiveModel(String groupTradeSellingPrice, String sellingPrice,
                                         String skuCode, String tradePrice, String trophyType,
                                         String winnerId, String trophyId, String shakeId, String limitCount) {
        this.groupTradeSellingPrice = groupTradeSellingPrice;
        this.sellingPrice = sellingPrice;
        this.skuCode = skuCode;
        this.tradePrice = tradePrice;
        this.trophyType = trophyType;
        this.winnerId = winnerId;
        this.shakeId = shakeId;
        this.trophyId = trophyId;
        this.limitCount = limitCount;
    }
}
