/*
 * Paged list of building units for a community. Each Body row carries project, building, unit,
 * floor, owner and resident codes along with their names. getData returns the same list Gson
 * filled from the data key.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CoralChooseBuilding extends CoralPagedData<CoralChooseBuilding.Body> {
    /**
     * A plain field mapped by its own name, outside the paged list.
     */
    public String requestId;
    @SerializedName("data")
    public ArrayList<Body> data;

    @Override
    public ArrayList<Body> getData() {
        return data;
    }

    /**
     * Static nested class, so rows can be created without an enclosing CoralChooseBuilding.
     */
    public static class Body {

        public String memberCommunityEstatesId;
        public String memberCommunityId;
        public String memberCommunityName;
        public String rawUpdateTime;
        public String rawAddTime;
        public String projectNum;
        public String projectName;
        public String buildingNum;
        public String buildingName;
        public String unitNum;
        public String unitName;
        public String floor;
        public String floorName;
        public String ownerNum;
        public String ownerName;
        public String residentName;
        public String residentNum;
    }
}
