/*
 * Exercises both paywall designs against the billing client's in-memory store. listProducts seeds
 * a monthly and a yearly plan, and the tests check the prices each screen renders from them. The
 * shared buyCancelledThenPaid and restoreNothingThenASubscription helpers walk the purchase and
 * restore paths, reading the outcome from the last toast, BillingManager's premium flag and
 * whether the activity finishes. The store's static product and purchase lists and its
 * paysNextPurchase flag are shared state, so each test seeds them before opening a screen. The
 * first test shows that a screen opened with an empty store has no product to buy. The last test
 * checks what premium changes on the main token list.
 */
package com.apps.authenticator.authie

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetails.PricingPhase
import com.android.billingclient.api.ProductDetails.PricingPhases
import com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails
import com.apps.authenticator.authie.Acitivites.EnterManuallyActivity
import com.apps.authenticator.authie.Acitivites.MainActivity
import com.apps.authenticator.authie.Acitivites.PaywallActivity
import com.apps.authenticator.authie.Acitivites.SecondPaywallActivity
import com.apps.authenticator.authie.Adapters.TokenAdapter
import com.apps.authenticator.authie.App.AppConfig
import com.apps.authenticator.authie.Managers.BillingManager
import com.apps.authenticator.authie.Managers.QRCodeDataManager
import com.google.android.material.card.MaterialCardView
import com.suke.widget.SwitchButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PaywallTest : AppTest() {
    /**
     * A getter rather than a stored value, so every assertion reads the flag as the latest
     * purchase or restore left it.
     */
    private val premium get() = BillingManager.getInstance(app).userIsPremium

    private fun listProducts() {
        for ((id, price) in listOf("monthly" to "$4.99", "yearly" to "$39.99")) {
            // Each product gets one offer with one pricing phase; the offer id is the product id
            // plus "-offer", e.g. "yearly-offer" priced at $39.99.
            BillingClient.storeProducts.add(ProductDetails(id, listOf(SubscriptionOfferDetails("$id-offer", PricingPhases(listOf(PricingPhase(price)))))))
        }
    }

    /**
     * Generic so both paywall activities share it; the idle after setup lets work posted during
     * start-up run before anything is asserted.
     */
    private fun <T : AppCompatActivity> open(type: Class<T>) = Robolectric.buildActivity(type).setup().get().also { idle() }

    private fun AppCompatActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The close button must start invisible and only show once AppConfig.delayCloseButtonPaywall
     * has been idled through; the first test sets that delay to 3.
     */
    private fun AppCompatActivity.closesLate() {
        val close = findViewById<View>(R.id.closeButton)
        assertEquals(View.INVISIBLE, close.visibility)
        idle(AppConfig.delayCloseButtonPaywall.toLong())
        assertEquals(View.VISIBLE, close.visibility)
    }

    /** Buy as a user: the store's default answer is a cancel; then it takes the payment. */
    private fun AppCompatActivity.buyCancelledThenPaid() {
        findViewById<View>(R.id.buyButton).performClick()
        idle()
        assertTrue(toast()!!.endsWith("The purchase has been canceled!"))
        assertFalse(premium)
        // A cancelled purchase keeps the paywall open; only the paid one starts MainActivity and
        // finishes it.
        assertFalse(isFinishing)
        BillingClient.paysNextPurchase = true
        findViewById<View>(R.id.buyButton).performClick()
        idle()
        assertTrue(toast()!!.endsWith("You have successfully subscribed.."))
        assertTrue(premium)
        follow(this, MainActivity::class.java)
        assertTrue(isFinishing)
    }

    /**
     * Restores first with no purchases in the store, which must only toast and keep the screen
     * open. It then restores with one monthly purchase, which must make the user premium and
     * finish the screen.
     */
    private fun AppCompatActivity.restoreNothingThenASubscription() {
        findViewById<View>(R.id.restoreButton).performClick(); idle()
        assertTrue(toast()!!.endsWith("No subscription found for restore!"))
        assertFalse(isFinishing)
        BillingClient.storePurchases.add(com.android.billingclient.api.Purchase(listOf("monthly")))
        findViewById<View>(R.id.restoreButton).performClick(); idle()
        assertTrue(toast()!!.endsWith("Your subscription has been successfully restored."))
        assertTrue(premium)
        assertTrue(isFinishing)
    }

    @Test
    fun firstPaywallPlansAndPurchase() {
        // Built before listProducts, so the store is empty and buying can only toast that no
        // product is selected; the controller is then torn down so this screen does not carry into
        // the rest of the test.
        val empty = Robolectric.buildActivity(PaywallActivity::class.java).setup()
        empty.get().findViewById<View>(R.id.buyButton).performClick()
        assertEquals("Selected product not found", toast())
        empty.pause().stop().destroy()

        listProducts()
        // Sets the delay that closesLate then idles through.
        AppConfig.delayCloseButtonPaywall = 3
        val paywall = open(PaywallActivity::class.java)
        paywall.closesLate()
        // Yearly is the plan shown at start, without the free-trial text. Toggling the switch
        // moves to monthly, whose label drops "Only" and shows the trial text.
        assertEquals("Only $39.99 / yearly", paywall.text(R.id.priceText))
        assertEquals(View.INVISIBLE, paywall.findViewById<View>(R.id.freeTrialText).visibility)
        paywall.findViewById<SwitchButton>(R.id.switchButton).toggle(); idle(1)
        assertEquals("$4.99 / monthly", paywall.text(R.id.priceText))
        assertEquals(View.VISIBLE, paywall.findViewById<View>(R.id.freeTrialText).visibility)
        paywall.buyCancelledThenPaid()
        // The paid purchase leaves exactly one purchase in the store, for the plan selected at the
        // time, here monthly.
        assertEquals(listOf("monthly"), BillingClient.storePurchases.single().products)
    }

    @Test
    fun firstPaywallRestore() = open(PaywallActivity::class.java).restoreNothingThenASubscription()

    @Test
    fun secondPaywallCardsPricesPurchaseAndLinks() {
        listProducts()
        val paywall = open(SecondPaywallActivity::class.java)
        paywall.closesLate()
        val monthly = paywall.findViewById<MaterialCardView>(R.id.monthlyContainer)
        val yearly = paywall.findViewById<MaterialCardView>(R.id.yearlyContainer)
        // Checks both cards at once: the picked one has the primary background and white text, the
        // other the unselected background and black text. The text ids passed differ by call,
        // labels first and prices after the yearly click.
        fun chosen(card: MaterialCardView, text: Int, other: MaterialCardView, otherText: Int) {
            assertEquals(app.getColor(R.color.commonPrimaryColor), card.cardBackgroundColor.defaultColor)
            assertEquals(app.getColor(R.color.commonWhiteColor), paywall.findViewById<TextView>(text).currentTextColor)
            assertEquals(app.getColor(R.color.unselectedPaywallPackage), other.cardBackgroundColor.defaultColor)
            assertEquals(app.getColor(R.color.commonBlackColor), paywall.findViewById<TextView>(otherText).currentTextColor)
        }
        chosen(monthly, R.id.monthlyText, yearly, R.id.yearlyText)
        // This design starts with monthly picked, and its price line carries the trial, while
        // yearly shows the bare price; both are built from the seeded prices.
        assertEquals("3 days free trial, then $4.99/month", paywall.text(R.id.monthlyPrice))
        assertEquals("$39.99/year", paywall.text(R.id.yearlyPrice))
        yearly.performClick()
        chosen(yearly, R.id.yearlyPrice, monthly, R.id.monthlyPrice)

        paywall.findViewById<View>(R.id.goTerms).performClick()
        // nextStartedActivity takes one started intent at a time, so each link is checked right
        // after its own click.
        assertEquals(AppConfig.termsUrl, shadowOf(paywall).nextStartedActivity.dataString)
        paywall.findViewById<View>(R.id.goPrivacy).performClick()
        assertEquals(AppConfig.privacyUrl, shadowOf(paywall).nextStartedActivity.dataString)

        paywall.buyCancelledThenPaid()
        // Yearly was picked by the card click, so that is the product the purchase records.
        assertEquals(listOf("yearly"), BillingClient.storePurchases.single().products)
    }

    @Test
    fun secondPaywallRestore() = open(SecondPaywallActivity::class.java).restoreNothingThenASubscription()

    @Test
    fun premiumHidesTheBannerShowsEveryCopyButtonAndLiftsTheFreeLimit() {
        subscribe()
        // Two tokens are added through the manual entry form, and each submit must return to
        // MainActivity.
        for ((service, account) in listOf("GitHub" to "dev", "Google" to "me@mail.test")) {
            val form = open(EnterManuallyActivity::class.java)
            form.findViewById<EditText>(R.id.serviceName).setText(service)
            form.findViewById<EditText>(R.id.enterKey).setText(SECRET)
            form.findViewById<EditText>(R.id.accountName).setText(account)
            form.findViewById<View>(R.id.addQRButton).performClick()
            follow(form, MainActivity::class.java)
        }
        // tokenInfoList lives on QRCodeDataManager itself, so the main screen opened next starts
        // from both tokens.
        assertEquals(2, QRCodeDataManager.tokenInfoList.size)
        val main = open(MainActivity::class.java)
        assertEquals(View.GONE, main.findViewById<View>(R.id.premiumBanner).visibility)
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        // Laying the list out by hand creates the row holders that
        // findViewHolderForAdapterPosition returns.
        list.layout(0, 0, 1080, 1920)
        for (position in 0..1) {
            // With premium every row shows its copy button, while TokenListTest shows a free
            // user's second row hiding it.
            assertEquals(View.VISIBLE, (list.findViewHolderForAdapterPosition(position) as TokenAdapter.MyViewHolder).copy.visibility)
        }
    }
}
