/*
 * A recommended protocol name and port number, as public fields.
 */
package com.renlalin.vpnsdk.rest.model;

public class RecommendedProtocol {
    public String protocol;
    public int port;
}
