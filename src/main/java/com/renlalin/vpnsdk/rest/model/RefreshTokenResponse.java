/*
 * Short and long tokens, each with its expiry timestamp, as public fields.
 */
package com.renlalin.vpnsdk.rest.model;

public class RefreshTokenResponse {
    public String shortToken;
    public long shortTokenExpireTs;
    public String longToken;
    public long longTokenExpireTs;
}
