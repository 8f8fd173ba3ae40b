/*
 * Published notice for a community with title, content, images, publisher and times; isReadMsg is
 * a string flag, not a boolean.
 */
package com.bellelin.coral.model;

public class CoralGovernmentMessage {
    public String messageId;
    public String imgs;
    public String content;
    public String accountId;
    public String title;
    public String isReadMsg;
    public String rawAddTime;
    public String rawUpdateTime;
    public String publishTime;
    public String memberCommunityName;
    public String memberCommunityId;
    public String publisherOrganization;
}
