/*
 * Covers the PIN flow: the option screen that offers to set a PIN, PinCodeActivity in its create,
 * confirm and enter modes, and its change-PIN dialog. Digits are entered by clicking keypad
 * buttons through type. Results are read from the stored isPinSet and savedPin preferences, the
 * title, the Pinview value and the last toast. The splash is used to reach enter mode with a saved
 * PIN.
 */
package com.apps.authenticator.authie

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.apps.authenticator.authie.Acitivites.MainActivity
import com.apps.authenticator.authie.Acitivites.PaywallActivity
import com.apps.authenticator.authie.Acitivites.PinCodeActivity
import com.apps.authenticator.authie.Acitivites.PinOptionActivity
import com.apps.authenticator.authie.Acitivites.SecondPaywallActivity
import com.apps.authenticator.authie.Acitivites.SplashActivity
import com.apps.authenticator.authie.App.AppConfig
import com.apps.authenticator.authie.Managers.SharedPreferencesManager
import com.goodiebag.pinview.Pinview
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class PinTest : AppTest() {
    private val prefs get() = SharedPreferencesManager.getInstance(app)
    /**
     * Listed in digit order, so keys[d] is the button for digit d, e.g. keys[3] is buttonThree.
     */
    private val keys = listOf(R.id.buttonZero, R.id.buttonOne, R.id.buttonTwo, R.id.buttonThree, R.id.buttonFour,
        R.id.buttonFive, R.id.buttonSix, R.id.buttonSeven, R.id.buttonEight, R.id.buttonNine)

    private fun PinCodeActivity.type(digits: String) = digits.forEach {
        // '<' presses delete. Every other character must be a digit, whose index is c - '0', e.g.
        // '7' - '0' = 7.
        findViewById<View>(if (it == '<') R.id.buttonDelete else keys[it - '0']).performClick()
    }

    private fun PinCodeActivity.title() = findViewById<TextView>(R.id.pinTitle).text.toString()

    @Test
    fun pinOptionStoresItsFlagAndOffersPinOrSkip() {
        val option = Robolectric.buildActivity(PinOptionActivity::class.java).setup().get()
        // The option screen stores its flag on creation and starts nothing until one of its
        // buttons is pressed.
        assertTrue(prefs.getBoolean("isPinOptionDone"))
        assertNull(shadowOf(option).nextStartedActivity)
        option.findViewById<View>(R.id.enablePINCodeButton).performClick()
        follow(option, PinCodeActivity::class.java)
        // Both buttons are clicked on the same instance, and follow runs after each, so each
        // click's started screen is checked on its own.
        option.findViewById<View>(R.id.skipButton).performClick()
        follow(option, MainActivity::class.java)
        assertTrue(option.isFinishing)
    }

    @Test
    fun pinOptionOpensTheConfiguredStartupPaywall() {
        // With the startup paywall switched on, the design selector picks the screen: true opens
        // PaywallActivity, false opens SecondPaywallActivity.
        AppConfig.showInitialPaywallOnStartup = true
        AppConfig.paywallDesignSelector = true
        follow(Robolectric.buildActivity(PinOptionActivity::class.java).setup().get(), PaywallActivity::class.java)
        AppConfig.paywallDesignSelector = false
        follow(Robolectric.buildActivity(PinOptionActivity::class.java).setup().get(), SecondPaywallActivity::class.java)
    }

    @Test
    fun createPinAsksToConfirmAndStartsOverOnAMismatch() {
        val pin = Robolectric.buildActivity(PinCodeActivity::class.java).setup().get()
        val box = pin.findViewById<Pinview>(R.id.pinView)
        assertEquals("Create PIN-Code", pin.title())
        assertEquals(View.INVISIBLE, pin.findViewById<View>(R.id.changePassword).visibility)
        // Three digits and then a delete leave "12" in the box.
        pin.type("125<")
        assertEquals("12", box.value)
        // The fourth digit completes the PIN, moves to confirm mode and clears the box.
        pin.type("34")
        assertEquals("Confirm PIN-Code", pin.title())
        assertEquals("", box.value)
        // A confirm that differs sends the user back to create mode and stores nothing.
        pin.type("1239")
        assertEquals("PINs do not match, try again", toast())
        assertEquals("Create PIN-Code", pin.title())
        assertFalse(prefs.getBoolean("isPinSet"))
        // One entry creates and the same entry confirms, which saves the PIN and opens main.
        pin.type("4321")
        pin.type("4321")
        assertTrue(prefs.getBoolean("isPinSet"))
        assertEquals("4321", prefs.getString("savedPin"))
        follow(pin, MainActivity::class.java)
        assertTrue(pin.isFinishing)
    }

    @Test
    fun enterPinAndChangePassword() {
        prefs.setBoolean("isPinSet", true)
        prefs.setString("savedPin", "1234")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // idle(2) lets the splash's delay pass so it routes to the PIN screen.
        idle(2)
        val pin = follow(splash, PinCodeActivity::class.java)
        assertEquals("Enter PIN-Code", pin.title())
        pin.type("1111")
        assertEquals("Incorrect PIN, try again", toast())
        // A wrong PIN also clears the box for the next try.
        assertEquals("", pin.findViewById<Pinview>(R.id.pinView).value)

        // Each case gives old, new and confirm values with the toast expected. Only the last case
        // changes the PIN, so the first case's wrong old PIN and the later cases all run against
        // 1234. The third case shows a two-digit new PIN is refused.
        for ((fields, message) in listOf(
            listOf("9999", "5678", "5678") to "Old PIN is wrong.",
            listOf("1234", "5678", "5670") to "New PINs do not match.",
            listOf("1234", "12", "12") to "New PIN must be 4 digits.",
            listOf("1234", "5678", "5678") to "PIN changed successfully."
        )) {
            pin.findViewById<View>(R.id.changePassword).performClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            // The test takes the dialog's edit fields in view-tree order as old, new and confirm.
            val edits = editTexts(dialog.window!!.decorView)
            fields.forEachIndexed { i, text -> edits[i].setText(text) }
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            idle()
            assertEquals(message, toast())
        }
        // After the change the old PIN is refused and the new one opens main.
        pin.type("1234")
        assertEquals("Incorrect PIN, try again", toast())
        pin.type("5678")
        follow(pin, MainActivity::class.java)
    }

    /**
     * Depth-first over the view tree, children in index order, so the fields come back in layout
     * order.
     */
    private fun editTexts(view: View): List<EditText> = when (view) {
        is EditText -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { editTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
