/*
 * Tests the main token list end to end. Tokens are stored through QRCodeDataManager, MainActivity
 * is launched, and rows are read back as TokenAdapter.MyViewHolder after a forced measure and
 * layout. Codes are compared with totp of the shared SECRET, and the app renews them by the wall
 * clock, so some steps wait in real time within 30-second windows. Around that, the tests check
 * search, swipe-to-delete, reload through the splash, the layout toggle, navigation, and that
 * destroying main ends its timer thread.
 */
package com.apps.authenticator.authie

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.apps.authenticator.authie.Acitivites.MainActivity
import com.apps.authenticator.authie.Acitivites.SecondPaywallActivity
import com.apps.authenticator.authie.Acitivites.SettingsActivity
import com.apps.authenticator.authie.Acitivites.SplashActivity
import com.apps.authenticator.authie.Adapters.TokenAdapter
import com.apps.authenticator.authie.Managers.QRCodeDataManager
import com.apps.authenticator.authie.Models.TokenInfo
import com.view.circulartimerview.CircularTimerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class TokenListTest : AppTest() {
    private fun store(vararg tokens: Pair<String, String>) {
        for ((issuer, account) in tokens) {
            // Tokens are stored in call order, which is the order the rows show.
            QRCodeDataManager.addOrUpdateTokenInfo(TokenInfo(account, issuer, SECRET, ""), app)
        }
    }

    /**
     * launchMain returns the controller so a test can drive pause, resume and destroy, while
     * openMain only needs the activity.
     */
    private fun launchMain() = Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }

    private fun openMain(): MainActivity = launchMain().get()

    private fun MainActivity.list() = findViewById<RecyclerView>(R.id.recyclerView)

    private fun MainActivity.row(position: Int): TokenAdapter.MyViewHolder {
        // Measuring and laying out at a fixed size makes the list bind holders for the visible
        // positions, so the lookup below finds them.
        list().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list().layout(0, 0, 1080, 1920)
        return list().findViewHolderForAdapterPosition(position) as TokenAdapter.MyViewHolder
    }

    /**
     * Each row's account text; a token with an empty account shows its issuer there instead, as
     * "Unknown Service" shows.
     */
    private fun MainActivity.accounts() = (0 until list().adapter!!.itemCount).map { row(it).account.text.toString() }

    @Test
    fun storedTokensShowWithIconAccountAndLiveCode() {
        store("Google" to "me@mail.test", "Unknown Service" to "")
        val main = openMain()
        assertEquals(listOf("me@mail.test", "Unknown Service"), main.accounts())
        val first = main.row(0)
        val expected = totp(SECRET)
        // The code is shown as two groups of three split by a space, e.g. "123456" reads "123
        // 456".
        assertEquals(expected.substring(0, 3) + " " + expected.substring(3), first.otpCode.text.toString())
        // A known issuer gets its own icon and an unknown one the default; for this free user only
        // the first row shows the copy button.
        assertEquals(R.drawable.google, shadowOf(first.serviceImage.drawable).createdFromResId)
        assertEquals(R.drawable.resource_default, shadowOf(main.row(1).serviceImage.drawable).createdFromResId)
        assertEquals(View.VISIBLE, first.copy.visibility)
        assertEquals(View.GONE, main.row(1).copy.visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.emptyView).visibility)

        // The ring shows the seconds left, red at five or fewer, and the code renews with the
        // window (the app reads the wall clock, so this waits for it).
        val left = (30000 - System.currentTimeMillis() % 30000) / 1000
        // Either value is accepted because the second can tick over between the ring's last redraw
        // and the clock read above.
        assertTrue((first.circularTimer as CircularTimerView).text in listOf("$left", "${left + 1}"))
        // One to four seconds left must turn the ring red. Waiting for 10 to 28 left then means a
        // new window has begun, so the code must be the next one and the ring back to its normal
        // color.
        waitForSecondsLeft { it in 1..4 }
        assertEquals(app.getColor(R.color.main_recycler_view_timer_progress_finish_color), main.row(0).circularTimer.progressBackgroundColor)
        waitForSecondsLeft { it in 10..28 }
        val next = totp(SECRET)
        assertEquals(next.substring(0, 3) + " " + next.substring(3), main.row(0).otpCode.text.toString())
        assertEquals(app.getColor(R.color.main_recycler_view_timer_progress_color), main.row(0).circularTimer.progressBackgroundColor)

        // The copied text is compared with the row's current code, which renewed since first was
        // read.
        first.copy.performClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(main.row(0).otpCode.text.toString(), clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("Copied", first.copiedText.text.toString())
    }

    @Test
    fun searchFiltersAndKeepsTokensAddedOrDeletedAfterMainOpened() {
        store("Google" to "me@mail.test", "GitHub" to "dev")
        val controller = launchMain()
        val main = controller.get()
        val search = main.findViewById<android.widget.EditText>(R.id.editTextSearch)
        // The search ignores case and matches issuer or account: "GOO" finds Google and "DEV"
        // finds the account dev.
        search.setText("GOO")
        assertEquals(listOf("me@mail.test"), main.accounts())
        search.setText("DEV")
        assertEquals(listOf("dev"), main.accounts())

        // A token added elsewhere while main is open, then a search typed and cleared
        store("Discord" to "gamer")
        // A pause and resume follows the store; the assertion comes only after a search is typed
        // and cleared, so that is when the new token must show.
        controller.pause().resume()
        search.setText("x")
        search.setText("")
        assertEquals(listOf("me@mail.test", "dev", "gamer"), main.accounts())

        // Swipe left: No puts the row back, Yes deletes it from the list and from storage
        val helper = main.list().getItemDecorationAt(0) as ItemTouchHelper
        // Reflection reads ItemTouchHelper's private callback so a swipe can be fired without a
        // touch gesture.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        // Row 1 is the "dev" token.
        callback.onSwiped(main.row(1), ItemTouchHelper.LEFT)
        val ask = ShadowAlertDialog.getLatestDialog() as AlertDialog
        assertEquals("Delete Token?", shadowOf(ask).title)
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        // No keeps all three rows.
        assertEquals(3, main.accounts().size)
        callback.onSwiped(main.row(1), ItemTouchHelper.LEFT)
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // Typing and clearing a search refreshes the list before it is checked.
        search.setText("d")
        search.setText("")
        assertEquals(listOf("me@mail.test", "gamer"), main.accounts())

        // Tokens survive a restart: the splash loads them from storage
        QRCodeDataManager.tokenInfoList = mutableListOf()
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertEquals(listOf("me@mail.test", "gamer"), openMain().accounts())
    }

    @Test
    fun emptyListToggleBannerAndSettings() {
        // Threads created by java.util.Timer are named "Timer-" plus a number, so this lists the
        // live ones.
        fun timers() = Thread.getAllStackTraces().keys.filter { it.name.startsWith("Timer-") && it.isAlive }
        val before = timers()
        val controller = launchMain()
        val main = controller.get()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.emptyView).visibility)
        main.findViewById<View>(R.id.changeRecyclerViewLayout).performClick()
        idle(1)
        assertTrue(main.list().layoutManager is GridLayoutManager)
        main.findViewById<View>(R.id.premiumBanner).performClick()
        assertEquals(SecondPaywallActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        main.findViewById<View>(R.id.settingsButton).performClick()
        assertEquals(SettingsActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        assertFalse(main.isFinishing)

        // Closing main stops the timer that renews its codes
        val codeTimers = timers() - before.toSet()
        controller.pause().stop().destroy()
        // Each thread gets up to two seconds to end before the check.
        codeTimers.forEach { it.join(2000) }
        assertEquals(emptyList<Thread>(), codeTimers.filter { it.isAlive })
    }

    @Test
    fun codesKeepRenewingWhenTheListWasEmptyAtLoad() {
        // Loading with nothing stored starts the manager's timer on an empty list.
        QRCodeDataManager.loadFromSharedPrefs(app)
        Thread.sleep(200) // its timer finds nothing to renew
        QRCodeDataManager.addOrUpdateTokenInfo(TokenInfo("dev", "GitHub", SECRET, "", nextOtpTime = 0), app)
        // await polls until the added token's otp equals the code for the current window.
        await { QRCodeDataManager.tokenInfoList[0].otp == totp(SECRET) }
    }

    /** Waits on the wall clock, then lets the once-a-second redraw run. */
    private fun waitForSecondsLeft(done: (Long) -> Boolean) {
        // Seconds left in the current 30-second window, e.g. at 27500 ms into it (30000 - 27500) /
        // 1000 = 2.
        while (!done((30000 - System.currentTimeMillis() % 30000) / 1000)) Thread.sleep(100)
        idle(1)
    }
}
