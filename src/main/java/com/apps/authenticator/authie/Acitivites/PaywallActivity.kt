/*
 * Shows a subscription paywall with a monthly plan and a yearly plan, chosen by a switch, and
 * starts a purchase or a restore through the shared BillingManager. onCreate gets the manager and
 * copies formatted prices from its cached product details into monthlyPrice and yearlyPrice. It
 * then binds the views and draws the yearly layout, so prices are read before the first render.
 * checkSwitchStatus decides both which layout is visible and which product id the buy button looks
 * up. Purchase results arrive as broadcasts to two receivers that live between onResume and
 * onStop; they dismiss the loading dialog, set the premium flag and, on success, open the main
 * screen.
 */
package com.apps.authenticator.authie.Acitivites

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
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
import com.apps.authenticator.authie.databinding.ActivityPaywallBinding
import com.google.android.material.button.MaterialButton
import com.suke.widget.SwitchButton
import www.sanju.motiontoast.MotionToast
import www.sanju.motiontoast.MotionToastStyle

/**
 * Implements ProductDetailsCallback so the billing layer can hand over product details;
 * onProductDetailsRetrieved writes the same price fields that getPriceSubscription fills.
 */
class PaywallActivity : AppCompatActivity() , ProductDetailsCallback {

    private lateinit var binding: ActivityPaywallBinding
    private lateinit var loadingDialog: LoadingDialog
    private var billingClient: BillingClient? = null
    private lateinit var closeButton : ImageButton
    private lateinit var restoreButton : Button
    private lateinit var switchButton : SwitchButton
    private lateinit var priceText : TextView
    private lateinit var monthlyContainer: LinearLayout
    private lateinit var yearlyContainer: LinearLayout
    private lateinit var buyButton: MaterialButton
    private lateinit var freeTrialText: TextView
    /**
     * false means the yearly plan is selected, which is the starting state; true means monthly. It
     * mirrors the switch and is read by clickBuyButton.
     */
    private var checkSwitchStatus : Boolean = false
    private var billingManager: BillingManager? = null
    /**
     * Formatted store prices; they stay empty when no matching product or pricing phase is found,
     * so the yearly text would read "Only  / yearly".
     */
    private var monthlyPrice: String = ""
    private var yearlyPrice: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityPaywallBinding.inflate(layoutInflater)
        setContentView(binding.root)
        loadingDialog = LoadingDialog.newInstance()
        billingManager?.setProductDetailsCallback(this)
        // setBilling fills the prices before setYearlyUI renders them. bindingUI must run before
        // setListeners, switchToggle, setYearlyUI and delayCloseButton, because those read
        // lateinit views, which throw if unassigned.
        setBilling()
        bindingUI()
        setListeners()
        switchToggle()
        // The yearly layout is drawn here because the switch listener fires only on changes, and
        // the default state is yearly.
        setYearlyUI()
        delayCloseButton()
    }

    private fun bindingUI() {
        closeButton = binding.closeButton
        restoreButton = binding.restoreButton
        switchButton = binding.switchButton
        priceText = binding.priceText
        freeTrialText = binding.freeTrialText
        monthlyContainer = binding.monthlyContainer
        yearlyContainer = binding.yearlyContainer
        buyButton = binding.buyButton
    }

    private fun setListeners(){
        closeButton.setOnClickListener{
            clickCloseButton()
        }
        restoreButton.setOnClickListener {
            clickRestoreButton()
        }
        buyButton.setOnClickListener{
            clickBuyButton()
        }
    }

    private fun delayCloseButton() {
        // INVISIBLE keeps the button's layout space so nothing shifts when it appears.
        closeButton.visibility = View.INVISIBLE

        Handler(Looper.getMainLooper()).postDelayed({
            closeButton.visibility = View.VISIBLE
        }, (AppConfig.delayCloseButtonPaywall * 1000).toLong()) // show the close button after the configured delay (seconds)
    }

    private fun clickBuyButton() {
        // Switch on maps to "monthly" and off to "yearly"; these ids must equal the productId
        // values returned by the billing manager.
        val selectedProductId = if (checkSwitchStatus) "monthly" else "yearly"
        // A null list and a list with no matching id both lead to the "not found" toast.
        val selectedProductDetails = billingManager?.productDetailsList?.firstOrNull { it.productId == selectedProductId }

        if (selectedProductDetails != null) {
            // The dialog stays up until one of the purchase receivers dismisses it.
            showLoadingDialog()
            billingManager?.launchPurchaseFlow(selectedProductDetails, this)
        } else {
            Toast.makeText(this, "Selected product not found", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Takes each product's first pricing phase from one offer: index 1 for monthly and index 0 for
     * yearly. The monthly product needs at least two offers and non-null offer details, or the
     * indexing throws. Only the fields change here; the visible price text is redrawn on the next
     * switch toggle.
     */
    override fun onProductDetailsRetrieved(productDetailsList: List<ProductDetails>) {
        for (productDetails in productDetailsList) {
            when (productDetails.productId) {
                "monthly" -> {
                    val monthlyDetails = productDetails.subscriptionOfferDetails!![1].pricingPhases.pricingPhaseList.firstOrNull()
                    monthlyDetails?.formattedPrice?.let { price ->
                        monthlyPrice = price
                    }
                    System.out.println("$monthlyPrice, aylık paket")
                }

                "yearly" -> {
                    val yearlyDetails = productDetails.subscriptionOfferDetails!![0].pricingPhases.pricingPhaseList.firstOrNull()
                    yearlyDetails?.formattedPrice?.let { price ->
                        yearlyPrice = price
                    }
                    System.out.println("$yearlyPrice, yıllık paket")
                }
            }
        }

    }

    /**
     * Gets the singleton manager, starts its connection and reads prices at once from whatever
     * product details it already holds; the connection result is not awaited here.
     */
    private fun setBilling(){
        billingManager = BillingManager.getInstance(this)
        billingManager?.startConnection()
        billingClient = billingManager?.billingClient
        getPriceSubscription()
    }

    private fun switchToggle(){
        // Each toggle redraws from the current price fields, so prices updated later by
        // onProductDetailsRetrieved appear on the next toggle.
        switchButton.setOnCheckedChangeListener { view, isChecked ->
            checkSwitchStatus = isChecked
            if (checkSwitchStatus){
                setMonthlyUI()
            }else{
                setYearlyUI()
            }
        }
    }

    /**
     * The monthly layout also shows the free-trial text; a monthlyPrice of "4.99 USD" renders as
     * "4.99 USD / monthly".
     */
    private fun setMonthlyUI(){
        freeTrialText.visibility = View.VISIBLE
        priceText.text = "$monthlyPrice / monthly"
        monthlyContainer.visibility = View.VISIBLE
        yearlyContainer.visibility = View.INVISIBLE
    }
    private fun setYearlyUI(){
        freeTrialText.visibility = View.INVISIBLE
        priceText.text = "Only $yearlyPrice / yearly"
        monthlyContainer.visibility = View.INVISIBLE
        yearlyContainer.visibility = View.VISIBLE
    }

    /**
     * Asks the manager whether an active subscription exists. The callback may come on another
     * thread, so the UI work inside it is posted with runOnUiThread.
     */
    private fun clickRestoreButton(){
        showLoadingDialog()
        billingManager?.checkSubscription(object : SubscriptionCheckCallback {
            override fun onResult(isSubscribed: Boolean) {
                runOnUiThread {
                    if (isSubscribed) {
                        hideLoadingDialog()
                        MotionToast.darkToast(
                            this@PaywallActivity, // Activity context
                            "Success",
                            "Your subscription has been successfully restored.",
                            MotionToastStyle.SUCCESS,
                            MotionToast.GRAVITY_BOTTOM,
                            MotionToast.LONG_DURATION,
                            ResourcesCompat.getFont(this@PaywallActivity, R.font.opensans_semibold) // Font ID
                        )
                        // A found subscription stores the premium flag and closes the paywall.
                        billingManager?.setUserIsPremium(true)
                        System.out.println("${billingManager?.get_userIsPremium()} ne lanbu ne")
                        onBackPressed()
                        finish()
                    } else {
                        hideLoadingDialog()
                        MotionToast.darkToast(
                            this@PaywallActivity, // Activity context
                            "Failed \u2639\ufe0f",
                            "No subscription found for restore!",
                            MotionToastStyle.ERROR,
                            MotionToast.GRAVITY_BOTTOM,
                            MotionToast.LONG_DURATION,
                            ResourcesCompat.getFont(this@PaywallActivity, R.font.opensans_semibold) // Font ID
                        )
                        // When no subscription is found, the premium flag is cleared and the user
                        // stays on the paywall.
                        billingManager?.setUserIsPremium(false)
                    }
                }
                hideLoadingDialog()
            }
        })
    }

    private fun clickCloseButton(){
        // Goes through the back dispatcher so any registered back callbacks run before the default
        // finish.
        onBackPressedDispatcher.onBackPressed()
    }

    /**
     * Records in shared preferences, under "isInitialPaywallOpened", that the paywall has been
     * shown.
     */
    private fun saveOnboardingPaywall() {
        val sharedPreferencesManager = SharedPreferencesManager.getInstance(applicationContext)
        sharedPreferencesManager.setBoolean("isInitialPaywallOpened", true)
    }

    /**
     * Reads prices synchronously from the manager's cached list, using offer index 0 for both
     * plans. It needs a non-null manager and list because of the `!!` operators.
     */
    fun getPriceSubscription() {
        val productDetailsList = billingManager!!.productDetailsList
        // Iterates over a copy so the loop is not affected if the manager changes its list
        // meanwhile.
        val productDetailsCopy = ArrayList(productDetailsList!!)

        for (productDetails in productDetailsCopy) {
            when (productDetails.productId) {
                "monthly" -> {
                    val monthlyDetails = productDetails.subscriptionOfferDetails!![0].pricingPhases.pricingPhaseList.firstOrNull()
                    monthlyDetails?.formattedPrice?.let { price ->
                        monthlyPrice = price
                    }
                    System.out.println("$monthlyPrice, aylık paket")
                }

                "yearly" -> {
                    val yearlyDetails = productDetails.subscriptionOfferDetails!![0].pricingPhases.pricingPhaseList.firstOrNull()
                    yearlyDetails?.formattedPrice?.let { price ->
                        yearlyPrice = price
                    }
                    System.out.println("$yearlyPrice, yıllık paket")
                }
            }
        }
    }

    private fun showLoadingDialog() {
        // Skips showing the dialog when the activity is closing, so no fragment transaction
        // targets a screen that is going away.
        if (!this.isFinishing && !this.isDestroyed) {
            loadingDialog.show(supportFragmentManager, "loadingDialog")
        }
    }

    private fun hideLoadingDialog() {
        // dismissAllowingStateLoss lets the dialog close even after the state has been saved, as
        // can happen when a billing result arrives late.
        loadingDialog.dismissAllowingStateLoss()
    }

    /**
     * Handles the success action registered in onResume. It sets premium, opens the main screen
     * and finishes, so Back does not return to the paywall.
     */
    private val purchaseSuccessReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            MotionToast.darkToast(
                this@PaywallActivity, // Activity context
                "Success",
                "You have successfully subscribed..",
                MotionToastStyle.SUCCESS,
                MotionToast.GRAVITY_BOTTOM,
                MotionToast.LONG_DURATION,
                ResourcesCompat.getFont(this@PaywallActivity, R.font.opensans_semibold) // Font ID
            )
            billingManager?.set_userIsPremium(true)
            hideLoadingDialog()
            PageManager.navigateToActivity(this@PaywallActivity, ActivityRouter.main)
            finish()
        }
    }

    /**
     * Handles the cancel action; it clears the premium flag and leaves the user on the paywall to
     * retry.
     */
    private val purchaseCancelReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            MotionToast.darkToast(
                this@PaywallActivity, // Activity context
                "Warning \u2639\ufe0f",
                "The purchase has been canceled!",
                MotionToastStyle.INFO,
                MotionToast.GRAVITY_BOTTOM,
                MotionToast.LONG_DURATION,
                ResourcesCompat.getFont(this@PaywallActivity, R.font.opensans_semibold) // Font ID
            )
            billingManager?.set_userIsPremium(false)
            hideLoadingDialog()
        }
    }

    // Unregister the purchase receivers in onStop
    override fun onStop() {
        super.onStop()
        // The receivers exist only between onResume and onStop, so results broadcast while the
        // screen is stopped are not delivered here.
        unregisterReceiver(purchaseSuccessReceiver)
        unregisterReceiver(purchaseCancelReceiver)
    }

    // Register the purchase receivers in onResume
    override fun onResume() {
        super.onResume()
        val successFilter = IntentFilter("com.auth.PURCHASE_SUCCESS")
        val cancelFilter = IntentFilter("com.auth.PURCHASE_CANCELED")

        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app, so the billing code
        // must send exactly these action strings.
        ContextCompat.registerReceiver(this, purchaseSuccessReceiver, successFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
        ContextCompat.registerReceiver(this, purchaseCancelReceiver, cancelFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }



}
