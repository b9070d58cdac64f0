package com.apps.authenticator.authie.Acitivites

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat

import com.apps.authenticator.authie.App.AppConfig
import com.apps.authenticator.authie.Helpers.LoadingDialog
import com.apps.authenticator.authie.Helpers.OtpGenerator
import com.apps.authenticator.authie.Managers.QRCodeDataManager
import com.apps.authenticator.authie.Models.TokenInfo
import com.apps.authenticator.authie.R
import com.apps.authenticator.authie.Router.ActivityRouter
import com.apps.authenticator.authie.Router.PageManager
import com.apps.authenticator.authie.databinding.ActivityEnterManuallyBinding
import com.google.android.material.button.MaterialButton

import java.util.concurrent.TimeUnit

import www.sanju.motiontoast.MotionToast
import www.sanju.motiontoast.MotionToastStyle

/**
 * Screen where a token is added by typing the service, key and account instead of scanning a QR
 * code.
 */
class EnterManuallyActivity : AppCompatActivity() {

    // View binding and UI components
    private lateinit var binding: ActivityEnterManuallyBinding
    private lateinit var serviceName: EditText
    private lateinit var enterKey: EditText
    private lateinit var addQRButton: MaterialButton
    private lateinit var accountName: EditText
    private lateinit var loadingDialog: LoadingDialog

    // Activity lifecycle method, called when the activity is first created.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEnterManuallyBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // initUI must run before setListeners and setupEditTextActionDone, because both read
        // lateinit fields that would otherwise throw UninitializedPropertyAccessException.
        initUI()
        setListeners()

        // Set up "DONE" action for EditText fields
        setupEditTextActionDone(serviceName, enterKey, accountName)

        // Initialize loading dialog
        loadingDialog = LoadingDialog.newInstance()
    }

    // Initialize UI components
    private fun initUI() {
        serviceName = binding.serviceName
        enterKey = binding.enterKey
        addQRButton = binding.addQRButton
        accountName = binding.accountName
    }

    // Set up listeners for UI interaction
    private fun setListeners() {
        addQRButton.setOnClickListener {
            createManualTokenInfo()
        }
    }

    // Handle the "DONE" action in EditText fields to dismiss the keyboard
    private fun setupEditTextActionDone(vararg editTexts: EditText) {
        val inputMethodManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Returning true on DONE consumes the action, so the keyboard's default DONE handling does
        // not also run.
        editTexts.forEach { editText ->
            editText.setOnEditorActionListener { view, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
                    editText.clearFocus()
                    true // Consume the event
                } else {
                    false // Do not consume the event
                }
            }
        }
    }

    // Function to create TokenInfo from user input
    private fun createManualTokenInfo() {
        // The dialog is shown before validation, so every early return below must hide it again.
        showLoadingDialog()

        // Get user input and trim any leading/trailing whitespaces
        val service = serviceName.text.toString().trim()
        val key = enterKey.text.toString().trim().uppercase()
        val account = accountName.text.toString().trim()

        // Fields are trimmed first, so input made only of whitespace counts as empty and is
        // rejected.
        if (service.isEmpty() || key.isEmpty() || account.isEmpty()) {
            // Show a toast message to inform the user to fill in all the details
            MotionToast.darkToast(
                this,
                "Info",
                "Please fill in the required fields.",
                MotionToastStyle.INFO,
                MotionToast.GRAVITY_BOTTOM,
                MotionToast.LONG_DURATION,
                ResourcesCompat.getFont(this, R.font.opensans_bold)
            )
            hideLoadingDialog()
            return
        }

        // Get the current system time in milliseconds and add the 30-second TOTP refresh interval
        val timestampMillis = System.currentTimeMillis()
        // For example, a timestamp of 1,000,000 ms gives a next refresh time of 1,030,000 ms.
        val nextTotpRefreshMillis =
            timestampMillis + TimeUnit.SECONDS.toMillis(30L)

        // Prepare a TokenInfo object with the entered information
        val tokenInfo = TokenInfo(
            account,
            service,
            key,
            OtpGenerator.generateOtp(key),
            nextTotpRefreshMillis,
            timestampMillis
        )

        checkUserPremium(tokenInfo)
    }

    // Function to check if a user has premium access
    private fun checkUserPremium(tokenInfo: TokenInfo) {
        // When the scan allowance is used up, the token is never saved; the user is sent to one of
        // two paywalls and this screen closes.
        if (!QRCodeDataManager.canScanQR(this)) {
            hideLoadingDialog()
            // Determine which paywall activity to start based on the paywall design selector
            if (AppConfig.paywallDesignSelector) {
                PageManager.navigateToActivity(this, ActivityRouter.paywall)
            } else {
                PageManager.navigateToActivity(this, ActivityRouter.secondPaywall)
            }
            finish()
        } else {
            hideLoadingDialog()
            // User may still add tokens, proceed with adding the token
            QRCodeDataManager.recordQRScan(this)
            QRCodeDataManager.addOrUpdateTokenInfo(tokenInfo, this)

            // Create an intent to start the MainActivity
            val intent = Intent(this, MainActivity::class.java)

            // Add the flag FLAG_ACTIVITY_REORDER_TO_FRONT
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)

            // Start the MainActivity
            startActivity(intent)
        }
    }

    // Show a loading dialog
    private fun showLoadingDialog() {
        // The dialog is skipped once the activity is finishing or destroyed, because committing a
        // dialog fragment then can fail.
        if (!isFinishing && !isDestroyed) {
            loadingDialog.show(supportFragmentManager, "loadingDialog")
        }
    }

    // Hide the loading dialog
    private fun hideLoadingDialog() {
        // dismissAllowingStateLoss does not throw when the dismiss comes after
        // onSaveInstanceState, for example just before finish().
        loadingDialog.dismissAllowingStateLoss()
    }
}
