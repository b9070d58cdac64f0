/*
 * Checks the settings screen. The PIN switch is tested against the stored flag, and the rows of
 * its list against the mail and web intents they start. The premium, import/export and cloud
 * entries must send free users to a paywall and subscribers to the backup screens. tapRow and tap
 * click a row or view and return what the click started, read from Robolectric's record of started
 * activities.
 */
package com.apps.authenticator.authie

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.apps.authenticator.authie.Acitivites.CloudBackupActivity
import com.apps.authenticator.authie.Acitivites.ImportExportActivity
import com.apps.authenticator.authie.Acitivites.PaywallActivity
import com.apps.authenticator.authie.Acitivites.PinCodeActivity
import com.apps.authenticator.authie.Acitivites.SecondPaywallActivity
import com.apps.authenticator.authie.Acitivites.SettingsActivity
import com.apps.authenticator.authie.App.AppConfig
import com.apps.authenticator.authie.Managers.SharedPreferencesManager
import com.suke.widget.SwitchButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SettingsTest : AppTest() {
    private val prefs get() = SharedPreferencesManager.getInstance(app)

    private fun open() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get().also { idle() }

    private fun SettingsActivity.tapRow(position: Int): Intent {
        val rows = findViewById<RecyclerView>(R.id.recyclerViewSettings)
        // Laying the list out creates the row holders the next lookup needs.
        rows.layout(0, 0, 1080, 1920)
        rows.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        return shadowOf(this).nextStartedActivity
    }

    private fun SettingsActivity.tap(id: Int): String? {
        findViewById<View>(id).performClick()
        // Null when the click started nothing, otherwise the started screen's class name.
        return shadowOf(this).nextStartedActivity?.component?.className
    }

    @Test
    fun pinSwitchFollowsTheStoredPin() {
        prefs.setBoolean("isPinSet", true)
        val settings = open()
        val switch = settings.findViewById<SwitchButton>(R.id.pinCodeSwitch)
        assertTrue(switch.isChecked)
        // Switching off clears isPinSet at once.
        switch.toggle(); idle(1)
        assertFalse(prefs.getBoolean("isPinSet"))
        switch.toggle(); idle(1)
        // Switching back on with no saved PIN starts PinCodeActivity.
        assertEquals(PinCodeActivity::class.java.name, shadowOf(settings).nextStartedActivity.component?.className)
        prefs.setString("savedPin", "1234")
        // Once a PIN is saved, an off-then-on cycle leaves isPinSet true.
        switch.toggle(); idle(1)
        switch.toggle(); idle(1)
        assertTrue(prefs.getBoolean("isPinSet"))
    }

    @Test
    fun rowsOpenMailAndPages() {
        val settings = open()
        // Row 0 must start a chooser that wraps a send intent addressed to AppConfig.email alone.
        val mail = settings.tapRow(0)
        assertEquals(Intent.ACTION_CHOOSER, mail.action)
        val send = mail.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(AppConfig.email), send.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        // Row 1 is clicked without tapRow; the only check is that the click leaves settings open.
        settings.findViewById<RecyclerView>(R.id.recyclerViewSettings).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idle()
        assertFalse(settings.isFinishing)
        // Rows 2 and 3 open the terms and privacy pages by URL.
        assertEquals(AppConfig.termsUrl, settings.tapRow(2).dataString)
        assertEquals(AppConfig.privacyUrl, settings.tapRow(3).dataString)
        settings.findViewById<View>(R.id.backButton).performClick()
        assertTrue(settings.isFinishing)
    }

    @Test
    fun subscribersOpenBackupScreensOthersThePaywall() {
        val free = open()
        assertEquals(View.VISIBLE, free.findViewById<View>(R.id.premiumContainer).visibility)
        // For a free user the premium and import/export entries open the second paywall under the
        // selector's starting value. After the selector is set true, the cloud entry opens the
        // first design.
        assertEquals(SecondPaywallActivity::class.java.name, free.tap(R.id.premiumContainer))
        assertEquals(SecondPaywallActivity::class.java.name, free.tap(R.id.importExport))
        AppConfig.paywallDesignSelector = true
        assertEquals(PaywallActivity::class.java.name, free.tap(R.id.cloudSyncLinearLayout))

        // A new settings screen is opened after subscribing; it hides the premium container and
        // opens the backup screens directly.
        subscribe()
        val premium = open()
        assertEquals(View.GONE, premium.findViewById<View>(R.id.premiumContainer).visibility)
        assertEquals(ImportExportActivity::class.java.name, premium.tap(R.id.importExport))
        assertEquals(CloudBackupActivity::class.java.name, premium.tap(R.id.cloudSyncLinearLayout))
    }
}
