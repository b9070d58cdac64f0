/*
 * Runs the app's PIN gate. On first use it asks for a PIN twice and stores it; on later launches
 * it checks the entered PIN against the stored one before opening the main screen. Keypad buttons
 * edit the Pinview's value, and the Pinview's data-entered callback passes each completed entry to
 * handlePinInput, which chooses a path by currentStep. The step and the first entry live in
 * fields, while the PIN and the isPinSet flag are kept through SharedPreferencesManager. A dialog
 * lets someone who knows the stored PIN replace it.
 */
package com.apps.authenticator.authie.Acitivites

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.apps.authenticator.authie.Managers.SharedPreferencesManager
import com.apps.authenticator.authie.R
import com.apps.authenticator.authie.Router.ActivityRouter
import com.apps.authenticator.authie.Router.PageManager
import com.apps.authenticator.authie.databinding.ActivityPinCodeBinding
import com.goodiebag.pinview.Pinview
import com.google.android.material.button.MaterialButton

class PinCodeActivity : AppCompatActivity() {
    private lateinit var binding: ActivityPinCodeBinding
    private lateinit var pinView: Pinview
    private lateinit var pinTitle: TextView
    private lateinit var backButton: MaterialButton
    private lateinit var changePassword: MaterialButton

    /**
     * Holds the first entry during creation until the second entry is compared with it; it stays
     * null when a PIN was already stored.
     */
    private var firstPin: String? = null
    private var initialPaywallStatus: Boolean=false

    /**
     * CREATE_PIN takes the first entry of a new PIN; CONFIRM_PIN either confirms that entry or
     * checks against the stored PIN.
     */
    enum class Step {
        CREATE_PIN, CONFIRM_PIN
    }

    private var currentStep: Step = Step.CREATE_PIN

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPinCodeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        bindingUI()
        setListeners()

        // The listener must be attached before the step is chosen, because every completed entry
        // goes through handlePinInput; a null Pinview gives an empty string, which never matches a
        // stored PIN.
        pinView.setPinViewEventListener(object : Pinview.PinViewEventListener {
            override fun onDataEntered(pinview: Pinview?, fromUser: Boolean) {
                handlePinInput(pinview?.value ?: "")
            }
        })
        pinView.setTextColor(getColor(R.color.black))
        // If PIN is already set, modify the title and proceed directly to PIN confirmation
        if (isPinSet()) {
            currentStep = Step.CONFIRM_PIN
            pinTitle.text = "Enter PIN-Code"
            changePassword.visibility=View.VISIBLE
        } else {
            changePassword.visibility=View.INVISIBLE
        }

        // Refreshes the title for the chosen step, so the title set just above is rewritten by the
        // same rule.
        updateUIForStep(currentStep)

        pinView.setOnClickListener {
        }
    }

    private fun setListeners() {
        backButton.setOnClickListener {
            handleBackButton()
        }
        changePassword.setOnClickListener {
            clickChangePassword()

        }

        setButtonListeners()
    }

    private fun clickChangePassword() {
        showChangePasswordDialog(this@PinCodeActivity)
    }

    private fun bindingUI() {
        changePassword = binding.changePassword
        pinView = binding.pinView
        pinTitle = binding.pinTitle
        backButton = binding.backButton

    }

    private fun setButtonListeners() {
        // A single listener serves the whole keypad: it reads the current value, changes it by the
        // button's id and writes it back.
        val buttonClickListener = View.OnClickListener { view ->
            var currentPin = pinView.value
            when (view.id) {
                // Digits are only appended while fewer than four are present, so a fifth press
                // leaves "1234" as it is.
                binding.buttonOne.id -> if (currentPin.length < 4) currentPin = currentPin + "1"
                binding.buttonTwo.id -> if (currentPin.length < 4) currentPin = currentPin + "2"
                binding.buttonThree.id -> if (currentPin.length < 4) currentPin = currentPin + "3"
                binding.buttonFour.id -> if (currentPin.length < 4) currentPin = currentPin + "4"
                binding.buttonFive.id -> if (currentPin.length < 4) currentPin = currentPin + "5"
                binding.buttonSix.id -> if (currentPin.length < 4) currentPin = currentPin + "6"
                binding.buttonSeven.id -> if (currentPin.length < 4) currentPin = currentPin + "7"
                binding.buttonEight.id -> if (currentPin.length < 4) currentPin = currentPin + "8"
                binding.buttonNine.id -> if (currentPin.length < 4) currentPin = currentPin + "9"
                binding.buttonZero.id -> if (currentPin.length < 4) currentPin = currentPin + "0"
                // Delete removes one character, for example "123" becomes "12"; on an empty value
                // it does nothing.
                binding.buttonDelete.id -> if (currentPin.isNotEmpty()) currentPin = currentPin.dropLast(1)
            }
            pinView.value = currentPin
        }

// Set the same listener to all buttons
        binding.buttonOne.setOnClickListener(buttonClickListener)
        binding.buttonTwo.setOnClickListener(buttonClickListener)
        binding.buttonThree.setOnClickListener(buttonClickListener)
        binding.buttonFour.setOnClickListener(buttonClickListener)
        binding.buttonFive.setOnClickListener(buttonClickListener)
        binding.buttonSix.setOnClickListener(buttonClickListener)
        binding.buttonSeven.setOnClickListener(buttonClickListener)
        binding.buttonEight.setOnClickListener(buttonClickListener)
        binding.buttonNine.setOnClickListener(buttonClickListener)
        binding.buttonZero.setOnClickListener(buttonClickListener)
        binding.buttonDelete.setOnClickListener(buttonClickListener)


        binding.changePassword.setOnClickListener {
            clickChangePassword()

        }
    }

    /**
     * When a PIN is stored, the input is checked against it. Otherwise the input must repeat
     * firstPin. A match saves and continues; a mismatch during creation restarts from the first
     * entry.
     */
    private fun processPinConfirmation(input: String) {
        if (isPinSet()) {
            if (input == getSavedPin()) {
                navigateToNextActivity()
            } else {
                showError("Incorrect PIN, try again")
                clearAndFocusPinView()
            }
        } else {
            if (input == firstPin) {
                savePinCode()
                navigateToNextActivity()
            } else {
                showErrorAndReset("PINs do not match, try again")
            }
        }
    }

    /**
     * Both steps show the back button, so only the title changes. CONFIRM_PIN reads the stored
     * flag to decide between confirming a new PIN and entering an existing one.
     */
    private fun updateUIForStep(step: Step) {
        when (step) {
            Step.CREATE_PIN -> {
                pinTitle.text = "Create PIN-Code"
                backButton.visibility=View.VISIBLE
            }
            Step.CONFIRM_PIN -> {
                if (isPinSet().not()) pinTitle.text = "Confirm PIN-Code"
                else pinTitle.text = "Enter PIN-Code"
                backButton.visibility=View.VISIBLE

            }
        }
    }

    /**
     * This method is reached only through the Pinview's data-entered callback, so the input is
     * whatever the Pinview holds at that moment.
     */
    private fun handlePinInput(input: String) {
        when (currentStep) {
            Step.CREATE_PIN -> processFirstPinEntry(input)
            Step.CONFIRM_PIN -> processPinConfirmation(input)
        }
    }

    /**
     * Stores the first entry, moves to confirmation and clears the field so the second entry
     * starts empty.
     */
    private fun processFirstPinEntry(input: String) {
        firstPin = input
        currentStep = Step.CONFIRM_PIN
        updateUIForStep(currentStep)
        clearAndFocusPinView()
    }

    private fun clearAndFocusPinView() {
        pinView.clearValue()
    }

    private fun showError(errorMessage: String) {
        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show()
        clearAndFocusPinView()
    }

    /**
     * Clearing firstPin and going back to CREATE_PIN means a mismatched confirmation needs the
     * whole PIN entered twice again.
     */
    private fun showErrorAndReset(errorMessage: String) {
        showError(errorMessage)
        firstPin = null  // Reset on error
        currentStep = Step.CREATE_PIN  // Reset to first step on error
        updateUIForStep(currentStep)
    }

    private fun navigateToNextActivity() {
        // On the unlock path firstPin is null, so this call only sets the flag again and leaves
        // the stored PIN unchanged.
        savePinCode()
        initialPaywallStatus = SharedPreferencesManager.getInstance(applicationContext).getBoolean("isInitialPaywallOpened", false)
        PageManager.navigateToActivity(this@PinCodeActivity, ActivityRouter.main)
        // Finishing removes this screen from the back stack after moving to the main screen.
        finish()
    }

    private fun handleBackButton() {
        onBackPressedDispatcher.onBackPressed()
    }

    /**
     * The flag is always written, but the PIN is written only when firstPin holds a value; that
     * happens only after a successful creation.
     */
    private fun savePinCode() {
        val sharedPreferencesManager = SharedPreferencesManager.getInstance(applicationContext)
        sharedPreferencesManager.setBoolean("isPinSet", true)
        firstPin?.let { sharedPreferencesManager.setString("savedPin", it) }
    }

    /**
     * Returns null when nothing was stored under savedPin.
     */
    private fun getSavedPin(): String? {
        return SharedPreferencesManager.getInstance(applicationContext).getString("savedPin", null)
    }

    /**
     * The flag, not the presence of savedPin, decides whether the screen asks for an existing PIN.
     */
    private fun isPinSet(): Boolean {
        return SharedPreferencesManager.getInstance(applicationContext).getBoolean("isPinSet", false)
    }

    /**
     * Builds a dialog with three masked fields at run time. The new PIN is stored only after three
     * checks pass, in order: the old PIN, the confirmation and the four-digit format.
     */
    fun showChangePasswordDialog(context: Context) {
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }

        val oldPin = EditText(context).apply {
            hint = "Old PIN"
            textSize = 12f
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }

        val newPin = EditText(context).apply {
            hint = "New PIN"
            textSize = 12f
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }

        val confirmNewPin = EditText(context).apply {
            hint = "Confirm New PIN"
            textSize = 12f
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }

        layout.addView(oldPin)
        layout.addView(newPin)
        layout.addView(confirmNewPin)

        // Converts 16 dp to pixels; for example, at a density of 2.0 the padding is 32 px on each
        // side.
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        layout.setPadding(padding, padding, padding, padding)

        AlertDialog.Builder(context).apply {
            setTitle("Change Password")
            setView(layout)

            setPositiveButton("Ok") { _, _ ->
                val oldPinInput = oldPin.text.toString()
                val newPinInput = newPin.text.toString()
                val confirmNewPinInput = confirmNewPin.text.toString()

                // The typed text is never null, so with no stored PIN this check always fails and
                // the change is refused.
                if (oldPinInput != getSavedPin()) {
                    Toast.makeText(context, "Old PIN is wrong.", Toast.LENGTH_SHORT).show()
                } else if (newPinInput != confirmNewPinInput) {
                    Toast.makeText(context, "New PINs do not match.", Toast.LENGTH_SHORT).show()
                } else if (!newPinInput.matches(Regex("\\d{4}"))) {
                    // The keypad enters exactly four digits, so any other PIN could never be typed.
                    Toast.makeText(context, "New PIN must be 4 digits.", Toast.LENGTH_SHORT).show()
                } else {
                    // Only savedPin is rewritten; isPinSet is already true, since the button is
                    // shown only when a PIN is set.
                    SharedPreferencesManager.getInstance(context).setString("savedPin", newPinInput)
                    Toast.makeText(context, "PIN changed successfully.", Toast.LENGTH_SHORT).show()
                }
            }

            setNegativeButton("Cancel", null)
        }.show()
    }


}
