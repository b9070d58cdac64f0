/*
 * Shows the onboarding step where the user either enables a PIN code or skips to the main screen,
 * and can open a paywall first. onCreate stores the "isPinOptionDone" flag, binds the two buttons
 * and then attaches their listeners. Both listeners store the flag again before routing. The skip
 * path finishes this activity, while the PIN path and the paywall path leave it on the back stack.
 */
package com.apps.authenticator.authie.Acitivites

import android.content.Context
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.apps.authenticator.authie.App.AppConfig
import com.apps.authenticator.authie.Managers.SharedPreferencesManager
import com.apps.authenticator.authie.Router.ActivityRouter
import com.apps.authenticator.authie.Router.PageManager
import com.apps.authenticator.authie.databinding.ActivityPinOptionBinding

class PinOptionActivity : AppCompatActivity() {

    private lateinit var binding: ActivityPinOptionBinding
    private lateinit var enablePINCodeButton: Button
    private lateinit var skipButton: Button


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPinOptionBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // This value only goes to standard output and does not affect which screen opens.
        val paywallCheck = AppConfig.showInitialPaywallOnStartup.toString() + " " + AppConfig.paywallDesignSelector + " + derdim"
        println(paywallCheck)

        // The paywall opens on top of this activity without finishing it, so the rest of onCreate
        // still runs. A true paywallDesignSelector picks paywall, and false picks secondPaywall.
        if (AppConfig.showInitialPaywallOnStartup) {
            if (AppConfig.paywallDesignSelector){
                PageManager.navigateToActivity(this, ActivityRouter.paywall)
            }else{
                PageManager.navigateToActivity(this, ActivityRouter.secondPaywall)
            }

        }

        // Because the flag is saved as soon as the screen is created, leaving it by any route
        // still stops SplashActivity from showing it again.
        saveOnboardingPinCodePage()
        bindingUI()
        // bindingUI must run before these calls, because both assign listeners to lateinit buttons
        // that are unset until then.
        goPinCodePage()
        clickSkipButton()
    }


    fun bindingUI() {
        enablePINCodeButton = binding.enablePINCodeButton
        skipButton = binding.skipButton
    }

    fun goPinCodePage(){
        enablePINCodeButton.setOnClickListener {
            saveOnboardingPinCodePage()
            PageManager.navigateToActivity(this, ActivityRouter.pinCode)
        }
    }

    fun clickSkipButton(){
        skipButton.setOnClickListener {
            saveOnboardingPinCodePage()
            PageManager.navigateToActivity(this, ActivityRouter.main)
            // Finishing here means Back from the main screen does not return to this step.
            finish()
        }
    }

    private fun saveOnboardingPinCodePage() {
        val sharedPreferencesManager = SharedPreferencesManager.getInstance(applicationContext)
        sharedPreferencesManager.setBoolean("isPinOptionDone", true) // Kaydetme işlemi.
    }
}
