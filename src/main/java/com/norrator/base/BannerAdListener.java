/*
 * Ad listener for a banner view. On load it shows the view unless the open-app full-screen ad is
 * showing, and on failure it logs a readable error and hides the view. Visibility changes are
 * posted to the activity's UI thread and are skipped when the activity or the view is null.
 */
package com.norrator.base;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public class BannerAdListener extends AdListener {

    private final Activity activity;
    private final View adView;

    public BannerAdListener(Activity activity, View adView) {
        this.activity = activity;
        this.adView = adView;
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
    }

    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        super.onAdFailedToLoad(adError);
        // Unknown codes map to an empty string, which gives "AdListener.onAdFailedToLoad ()"; a
        // no-fill gives "AdListener.onAdFailedToLoad (No fill)".
        Logger.logWarning("AdListener", String.format("onAdFailedToLoad (%s)", getErrorMessage(adError.getCode())));
        if (activity != null && adView != null) {
            activity.runOnUiThread(this::hideView);
        }
    }

    @Override
    public void onAdLoaded() {
        Logger.logInfo("AdListener", "onAdLoaded invoked!!");
        // Keeps the banner hidden while the open ad covers the screen; the logInfo call above
        // records nothing because its body is empty.
        if (activity != null && adView != null && !FullScreenAdManager.getInstance(FullScreenAdManager.AdType.OPEN_AD).isShowing()) {
            activity.runOnUiThread(this::showView);
        }
    }

    @Override
    public void onAdOpened() {
        Logger.logInfo("AdListener", "onAdOpened invoked!!");
    }

    private String getErrorMessage(int errorCode) {
        String errorMsg;
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorMsg = "Internal error";
                break;

            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorMsg = "Invalid request";
                break;

            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorMsg = "Network Error";
                break;

            case AdRequest.ERROR_CODE_NO_FILL:
                errorMsg = "No fill";
                break;

            default:
                errorMsg = "";
        }
        return errorMsg;
    }

    private void hideView() {
        adView.setVisibility(View.GONE);
    }

    private void showView() {
        adView.setVisibility(View.VISIBLE);
    }

}
