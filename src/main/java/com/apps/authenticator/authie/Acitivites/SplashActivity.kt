/*
 * Shows a splash layout, loads saved QR code data, and after two seconds opens the first real
 * screen based on three stored flags. The check order gives the PIN lock priority over onboarding
 * progress. Any screen is reached only through openApp, and the splash then finishes.
 */
package com.apps.authenticator.authie.Acitivites

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.apps.authenticator.authie.Managers.QRCodeDataManager
import com.apps.authenticator.authie.Managers.SharedPreferencesManager
import com.apps.authenticator.authie.Router.ActivityRouter
import com.apps.authenticator.authie.Router.PageManager
import com.apps.authenticator.authie.databinding.ActivitySplashBinding

class SplashActivity : AppCompatActivity() {

    private lateinit var binding: ActivitySplashBinding


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Loading happens before the delay, so the data is in QRCodeDataManager before the next
        // screen starts.
        QRCodeDataManager.loadFromSharedPrefs(this)


        // The delay is 2000 ms, and openApp runs on the main thread.
        Handler(Looper.getMainLooper()).postDelayed({
            openApp()
        }, 2000)
    }

    private fun openApp() {
        val sharedPreferencesManager = SharedPreferencesManager.getInstance(this)

        val isOnboardingDone = sharedPreferencesManager.getBoolean("isOnboardingDone",false)
        val isPinOptionDone = sharedPreferencesManager.getBoolean("isPinOptionDone",false)
        val isPinSet = sharedPreferencesManager.getBoolean("isPinSet", false)

        // For example, if isPinSet is true, the PIN screen opens even when onboarding is
        // unfinished. If onboarding is done but the PIN option is not, the PIN option screen
        // opens.
        if(isPinSet){
            PageManager.navigateToActivity(this, ActivityRouter.pinCode)
        } else {
            if(isOnboardingDone){
                if(isPinOptionDone){
                    PageManager.navigateToActivity(this, ActivityRouter.main)
                }else{
                    PageManager.navigateToActivity(this, ActivityRouter.pinOption)
                }
            }else{
                PageManager.navigateToActivity(this, ActivityRouter.onboarding)
            }
        }
        // Finishing removes the splash from the back stack, so Back never returns to it.
        finish()
    }
}
