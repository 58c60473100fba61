// Stand-in for RevenueCat's billing SDK: see com.revenuecat.purchases.Purchases.
package com.revenuecat.purchases.models

import com.revenuecat.purchases.ProductType

class Price(val formatted: String, val amountMicros: Long, val currencyCode: String)

class PurchasingData(val productId: String, val productType: ProductType)

/**
 * A plain class in this stub, unlike RevenueCat, where StoreProduct is an interface.
 */
class StoreProduct(val id: String, val type: ProductType, val price: Price, val purchasingData: PurchasingData)

class StoreTransaction(val orderId: String, val productIds: List<String>)
