/*
 * Holds one page of nearby-business results. getData hands the businesses list to the shared
 * paged-data base type. Each entry keeps every field, including coordinates and distance, as a raw
 * string.
 */
package com.bellelin.coral.model;

import java.util.ArrayList;

/**
 * 附近商家分页列表数据
 *
 */
public class VitasphereContentList extends CoralPagedData {

    public ArrayList<Businesses> businesses;

    @Override
    public ArrayList<Businesses> getData() {
        return businesses;
    }

    public static class Businesses {
        public String name;
        public String photo_url;
        public String address;
        public String distance;
        public String latitude;
        public String longitude;
        public String telephone;
        public String review_list_url;
        public String photo_list_url;
    }

}
