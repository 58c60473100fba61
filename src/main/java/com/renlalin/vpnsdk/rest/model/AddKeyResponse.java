/*
 * Key response made of a status, a password and two pairs of DNS addresses, all read through
 * getters only. Subclasses add the fields of a particular tunnel kind.
 */
package com.renlalin.vpnsdk.rest.model;

public class AddKeyResponse {
    String status;
    String password;
    String dns1;
    String dns2;
    String specialDns1;
    String specialDns2;

    public String getStatus() {
        return status;
    }

    public String getPassword() {
        return password;
    }

    public String getDns1() {
        return dns1;
    }

    public String getDns2() {
        return dns2;
    }

    public String getSpecialDns1() {
        return specialDns1;
    }

    public String getSpecialDns2() {
        return specialDns2;
    }
}
