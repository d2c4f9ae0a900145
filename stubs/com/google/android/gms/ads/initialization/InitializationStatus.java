// Stands in for Google Mobile Ads (not available here): the state of the adapters after start-up.
package com.google.android.gms.ads.initialization;

/**
 * An empty class; the SDK's is an interface with an adapter status map.
 */
public class InitializationStatus {
}
