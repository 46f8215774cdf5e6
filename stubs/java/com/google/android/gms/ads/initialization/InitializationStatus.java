// Stand-in for the Google Mobile Ads SDK class InitializationStatus, which no registry serves in a usable version; loads no ad.
// The status reported by this stand-in is empty.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
