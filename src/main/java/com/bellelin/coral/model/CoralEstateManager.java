/*
 * Contact card for community staff: name, number, phone, post, gender, head image and status, all
 * strings.
 */
package com.bellelin.coral.model;

public class CoralEstateManager {
        public String memberCommunityId;
        public String name;
        public String number;
        public String phone;// 电话
        public String rawAddTime;
        public String rawUpdateTime;
        public String headImg;
        public String status;
        public String gender;
        public String url;
        public String post;
}
