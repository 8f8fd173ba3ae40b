package com.bellelin.coral.model;

import android.content.ContentValues;

import java.util.List;

/*联系人跨平台共享变量，默认全局唯一*/
public class CoralPhoneContract {

    /**联系人相对名字，即：首字母*/
    public String firstLetter;

    /**联系人结构*/
    public List<ContentValues> values;
}
