/*
 * Holds the four identifiers of a prize win and moves them through a Parcel; it is also written
 * nested inside CoralProductReceiveModel's parcel. writeToParcel and the private Parcel
 * constructor both process shakeId, trophyType, winnerId and trophyId in that order, and CREATOR
 * is the only outside route to the Parcel constructor.
 */
package com.bellelin.coral.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * desc  : 传过来的 摇一摇商品详情model
 */
public class CoralProductReceiveShakeItemModel implements Parcelable {
    //shakeId：摇一摇id（摇一摇商品必填）
    // trophyType：摇一摇抽奖物(送积分还是赠送商品)
    // winnerId：中奖者手机号（摇一摇商品必填）
    // trophyId：奖品id（摇一摇商品必填）
    public String shakeId;
    public String trophyType;//抽奖物
    public String winnerId;//中奖者手机号，就是自己呀
    public String trophyId;

    @Override
    public String toString() {
        return "CoralProductReceiveShakeItemModel{" +
                "shakeId='" + shakeId + '\'' +
                ", trophyType='" + trophyType + '\'' +
                ", winnerId='" + winnerId + '\'' +
                ", trophyId='" + trophyId + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(shakeId);
        dest.writeString(trophyType);
        dest.writeString(winnerId);
        dest.writeString(trophyId);
    }

    public static final Creator<CoralProductReceiveShakeItemModel> CREATOR
            = new Creator<CoralProductReceiveShakeItemModel>() {
        @Override
        public CoralProductReceiveShakeItemModel createFromParcel(Parcel source) {
            return new CoralProductReceiveShakeItemModel(source);
        }

        @Override
        public CoralProductReceiveShakeItemModel[] newArray(int size) {
            return new CoralProductReceiveShakeItemModel[size];
        }
    };

    public CoralProductReceiveShakeItemModel() {
    }

    /**
     * Because this constructor is private, rebuilding from a Parcel goes through CREATOR. The
     * reads must follow the write order, or the String fields swap silently.
     */
    private CoralProductReceiveShakeItemModel(Parcel in) {
        shakeId = in.readString();
        trophyType = in.readString();
        winnerId = in.readString();
        trophyId = in.readString();
    }
}
