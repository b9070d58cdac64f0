/*
 * Names each navigation destination and binds it to the Activity class that PageManager starts, so
 * callers choose a screen by enum constant rather than by class.
 */
package com.apps.authenticator.authie.Router

import com.apps.authenticator.authie.Acitivites.AddQRActivity
import com.apps.authenticator.authie.Acitivites.CloudBackupActivity
import com.apps.authenticator.authie.Acitivites.EnterManuallyActivity
import com.apps.authenticator.authie.Acitivites.HowToUseActivity
import com.apps.authenticator.authie.Acitivites.ImportExportActivity
import com.apps.authenticator.authie.Acitivites.MainActivity
import com.apps.authenticator.authie.Acitivites.OnboardingActivity
import com.apps.authenticator.authie.Acitivites.PaywallActivity
import com.apps.authenticator.authie.Acitivites.PinCodeActivity
import com.apps.authenticator.authie.Acitivites.PinOptionActivity
import com.apps.authenticator.authie.Acitivites.SecondPaywallActivity
import com.apps.authenticator.authie.Acitivites.SettingsActivity

/**
 * The Class<*> type lets one enum hold every destination. PageManager passes the class straight
 * into an explicit Intent.
 */
enum class ActivityRouter(val activityClass:Class<*>) {
    onboarding(OnboardingActivity::class.java),
    main(MainActivity::class.java),
    pinOption(PinOptionActivity::class.java),
    pinCode(PinCodeActivity::class.java),
    /**
     * The constant name does not follow the class name: scanQR opens AddQRActivity.
     */
    scanQR(AddQRActivity::class.java),
    howToUse(HowToUseActivity::class.java),
    settings(SettingsActivity::class.java),
    paywall(PaywallActivity::class.java),
    cloudSync(CloudBackupActivity::class.java),
    enterManually(EnterManuallyActivity::class.java),
    importExport(ImportExportActivity::class.java),
    /**
     * secondPaywall is a separate destination from paywall, with its own Activity class.
     */
    secondPaywall(SecondPaywallActivity::class.java)
}
