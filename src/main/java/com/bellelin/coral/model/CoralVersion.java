/*
 * Version-check response. The "doc" object is read into UpDataBody, and three instance string
 * constants hold the status codes for no update, forced update and optional update.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

public class CoralVersion extends CoralBase {
    public final String NO_UPDATE = "000002";         //不用更新
    public final String MANDATORY_UPDATE = "000000";  //强制更新
    public final String UPDATE = "000001";          //选择性更新

    @SerializedName("doc")
    public UpDataBody doc;

    public class UpDataBody{
        public String buildNumber; //版本号
        public String updateComment; //更新提示
        public String extVersion;// 扩展版本号
        public String uploadUrl; //软件链接地址
    }


}
