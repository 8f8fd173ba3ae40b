/*
 * One points log entry, identified by memberPointsLogId, holding direction, points, balance,
 * content, source and outBizNo as Strings, plus timestamps.
 */
package com.bellelin.coral.model;

/**积分记录结构体*/
public class CoralPointRecord extends CoralBase {

    public String pointsDirection; //积分增减标识
    public String pointsBalance; //积分增减值
    public String userId; //用户Id
    public String rawAddTime; //积分明细产生时间
    public String points; //增减积分值
    public String pointsContent; //积分增减值说明
    public String memberPointsLogId;
    public String rawUpdateTime;
    public String source;
    public String outBizNo;

}
