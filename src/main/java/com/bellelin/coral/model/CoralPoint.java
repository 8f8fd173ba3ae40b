/*
 * A user's points record: total and enabled points, user id and timestamps, all as Strings.
 */
package com.bellelin.coral.model;

/*用户积分数据结构类*/
public class CoralPoint extends CoralBase {

    public String points; //用户积分值
    public String userId; //用户Id

    public String enablePoints;
    public String rawUpdateTime;
    public String rawAddTime;
}
