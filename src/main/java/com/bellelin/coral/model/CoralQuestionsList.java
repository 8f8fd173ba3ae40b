/*
 * Paged list of question records taken from the JSON key "doc"; getData returns that list exactly
 * as stored.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CoralQuestionsList extends CoralPagedData<CoralQuestionModel.CoralQuestion> {
    @SerializedName("doc")
    public ArrayList<CoralQuestionModel.CoralQuestion> data;

    @Override
    public ArrayList<CoralQuestionModel.CoralQuestion> getData() {
        return data;
    }
}
