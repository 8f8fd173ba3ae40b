/*
 * Response whose "data" object holds allNumber and userNumber as strings.
 */
package com.bellelin.coral.model;

public class ShakeCountModel extends CoralBase {
    public Data data;

    public class Data {
        public String allNumber;
        public String userNumber;
    }
}
