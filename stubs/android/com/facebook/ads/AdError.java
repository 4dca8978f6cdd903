/*
 * Stand-in for the ad network's SDK: why an ad failed.
 */
package com.facebook.ads;

public class AdError {

    private String errorMessage;

    /**
     * Always null in this stub; the SDK's errors carry a message.
     */
    public String getErrorMessage() {
        return errorMessage;
    }
}
