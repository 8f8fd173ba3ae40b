/*
 * Response model that maps the JSON "doc" array into Log entries, each with a source, user id,
 * points and add time.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CoralUserLoginLog extends CoralBase {
    @SerializedName("doc")
    public List<Log> logs;

    public class Log {
        public String source;
        public String userId;
        public int points;
        public String rawAddTime;
    }
}
