/*
 * Keeps one lazily created manager per full-screen ad kind, and each manager loads, holds and
 * shows a single interstitial or app-open ad through the Google Mobile Ads SDK. loadAd first asks
 * shouldLoad, then marks the kind as loading, and the load callbacks store the ad and clear that
 * flag. showAd marks the kind as showing, displays the ad and records the show time in the
 * "lotodata" preferences. A wrapper callback nulls the ad and clears the showing flag on dismiss
 * or show failure, so the next loadAd can fetch a fresh ad once the hour interval for that kind
 * has passed.
 */
package com.norrator.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class FullScreenAdManager {
    /**
     * Holds one manager per AdType, created on the first getInstance call for that type. Every
     * later call for the type returns the same object and the same state.
     */
    private static final Map<AdType, FullScreenAdManager> instances = new HashMap<>();
    private AdType adType;
    private InterstitialAd interstitialAd = null;
    private AppOpenAd appOpenAd = null;
    /**
     * Receives interstitial load results. Both outcomes clear the loading flag, so a failed load
     * does not block later loadAd calls. A successful load also stores the ad, which makes
     * shouldLoad refuse further loads until the ad is shown and cleared.
     */
    private final InterstitialAdLoadCallback interstitialCallback = new InterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(InterstitialAd interstitialAd) {
            super.onAdLoaded(interstitialAd);
            FullScreenAdManager.this.interstitialAd = interstitialAd;
            loading.put(AdType.INTERSTITIAL, false);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            FullScreenAdManager.this.interstitialAd = null;
            loading.put(AdType.INTERSTITIAL, false);
        }
    };
    /**
     * Follows the same pattern for app-open ads, writing the OPEN_AD ad and flag.
     */
    private final AppOpenAd.AppOpenAdLoadCallback appOpenCallback = new AppOpenAd.AppOpenAdLoadCallback() {
        @Override
        public void onAdLoaded(AppOpenAd appOpenAd) {
            super.onAdLoaded(appOpenAd);
            FullScreenAdManager.this.appOpenAd = appOpenAd;
            loading.put(AdType.OPEN_AD, false);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            FullScreenAdManager.this.appOpenAd = null;
            loading.put(AdType.OPEN_AD, false);
        }
    };

    private final Map<AdType, FullScreenContentCallback> fullScreenCallbacks = new HashMap<>();
    // Minimum number of hours between two shown ads of each type.
    private final Map<AdType, Integer> intervalHours = new HashMap<>();
    /**
     * These per-type flags are read only under this instance's adType, and a missing entry counts
     * as false.
     */
    private final Map<AdType, Boolean> enabled = new HashMap<>();
    private final Map<AdType, Boolean> showing = new HashMap<>();
    private final Map<AdType, Boolean> loading = new HashMap<>();

    public enum AdType {
        INTERSTITIAL,
        OPEN_AD
    }

    /**
     * Sets the defaults: interstitials wait 2 hours and are enabled, while app-open ads wait 4
     * hours but are disabled. Nothing in this class sets OPEN_AD to enabled, so an OPEN_AD
     * manager's loadAd never sends a request.
     */
    private FullScreenAdManager(AdType adType) {
        this.adType = adType;

        intervalHours.put(AdType.INTERSTITIAL, 2);
        intervalHours.put(AdType.OPEN_AD, 4);

        enabled.put(AdType.INTERSTITIAL, true);
        enabled.put(AdType.OPEN_AD, false);
    }

    public static FullScreenAdManager getInstance(AdType adType){
        FullScreenAdManager instance = instances.get(adType);
        if (instance == null) {
            instance = new FullScreenAdManager(adType);
            instances.put(adType, instance);
        }
        return instance;
    }

    /**
     * Gates loadAd and returns true only when the type is enabled, no load or show is running, no
     * ad is already held, and the interval since the last recorded show has passed. Example: with
     * 2 hours the interval is 7,200,000 ms, so a show stamped at 10:00 blocks loads until 12:00.
     * When no time is stored, the default of 0 makes the elapsed time huge, so the first load
     * passes.
     */
    private boolean shouldLoad(Context context){
        Context ctx = new WeakReference<>(context).get();
        SharedPreferences sp = ctx.getSharedPreferences("lotodata",
                Context.MODE_PRIVATE);

        Boolean isEnabled = enabled.get(adType);
        if(!(isEnabled != null && isEnabled)) return false;

        Boolean isLoading = loading.get(adType);
        if(isLoading != null && isLoading) return false;
        Boolean isShowing = showing.get(adType);
        if(isShowing != null && isShowing) return false;

        long lastReqTime;
        Integer hours = intervalHours.get(adType);
        switch (adType) {
            case INTERSTITIAL:
                lastReqTime = sp.getLong("_last_request_interstitial_ad_time", 0);
                // The multiplication by 3600000L happens in long, so large hour values do not
                // overflow int. A missing entry means there is no wait.
                long interstitialIntervalMillis = hours != null ? hours * 3600000L : 0;
                if((System.currentTimeMillis() - lastReqTime) < interstitialIntervalMillis) return false;
                if(interstitialAd != null) return false;
                break;
            case OPEN_AD:
                lastReqTime = sp.getLong("_last_request_open_ad_time", 0);
                long openAdIntervalMillis = hours != null ? hours * 3600000L : 0;
                if((System.currentTimeMillis() - lastReqTime) < openAdIntervalMillis) return false;
                if(appOpenAd != null) return false;
                break;
            default:
                return false;
        }

        return true;

    }

    /**
     * Reports ready when an ad object is held and neither a load nor a show is in progress. Check
     * this before calling showAd, which silently does nothing when no ad is held.
     */
    public boolean isReady(){
        Boolean isLoading = loading.get(adType);
        Boolean isShowing = showing.get(adType);
        boolean isReady = false;
        if(adType.equals(AdType.INTERSTITIAL)){
            isReady = interstitialAd != null;
        } else if(adType.equals(AdType.OPEN_AD)){
            isReady = appOpenAd != null;
        }
        return (isLoading == null || !isLoading)
                && (isShowing == null || !isShowing)
                && isReady;
    }

    /**
     * Returns true only between showAd and the wrapper's dismiss or failure callback, because
     * clearAd both nulls the ad and resets the flag.
     */
    public boolean isShowing(){
        Boolean isShowing = showing.get(adType);
        boolean isReady = false;
        if(adType.equals(AdType.INTERSTITIAL)){
            isReady = interstitialAd != null;
        } else if(adType.equals(AdType.OPEN_AD)){
            isReady = appOpenAd != null;
        }
        return isShowing != null && isShowing && isReady;
    }

    /**
     * Returns quietly when shouldLoad refuses. The result arrives asynchronously in the matching
     * load callback.
     */
    public void loadAd(Context context){
        if(!shouldLoad(context)) return;

        Reference<Context> wContext = new WeakReference<>(context);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The flag is set before the asynchronous request so that repeated loadAd calls during the
        // request are rejected. The callback clears it on either outcome.
        loading.put(adType, true);
        switch (adType) {
            case INTERSTITIAL:
                InterstitialAd.load(wContext.get(), wContext.get().getString(R.string.interstitial_ad_unit),
                        adRequest, interstitialCallback);
                break;
            case OPEN_AD:
                AppOpenAd.load(wContext.get(), wContext.get().getString(R.string.open_ad_unit), adRequest,
                        appOpenCallback);
                break;
        }
    }

    /**
     * Changes the minimum gap for this instance's type only. A value of 0 or less removes the
     * wait, because the elapsed time is then never below the interval.
     */
    public void setIntervalHours(int hours){
        intervalHours.put(this.adType, hours);
    }

    /**
     * Does nothing when no ad is loaded. The showing flag is set before show() so that loadAd and
     * isReady refuse while the ad is on screen. The time written here is what shouldLoad measures
     * from, so the gap counts from the show and not from the load.
     */
    public void showAd(Activity activity, FullScreenContentCallback fullScreenContentCallback){
        Reference<Activity> wActivity = new WeakReference<>(activity);
        SharedPreferences sp = wActivity.get().getSharedPreferences("lotodata",
                Context.MODE_PRIVATE);

        // Each show gets a fresh wrapper around the caller's callback, and that callback may be
        // null.
        FullScreenCallbackWrapper fullScreenCallbackWrapper = new FullScreenCallbackWrapper(fullScreenContentCallback);

        switch (adType){
            case INTERSTITIAL:
                if(interstitialAd != null) {
                    showing.put(adType, true);
                    interstitialAd.setFullScreenContentCallback(fullScreenCallbackWrapper);
                    interstitialAd.show(wActivity.get());
                    sp.edit().putLong("_last_request_interstitial_ad_time",
                            System.currentTimeMillis()).apply();
                }
                break;
            case OPEN_AD:
                if(appOpenAd != null) {
                    showing.put(adType, true);
                    appOpenAd.setFullScreenContentCallback(fullScreenCallbackWrapper);
                    appOpenAd.show(wActivity.get());
                    sp.edit().putLong("_last_request_open_ad_time",
                            System.currentTimeMillis()).apply();
                }
                break;
        }

    }

    /**
     * Forwards SDK full-screen events to the caller's callback. On dismiss or show failure it also
     * releases the held ad so that a new one can be loaded.
     */
    private class FullScreenCallbackWrapper extends FullScreenContentCallback {
        private final FullScreenContentCallback callback;
        FullScreenCallbackWrapper(FullScreenContentCallback callback){
            this.callback = callback;
        }

        /**
         * Nulling the ad is what lets shouldLoad pass again. The showing flag is reset in the same
         * step so that isReady and isShowing stay consistent.
         */
        private void clearAd(){
            switch (adType){
                case INTERSTITIAL:
                    interstitialAd = null; //need to reload new ad.
                    break;
                case OPEN_AD:
                    appOpenAd = null; //need to reload new ad.
                    break;
            }
            showing.put(adType, false);
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            if(callback != null) {
                callback.onAdDismissedFullScreenContent();
                fullScreenCallbacks.remove(adType);
            }
            clearAd();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            if(callback != null) {
                callback.onAdFailedToShowFullScreenContent(adError);
                fullScreenCallbacks.remove(adType);
            }
            clearAd();
        }

        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            if(callback != null) callback.onAdShowedFullScreenContent();
        }

    }
}
