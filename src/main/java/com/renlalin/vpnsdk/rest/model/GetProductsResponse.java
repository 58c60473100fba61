/*
 * Common response carrying the list of product infos, each a type and a name.
 */
package com.renlalin.vpnsdk.rest.model;

import java.util.List;

public class GetProductsResponse extends CommonResponse {
    public List<ProductInfo> products;
}
