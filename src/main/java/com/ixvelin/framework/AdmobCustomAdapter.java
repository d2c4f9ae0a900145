/*
 * Keeps one static reference to the ad manager, replaced by each SetInstance call.
 */
package com.ixvelin.framework;

import ads.AdManager;

/**
 * Hands the ad manager to the custom ad network adapter. Set once when the manager starts the SDK.
 */
public class AdmobCustomAdapter {
    private static AdManager instance;

    public static void SetInstance(AdManager manager) {
        instance = manager;
    }
}
