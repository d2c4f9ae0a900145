// Stand-in for Google Play Billing (not available here), under the name the project calls: the listener for the connection state.
package C0;

import com.android.billingclient.api.d_2;

public interface f_2 {
    void a(d_2 result);

    void onBillingServiceDisconnected();
}
