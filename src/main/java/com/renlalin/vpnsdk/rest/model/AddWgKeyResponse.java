/*
 * Key response that adds a key string and IPv4 and IPv6 address strings.
 */
package com.renlalin.vpnsdk.rest.model;

public class AddWgKeyResponse extends AddKeyResponse {
    String key;
    String ip;
    String ipv6;

    public String getKey() {
        return key;
    }

    public String getIp() {
        return ip;
    }

    public String getIpv6() {
        return ipv6;
    }
}
