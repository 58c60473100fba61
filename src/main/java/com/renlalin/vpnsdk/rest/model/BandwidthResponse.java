/*
 * Holds a bandwidth value as a string, with only a getter.
 */
package com.renlalin.vpnsdk.rest.model;

public class BandwidthResponse {
    String bandwidth;

    public String getBandwidth() {
        return bandwidth;
    }
}
