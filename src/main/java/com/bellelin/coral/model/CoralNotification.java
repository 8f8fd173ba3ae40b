/*
 * Property notice with a summary, full content, organization, status and read flag.
 */
package com.bellelin.coral.model;

public class CoralNotification {
    public String memberPropertyNoticeId;
    public String summary;  // 摘要
    public String rawAddTime; // 添加时间
    public String rawUpdateTime; // 更新时间
    public String content; // 详细内容
    public String memberCommunityId;
    public String organizationName; // 物管公司名字
    public String status;
    public String smallHeadImg;
    public String isReadMsg;


    @Override
    public String toString() {

        return "content : " + content + " ; \n memberPropertyNoticeId : " + memberPropertyNoticeId +
                " ; \n summary \uff1a " + summary;

    }
}
