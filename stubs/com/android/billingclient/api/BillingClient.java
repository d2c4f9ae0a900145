// Stand-in for Google Play Billing (not available here): the billing client.
// The connection always succeeds, product details come back for the ids asked, and a purchase flow
// answers unpaid (user canceled) unless a test sets approvePurchases. Answers come on the UI thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {
    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
    }

    /**
     * Set only by a test: while true a purchase flow answers paid with a purchase of the products.
     */
    public static boolean approvePurchases = false;

    /**
     * The account's purchases not yet consumed, kept by the store rather than by one client.
     */
    private static final List<Purchase> owned = new ArrayList<>();

    private final PurchasesUpdatedListener purchasesListener;
    private final Handler ui = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    /**
     * The context goes unused here, while the library uses it to reach the Play Store.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener purchasesListener) {
            listener = purchasesListener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * The library's build() throws when no listener is set or pending purchases are not
         * enabled; this one builds anyway.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        // Setup always answers OK with no service behind it, and no disconnect is ever reported.
        ui.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            // Every id gets details here; the library leaves out products the store does not know.
            details.add(new ProductDetails(product.productId, product.type));
        }
        ui.post(() -> listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final List<Purchase> list = new ArrayList<>();
        synchronized (owned) {
            list.addAll(owned);
        }
        ui.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), list));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!approvePurchases) {
            ui.post(() -> purchasesListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
            return new BillingResult(BillingResponseCode.OK);
        }
        List<String> products = new ArrayList<>();
        for (BillingFlowParams.ProductDetailsParams product : params.products) {
            products.add(product.details.getProductId());
        }
        final Purchase purchase = new Purchase(products, UUID.randomUUID().toString());
        synchronized (owned) {
            owned.add(purchase);
        }
        ui.post(() -> purchasesListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase)));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        boolean consumed = false;
        synchronized (owned) {
            for (Purchase purchase : owned) {
                if (purchase.getPurchaseToken().equals(params.token)) {
                    consumed = owned.remove(purchase);
                    break;
                }
            }
        }
        final int code = consumed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        ui.post(() -> listener.onConsumeResponse(new BillingResult(code), params.token));
    }
}
