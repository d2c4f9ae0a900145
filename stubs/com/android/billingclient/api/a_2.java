// Stand-in for Google Play Billing (not available here), under the name the project calls: the billing client.
// The connection always succeeds, product details come back for the ids asked, and a purchase flow
// answers unpaid (user canceled) unless a test sets approvePurchases. Answers come on the UI thread.
package com.android.billingclient.api;

import C0.h_2;
import C0.i_2;
import C0.j_2;
import C0.l_2;
import C0.m_2;
import C0.n_2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class a_2 {
    /**
     * Set only by a test: while true a purchase flow answers paid with a purchase of the products.
     */
    public static boolean approvePurchases = false;

    /**
     * The account's purchases not yet consumed, kept by the store rather than by one client.
     */
    private static final List<Purchase> owned = new ArrayList<>();

    private final m_2 purchasesListener;
    private final Handler ui = new Handler(Looper.getMainLooper());

    private a_2(m_2 purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static Builder c(Context context) {
        return new Builder();
    }

    public static class Builder {
        private m_2 listener;

        public Builder d(m_2 purchasesListener) {
            listener = purchasesListener;
            return this;
        }

        public Builder b() {
            return this;
        }

        public a_2 a() {
            return new a_2(listener);
        }
    }

    public void f(final C0.f_2 stateListener) {
        ui.post(() -> stateListener.a(new d_2(0)));
    }

    public void d(g_2 params, final j_2 listener) {
        final List<f_2> details = new ArrayList<>();
        for (g_2.b_2 product : params.products) {
            details.add(new f_2(product.productId, product.type));
        }
        ui.post(() -> listener.a(new d_2(0), details));
    }

    public void e(n_2 params, final l_2 listener) {
        final List<Purchase> list = new ArrayList<>();
        synchronized (owned) {
            list.addAll(owned);
        }
        ui.post(() -> listener.a(new d_2(0), list));
    }

    public d_2 b(Activity activity, c_2 params) {
        if (!approvePurchases) {
            ui.post(() -> purchasesListener.a(new d_2(1), null));
            return new d_2(0);
        }
        List<String> products = new ArrayList<>();
        for (c_2.b_2 product : params.products) {
            products.add(product.details.b());
        }
        final Purchase purchase = new Purchase(products, UUID.randomUUID().toString());
        synchronized (owned) {
            owned.add(purchase);
        }
        ui.post(() -> purchasesListener.a(new d_2(0), Collections.singletonList(purchase)));
        return new d_2(0);
    }

    public void a(final h_2 params, final i_2 listener) {
        boolean consumed = false;
        synchronized (owned) {
            for (Purchase purchase : owned) {
                if (purchase.c().equals(params.token)) {
                    consumed = owned.remove(purchase);
                    break;
                }
            }
        }
        final int code = consumed ? 0 : 8;
        ui.post(() -> listener.a(new d_2(code), params.token));
    }
}
