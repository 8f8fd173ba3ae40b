package com.bellelin.coral.model;

/*Class字段*/
public class CoralProductClassListItem {

    /**创建时间*/
    public String rawAddTime;

    /**更新时间*/
    public String rawUpdateTime;

    /**
     * Class 名称
     * */
    public String productTypeName;

    /**
     * 父Class 代码
     * */
    public String productTypeParentsCode;

    /**
     * Class 代码
     * */
    public String productTypeCode;

    /**
     * 旧Class 代码
     * */
    public String oldProductTypeCode;

    /**
     * Class 排序
     * */
    public String productTypeSort;

    /**
     * Class 图片
     * */
    public String productClassAppUrl;

    /**
     * Tocuh Class 图片
     * */
    public String productClassTouchUrl;

    /**
     * Class 介绍
     * */
    public String productTypeDescription;

}
