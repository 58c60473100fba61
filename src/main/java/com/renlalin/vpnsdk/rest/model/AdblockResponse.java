/*
 * Response holding an adblock value next to the common result and message.
 */
package com.renlalin.vpnsdk.rest.model;

public class AdblockResponse extends CommonResponse {
    String adblock;

    public String getAdblock() {
        return adblock;
    }
}
