/*
 * Stand-in for Google Play Services' ad listener (not served here). Nothing calls it, since the
 * stand-in ads never load.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
