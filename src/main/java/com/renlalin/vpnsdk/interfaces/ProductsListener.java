/*
 * Callback delivering a list of ProductInfo on success, or an error string.
 */
package com.renlalin.vpnsdk.interfaces;

import com.renlalin.vpnsdk.rest.model.ProductInfo;

import java.util.List;

public interface ProductsListener {
    void onSuccess(List<ProductInfo> products);

    void onFailed(String error);
}
