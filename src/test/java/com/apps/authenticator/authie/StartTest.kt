/*
 * Checks how the app starts: the launcher intent must name SplashActivity, which after its wait
 * opens onboarding on a fresh install. RoutingTest then sets the three stored flags in different
 * ways and checks which screen the splash opens for each.
 */
package com.apps.authenticator.authie

import android.content.Intent
import com.apps.authenticator.authie.Acitivites.OnboardingActivity
import com.apps.authenticator.authie.Acitivites.SplashActivity
import com.apps.authenticator.authie.Managers.SharedPreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {
    @Test
    fun launcherOpensOnboardingOnAFreshInstall() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component?.className)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        idle(2)
        val opened: Intent = shadowOf(splash).nextStartedActivity
        // Prints the short name of the opened screen; the assertion below does the checking.
        println("Opened: ${opened.component?.className?.substringAfterLast('.')}")
        assertEquals(OnboardingActivity::class.java.name, opened.component?.className)
        assertTrue(splash.isFinishing)
    }
}

class RoutingTest : AppTest() {
    private fun routeWith(vararg flags: String): String? {
        val prefs = SharedPreferencesManager.getInstance(app)
        // Every call writes all three flags, true only for those named, so nothing carries over
        // from an earlier call in the same test.
        for (flag in listOf("isPinSet", "isOnboardingDone", "isPinOptionDone")) prefs.setBoolean(flag, flag in flags)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idle(2)
        // shortClassName may carry a package part, so only the text after the last dot is kept.
        return shadowOf(splash).nextStartedActivity?.component?.shortClassName?.substringAfterLast('.')
    }

    @Test
    fun splashRoutesByTheStoredFlags() {
        // isPinSet alone already routes to the PIN screen. Onboarding done alone routes to the PIN
        // option screen, and with isPinOptionDone as well to main.
        assertEquals("PinCodeActivity", routeWith("isPinSet"))
        assertEquals("PinOptionActivity", routeWith("isOnboardingDone"))
        assertEquals("MainActivity", routeWith("isOnboardingDone", "isPinOptionDone"))
    }
}
