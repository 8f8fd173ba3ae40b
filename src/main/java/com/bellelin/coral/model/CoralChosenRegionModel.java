/*
 * Parcelable snapshot of a chosen province, city, block and street, each held as a code and a
 * name, plus one extra code, for passing between Android components. writeToParcel writes the nine
 * strings and CREATOR reads them back in the same order, so the two sequences must stay in step.
 */
package com.bellelin.coral.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CoralChosenRegionModel implements Parcelable {
    public String chosenProvinceCode;
    public String chosenCityCode;
    public String chosenBlockCode;
    public String chosenStreetCode;
    public String chosenProvince;
    public String chosenCity;
    public String chosenBlock;
    public String chosenStreet;
    public String chosenCode;

    /**
     * Needed by createFromParcel, which builds an empty model and then fills it.
     */
    public CoralChosenRegionModel() {
    }

    /**
     * Android looks up this static field by name to rebuild instances, so it must stay public,
     * static, final and named CREATOR.
     */
    public static final Creator<CoralChosenRegionModel> CREATOR = new Creator<CoralChosenRegionModel>() {
        @Override
        public CoralChosenRegionModel createFromParcel(Parcel source) {     // 为了从一个Parcel当中创建一个类的实例，我们需要实现 Parcelable.Creator接口的 createFromParcel()方法：
            CoralChosenRegionModel model = new CoralChosenRegionModel();
            model.chosenProvinceCode = source.readString();
            // The block code is read before the city code, matching the write order rather than
            // the field declaration order.
            model.chosenBlockCode = source.readString();
            model.chosenCityCode = source.readString();
            model.chosenStreetCode = source.readString();
            model.chosenProvince = source.readString();
            model.chosenBlock = source.readString();
            model.chosenCity = source.readString();
            model.chosenStreet = source.readString();
            model.chosenCode = source.readString();
            return model;
        }

        @Override
        public CoralChosenRegionModel[] newArray(int size) {       // 为了将Parcelabled数组作为方法参数来使用，我们还要实现Parcelable.Creator接口中的新方法：
            return new CoralChosenRegionModel[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;                           // 什么都不用做,否则应该返回 CONTENTS_FILE_DESCRIPTOR
    }

    /* 将类的数据写入外部提供的Parcel中打包 */
    @Override
    public void writeToParcel(Parcel dest, int flags) {    // 这里要讲类中的所有成员逐一进行写入，使其 “保存在parcel当中”
        // To add a field, write it here and read it at the same position in createFromParcel; a
        // mismatch shifts every later value. Null strings survive the round trip.
        dest.writeString(chosenProvinceCode);
        dest.writeString(chosenBlockCode);
        dest.writeString(chosenCityCode);
        dest.writeString(chosenStreetCode);
        dest.writeString(chosenProvince);
        dest.writeString(chosenBlock);
        dest.writeString(chosenCity);
        dest.writeString(chosenStreet);
        dest.writeString(chosenCode);
    }
}
