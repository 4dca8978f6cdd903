/*
 * Stand-in for the ad network's SDK: the stand-in shows no real ads, so test devices change nothing.
 */
package com.facebook.ads;

public class AdSettings {

    /**
     * Does nothing here; the SDK registers the device so it gets test ads.
     */
    public static void addTestDevice(String deviceId) {
    }
}
