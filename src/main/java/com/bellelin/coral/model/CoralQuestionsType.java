/*
 * Pairs a question type id with its display name.
 */
package com.bellelin.coral.model;

public class CoralQuestionsType {
    public String questionTypeId;
    public String questionTypeName;
}
