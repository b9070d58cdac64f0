/*
 * Receives the subscription product details once BillingManager's query answers OK.
 */
package com.apps.authenticator.authie.Interface

import com.android.billingclient.api.ProductDetails

interface ProductDetailsCallback {
    fun onProductDetailsRetrieved(productDetailsList: List<ProductDetails>)
}
