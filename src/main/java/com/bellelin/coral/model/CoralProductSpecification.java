package com.bellelin.coral.model;

import java.util.ArrayList;

/**
 * 产品规格
 */
public class CoralProductSpecification {

    /**
     * 产品规格
     * specificationsId : 04d4a3ff864c4adeaff92abed7c3709e
     * productId : 4922df9bdab11dba2abdb6172dc7f107
     * specificationsName : 颜色
     * specificationsAttributeName : 黄色,红色
     * ifImage : 1
     * rowAddTime : 2017-04-03
     * rowUpdateTime : 2017-04-03
     */
    public String specificationsId;
    public String productId;
    public String specificationsName;
    /**
     * Held as nested lists of strings, not the single comma-joined text shown in the sample above.
     */
    public ArrayList<ArrayList<String>> specificationsAttributeName;
    public String ifImage;
    public String rowAddTime;
    public String rowUpdateTime;
}
