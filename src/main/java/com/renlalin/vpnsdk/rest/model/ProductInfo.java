/*
 * A product's type and name, as public string fields.
 */
package com.renlalin.vpnsdk.rest.model;

public class ProductInfo {
    public String type;
    public String name;
}
