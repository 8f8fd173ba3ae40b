/*
 * City entry for a selectable list, holding pinyin and a letter-index flag alongside the name and
 * code.
 */
package com.bellelin.coral.model;

public class CoralChooseCityInfo {
    public String id;
    public String cityName;
    public String time;
    /**
     *拼音
     */
    public String pinyin;
    /**
     *城市code
     */
    public String code;
    /**
     *是否首字母
     */
    public String zimu;
    /**
     *城市
     */
    public String showCityName;
}
