/*
 * Runs a three-page onboarding pager. It builds the page list, takes the views from the binding,
 * then registers a page-change callback that tracks the current index, relabels the next button
 * and hides skip on the last page. On the last page the next button does the same as skip: it
 * stores the onboarding-done flag, opens the pin option screen and finishes. onCreate must build
 * the items and bind the views before setupViewPager and the listeners run, because those steps
 * read the lateinit fields.
 */
package com.apps.authenticator.authie.Acitivites

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.apps.authenticator.authie.Adapters.OnboardingAdapter
import com.apps.authenticator.authie.Managers.SharedPreferencesManager
import com.apps.authenticator.authie.Models.OnboardingItems
import com.apps.authenticator.authie.R
import com.apps.authenticator.authie.Router.ActivityRouter
import com.apps.authenticator.authie.Router.PageManager
import com.apps.authenticator.authie.databinding.ActivityOnboardingBinding
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator

class OnboardingActivity : AppCompatActivity() {
    private lateinit var binding: ActivityOnboardingBinding
    private lateinit var viewPager: ViewPager2
    private lateinit var dotsIndicator: WormDotsIndicator
    private lateinit var nextButton: Button
    private lateinit var skipButton: TextView
    private lateinit var onboardingItems: List<OnboardingItems>
    /**
     * Set only in onPageSelected; the next button reads this value rather than
     * viewPager.currentItem.
     */
    private var currentScrollIndex: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityOnboardingBinding.inflate(layoutInflater)
        setContentView(binding.root)

        addOnboardingItem()
        bindingUI()
        setupViewPager()
        nextButtonControl()
        skipButton()
    }

    private fun addOnboardingItem() {

        // List order fixes the page positions 0, 1 and 2, and the hardcoded checks for 2 assume
        // there are exactly three items.
        onboardingItems = listOf(
            OnboardingItems(
                R.drawable.onboarding_one,
                getString(R.string.onboarding_title_one),
                getString(R.string.onboarding_description_one)
            ),
            OnboardingItems(
                R.drawable.onboarding_two,
                getString(R.string.onboarding_title_two),
                getString(R.string.onboarding_description_two)
            ),
            OnboardingItems(
                R.drawable.onboarding_three,
                getString(R.string.onboarding_title_three),
                getString(R.string.onboarding_description_three)
            )
        )
    }

    fun bindingUI() {
        viewPager = binding.viewPager
        dotsIndicator = binding.dotsIndicator
        nextButton = binding.nextButton
        skipButton = binding.skipButton
    }

    fun setupViewPager() {
        val adapter = OnboardingAdapter(onboardingItems)
        viewPager.adapter = adapter

        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                // attachTo runs again on every page selection, not once during setup.
                dotsIndicator.attachTo(viewPager)
                currentScrollIndex = position

                buttonTextStatus(position)

                // Position 2 is the last page, where the next button already finishes onboarding,
                // so skip is hidden there.
                if (position == 2) {
                    skipButton.visibility = View.INVISIBLE
                } else {
                    skipButton.visibility = View.VISIBLE
                }
            }
        })
    }

    fun nextButtonControl() {
        nextButton.setOnClickListener {
            // Any index above 2 matches no branch, so a click then does nothing.
            when (currentScrollIndex) {
                0, 1 -> {
                    // Changing currentItem scrolls the pager, which fires onPageSelected and
                    // updates currentScrollIndex. For example, from page 1 it moves to 2 and the
                    // label switches to start to use.
                    viewPager.currentItem = (currentScrollIndex + 1)
                }

                2 -> {
                    skipButton.visibility = View.INVISIBLE
                    saveOnboardingDone()
                    PageManager.navigateToActivity(this, ActivityRouter.pinOption)
                    // finish removes this screen from the back stack, so pressing back from the
                    // pin screen does not return here.
                    finish()
                }
            }
        }
    }

    fun buttonTextStatus(position: Int) {
        // Positions 0 and 1 show continue; position 2 shows start to use.
        nextButton.text = getString(
            if (position < 2) R.string.onboarding_button_text_continue
            else R.string.onboarding_button_text_start_to_use
        )
    }

    fun skipButton() {
        skipButton.setOnClickListener {
            saveOnboardingDone()
            PageManager.navigateToActivity(this, ActivityRouter.pinOption)
            finish()
        }
    }

    private fun saveOnboardingDone() {
        // Both exit paths, next on the last page and skip, store the isOnboardingDone key as true.
        SharedPreferencesManager.getInstance(applicationContext)
            .setBoolean("isOnboardingDone", true)
    }
}
