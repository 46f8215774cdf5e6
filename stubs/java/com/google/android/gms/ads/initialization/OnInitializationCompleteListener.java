// Stand-in for the Google Mobile Ads SDK class OnInitializationCompleteListener, which no registry serves in a usable version; loads no ad.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
