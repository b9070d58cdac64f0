/*
 * Keeps one Play Billing client for the whole process and reports subscription state to the
 * screens. getInstance builds it once on the application context. startConnection and
 * checkSubscription both go through whenConnected, which runs their work at once while the shared
 * connected flag is set and otherwise after a setup that answers OK. The product query fills
 * productDetailsList, which a purchase launch reads from. The store's reply to that purchase
 * arrives in onPurchasesUpdated, which raises userIsPremium and broadcasts the outcome.
 */
package com.apps.authenticator.authie.Managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.apps.authenticator.authie.Interface.ProductDetailsCallback;
import com.apps.authenticator.authie.Interface.SubscriptionCheckCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's one link to Play Billing: it queries the "monthly" and "yearly" subscriptions, launches
 * purchases, and tells the paywalls how a purchase ended through the PURCHASE_SUCCESS and
 * PURCHASE_CANCELED broadcasts. Premium is set only from the store's answer.
 */
public class BillingManager implements PurchasesUpdatedListener {
    /**
     * Actions of the outcome broadcasts; onPurchasesUpdated limits them to this package's own
     * receivers.
     */
    public static final String PURCHASE_SUCCESS = "com.auth.PURCHASE_SUCCESS";
    public static final String PURCHASE_CANCELED = "com.auth.PURCHASE_CANCELED";
    /**
     * Both ids go into one request, each as a subscription product.
     */
    private static final List<String> PRODUCT_IDS = Arrays.asList("monthly", "yearly");

    /**
     * Created lazily under the class lock in getInstance, so there is one per process.
     */
    private static BillingManager instance;

    private final Context context;
    private final BillingClient billingClient;
    private final List<ProductDetails> productDetailsList = new ArrayList<>();
    private ProductDetailsCallback productDetailsCallback;
    /**
     * Set from setup's answer and cleared on disconnect; whenConnected reads it to skip a new
     * startConnection.
     */
    private boolean connected;
    private boolean userIsPremium;

    /**
     * Keeps the application context rather than the caller's, so the singleton holds no activity.
     * The client reports purchase results back to this object.
     */
    private BillingManager(Context context) {
        this.context = context.getApplicationContext();
        billingClient = BillingClient.newBuilder(this.context).setListener(this).enablePendingPurchases().build();
    }

    /**
     * The first caller's context builds the instance; later calls ignore their argument.
     */
    public static synchronized BillingManager getInstance(Context context) {
        if (instance == null) instance = new BillingManager(context);
        return instance;
    }

    public BillingClient getBillingClient() {
        return billingClient;
    }

    /**
     * Returns the live list itself: each successful query clears and refills it, so it is empty
     * until the first OK answer.
     */
    public List<ProductDetails> getProductDetailsList() {
        return productDetailsList;
    }

    public void setProductDetailsCallback(ProductDetailsCallback callback) {
        productDetailsCallback = callback;
    }

    public boolean getUserIsPremium() {
        return userIsPremium;
    }

    public void setUserIsPremium(boolean premium) {
        userIsPremium = premium;
    }

    // The paywalls use these names for the same flag.
    public boolean get_userIsPremium() {
        return userIsPremium;
    }

    public void set_userIsPremium(boolean premium) {
        userIsPremium = premium;
    }

    public void startConnection() {
        whenConnected(this::queryProductDetails);
    }

    /**
     * Runs then on the calling thread when already connected, or from the setup callback once
     * setup answers OK. On any other response code the action is dropped, so a callback waiting on
     * it never fires.
     */
    private void whenConnected(Runnable then) {
        if (connected) {
            then.run();
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                connected = result.getResponseCode() == BillingClient.BillingResponseCode.OK;
                if (connected) then.run();
            }

            @Override
            public void onBillingServiceDisconnected() {
                connected = false;
            }
        });
    }

    /**
     * A failed query returns early and keeps the previous details. A successful one replaces the
     * whole list before it notifies the callback, if one is set.
     */
    private void queryProductDetails() {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String id : PRODUCT_IDS) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(id).setProductType(BillingClient.ProductType.SUBS).build());
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(products).build();
        billingClient.queryProductDetailsAsync(params, (result, details) -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
            productDetailsList.clear();
            productDetailsList.addAll(details);
            if (productDetailsCallback != null) productDetailsCallback.onProductDetailsRetrieved(details);
        });
    }

    /**
     * Takes the token of the first subscription offer, so the product must carry at least one
     * offer. The result comes back through onPurchasesUpdated, not from this call.
     */
    public void launchPurchaseFlow(ProductDetails productDetails, Activity activity) {
        BillingFlowParams.ProductDetailsParams params = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken())
                .build();
        billingClient.launchBillingFlow(activity,
                BillingFlowParams.newBuilder().setProductDetailsParamsList(Arrays.asList(params)).build());
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // A cancel, an error, or OK with a null or empty list all count as not bought; for
        // example, USER_CANCELED sends PURCHASE_CANCELED. Premium is only raised here, never
        // cleared.
        boolean bought = result.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null && !purchases.isEmpty();
        if (bought) userIsPremium = true;
        context.sendBroadcast(new Intent(bought ? PURCHASE_SUCCESS : PURCHASE_CANCELED).setPackage(context.getPackageName()));
    }

    /**
     * Reports true only for an OK answer that holds at least one subscription purchase.
     */
    public void checkSubscription(SubscriptionCheckCallback callback) {
        whenConnected(() -> billingClient.queryPurchasesAsync(BillingClient.ProductType.SUBS, (result, purchases) ->
                callback.onResult(result.getResponseCode() == BillingClient.BillingResponseCode.OK && !purchases.isEmpty())));
    }

    /** Sets premium from the subscriptions the store holds for this user. */
    public void isUserHasSubscription(Context context) {
        // Asynchronous: the flag changes when the store answers, which is after this method has
        // returned.
        checkSubscription(isSubscribed -> userIsPremium = isSubscribed);
    }
}
