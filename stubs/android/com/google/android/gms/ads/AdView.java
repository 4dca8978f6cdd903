/*
 * Stand-in for the third ad network's banner: the app only declares a field of it.
 */
package com.google.android.gms.ads;

public class AdView {
}
