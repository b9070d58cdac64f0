/*
 * Drives the onboarding screen under Robolectric. It checks that the pager, the dot indicator and
 * the buttons agree on each page. It also checks that both ways out store the onboarding flag and
 * hand over to the PIN option screen: tapping the next button through every page, or pressing
 * skip. open builds and idles the activity, and markedDot and leaves are shared checks used by
 * both tests.
 */
package com.apps.authenticator.authie

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.apps.authenticator.authie.Acitivites.OnboardingActivity
import com.apps.authenticator.authie.Acitivites.PinOptionActivity
import com.apps.authenticator.authie.Managers.SharedPreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class OnboardingTest : AppTest() {
    private fun open() = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get().also { idle() }

    private fun OnboardingActivity.markedDot(): Int {
        val dots = findViewById<LinearLayout>(R.id.dots_indicator)
        // single fails unless exactly one dot has the marked color, so each call also proves the
        // previously marked dot lost it.
        return (0 until dots.childCount).single { (dots.getChildAt(it) as TextView).currentTextColor == 0xFF1DA1F2.toInt() }
    }

    private fun OnboardingActivity.leaves() {
        // Both exits must store isOnboardingDone before starting PinOptionActivity, and the flag
        // is read back through the same preferences manager.
        assertTrue(SharedPreferencesManager.getInstance(this).getBoolean("isOnboardingDone"))
        follow(this, PinOptionActivity::class.java)
        assertTrue(isFinishing)
    }

    @Test
    fun continueWalksThePagesThenStarts() {
        val onboarding = open()
        val pager = onboarding.findViewById<ViewPager2>(R.id.viewPager)
        val next = onboarding.findViewById<Button>(R.id.nextButton)
        val skip = onboarding.findViewById<View>(R.id.skipButton)
        // ViewPager2 keeps its pages in a RecyclerView as child 0, so the first page's view is
        // reached through that list's holder for position 0.
        val page = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(onboarding.getString(R.string.onboarding_title_one), page.findViewById<TextView>(R.id.title).text)
        assertEquals(0, onboarding.markedDot())
        next.performClick(); idle()
        assertEquals(1, pager.currentItem)
        assertEquals(1, onboarding.markedDot())
        // The middle page still reads Continue; only the last page switches to the start text and
        // hides the skip button.
        assertEquals("Continue", next.text)
        next.performClick(); idle()
        assertEquals(2, onboarding.markedDot())
        assertEquals(onboarding.getString(R.string.onboarding_button_text_start_to_use), next.text)
        assertEquals(View.INVISIBLE, skip.visibility)
        next.performClick()
        onboarding.leaves()
    }

    @Test
    fun skipLeavesFromAPage() {
        val onboarding = open()
        // Skip is pressed on the first page, with no paging first.
        onboarding.findViewById<View>(R.id.skipButton).performClick()
        onboarding.leaves()
    }
}
