/*
 * Receives whether the store's purchase query reported an active subscription.
 */
package com.apps.authenticator.authie.Interface

interface SubscriptionCheckCallback {
    fun onResult(isSubscribed: Boolean)
}
