// Stand-in for the Google Mobile Ads SDK class LoadAdError, which no registry serves in a usable version; loads no ad.
// Every load in this stand-in fails with a LoadAdError "No fill.".
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
