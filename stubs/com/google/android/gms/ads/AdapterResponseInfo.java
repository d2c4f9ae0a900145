// Stands in for Google Mobile Ads (not available here): the ad source that filled an ad; here always the stand-in.
package com.google.android.gms.ads;

public class AdapterResponseInfo {
    /**
     * Fixed names and ids here, whatever the request was.
     */
    public String getAdSourceName() {
        return "Stand-in";
    }

    public String getAdSourceId() {
        return "0";
    }

    public String getAdSourceInstanceName() {
        return "Stand-in (default)";
    }

    public String getAdSourceInstanceId() {
        return "0";
    }
}
