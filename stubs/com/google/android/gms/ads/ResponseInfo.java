// Stands in for Google Mobile Ads (not available here): what the service answered for a loaded ad.
package com.google.android.gms.ads;

import android.os.Bundle;

public class ResponseInfo {
    /**
     * There is no response id or adapter list here, unlike the SDK's.
     */
    public AdapterResponseInfo getLoadedAdapterResponseInfo() {
        return new AdapterResponseInfo();
    }

    /** No mediation group here, so no extras. */
    public Bundle getResponseExtras() {
        return new Bundle();
    }
}
