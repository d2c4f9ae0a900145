/*
 * Connects to Google Play Billing, loads the in-app product catalogue, launches purchases and
 * turns each completed purchase into an in-game grant. startBillingConnection must run first: it
 * stores the activity, builds the client with this object as purchase listener and, once setup
 * reports OK, calls queryProducts. queryProducts fills the productDetails list that
 * purchaseProduct searches, and it replays purchases Play still reports as owned. Every purchase,
 * new or replayed, goes through handlePurchase, which posts a grant per product ID to the UI
 * thread and then consumes the token so the product can be bought again. Callbacks return early
 * while activity.pauseState is 1.
 */
package com.ixvelin.framework;

import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.ProductType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {
    private BillingClient billingClient;

    /**
     * Null until startBillingConnection runs, and every other method dereferences it, so none of
     * them may be called before that.
     */
    private MainActivity activity;
    /**
     * A product ID's position in this array is the index passed to grantCoinPack, so reordering
     * the array changes which bundle each ID grants. All three arrays are queried as one-time
     * (INAPP) products.
     */
    public static final String[] coinPackSkus = new String[] {
            "onepack",
            "threepack",
            "tenpack"
    };


    public static final String[] powerUpSkus = new String[] {
            "smallpack",
            "mediumpack",
            "bigpack"
    };
    
    public static final String[] offerPackSkus = new String[] {
            "smallofferpack",
            "mediumofferpack"
    };

    /**
     * Filled only by the product-details response in queryProducts. It stays empty until that
     * response arrives, and each later run of queryProducts appends to it rather than replacing
     * it.
     */
    private List<ProductDetails> productDetails = new ArrayList<>();

    @Override
    public void onPurchasesUpdated(BillingResult response, List<Purchase> purchases) {
        // OK and ITEM_ALREADY_OWNED both lead to a grant and a consume. A null purchase list with
        // either code falls through to the failure toast.
        if ((response.getResponseCode() == BillingResponseCode.OK || response.getResponseCode() == BillingResponseCode.ITEM_ALREADY_OWNED) && purchases != null) {
            for(Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (response.getResponseCode() == BillingResponseCode.USER_CANCELED) {
            showPurchaseFailed();
        } else {
            showPurchaseFailed();
        }
    }

    /**
     * Grants every product ID in the purchase and then consumes the token. Consuming is what lets
     * the same one-time product be bought again. A purchase left unconsumed is returned again by
     * queryPurchasesAsync and goes through this method again.
     */
    private void handlePurchase(Purchase purchase) {
        List<String> skus = purchase.getProducts();

        for(String sku : skus) {
            // grantProduct only posts the grant to the UI thread, so the consume below can be sent
            // before the grant has run.
            grantProduct(sku);
        }

        // An ID that matches none of the arrays is still consumed here, even though grantProduct
        // granted nothing for it.
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                billingResult.getResponseCode();
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }

    private void grantCoinPack(int packIndex) {
        // Coin-pack IDs route here and pass their array index to grantBoosterBundle, e.g.
        // "threepack" gives 1.
        activity.game.grantBoosterBundle(packIndex);
    }

    private void grantPowerUp(int powerIndex) {
        // Power-up IDs route here and pass their index to grantCoins, e.g. "bigpack" gives 2.
        activity.game.grantCoins(powerIndex);
    }

    private void grantOfferPack(int packIndex) {
        // Offer-pack IDs route here, e.g. "mediumofferpack" passes 1 to grantBundleReward.
        activity.game.grantBundleReward(packIndex);
    }


    /**
     * Builds one INAPP product entry per ID from all three arrays, nine in total, and sends them
     * in a single details query. It then asks separately for purchases the account already owns.
     */
    private void queryProducts() {
        List<QueryProductDetailsParams.Product> skuList = new ArrayList<>();
        for(int i = 0;i < coinPackSkus.length;i++) {
            skuList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(coinPackSkus[i])
                .setProductType(ProductType.INAPP)
                .build());
        }

        for(int i = 0;i < powerUpSkus.length;i++) {
            skuList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(powerUpSkus[i])
                    .setProductType(ProductType.INAPP)
                    .build());
        }

        for(int i = 0;i < offerPackSkus.length;i++) {
            skuList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(offerPackSkus[i])
                    .setProductType(ProductType.INAPP)
                    .build());
        }


        QueryProductDetailsParams queryParams = QueryProductDetailsParams.newBuilder()
                .setProductList(skuList)
                .build();

        billingClient.queryProductDetailsAsync(queryParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> skuDetails) {
                // Details that arrive while paused are dropped. productDetails then stays empty,
                // so purchaseProduct fails with the toast.
                if(activity.pauseState == 1) return;

                productDetails.addAll(skuDetails);
            }
        });

        // Owned purchases returned here go through the same grant-and-consume path as new ones.
        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(ProductType.INAPP).build(),
            new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                    // Skipping while paused leaves these purchases unconsumed, so only a later
                    // query picks them up.
                    if (activity.pauseState == 1) return;

                    for (Purchase purchase : list) {
                        handlePurchase(purchase);
                    }
                }
            }
        );
    }

    private void showPurchaseFailed() {
        Toast.makeText(activity, "Purchase Failed, please try again", Toast.LENGTH_SHORT).show();
    }

    /**
     * Searches the three arrays in order and stops at the first match. The index is copied into a
     * final local because the lambda runs later on the UI thread. An ID found in none of the
     * arrays grants nothing.
     */
    private void grantProduct(String sku) {
        for(int i = 0;i < coinPackSkus.length;i++) {
            if(coinPackSkus[i].equals(sku)) {
                final int index = i;
                activity.runOnUiThread(() -> {
                    grantCoinPack(index);
                });
                return;
            }
        }

        for(int i = 0;i < powerUpSkus.length;i++) {
            if(powerUpSkus[i].equals(sku)) {
                final int index = i;
                activity.runOnUiThread(() -> {
                    grantPowerUp(index);
                });
                return;
            }
        }

        for(int i = 0;i < offerPackSkus.length;i++) {
            if(offerPackSkus[i].equals(sku)) {
                final int index = i;
                activity.runOnUiThread(() -> {
                    grantOfferPack(index);
                });
                return;
            }
        }
    }

    /**
     * Opens the Play purchase screen for one product ID. The outcome arrives later in
     * onPurchasesUpdated, not here. The ID must already be in productDetails, which needs the
     * details query to have answered.
     */
    public void purchaseProduct(String sku) {
        if(activity.pauseState == 1) return;

        ProductDetails productDetails = null;

        // If the list holds the same ID more than once, the first match wins.
        for(int i = 0; i < this.productDetails.size(); i++) {
            if(this.productDetails.get(i).getProductId().equals(sku)) {
                productDetails = this.productDetails.get(i);
                break;
            }
        }

        // Covers IDs missing from the catalogue and calls made before the product details have
        // loaded.
        if(productDetails == null) {
            showPurchaseFailed();
            return;
        }

        ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();

        productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build());

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    /**
     * Must be called before any other method. The client is built with this object as its
     * PurchasesUpdatedListener, which is how the results of launchBillingFlow reach
     * onPurchasesUpdated.
     */
    public void startBillingConnection(MainActivity activity) {
        this.activity = activity;

        billingClient = BillingClient.newBuilder(activity)
            .setListener(this)
            .enablePendingPurchases()
            .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Products are loaded only after a successful setup. A failed setup, or a pause at
                // that moment, leaves productDetails empty, so purchaseProduct shows the failure
                // toast.
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    if (activity.pauseState == 1) return;

                    queryProducts();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }
}
