/*
 * Holds mutable settings shared across the whole process; these values are defaults that
 * MyApplication overwrites once the remote config arrives.
 */
package com.apps.authenticator.authie.App

object AppConfig {
    var email: String = "contact@mail.example"
    var privacyUrl: String = "https://legal.example/privacy/"
    var termsUrl: String = "https://legal.example/terms/"
    var freeLimit: Int = 1
    var showInitialPaywallOnStartup: Boolean = false
    var isPaywallEnabledAtStart: Boolean = false
    var paywallDesignSelector: Boolean = false
    var delayCloseButtonPaywall: Int = 1
    var bypassPremium = false
}
