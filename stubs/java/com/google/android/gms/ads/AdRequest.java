// Stand-in for the Google Mobile Ads SDK (not served to this build): ads are not rebuilt, and no load ever fills.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            // Extras are dropped here; the SDK attaches them for the adapter.
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
