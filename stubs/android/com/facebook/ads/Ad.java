/*
 * Stand-in for the ad network's SDK (ad services are not rebuilt here): an ad a listener is told of.
 */
package com.facebook.ads;

public interface Ad {
}
