/*
 * Plain data holder for an account reply: result and code, tokens with expiry stamps, client
 * identifiers and products.
 */
package com.renlalin.vpnsdk.rest.model;

public class AccountDetailsResponse {
    public String result;
    public int code;
    public String hCaptcha;
    public String debug;
    public String clientId;
    public String clientNo;
    public long lastProductChange;
    public String shortToken;
    public long shortTokenExpireTs;
    public String longToken;
    public long longTokenExpireTs;
    public Products products;
    /**
     * These three name fields are package-private; outside the package they are readable only
     * through the getters below.
     */
    String firstName;
    String lastName;
    String companyName;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getCompanyName() {
        return companyName;
    }
}
