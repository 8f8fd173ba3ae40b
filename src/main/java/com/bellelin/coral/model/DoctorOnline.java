/*
 * Plain holder for a single url string read from a response.
 */
package com.bellelin.coral.model;

public class DoctorOnline {
    public String url;
}
