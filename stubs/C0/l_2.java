// Stand-in for Google Play Billing (not available here), under the name the project calls: the listener for owned purchases.
package C0;

import com.android.billingclient.api.d_2;

import java.util.List;

public interface l_2 {
    void a(d_2 result, List purchases);
}
