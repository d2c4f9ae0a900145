package com.ixvelin.framework;

import C0.h_2;
import C0.i_2;
import C0.j_2;
import C0.l_2;
import C0.m_2;
import C0.n_2;

import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.g_2;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements m_2 {
    private com.android.billingclient.api.a_2 billingClient;

    private MainActivity activity;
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

    private List productDetails = new ArrayList();

    @Override
    public void a(d_2 response, List purchases) {
        // response codes: 0 = OK, 7 = item already owned, 1 = user canceled
        if ((response.b() == 0 || response.b() == 7) && purchases != null) {
            for(Purchase purchase : (List<Purchase>)purchases) {
                handlePurchase(purchase);
            }
        } else if (response.b() == 1) {
            showPurchaseFailed();
        } else {
            showPurchaseFailed();
        }
    }

    private void handlePurchase(Purchase purchase) {
        List<String> skus = purchase.b();

        for(String sku : skus) {
            grantProduct(sku);
        }

        h_2 consumeParams =
                h_2.b()
                        .b(purchase.c())
                        .a();

        i_2 listener = new i_2() {
            @Override
            public void a(d_2 billingResult, String outToken) {
                billingResult.b();
            }
        };

        billingClient.a(consumeParams, listener);
    }

    private void grantCoinPack(int packIndex) {
        activity.game.grantBoosterBundle(packIndex);
    }

    private void grantPowerUp(int powerIndex) {
        activity.game.grantNoAds(powerIndex);
    }

    private void grantOfferPack(int packIndex) {
        activity.game.grantBundleReward(packIndex);
    }


    private void queryProducts() {
        List<g_2.b_2> skuList = new ArrayList<>();
        for(int i = 0;i < coinPackSkus.length;i++) {
            skuList.add(g_2.b_2.a()
                .b(coinPackSkus[i])
                .c("inapp")
                .a());
        }

        for(int i = 0;i < powerUpSkus.length;i++) {
            skuList.add(g_2.b_2.a()
                    .b(powerUpSkus[i])
                    .c("inapp")
                    .a());
        }

        for(int i = 0;i < offerPackSkus.length;i++) {
            skuList.add(g_2.b_2.a()
                    .b(offerPackSkus[i])
                    .c("inapp")
                    .a());
        }


        g_2 queryParams = g_2.a()
                .b(skuList)
                .a();

        billingClient.d(queryParams, new j_2() {
            @Override
            public void a(d_2 billingResult, List skuDetails) {
                if(activity.pauseState == 1) return;

                productDetails.addAll(skuDetails);
            }
        });

        billingClient.e(
            n_2.a().b("inapp").a(),
            new l_2() {
                @Override
                public void a(d_2 billingResult, List list) {
                    if (activity.pauseState == 1) return;

                    for (Purchase purchase : (List<Purchase>) list) {
                        handlePurchase(purchase);
                    }
                }
            }
        );
    }

    private void showPurchaseFailed() {
        Toast.makeText(activity, "Purchase Failed, please try again", Toast.LENGTH_SHORT).show();
    }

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

    public void purchaseProduct(String sku) {
        if(activity.pauseState == 1) return;

        f_2 productDetails = null;

        for(int i = 0; i < this.productDetails.size(); i++) {
            if(((f_2)this.productDetails.get(i)).b().equals(sku)) {
                productDetails = (f_2)this.productDetails.get(i);
                break;
            }
        }

        if(productDetails == null) {
            showPurchaseFailed();
            return;
        }

        ArrayList productDetailsParamsList = new ArrayList();

        productDetailsParamsList.add(
                c_2.b_2.a()
                        .b(productDetails)
                        .a());

        c_2 billingFlowParams = c_2.a()
                .b(productDetailsParamsList)
                .a();

        billingClient.b(activity, billingFlowParams);
    }

    public void startBillingConnection(MainActivity activity) {
        this.activity = activity;

        billingClient = com.android.billingclient.api.a_2.c(activity)
            .d(this)
            .b()
            .a();

        billingClient.f(new C0.f_2() {
            @Override
            public void a(com.android.billingclient.api.d_2 billingResult) {
                if (billingResult.b() == 0) {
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
