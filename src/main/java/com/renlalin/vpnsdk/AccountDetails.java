/*
 * A serializable value object for one account's login, subscription and profile data. It is filled
 * either through the all-fields constructor or by Gson in fromJSON, and read back through getters,
 * as JSON through toJSON, or as a map with different keys through toMap. No field has a setter, so
 * values change only by building a new object or by code in the same package writing the
 * package-private fields. JSON written by toJSON uses the Java field names as keys, while toMap
 * uses snake_case and renamed keys, so only toJSON output round-trips through fromJSON.
 */
package com.renlalin.vpnsdk;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AccountDetails implements Serializable {
    String email, accountPassword, userName, password, accountType, expDate, accountStatus;
    boolean isFree, isDebug;
    long expired;
    int productId;
    String clientId;
    long lastProductChange;
    String longToken;
    String firstName;
    String lastName;
    String companyName;
    String clientNo;

    /**
     * Arguments are stored unchanged, with no null or range checks. clientNo has no getter, so
     * outside this package it can be read only through toJSON or toMap.
     */
    public AccountDetails(String email, String accountPassword, String userName, String password, String accountType, String expDate, String accountStatus, boolean isFree, boolean isDebug, long expired, int productId, String clientId, long lastProductChange, String longToken, String firstName, String lastName, String companyName, String clientNo) {
        this.email = email;
        this.accountPassword = accountPassword;
        this.userName = userName;
        this.password = password;
        this.accountType = accountType;
        this.expDate = expDate;
        this.accountStatus = accountStatus;
        this.isFree = isFree;
        this.isDebug = isDebug;
        this.expired = expired;
        this.productId = productId;
        this.clientId = clientId;
        this.lastProductChange = lastProductChange;
        this.longToken = longToken;
        this.firstName = firstName;
        this.lastName = lastName;
        this.companyName = companyName;
        this.clientNo = clientNo;
    }

    /**
     * Gson matches JSON keys to field names such as "userName" and "expDate", not the keys toMap
     * writes. Any key missing from the input leaves its field at null, false or 0. Malformed JSON
     * makes Gson throw instead of returning null.
     */
    public static AccountDetails fromJSON(String json){
        return new Gson().fromJson(json, AccountDetails.class);
    }

    public String getAccountPassword() {
        return accountPassword;
    }

    public String getAccountStatus() {
        return accountStatus;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getClientId() {
        return clientId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getEmail() {
        return email;
    }

    public String getExpDate() {
        return expDate;
    }

    public long getExpired() {
        return expired;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public long getLastProductChange() {
        return lastProductChange;
    }

    public String getLongToken() {
        return longToken;
    }

    public String getPassword() {
        return password;
    }

    public int getProductId() {
        return productId;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public boolean isFree() {
        return isFree;
    }

    /**
     * Keys are the Java field names, which is the shape fromJSON expects back.
     */
    public String toJSON(){
        return new Gson().toJson(this);
    }

    /**
     * Produces a new map on each call, with keys that differ from the field names, so it cannot be
     * passed back into fromJSON. Primitive fields are boxed, and null string fields are stored as
     * null values rather than left out.
     */
    public Map<String,Object> toMap(){
        Map<String, Object> map = new HashMap<>();
        map.put("email", email);
        map.put("username", userName);
        map.put("password", password);
        // accountType is written under "name" and expDate under "nextduedate", so the key and the
        // field it holds do not share a name.
        map.put("name", accountType);
        map.put("nextduedate", expDate);
        map.put("status", accountStatus);
        map.put("free", isFree);
        map.put("debug", isDebug);
        map.put("expired_ts", expired);
        map.put("product_id", productId);
        map.put("account_password", accountPassword);
        map.put("clid", clientId);
        map.put("last_product_change", lastProductChange);
        map.put("long_token", longToken);
        map.put("first_name", firstName);
        map.put("last_name", lastName);
        map.put("company_name", companyName);
        map.put("client_no", clientNo);
        return map;
    }
}
