// Stand-in for the Google Mobile Ads SDK (not served to this build): ads are not rebuilt, and no load ever fills.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    /**
     * A no-op here; the SDK starts its ad services.
     */
    public static void initialize(Context context) {
    }

    public static void setAppVolume(float volume) {
    }
}
