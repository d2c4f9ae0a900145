// Stand-in for Google Play Billing (not available here), under the name the project calls: the listener for a consume's answer.
package C0;

import com.android.billingclient.api.d_2;

public interface i_2 {
    void a(d_2 result, String purchaseToken);
}
