// Stand-in for RevenueCat's billing SDK, which no registry here serves. There is no store: products
// and prices come from revenuecat/products.json on the class path (stubs/data), a purchase fails as
// not paid and a restore finds no active subscription, unless a test marks the store paid.
package com.revenuecat.purchases

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.revenuecat.purchases.interfaces.GetStoreProductsCallback
import com.revenuecat.purchases.models.Price
import com.revenuecat.purchases.models.PurchasingData
import com.revenuecat.purchases.models.StoreProduct
import com.revenuecat.purchases.models.StoreTransaction
import java.util.UUID

class Purchases private constructor(private val configuration: PurchasesConfiguration) {
    val appUserID: String = "\$RCAnonymousID:" + UUID.randomUUID().toString().replace("-", "")
    val attributes = HashMap<String, String?>()
    private val main = Handler(Looper.getMainLooper())
    private val active = HashSet<String>()

    fun setAttributes(attributes: Map<String, String?>) {
        this.attributes.putAll(attributes)
    }

    fun getProducts(productIds: List<String>, callback: GetStoreProductsCallback) {
        val stream = javaClass.classLoader!!.getResourceAsStream("revenuecat/products.json")
        val all = stream.reader().use { Gson().fromJson(it, Array<ProductData>::class.java) }
        val products = all.filter { it.id in productIds }.map { it.toStoreProduct() }
        main.post { callback.onReceived(products) }
    }

    internal fun purchase(product: StoreProduct, onError: (PurchasesError, Boolean) -> Unit,
                          onSuccess: (StoreTransaction, CustomerInfo) -> Unit) {
        main.post {
            if (paid) {
                active.add(product.id)
                onSuccess(StoreTransaction(UUID.randomUUID().toString(), listOf(product.id)), customerInfo())
            } else {
                onError(PurchasesError(PurchasesErrorCode.PaymentPendingError, "The purchase was not paid."), false)
            }
        }
    }

    internal fun restore(onSuccess: (CustomerInfo) -> Unit) {
        main.post { onSuccess(customerInfo()) }
    }

    /**
     * Customer info lists only products bought through this instance since configure, kept in
     * memory; the SDK asks the store, so a restore here never finds earlier purchases.
     */
    private fun customerInfo() = CustomerInfo(HashSet(active), appUserID)

    private class ProductData(val id: String, val type: String, val price: String, val amountMicros: Long, val currency: String) {
        fun toStoreProduct(): StoreProduct {
            val productType = ProductType.valueOf(type)
            return StoreProduct(id, productType, Price(price, amountMicros, currency), PurchasingData(id, productType))
        }
    }

    companion object {
        /** Whether the store takes payment; only a test sets it. */
        @JvmStatic
        var paid = false

        @JvmStatic
        lateinit var sharedInstance: Purchases
            private set

        @JvmStatic
        fun configure(configuration: PurchasesConfiguration): Purchases =
            Purchases(configuration).also { sharedInstance = it }
    }
}

class PurchasesConfiguration private constructor(val context: Context, val apiKey: String) {
    class Builder(private val context: Context, private val apiKey: String) {
        fun build() = PurchasesConfiguration(context, apiKey)
    }
}

enum class ProductType { SUBS, INAPP, UNKNOWN }

enum class PurchasesErrorCode { PurchaseCancelledError, PaymentPendingError, StoreProblemError }

class PurchasesError(val code: PurchasesErrorCode, val message: String)

class CustomerInfo(val activeSubscriptions: Set<String>, val originalAppUserId: String)

/**
 * The activity goes unused: no purchase screen appears, unlike the SDK, which starts the store's
 * billing flow on it.
 */
fun Purchases.purchaseProductWith(activity: Activity, storeProduct: StoreProduct,
                                  onError: (PurchasesError, Boolean) -> Unit,
                                  onSuccess: (StoreTransaction, CustomerInfo) -> Unit) =
    purchase(storeProduct, onError, onSuccess)

/**
 * onError never runs here; every restore succeeds.
 */
fun Purchases.restorePurchasesWith(onError: (PurchasesError) -> Unit, onSuccess: (CustomerInfo) -> Unit) =
    restore(onSuccess)
