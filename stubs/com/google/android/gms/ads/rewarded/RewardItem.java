// Stands in for Google Mobile Ads (not available here): the reward a rewarded ad grants.
package com.google.android.gms.ads.rewarded;

/**
 * Empty; the SDK's reward has an amount and a type.
 */
public class RewardItem {
}
