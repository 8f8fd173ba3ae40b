/*
 * Parcelable tag for one ordered product, carrying whether it has already been evaluated, so it
 * can be written to a Parcel and rebuilt from it. writeToParcel and the Parcel constructor must
 * handle the fields in the same order. That order is orderItemId, the flag as one byte, productId,
 * productName, then productPicUrl. Changing the order on one side only would put the strings into
 * the wrong fields.
 */
package com.bellelin.coral.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductOrderCommentTag implements Parcelable {
    public String orderItemId;

    public Boolean mAlreadyEvaluate; // 是否已评价

    public String productId;
    public String productName;
    public String productPicUrl;

    /**
     * The argument order differs from the parcel order; here orderItemId comes last.
     */
    public ProductOrderCommentTag(String productId, String productName, boolean alreadyEvaluate, String productPicUrl, String orderItemId) {
        this.orderItemId = orderItemId;
        this.productId = productId;
        this.productName = productName;
        this.mAlreadyEvaluate = alreadyEvaluate;
        this.productPicUrl = productPicUrl;
    }

    public ProductOrderCommentTag(Parcel in) {
        orderItemId = in.readString();
        // Any non-zero byte reads as true, matching the 1 or 0 that writeToParcel writes.
        mAlreadyEvaluate = in.readByte() != 0;
        productId = in.readString();
        productName = in.readString();
        productPicUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderItemId);
        dest.writeByte((byte) (mAlreadyEvaluate ? 1 : 0));
        dest.writeString(productId);
        dest.writeString(productName);
        dest.writeString(productPicUrl);
    }

    public static final Parcelable.Creator<ProductOrderCommentTag> CREATOR = new Parcelable
            .Creator<ProductOrderCommentTag>() {
        @Override
        public ProductOrderCommentTag createFromParcel(Parcel source) {
            return new ProductOrderCommentTag(source);
        }

        @Override
        public ProductOrderCommentTag[] newArray(int size) {
            return new ProductOrderCommentTag[size];
        }
    };
}
