/*
 * Public fields of one product: identity, status, type, due date, expiry timestamp and VPN
 * credentials.
 */
package com.renlalin.vpnsdk.rest.model;

public class Product {
    public int id;
    public String name;
    public String status;
    public String productType;
    public String nextDueDate;
    public long expiredTs;
    public String vpnUserName;
    public String vpnUserPassword;
}
