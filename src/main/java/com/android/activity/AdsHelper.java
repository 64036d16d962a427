/*
 * Loads banner, native and interstitial ads from ordered lists of ad ids, falling through the list
 * one id at a time. loadBanner and loadFull start at index 0. They move to index + 1 either from
 * the SDK's failure callback or when an id's type does not fit, so each call has at most one load
 * in flight. Every attempt logs "<placement> load <id>" under the tag ICT, which tests read to
 * check the order. A loaded interstitial waits in a shared field until show() uses it.
 * onApplicationCreate initialises the ads SDK for the application.
 */
package com.android.activity;

import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.model.AdId;
import com.android.model.AdmobAdId;
import com.android.model.AdmobFullAdId;
import com.android.model.AdmobNativeAdId;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

/**
 * Loads the app's ads. Each load tries its ids in order, and each failure falls to the next id.
 */
public class AdsHelper {
    /**
     * Single shared helper, created lazily by getInstance; the tests reset it between runs.
     */
    private static AdsHelper instance;
    /**
     * The last interstitial that finished loading; show() clears it after showing, so each loaded
     * ad is shown at most once.
     */
    private InterstitialAd interstitialAd;

    public static AdsHelper getInstance() {
        if (instance == null) instance = new AdsHelper();
        return instance;
    }

    public void onApplicationCreate(Application application) {
        MobileAds.initialize(application);
    }

    /**
     * Puts a banner (AdmobAdId) or a native ad (AdmobNativeAdId) into the container.
     */
    public void loadBanner(LinearLayout container, String placement, AdId... ids) {
        loadBanner(container, placement, 0, ids);
    }

    /**
     * Tries ids[index] and, on failure, the next one, stopping once index reaches ids.length or
     * when there is no container. For ids {AdmobAdId x, AdmobFullAdId y, AdmobNativeAdId z}: x
     * fails, y is skipped without a log line, and z is loaded as a native ad.
     */
    private void loadBanner(LinearLayout container, String placement, int index, AdId[] ids) {
        if (container == null || index >= ids.length) return;
        Log.d("ICT", placement + " load " + ids[index]);
        // One listener serves both ad kinds. On failure it empties the container before moving on,
        // which removes the banner view added below, so a failed AdView never stays on screen.
        AdListener next = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                container.removeAllViews();
                loadBanner(container, placement, index + 1, ids);
            }
        };
        if (ids[index] instanceof AdmobNativeAdId) {
            new AdLoader.Builder(container.getContext(), ids[index].getId())
                    .forUnifiedNativeAd(ad -> showNative(container, ad))
                    .withAdListener(next)
                    .build()
                    .loadAd(new AdRequest.Builder().build());
        } else if (ids[index] instanceof AdmobAdId) {
            // The banner view goes into the container before its load, so a success shows without
            // further work and a failure is undone by the listener above.
            AdView adView = new AdView(container.getContext());
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(ids[index].getId());
            adView.setAdListener(next);
            container.addView(adView);
            adView.loadAd(new AdRequest.Builder().build());
        } else {
            // Any other id type, such as an interstitial id, is passed over without a load.
            loadBanner(container, placement, index + 1, ids);
        }
    }

    /**
     * Builds a native ad view that holds only a headline and registers that headline before
     * handing the view the ad. It then replaces whatever the container held, so only one ad is
     * shown.
     */
    private void showNative(LinearLayout container, UnifiedNativeAd ad) {
        UnifiedNativeAdView adView = new UnifiedNativeAdView(container.getContext());
        TextView headline = new TextView(container.getContext());
        headline.setText(ad.getHeadline());
        adView.addView(headline);
        adView.setHeadlineView(headline);
        adView.setNativeAd(ad);
        container.removeAllViews();
        container.addView(adView);
    }

    /**
     * Loads an interstitial for show(), from the first AdmobFullAdId that gives one.
     */
    public void loadFull(Context context, String placement, AdId... ids) {
        loadFull(context, placement, 0, ids);
    }

    /**
     * Same walk as loadBanner, but only AdmobFullAdId entries are loaded and every other type is
     * skipped.
     */
    private void loadFull(Context context, String placement, int index, AdId[] ids) {
        if (index >= ids.length) return;
        if (!(ids[index] instanceof AdmobFullAdId)) {
            loadFull(context, placement, index + 1, ids);
            return;
        }
        Log.d("ICT", placement + " load " + ids[index]);
        InterstitialAd ad = new InterstitialAd(context);
        ad.setAdUnitId(ids[index].getId());
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Only a successful load replaces the stored ad; failures leave any earlier loaded
                // ad in place.
                interstitialAd = ad;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                loadFull(context, placement, index + 1, ids);
            }
        });
        ad.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows a loaded interstitial once; does nothing when none is loaded.
     */
    public void show() {
        // isLoaded keeps back an ad that is stored but not ready. Clearing the field afterwards
        // means a second show() does nothing until another loadFull succeeds.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            interstitialAd = null;
        }
    }
}
