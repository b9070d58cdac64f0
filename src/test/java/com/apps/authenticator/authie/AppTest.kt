package com.apps.authenticator.authie

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.app.Application
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.apps.authenticator.authie.App.AppConfig
import com.apps.authenticator.authie.App.MyApplication
import com.apps.authenticator.authie.Managers.BillingManager
import com.apps.authenticator.authie.Managers.QRCodeDataManager
import com.apps.authenticator.authie.Managers.SharedPreferencesManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import org.apache.commons.codec.binary.Base32
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.nio.ByteBuffer
import java.time.Duration
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

const val SECRET = "JBSWY3DPEHPK3PXP"

/** Base of the app's tests: the app's singletons outlive a Robolectric test, so each test ends by clearing them. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: Application get() = RuntimeEnvironment.getApplication()

    /** Lets the app's start (Remote Config's answer) finish before the test sets anything. */
    @Before
    fun appStarted() = idle()

    @After
    fun clearSingletons() {
        for ((owner, field) in listOf(
            SharedPreferencesManager::class.java to "INSTANCE",
            BillingManager::class.java to "instance",
            GoogleSignIn::class.java to "signedIn"
        )) owner.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        QRCodeDataManager.tokenInfoList = mutableListOf()
        BillingClient.storeProducts.clear()
        BillingClient.storePurchases.clear()
        BillingClient.paysNextPurchase = false
        AppConfig.freeLimit = 1
        AppConfig.showInitialPaywallOnStartup = false
        AppConfig.isPaywallEnabledAtStart = false
        AppConfig.paywallDesignSelector = false
        AppConfig.delayCloseButtonPaywall = 1
    }

    /** The store holds a subscription, and the app asks it as it does at start. */
    fun subscribe() {
        BillingClient.storePurchases.add(Purchase(listOf("yearly")))
        (app as MyApplication).checkRestore()
    }

    /** Idles the main looper until the condition holds (for work on background threads). */
    fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            idle()
            Thread.sleep(20)
        }
    }

    fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** Starts the activity that the last one opened, as Android would. */
    fun <T : Activity> follow(from: Activity, expected: Class<T>): T {
        val intent: Intent = shadowOf(from).nextStartedActivity
        assertEquals(expected.name, intent.component?.className)
        return Robolectric.buildActivity(expected, intent).setup().get()
    }
}

/** RFC 6238 TOTP (HMAC-SHA1, 30 s, 6 digits), computed here independently of the app. */
fun totp(secret: String, millis: Long = System.currentTimeMillis()): String {
    val mac = Mac.getInstance("HmacSHA1")
    mac.init(SecretKeySpec(Base32().decode(secret), "HmacSHA1"))
    val hash = mac.doFinal(ByteBuffer.allocate(8).putLong(millis / 30000).array())
    val offset = hash[19].toInt() and 0xf
    val binary = ByteBuffer.wrap(hash, offset, 4).int and 0x7fffffff
    return "%06d".format(binary % 1_000_000)
}
