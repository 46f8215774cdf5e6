// Stand-in for the Google Mobile Ads SDK class AdError, which no registry serves in a usable version; loads no ad.
// Only the message is kept.
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
