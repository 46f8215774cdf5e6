/*
 * Builds a Google Mobile Ads banner request that carries extras for the AppLovin and LINE
 * mediation adapters, asking AppLovin to mute audio.
 */
package jp.co.calronex.kbcapp.util;

import android.os.Bundle;

import com.applovin.mediation.AppLovinExtras;
import com.applovin.mediation.ApplovinAdapter;
import com.google.ads.mediation.line.LineExtras;
import com.google.ads.mediation.line.LineMediationAdapter;
import com.google.android.gms.ads.AdRequest;

public class MyAdMobUtils {
    public static AdRequest createMuteBannerAdRequest(){
        Bundle bundleApplovinMuteOn = new AppLovinExtras.Builder()
                .setMuteAudio(true)
                .build();

        Bundle bundleLineMuteOn = new LineExtras(false).build();
        // Each extras bundle is keyed by its adapter class, and every call builds a fresh request.
        return new AdRequest.Builder()
                .addNetworkExtrasBundle(ApplovinAdapter.class, bundleApplovinMuteOn)
                .addNetworkExtrasBundle(LineMediationAdapter.class, bundleLineMuteOn)// Lineのミュート
                .build();
    }
}
