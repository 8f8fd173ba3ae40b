/*
 * One product question with its reply, asker, replier and times; start and count travel as strings
 * with each entry.
 */
package com.bellelin.coral.model;

public class CoralGoodsOnlineConsult {
    public String orderMessageBoardId;
    public String comment;
    public String start;
    public String count;
    public String userId;
    public String replyUserName;
    public String rowAddTime;
    public String replyComment;
    public String username;
    public String headImg;
    public String replyTime;
}
