/*
 * Holds one product's display text and identifiers; every property has a default, allowing a
 * no-argument constructor.
 */
package com.lordanor.firevpn.data

import androidx.annotation.Keep

@Keep
data class Product(
    var name: String = "",
    val discount: String = "",
    val discount_color: String = " ",
    val sku: String = "",
    var value: String = "",
    val per: String = "",
    val productId : String=""
)
