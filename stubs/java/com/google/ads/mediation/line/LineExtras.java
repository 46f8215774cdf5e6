// Stand-in for the LINE mediation adapter's LineExtras, which no registry serves;
// builds the extras bundle the ad request carries (the ad stand-in loads no ad).
package com.google.ads.mediation.line;

import android.os.Bundle;

public class LineExtras {
    private final boolean enableAdSound;

    public LineExtras(boolean enableAdSound) {
        this.enableAdSound = enableAdSound;
    }

    public Bundle build() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("enable_ad_sound", enableAdSound);
        return bundle;
    }
}
