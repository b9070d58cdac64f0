package com.apps.authenticator.authie.Managers

import com.apps.authenticator.authie.App.AppConfig
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Crashlytics and Remote Config. AppConfig's own values are Remote Config's defaults, so a value
 * the server does not send keeps the one the app ships with.
 */
object FirebaseManager {
    private val remoteConfig: FirebaseRemoteConfig by lazy { FirebaseRemoteConfig.getInstance() }

    fun initializeCrashlytics() {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
    }

    fun initialize() {
        remoteConfig.setDefaultsAsync(
            mapOf(
                "appMail" to AppConfig.email,
                "privacyLink" to AppConfig.privacyUrl,
                "termsLink" to AppConfig.termsUrl,
                "userFreeLimit" to AppConfig.freeLimit.toLong(),
                "showInitialPaywallOnStartup" to AppConfig.showInitialPaywallOnStartup,
                "isPaywallEnabledAtStart" to AppConfig.isPaywallEnabledAtStart,
                "paywallDesignSelector" to AppConfig.paywallDesignSelector,
                "delayCloseButtonPaywall" to AppConfig.delayCloseButtonPaywall.toLong()
            )
        )
    }

    fun fetchRemoteConfig(onComplete: () -> Unit) {
        remoteConfig.fetchAndActivate().addOnCompleteListener { onComplete() }
    }

    /** Null where Remote Config holds no value for the key. */
    fun getString(key: String): String? = remoteConfig.getString(key).ifEmpty { null }

    fun getLong(key: String): Long = remoteConfig.getLong(key)

    fun getBoolean(key: String): Boolean = remoteConfig.getBoolean(key)
}
