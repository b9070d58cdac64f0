package com.apps.authenticator.authie.Acitivites

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.apps.authenticator.authie.databinding.ActivityHowToUseBinding
import com.google.android.material.button.MaterialButton

// Activity class for displaying guides on using the application
class HowToUseActivity : AppCompatActivity() {

    // Binding object for the associated layout
    private lateinit var binding: ActivityHowToUseBinding

    // Reference to the back button in the UI
    private lateinit var backButton: MaterialButton

    // Overridden onCreate method called when the activity is created
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflate the layout and set it as the content view
        binding = ActivityHowToUseBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Bind UI components to corresponding actions
        bindingUI()

        // Set up the back button functionality
        back()
    }

    // Method to initialize UI components
    private fun bindingUI() {
        backButton = binding.backButton
    }

    // Method to handle the functionality of the back button
    private fun back() {
        backButton.setOnClickListener {
            // Going through the dispatcher runs any registered OnBackPressedCallback, the same as
            // the system back gesture; with none registered, the activity finishes.
            onBackPressedDispatcher.onBackPressed()
        }
    }
}
