/*
 * Shows a subscription paywall with a monthly and a yearly plan, fills their price labels from
 * billing product details, and starts a purchase or a restore through the shared BillingManager.
 * onCreate binds the views, gets the manager, fills prices, highlights monthly as the default plan
 * and hides the close button for a configured delay. The chosen plan lives in checkSwitchStatus,
 * which the buy button reads to pick the "monthly" or "yearly" product. Purchase results arrive as
 * app-local broadcasts whose receivers are registered in onResume and unregistered in onStop.
 * Success marks the user premium and opens the main screen, while cancel clears the flag and hides
 * the loading dialog.
 */
package com.apps.authenticator.authie.Acitivites

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.apps.authenticator.authie.App.AppConfig
import com.apps.authenticator.authie.Helpers.LoadingDialog
import com.apps.authenticator.authie.Interface.ProductDetailsCallback
import com.apps.authenticator.authie.Interface.SubscriptionCheckCallback
import com.apps.authenticator.authie.Managers.BillingManager
import com.apps.authenticator.authie.Managers.SharedPreferencesManager
import com.apps.authenticator.authie.R
import com.apps.authenticator.authie.Router.ActivityRouter
import com.apps.authenticator.authie.Router.PageManager
import com.apps.authenticator.authie.databinding.ActivitySecondPaywallBinding
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView

import www.sanju.motiontoast.MotionToast
import www.sanju.motiontoast.MotionToastStyle

/**
 * Implements ProductDetailsCallback so onProductDetailsRetrieved can rewrite the price labels
 * whenever the billing layer delivers product details.
 */
class SecondPaywallActivity : AppCompatActivity(), ProductDetailsCallback {

    private lateinit var binding: ActivitySecondPaywallBinding
    /**
     * True means the monthly plan is chosen and false means yearly; clickBuyButton reads it to
     * pick which product id to buy.
     */
    private var checkSwitchStatus: Boolean = false
    private lateinit var loadingDialog: LoadingDialog
    /**
     * 1 for monthly and 2 for yearly; it starts at 1, and onCreate only reads it to choose the
     * first highlight, so monthly is the default plan.
     */
    private var selected = 1
    /**
     * Stays null until setBilling assigns the shared instance, and every call on it uses ?. so
     * calls made while it is null do nothing.
     */
    private var billingManager: BillingManager? = null
    private var billingClient: BillingClient? = null
    private lateinit var monthlyPrice: TextView
    private lateinit var monthlyContainer: MaterialCardView
    private lateinit var monthlyText: TextView
    private lateinit var yearlyText: TextView
    private lateinit var yearlyContainer: MaterialCardView
    private lateinit var yearlyPrice: TextView
    private lateinit var buyButton: MaterialButton
    private lateinit var restoreButton: Button
    private lateinit var closeButton: Button
    private lateinit var goPrivacy: Button
    private lateinit var goTerms: Button


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySecondPaywallBinding.inflate(layoutInflater)
        setContentView(binding.root)
        loadingDialog = LoadingDialog.newInstance()
        billingManager?.setProductDetailsCallback(this)
        bindingUI()
        // bindingUI must run first, because setBilling calls getPriceSubscription, which writes to
        // the lateinit price labels; reading them before assignment throws
        // UninitializedPropertyAccessException.
        setBilling()
        setListeners()
        if (selected == 1) {
            clickMonthlyContainer()
        } else {
            clickYearlyContainer()
        }
        delayCloseButton()
    }

    private fun delayCloseButton() {
        closeButton.visibility = View.INVISIBLE
        // The delay is given in seconds and converted to milliseconds, so a value of 3 shows the
        // button after 3000 ms; posting to the main looper keeps the visibility change on the UI
        // thread.
        Handler(Looper.getMainLooper()).postDelayed({
            closeButton.visibility = View.VISIBLE
        }, (AppConfig.delayCloseButtonPaywall * 1000).toLong())
    }

    private fun bindingUI() {
        monthlyPrice = binding.monthlyPrice
        monthlyContainer = binding.monthlyContainer
        monthlyText = binding.monthlyText
        yearlyText = binding.yearlyText
        yearlyContainer = binding.yearlyContainer
        yearlyPrice = binding.yearlyPrice
        buyButton = binding.buyButton
        restoreButton = binding.restoreButton
        closeButton = binding.closeButton
        goPrivacy = binding.goPrivacy
        goTerms = binding.goTerms

    }

    private fun setListeners() {
        monthlyContainer.setOnClickListener { clickMonthlyContainer() }
        yearlyContainer.setOnClickListener { clickYearlyContainer() }
        buyButton.setOnClickListener { clickBuyButton() }
        restoreButton.setOnClickListener { clickRestoreButton() }
        closeButton.setOnClickListener { clickCloseButton() }
        // Both links open through openWebPage, which hands the URL to whatever app handles
        // ACTION_VIEW.
        goTerms.setOnClickListener { openWebPage(AppConfig.termsUrl, this) }
        goPrivacy.setOnClickListener { openWebPage(AppConfig.privacyUrl, this) }

    }

    private fun clickBuyButton() {
        // The product is matched by id in the manager's current list; if the list is not loaded
        // yet or holds no match, the result is null and only the toast is shown.
        val selectedProductDetails = if (checkSwitchStatus) {
            // Monthly
            billingManager?.productDetailsList?.find { it.productId == "monthly" }
        } else {
            // Yearly
            billingManager?.productDetailsList?.find { it.productId == "yearly" }
        }
        // Satın alma başlatma
        selectedProductDetails?.let {
            // The dialog opened here is closed by the success or cancel broadcast receiver once
            // the billing flow reports back.
            showLoadingDialog()
            billingManager?.launchPurchaseFlow(it, this)
        } ?: run {
            Toast.makeText(this, "Selected product not found", Toast.LENGTH_SHORT).show()
        }
    }


    private fun clickMonthlyContainer() {
        // Both click handlers set the flag, the index and the card colors together, so the
        // highlighted card always matches the product that buying will use.
        checkSwitchStatus = true
        selected = 1
        monthlyContainer.setCardBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.commonPrimaryColor
            )
        )
        monthlyPrice.setTextColor(ContextCompat.getColor(this, R.color.commonWhiteColor))
        monthlyText.setTextColor(ContextCompat.getColor(this, R.color.commonWhiteColor))
        yearlyContainer.setCardBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.unselectedPaywallPackage
            )
        )
        yearlyPrice.setTextColor(ContextCompat.getColor(this, R.color.commonBlackColor))
        yearlyText.setTextColor(ContextCompat.getColor(this, R.color.commonBlackColor))

    }

    private fun clickYearlyContainer() {
        checkSwitchStatus = false
        selected = 2
        yearlyContainer.setCardBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.commonPrimaryColor
            )
        )
        yearlyPrice.setTextColor(ContextCompat.getColor(this, R.color.commonWhiteColor))
        yearlyText.setTextColor(ContextCompat.getColor(this, R.color.commonWhiteColor))
        monthlyContainer.setCardBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.unselectedPaywallPackage
            )
        )
        monthlyText.setTextColor(ContextCompat.getColor(this, R.color.commonBlackColor))
        monthlyPrice.setTextColor(ContextCompat.getColor(this, R.color.commonBlackColor))
    }

    /**
     * Fills the labels from the first offer of each product and that offer's first pricing phase;
     * the !! throws if billingManager is null, which setBilling prevents by assigning it just
     * before the call.
     */
    fun getPriceSubscription() {
        // Ürün detaylarını al
        val productDetailsList = billingManager!!.productDetailsList

        // toList makes a new list, so the loop walks a snapshot rather than the manager's own
        // collection.
        val iterator = productDetailsList.toList().iterator()
        while (iterator.hasNext()) {
            val subscription =
                iterator.next()
            when (subscription.productId) {
                "monthly" -> {
                    // Aylık fiyat
                    val monthlyPriceText =
                        subscription.subscriptionOfferDetails!![0].pricingPhases.pricingPhaseList.firstOrNull()?.formattedPrice
                    // A label is only changed when a first pricing phase exists; for "$4.99" the
                    // monthly text becomes "3 days free trial, then $4.99/month".
                    monthlyPriceText?.let {
                        monthlyPrice.text = "3 days free trial, then $it/month"
                    }

                }

                "yearly" -> {
                    // Yıllık fiyat
                    val yearlyPriceText =
                        subscription.subscriptionOfferDetails!![0].pricingPhases.pricingPhaseList.firstOrNull()?.formattedPrice
                    yearlyPriceText?.let {
                        yearlyPrice.text = "$it/year"
                    }
                }
            }
        }
    }

    private fun showLoadingDialog() {
        // Showing a DialogFragment on a finishing or destroyed activity would go through a
        // fragment manager that is being torn down, so the dialog is skipped in that case.
        if (!isFinishing && !isDestroyed) { // Aktivite bitmişse veya yok edilmişse göstermeyin
            loadingDialog.show(supportFragmentManager, "loadingDialog")
        }
    }

    private fun hideLoadingDialog() {
        // dismissAllowingStateLoss lets the dialog close even after the activity has saved its
        // state, which a plain dismiss would refuse with an IllegalStateException.
        loadingDialog.dismissAllowingStateLoss()
    }

    override fun onStop() {
        super.onStop()
        // These unregister calls pair with the registrations in onResume.
        unregisterReceiver(purchaseSuccessReceiver)
        unregisterReceiver(purchaseCancelReceiver)
    }

    override fun onResume() {
        super.onResume()
        val spreceiver = IntentFilter("com.auth.PURCHASE_SUCCESS")
        val cnreceiver = IntentFilter("com.auth.PURCHASE_CANCELED")
        // On API 34 and newer the platform method takes the export flag directly, and older
        // versions go through ContextCompat. In both paths RECEIVER_NOT_EXPORTED keeps other apps
        // from delivering these actions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            registerReceiver(
                purchaseSuccessReceiver,
                spreceiver,
                RECEIVER_NOT_EXPORTED
            )
            registerReceiver(
                purchaseCancelReceiver,
                cnreceiver,
                RECEIVER_NOT_EXPORTED
            )
        } else {
            ContextCompat.registerReceiver(
                this,
                purchaseSuccessReceiver,
                spreceiver,
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
            ContextCompat.registerReceiver(
                this,
                purchaseCancelReceiver,
                cnreceiver,
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        }
    }

    private val purchaseSuccessReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Satın alma başarılı olduğunda yapılacak işlemler
            MotionToast.darkToast(
                this@SecondPaywallActivity,
                "Success",
                "You have successfully subscribed..",
                MotionToastStyle.SUCCESS,
                MotionToast.GRAVITY_BOTTOM,
                MotionToast.LONG_DURATION,
                ResourcesCompat.getFont(this@SecondPaywallActivity, R.font.opensans_semibold)
            )
            // On success the user is marked premium and the dialog is closed. The main screen then
            // opens, and finish removes the paywall so back does not return to it.
            billingManager?.set_userIsPremium(true)
            hideLoadingDialog()
            PageManager.navigateToActivity(this@SecondPaywallActivity, ActivityRouter.main)
            finish()
        }
    }

    /**
     * Stores the "isInitialPaywallOpened" flag as true in the app-wide SharedPreferencesManager.
     */
    private fun saveOnboardingPaywall() {
        val sharedPreferences = SharedPreferencesManager.getInstance(applicationContext)
        sharedPreferences.setBoolean("isInitialPaywallOpened", true)

    }

    private fun clickCloseButton() {
        // Routing through the back dispatcher runs any registered back callbacks, just as the
        // system back gesture would.
        onBackPressedDispatcher.onBackPressed()
    }

    private fun clickRestoreButton() {
        showLoadingDialog()
        // Views and toasts have to be touched on the main thread, and the thread the callback
        // arrives on is not fixed, so the result is handled inside runOnUiThread.
        billingManager?.checkSubscription(object : SubscriptionCheckCallback {
            override fun onResult(isSubscribed: Boolean) {
                runOnUiThread {
                    if (isSubscribed) {

                        hideLoadingDialog()
                        MotionToast.darkToast(
                            this@SecondPaywallActivity,
                            "Success",
                            "Your subscription has been successfully restored.",
                            MotionToastStyle.SUCCESS,
                            MotionToast.GRAVITY_BOTTOM,
                            MotionToast.LONG_DURATION,
                            ResourcesCompat.getFont(
                                this@SecondPaywallActivity,
                                R.font.opensans_semibold
                            )
                        )
                        // A found subscription sets the premium flag to true, and a missing one
                        // sets it to false, so the flag follows the restore result either way.
                        billingManager?.setUserIsPremium(true)
                        println("${billingManager?.get_userIsPremium()} ne lanbu ne")
                        onBackPressed()
                        finish()

                    } else {
                        hideLoadingDialog()
                        MotionToast.darkToast(
                            this@SecondPaywallActivity,
                            "Failed ☹️",
                            "No subscription found for restore!",
                            MotionToastStyle.ERROR,
                            MotionToast.GRAVITY_BOTTOM,
                            MotionToast.LONG_DURATION,
                            ResourcesCompat.getFont(
                                this@SecondPaywallActivity,
                                R.font.opensans_semibold
                            )
                        )
                        billingManager?.setUserIsPremium(false)
                    }
                }
                hideLoadingDialog()
            }
        })
    }

    private fun setBilling() {
        // getInstance returns the shared manager for this context. startConnection is called
        // before the client is read. getPriceSubscription then uses whatever details the manager
        // already holds, and onProductDetailsRetrieved updates the labels when fresh details
        // arrive.
        billingManager = BillingManager.getInstance(this)
        billingManager?.startConnection()
        billingClient = billingManager?.billingClient
        getPriceSubscription()
    }

    override fun onProductDetailsRetrieved(productDetailsList: List<ProductDetails>) {
        for (subscription in productDetailsList) {
            // The monthly label reads the product's second offer (index 1), and the yearly label
            // reads its first offer (index 0); in each offer only the first pricing phase is used.
            when (subscription.productId) {
                "monthly" -> {
                    // Aylık fiyat
                    val monthlyPriceText =
                        subscription.subscriptionOfferDetails!![1].pricingPhases.pricingPhaseList.firstOrNull()?.formattedPrice
                    monthlyPriceText?.let {
                        monthlyPrice.text = "3 days free trial, then $it/month"
                    }

                }

                "yearly" -> {
                    // Yıllık fiyat
                    val yearlyPriceText =
                        subscription.subscriptionOfferDetails!![0].pricingPhases.pricingPhaseList.firstOrNull()?.formattedPrice
                    yearlyPriceText?.let {
                        // The regex keeps only digits and dots: "$59.99" becomes "59.99", and
                        // 59.99 / 12 ≈ 4.9992 is formatted as "5.00", giving "$59.99/year
                        // (5.00/mo)". Text that cannot be parsed falls back to 0.0, which shows
                        // "0.00".
                        val cleanedPrice =
                            it.replace(Regex("[^0-9.]"), "") // Para birimi sembolünü kaldır
                        val yearlyPriceValue = cleanedPrice.toFloatOrNull() ?: 0.0f
                        // String.format without a locale uses the device's default locale, so the
                        // decimal separator follows the device settings.
                        val monthlyEquivalent = String.format("%.2f", yearlyPriceValue / 12)
                        yearlyPrice.text = "$it/year (${monthlyEquivalent}/mo)"
                    }
                }
            }
        }
    }

    fun openWebPage(url: String, context: Context) {
        // Uri.parse does not check the URL; startActivity is what resolves an app for the VIEW
        // intent.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        context.startActivity(intent)
    }

    private val purchaseCancelReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            MotionToast.darkToast(
                this@SecondPaywallActivity,
                "Warning ☹️",
                "The purchase has been canceled!",
                MotionToastStyle.INFO,
                MotionToast.GRAVITY_BOTTOM,
                MotionToast.LONG_DURATION,
                ResourcesCompat.getFont(this@SecondPaywallActivity, R.font.opensans_semibold)
            )
            // On cancel the premium flag is cleared and the dialog closed, and the user stays on
            // the paywall to choose again.
            billingManager?.set_userIsPremium(false)
            hideLoadingDialog()
        }

    }

}
