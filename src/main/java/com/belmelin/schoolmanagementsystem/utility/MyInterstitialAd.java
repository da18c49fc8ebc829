package com.belmelin.schoolmanagementsystem.utility;

import android.content.Context;

import com.belmelin.schoolmanagementsystem.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * A full-screen ad of the free version: loaded on a screen's start, shown when it is left.
 */
public class MyInterstitialAd {

    private InterstitialAd interstitialAd;

    public MyInterstitialAd(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.ad_interstitial));
    }

    public void loadAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public boolean isLoad() {
        return interstitialAd.isLoaded();
    }

    public void showAd() {
        interstitialAd.show();
    }
}
