/*
 * Paged list of question types read from the JSON key "doc"; getData hands back the field
 * unchanged.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CoralQuestionsTypeList extends CoralPagedData<CoralQuestionsType> {
    @SerializedName("doc")
    public ArrayList<CoralQuestionsType> data;

    @Override
    public ArrayList<CoralQuestionsType> getData() {
        return data;
    }
}
