/*
 * Stand-in for the second ad network's banner: the app only declares a field of it.
 */
package com.appnext.banners;

public class BannerView {
}
