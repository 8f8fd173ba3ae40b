/*
 * Base for list responses; each subclass implements getData to return its list from wherever its
 * JSON stores it.
 */
package com.bellelin.coral.model;

import java.util.ArrayList;

/**
 * 带分页数据的数据模型
 * */
public abstract class CoralPagedData<T> extends CoralBase {

    public abstract ArrayList<T> getData();

}
