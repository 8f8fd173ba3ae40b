/*
 * Immutable pair of int ids for a function entry's icon and description, set only in the
 * constructor.
 */
package com.bellelin.coral.model;

public class CoralFunctionModel {

    public CoralFunctionModel(int fnIconId, int fnDes) {
        this.fnIconId = fnIconId;
        this.fnDes = fnDes;
    }

    private int fnIconId;           // Icon
    private int fnDes;              // 功能描述

    public int getFnDes() {
        return fnDes;
    }

    public int getFnIconId() {
        return fnIconId;
    }
}
