/*
 * Converts between the Pelvarix-facing API and the Vpon ad classes. Requests are copied field by
 * field into a VponAdRequest or a LegacyAdRequest, and ad sizes are matched one at a time. Vpon
 * listeners are built that forward each callback to a PelvarixAdListener. For native ads, two
 * listeners work together: the general listener skips its receive callback, and the native-loaded
 * listener sends it after copying the ad data. All members are static, and the class keeps no
 * state.
 */
package com.pelvarix.ads;

import com.evrerio.ads.VponAdListener;
import com.evrerio.ads.VponAdRequest;
import com.evrerio.ads.VponAdSize;
import com.evrerio.ads.VponNativeAd;

import pelvarix.LegacyAdRequest;

public class WrapperUtil {

    /**
     * A null request gives null. Otherwise birthday, gender, location, auto refresh, test devices
     * and keywords are copied through the builder, and any gender other than MALE or FEMALE
     * becomes UNKNOWN.
     */
    public static VponAdRequest toVponAdRequest(PelvarixAdRequest pelvarixAdRequest) {
        if (pelvarixAdRequest != null) {
            VponAdRequest.Builder builder=new VponAdRequest.Builder();

            builder.setBirthday(pelvarixAdRequest.getBirthday());
            builder.setGender(toVponGender(pelvarixAdRequest.getGender(), VponAdRequest.Gender.UNKNOWN));
            builder.setLocation(pelvarixAdRequest.getLocation());
            builder.setAutoRefresh(pelvarixAdRequest.isAutoRefresh());
            builder.addTestDevices(pelvarixAdRequest.getTestDevices());
            builder.addKeywords(pelvarixAdRequest.getKeywords());
            return builder.build();
        }
        return null;
    }
    
    /**
     * Copies the same fields as toVponAdRequest into a LegacyAdRequest, but an unmapped gender
     * becomes UNSPECIFIED instead of UNKNOWN.
     */
    public static LegacyAdRequest toLegacyAdRequest(PelvarixAdRequest pelvarixAdRequest) {
    	LegacyAdRequest adRequest=new LegacyAdRequest();

    	adRequest.setBirthday(pelvarixAdRequest.getBirthday());
    	adRequest.setGender(toVponGender(pelvarixAdRequest.getGender(), VponAdRequest.Gender.UNSPECIFIED));
    	adRequest.setLocation(pelvarixAdRequest.getLocation());
    	adRequest.setAutoRefresh(pelvarixAdRequest.isAutoRefresh());
    	adRequest.addTestDevices(pelvarixAdRequest.getTestDevices());
    	adRequest.addKeywords(pelvarixAdRequest.getKeywords());
    	return adRequest;
    }
    
    // Maps MALE and FEMALE; any other value becomes the given default.
    private static VponAdRequest.Gender toVponGender(PelvarixAdRequest.Gender gender,
            VponAdRequest.Gender defaultGender) {
        switch (gender) {
        case MALE:
            return VponAdRequest.Gender.MALE;
        case FEMALE:
            return VponAdRequest.Gender.FEMALE;
        default:
            return defaultGender;
        }
    }

    /**
     * Only the five listed banner sizes are mapped, each compared with equals; any other size
     * gives null.
     */
    public static VponAdSize convertAdSize(PelvarixAdSize pelvarixAdSize) {
        if (pelvarixAdSize.equals(PelvarixAdSize.BANNER)) {
            return VponAdSize.BANNER;
        } else if (pelvarixAdSize.equals(PelvarixAdSize.SMART_BANNER)) {
            return VponAdSize.SMART_BANNER;
        } else if (pelvarixAdSize.equals(PelvarixAdSize.IAB_BANNER)) {
            return VponAdSize.IAB_BANNER;
        } else if (pelvarixAdSize.equals(PelvarixAdSize.IAB_MRECT)) {
            return VponAdSize.IAB_MRECT;
        } else if (pelvarixAdSize.equals(PelvarixAdSize.IAB_LEADERBOARD)) {
            return VponAdSize.IAB_LEADERBOARD;
        }
        return null;
    }

    public static VponNativeAd.OnNativeAdLoadedListener wrapNativeAdListener(
            final PelvarixNativeAd pelvarixNativeAd, final PelvarixAdListener pelvarixAdListener) {
        // If either argument is null, no listener is created at all.
        if (pelvarixNativeAd == null || pelvarixAdListener == null) {
            return null;
        }
        // All fields are copied into the wrapper before onPelvarixReceiveAd, so the listener never
        // sees a half-filled native ad.
        VponNativeAd.OnNativeAdLoadedListener listener = new VponNativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(VponNativeAd.NativeAdData nativeAdData) {
                pelvarixNativeAd.setBody(nativeAdData.getBody());
                pelvarixNativeAd.setSocialContent(nativeAdData.getSocialContent());
                pelvarixNativeAd.setTitle(nativeAdData.getTitle());
                pelvarixNativeAd.setCallToAction(nativeAdData.getCallToAction());
                // The cover image and icon are each passed on as url, width and height, and the
                // rating as scale and value.
                VponNativeAd.NativeAdData.Image image = nativeAdData.getCoverImage();
                pelvarixNativeAd.setCoverImage(image.getUrl(), image.getWidth(),
                        image.getHeight());
                VponNativeAd.NativeAdData.Image icon = nativeAdData.getIcon();
                pelvarixNativeAd.setIcon(icon.getUrl(), icon.getWidth(),
                        icon.getHeight());
                VponNativeAd.NativeAdData.Rating rating = nativeAdData.getRating();
                pelvarixNativeAd.setRating(rating.getScale(), rating.getValue());
                pelvarixAdListener.onPelvarixReceiveAd(pelvarixNativeAd);
            }
        };
        return listener;
    }

    public static VponAdListener wrapAdListener(final PelvarixAd pelvarixAd,
            final PelvarixAdListener pelvarixAdListener) {
        // A null listener gives null, while a null pelvarixAd is accepted and simply passed to
        // each callback.
        if (pelvarixAdListener == null) {
            return null;
        }
        return new VponAdListener() {

            // Open, leave-application and close map one-to-one onto the present, leave and dismiss
            // callbacks, each passing the wrapped ad.
            @Override
            public void onAdOpened() {
                pelvarixAdListener.onPelvarixPresentScreen(pelvarixAd);
            }

            @Override
            public void onAdLoaded() {
            	// Native ads are skipped here; their receipt is reported by the listener from
            	// wrapNativeAdListener after the ad data is copied.
            	if (!(pelvarixAd instanceof PelvarixNativeAd)) {
            		pelvarixAdListener.onPelvarixReceiveAd(pelvarixAd);
            	}
            }

            @Override
            public void onAdLeftApplication() {
                pelvarixAdListener.onPelvarixLeaveApplication(pelvarixAd);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Starts at NO_FILL and compares errorCode against four Vpon codes. For example, a
                // code equal to NETWORK_ERROR.getErrorCode() becomes NETWORK_ERROR, and a code
                // matching none of the four is reported as NO_FILL.
                PelvarixAdRequest.PelvarixErrorCode error = PelvarixAdRequest.PelvarixErrorCode.NO_FILL;
                if (errorCode == VponAdRequest.VponErrorCode.INTERNAL_ERROR.getErrorCode()) {
                    error = PelvarixAdRequest.PelvarixErrorCode.INTERNAL_ERROR;
                } else if (errorCode == VponAdRequest.VponErrorCode.INVALID_REQUEST
                        .getErrorCode()) {
                    error = PelvarixAdRequest.PelvarixErrorCode.INVALID_REQUEST;
                } else if (errorCode == VponAdRequest.VponErrorCode.NETWORK_ERROR
                        .getErrorCode()) {
                    error = PelvarixAdRequest.PelvarixErrorCode.NETWORK_ERROR;
                } else if (errorCode == VponAdRequest.VponErrorCode.EXCEED_ENDURANCE
                        .getErrorCode()) {
                    error = PelvarixAdRequest.PelvarixErrorCode.EXCEED_ENDURANCE;
                }
                pelvarixAdListener.onPelvarixFailedToReceiveAd(pelvarixAd, error);
            }

            @Override
            public void onAdClosed() {
                pelvarixAdListener.onPelvarixDismissScreen(pelvarixAd);
            }
        };
    }
}
