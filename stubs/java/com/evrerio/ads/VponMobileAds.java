// Stand-in for the bundled ad SDK's entry point (its sources stay out of the build): it loads no ads.
package com.evrerio.ads;

import android.content.Context;

public final class VponMobileAds {
    private VponMobileAds() {
    }

    public static void initialize(Context context) {
    }
}
