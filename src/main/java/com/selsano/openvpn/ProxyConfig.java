/*
 * Holds the proxy connection settings and converts them to and from JSON with Gson, which reads
 * and writes the package-private fields directly.
 */
package com.selsano.openvpn;

import com.google.gson.Gson;

import java.io.Serializable;

public class ProxyConfig implements Serializable {
    String host;
    String port;
    String cipher;
    String password;
    String userName;
    String extraOption;

    String dohUrl;
    String dohBootstrapIp;
    String dohHost;

    /**
     * encPassword is split on "&&&" into password, userName and extraOption, and also into the
     * three DoH fields when there are more than three parts; fewer than three parts, or four or
     * five, throw ArrayIndexOutOfBoundsException. For example, "p&&&u&&&x" leaves all DoH fields
     * null.
     */
    public ProxyConfig(String host, String port, String cipher, String encPassword) {
        String[] creds = encPassword.split("&&&");

        this.host = host;
        this.port = port;
        this.cipher = cipher;
        this.password = creds[0];
        this.userName = creds[1];
        this.extraOption = creds[2];

        if(creds.length > 3) {
            dohUrl = creds[3];
            dohBootstrapIp = creds[4];
            dohHost = creds[5];
        }
    }

    public static ProxyConfig parse(String json) {
        Gson gson = new Gson();
        ProxyConfig proxyConfig = gson.fromJson(json, ProxyConfig.class);
        return proxyConfig;
    }

    public String toJson() {
        Gson gson = new Gson();
        String json = gson.toJson(this);
        return json;
    }
}
