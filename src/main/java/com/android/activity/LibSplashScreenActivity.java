package com.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

/**
 * Splash screen that shows an interstitial ad if one loads, then opens the main activity and
 * finishes itself.
 */
public abstract class LibSplashScreenActivity extends Activity {

    private InterstitialAd mInterstitialAd;
    private boolean isFinish = false;
    private boolean isAdShow = false;


    protected abstract String getAdmodSplashId();

    protected abstract String getAdmodAppId();

    protected abstract Class getMainActivity();

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        loadAds();
        isFinish = false;
        isAdShow = false;
        // Fall back to the main screen if no ad has been shown in time, unless main is open already
        // or the user has left the splash
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (isFinish || isFinishing()) {
                return;
            }
            // A shown ad hands off to onAdClosed, so the timer must not open main underneath it.
            if (!isAdShow) {
                startMain();
            }
        }, getTimeWaitAd());
    }

    /**
     * Fallback wait in milliseconds; subclasses may override it.
     */
    protected int getTimeWaitAd() {
        return 7000;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private void loadAds() {
        MobileAds.initialize(getApplicationContext(), getAdmodAppId());
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getAdmodSplashId());
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // An ad that loads after main opened, or after the user left, is not shown.
                if (isFinish || isFinishing()) return;
                // Set before show() so a fallback timer firing during the ad leaves it alone.
                isAdShow = true;
                mInterstitialAd.show();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                Log.d("ICT", "SplashScreenActivity onAdClosed ");
                startMain();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load goes to main straight away instead of waiting out the timer, unless
                // the timer has opened it already or the user has left.
                if (!isFinish && !isFinishing()) startMain();
            }
        });
    }


    public void startMain() {
        Intent intent = new Intent(getApplicationContext(), getMainActivity());
        startActivity(intent);
        finish();
        // Read by the fallback timer and the ad listener, together with isFinishing(), to avoid a
        // second start.
        isFinish = true;
    }
}
