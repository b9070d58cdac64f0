/*
 * Builds the settings screen, which has a PIN lock switch, cloud sync and import/export entries
 * that need premium, a premium banner and a list of support and legal links. onCreate binds the
 * views first, because every later step uses the lateinit fields. Each premium check asks
 * BillingManager again, and users without premium go to one of two paywalls chosen by
 * AppConfig.paywallDesignSelector. The switch mirrors the "isPinSet" preference, and onResume
 * reads it again so the switch matches what was stored after another screen returns.
 */
package com.apps.authenticator.authie.Acitivites

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.apps.authenticator.authie.Adapters.SettingsAdapter
import com.apps.authenticator.authie.App.AppConfig
import com.apps.authenticator.authie.Managers.BillingManager
import com.apps.authenticator.authie.Managers.SharedPreferencesManager
import com.apps.authenticator.authie.Models.SettingsModel
import com.apps.authenticator.authie.R
import com.apps.authenticator.authie.Router.ActivityRouter
import com.apps.authenticator.authie.Router.PageManager
import com.apps.authenticator.authie.databinding.ActivitySettingsBinding
import com.google.android.material.button.MaterialButton
import com.google.android.play.core.review.ReviewManagerFactory
import com.suke.widget.SwitchButton

class SettingsActivity : AppCompatActivity(), SettingsAdapter.OnItemClickListener {

    private lateinit var binding: ActivitySettingsBinding
    private lateinit var recyclerViewSettings: RecyclerView
    private lateinit var settingsAdapter: SettingsAdapter
    private lateinit var pinCodeSwitch: SwitchButton
    private lateinit var cloudSyncLinearLayout: LinearLayout
    private lateinit var backButton: MaterialButton
    private lateinit var importExport: LinearLayout
    private lateinit var premiumContainer: ConstraintLayout


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        bindingUI()
        setupRecyclerView()
        setupSwitchButton()
        setListeners()

        // The banner's visibility is decided only here, at creation.
        if (checkUserPremiumStatus()) {
            premiumContainer.visibility = View.GONE
        }else{
            premiumContainer.visibility = View.VISIBLE
        }

    }

    private fun bindingUI(){
        recyclerViewSettings = binding.recyclerViewSettings
        pinCodeSwitch=binding.pinCodeSwitch
        cloudSyncLinearLayout=binding.cloudSyncLinearLayout
        backButton=binding.backButton
        importExport=binding.importExport
        premiumContainer=binding.premiumContainer
    }

    private fun setListeners(){
        cloudSyncLinearLayout.setOnClickListener {
            clickBackup()
        }
        backButton.setOnClickListener {
            clickBackButton()
        }
        importExport.setOnClickListener {
            clickImportExport()
        }
        premiumContainer.setOnClickListener {
            clickPremiumContainer()
        }
    }

    private fun checkUserPremiumStatus():Boolean{
       // A null BillingManager instance counts as not premium.
       return BillingManager.getInstance(this)?.userIsPremium ?: false
    }

    private fun clickPremiumContainer(){
        // A true paywallDesignSelector opens paywall and false opens secondPaywall.
        // clickImportExport and clickBackup make the same choice for users without premium.
        if (AppConfig.paywallDesignSelector){
            PageManager.navigateToActivity(this, ActivityRouter.paywall)
        }else{
            PageManager.navigateToActivity(this, ActivityRouter.secondPaywall)
        }
    }

    private fun clickImportExport(){
        if(checkUserPremiumStatus()){
            PageManager.navigateToActivity(this, ActivityRouter.importExport)
        }else{
            if (AppConfig.paywallDesignSelector){
                PageManager.navigateToActivity(this, ActivityRouter.paywall)
            }else{
                PageManager.navigateToActivity(this, ActivityRouter.secondPaywall)
            }
        }
    }

    private fun clickBackButton(){
        // Going through the dispatcher lets any registered back callbacks run before the default
        // behaviour.
        onBackPressedDispatcher.onBackPressed()
    }

    private fun clickBackup(){
        if(checkUserPremiumStatus()){
            PageManager.navigateToActivity(this, ActivityRouter.cloudSync)
        }else{
            if (AppConfig.paywallDesignSelector){
                PageManager.navigateToActivity(this, ActivityRouter.paywall)
            }else{
                PageManager.navigateToActivity(this, ActivityRouter.secondPaywall)
            }
        }
    }

    private fun setupSwitchButton(){
        val sharedPreferencesManager = SharedPreferencesManager.getInstance(applicationContext)
            // The state is set before the listener is attached below, so this first assignment is
            // not handled by it.
            pinCodeSwitch.isChecked = sharedPreferencesManager.getBoolean("isPinSet",false) // Burada false, varsayılan değer

            pinCodeSwitch.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    if (getSavedPin() == "null") {
                        // This branch does not write "isPinSet", so the switch shows the stored
                        // flag again in onResume when the user comes back.
                        PageManager.navigateToActivity(this, ActivityRouter.pinCode)
                    }else{
                        // A PIN is already stored, so turning the switch on only sets the lock
                        // flag again.
                        sharedPreferencesManager.setBoolean("isPinSet", true)
                    }

                } else {
                    // Only the flag is cleared, and "savedPin" stays stored.
                    sharedPreferencesManager.setBoolean("isPinSet", false)
                }
            }

    }

    private fun getSavedPin(): String? {
        val sharedPreferencesManager = SharedPreferencesManager.getInstance(this)
        // Returns null when no PIN has been saved.
        return sharedPreferencesManager.getString("savedPin",null)
    }

    private fun setupRecyclerView() {

        // These titles are also the keys matched in onItemClick, so renaming one here without
        // changing the matching text there makes that row do nothing.
        val settingsList = listOf(
                SettingsModel("Support", R.drawable.support),
                SettingsModel("Rate App", R.drawable.rate),
                SettingsModel("Terms of use", R.drawable.terms),
                SettingsModel("Privacy Policy", R.drawable.privacy)
                )

        settingsAdapter = SettingsAdapter(settingsList, this)

        recyclerViewSettings.layoutManager = LinearLayoutManager(this)
        recyclerViewSettings.adapter = settingsAdapter
    }

    override fun onItemClick(item: SettingsModel) {
        // The when has no else branch, so a title that matches no case is ignored.
        when(item.title) {
            "Privacy Policy" -> openWebPage(AppConfig.privacyUrl,this)
            "Support" -> sendSupportEmail()
            "Rate App" -> launchInAppReviewFlow(this)
            "Terms of use" -> openWebPage(AppConfig.termsUrl,this)
        }
    }

    override fun onResume() {
        super.onResume()
        val sharedPreferencesManager = SharedPreferencesManager.getInstance(this)
        // This reads the stored flag again so the switch shows changes made by the PIN screen.
        pinCodeSwitch.isChecked = sharedPreferencesManager.getBoolean("isPinSet",false)
        checkUserPremiumStatus()
    }

    fun sendSupportEmail() {
        val recipient = AppConfig.email
        val intent = Intent(Intent.ACTION_SEND).apply {
            // The "message/rfc822" type limits the chooser to apps that handle email messages, and
            // EXTRA_EMAIL must be an array of addresses.
            type = "message/rfc822"
            putExtra(Intent.EXTRA_EMAIL, arrayOf(recipient))
            putExtra(Intent.EXTRA_SUBJECT, "Subject:")
        }

        try {
            // If no app can take the intent, ActivityNotFoundException is caught and a short toast
            // is shown instead.
            startActivity(Intent.createChooser(intent, "Select an email client."))
        } catch (ex: ActivityNotFoundException) {
            // Kullanıcının e-posta istemcisi yoksa bir mesaj gösterilebilir.
            Toast.makeText(this, "Error: Please try again later.", Toast.LENGTH_SHORT).show()
        }
    }

    fun openWebPage(url: String, context: Context) {
        // ACTION_VIEW lets the system pick whichever app handles the URL's scheme, such as a
        // browser for an https link.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        context.startActivity(intent)
    }

    fun launchInAppReviewFlow(activity: Activity) {
        val reviewManager = ReviewManagerFactory.create(activity)
        // Requesting the flow is asynchronous. Only a successful result gives the ReviewInfo that
        // launchReviewFlow needs, and a failed request is dropped without telling the user.
        val requestReviewFlow = reviewManager.requestReviewFlow()

        requestReviewFlow.addOnCompleteListener { request ->
            if (request.isSuccessful) {
                // İnceleme isteği gönderildi, şimdi in-app review başlatılabilir.
                val reviewInfo = request.result
                val flow = reviewManager.launchReviewFlow(activity, reviewInfo)

                flow.addOnCompleteListener {
                    // Kullanıcı inceleme sürecini tamamladı veya iptal etti.
                    // Burada herhangi bir işlem yapılabilir, ancak başarı durumunu bilmiyoruz.
                }
            }
        }
    }



}
