/*
 * Sets up process-wide services at app start: Firebase first, then a remote-config fetch that
 * copies values into AppConfig, then the Drive manager, then a subscription check through
 * BillingManager. The order matters because the config fetch goes through FirebaseManager, which
 * is set up in the first step. Until the fetch callback runs, other code sees the AppConfig
 * defaults.
 */
package com.apps.authenticator.authie.App

import android.app.Application
import com.apps.authenticator.authie.Managers.BillingManager
import com.apps.authenticator.authie.Managers.FirebaseManager
import com.apps.authenticator.authie.Managers.GoogleDriveManager
import com.apps.authenticator.authie.Managers.SharedPreferencesManager
import com.google.firebase.FirebaseApp
import com.google.firebase.ktx.Firebase
import com.google.firebase.ktx.initialize

class MyApplication : Application() {
    private var googleDriveManager: GoogleDriveManager? = null
    /**
     * Null until onCreate calls checkRestore; other components can read it from the application
     * object.
     */
    var billingManager: BillingManager? = null
    override fun onCreate() {
        super.onCreate()
        initializeFirebase()
        fetchRemoteConfig()
        googleDriveManager = GoogleDriveManager(this)
        checkRestore()
    }

    private fun initializeFirebase() {
        // A failure here is only printed, so startup goes on even if Firebase setup failed.
        try {
            Firebase.initialize(this)

            FirebaseManager.initializeCrashlytics()

            FirebaseApp.initializeApp(this)
            FirebaseManager.initialize()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun checkCloudSyncEnabled(): Boolean {
        // Reads the stored cloud-sync flag, which is false when it was never saved.
        val sharedPreferencesManager = SharedPreferencesManager.getInstance(applicationContext)
        return sharedPreferencesManager.getBoolean("isEnabledCloudSync", false)
    }

    private fun fetchRemoteConfig() {
        // Remote values override the defaults; missing strings keep the current value
        FirebaseManager.fetchRemoteConfig {
            AppConfig.email = FirebaseManager.getString("appMail") ?: AppConfig.email
            AppConfig.privacyUrl =
                FirebaseManager.getString("privacyLink") ?: AppConfig.privacyUrl
            AppConfig.termsUrl = FirebaseManager.getString("termsLink") ?: AppConfig.termsUrl
            // Numeric and boolean keys have no fallback, so whatever getLong or getBoolean returns
            // replaces the default; toInt keeps only the low 32 bits.
            AppConfig.freeLimit = FirebaseManager.getLong("userFreeLimit").toInt()
            AppConfig.showInitialPaywallOnStartup =
                FirebaseManager.getBoolean("showInitialPaywallOnStartup")
            AppConfig.isPaywallEnabledAtStart =
                FirebaseManager.getBoolean("isPaywallEnabledAtStart")
            AppConfig.paywallDesignSelector =
                FirebaseManager.getBoolean("paywallDesignSelector")
            AppConfig.delayCloseButtonPaywall =
                FirebaseManager.getLong("delayCloseButtonPaywall").toInt()

            println("remote config ${AppConfig.email} + ${AppConfig.privacyUrl}+ ${AppConfig.termsUrl}+ ${AppConfig.freeLimit}+ ${AppConfig.showInitialPaywallOnStartup}+ ${AppConfig.isPaywallEnabledAtStart}+ ${AppConfig.paywallDesignSelector}+ ${AppConfig.delayCloseButtonPaywall}")
        }
    }

    fun checkRestore() {
        // Replaces the field with the billing singleton and asks it whether this user holds a
        // subscription.
        billingManager = BillingManager.getInstance(this)
        billingManager?.isUserHasSubscription(this)
    }


}
