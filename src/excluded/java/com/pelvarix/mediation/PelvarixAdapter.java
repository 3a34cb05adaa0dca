/*
 * Connects Google Mobile Ads mediation to the com.evrerio ad SDK for banner, interstitial and
 * native formats. Each load method reads a license key from the server parameters, builds a
 * VponAdRequest through getVponAdRequestByMediationAdRequest, starts the SDK load, and posts the
 * outcome to the mediation load callback on a main-looper Handler. The callback object that
 * onSuccess returns is kept in an instance field, and later SDK events such as clicks,
 * impressions, open and close are forwarded to it only once that field is set. One adapter
 * instance holds one banner, one interstitial and one native loader in fields, and a new load of
 * the same format overwrites the earlier one. A static VponObstruction is shared by all instances
 * and supplies friendly-obstruction views to every request.
 */
package com.pelvarix.mediation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdConfiguration;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.google.android.gms.ads.mediation.VersionInfo;
import com.evrerio.ads.VponAdListener;
import com.evrerio.ads.VponAdLoader;
import com.evrerio.ads.VponAdRequest;
import com.evrerio.ads.VponAdSize;
import com.evrerio.ads.VponBanner;
import com.evrerio.ads.VponFullScreenContentCallback;
import com.evrerio.ads.VponInterstitialAd;
import com.evrerio.ads.VponInterstitialAdLoadCallback;
import com.evrerio.ads.VponNativeAd;
import com.evrerio.pojo.VponObstructView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the mediation Adapter and as the loaded banner and interstitial object, because
 * loadBannerAd and loadInterstitialAd both pass this instance to onSuccess.
 */
public class PelvarixAdapter extends Adapter implements MediationBannerAd, MediationInterstitialAd {

  private static final String ADAPTER_VERSION = "2.3.0";
  public static final String AD_CONTENT_URL = "contentURL";
  public static final String AD_CONTENT_DATA = "contentData";
  /**
   * Server-parameter key that holds the license key for banner and interstitial loads. Native
   * loads read the key "parameter" instead.
   */
  private static final String AD_UNIT_KEY = "pubid";
  /**
   * Tags every log line with the adapter version, giving "PELVARIX_ADAPTER(2.3.0)".
   */
  private static final String LOG_TAG = "PELVARIX_ADAPTER(" + ADAPTER_VERSION + ")";
  public static final String domain = "com.evrerio";
  private static final String VPON_SDK_ERROR_DOMAIN = "com.evrerio";
  // banner
  private VponBanner vponBanner = null;
  /**
   * Stays null until onAdLoaded has posted onSuccess, so banner events that arrive earlier are
   * dropped by the null checks below.
   */
  private MediationBannerAdCallback mediationBannerAdCallback = null;

  // interstitial
  private VponInterstitialAd interstitialAd = null;
  /**
   * Set only after onSuccess runs on the main thread. Until then, full-screen events are not
   * forwarded.
   */
  private MediationInterstitialAdCallback mediationInterstitialAdCallback = null;

  // native
  private VponAdLoader vponNativeAd = null;
  /**
   * Assigned in the image-download success path of loadNativeAd, so native events before that
   * point are dropped.
   */
  private MediationNativeAdCallback mediationNativeAdCallback = null;


  // ==============================================================================
  // AdapterVersion
  // ==============================================================================
  private void checkVersionValidation(){
    // Parses the SDK version by skipping its first character and splitting on dots. A text with
    // fewer than three segments throws ArrayIndexOutOfBoundsException, and a non-numeric segment
    // throws NumberFormatException. Only the major number decides whether the check passes.
    String sdkVersion=VponAdRequest.VERSION.substring(1);
    final String[] versionSeg = sdkVersion.split("\\.");
    int major = Integer.parseInt(versionSeg[0]);
    int minor = Integer.parseInt(versionSeg[1]);
    int patch = Integer.parseInt(versionSeg[2]);
    // Throws for any version below 5.0.0, such as 4.2.0 or 4.10.1; 5.0.0 passes.
    if(major<5){
      throw new IllegalArgumentException("Current mediation adapter("+ADAPTER_VERSION+") only support to v5.0.0 and above");
    }
  }

  /**
   * A plain 320x50 size that getVponAdSizeByAdSize maps to VponAdSize.BANNER alongside
   * AdSize.BANNER.
   */
  public static final AdSize admobBannerSize = new AdSize(320, 50);
  /**
   * Static, so every adapter instance and every ad format reads the same obstruction registry,
   * keyed by license key in getGeneralVponBuilder.
   */
  private static VponObstruction vponObstruction = new VponObstruction();

  /**
   * The body is empty, so completionHandler is never called from here.
   */
  @Override
  public void initialize(
      Context context,
      InitializationCompleteCallback completionHandler,
      List<MediationConfiguration> mediationConfigurations) {

  }

  /**
   * Returns the banner created by the latest loadBannerAd, or null before any banner load.
   */
  @Override
  public View getView() {
    Log.d(LOG_TAG, "getView");
    return vponBanner;
  }

  /**
   * Builds the request before creating the VponBanner, so a failed version check in
   * getGeneralVponBuilder throws before vponBanner is replaced. Every listener callback hops to
   * the main looper through mainHandler before touching mediation objects.
   */
  @Override
  public void loadBannerAd(
      MediationBannerAdConfiguration config,
      MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback) {
    Log.d(LOG_TAG, "enter requestBannerAd");
    // Holds the context weakly. Each get() below reads it again at the moment of use.
    final WeakReference<Context> contextWeakReference = new WeakReference<>(config.getContext());
    // Creates a Handler on the context's main looper. Every mediation callback from this load runs
    // through it, so the callback fields are written and read on that one thread.
    final android.os.Handler mainHandler = new android.os.Handler(config.getContext().getMainLooper());

    // Bundle.containsKey means a key that is present but mapped to null still takes this branch,
    // and pubId is then null.
    if (config.getServerParameters().containsKey(AD_UNIT_KEY)) {
      final String pubId = config.getServerParameters().getString(AD_UNIT_KEY);
      // For example, a 300x250 AdSize.MEDIUM_RECTANGLE becomes VponAdSize.IAB_MRECT.
      VponAdSize vponAdSize = getVponAdSizeByAdSize(config.getAdSize());

      VponAdRequest adRequest = getVponAdRequestByMediationAdRequest(config, contextWeakReference.get(), config.getMediationExtras(), pubId);

      vponBanner = new VponBanner(contextWeakReference.get(), pubId, vponAdSize);
      vponBanner.setAdListener(
          new com.evrerio.ads.VponAdListener() {
            @Override
            public void onAdClicked() {
              mainHandler.post(
                  new Runnable() {
                    @Override
                    public void run() {
                      if (getBannerAdCallback(PelvarixAdapter.this) != null) {
                        getBannerAdCallback(PelvarixAdapter.this).reportAdClicked();
                      }
                    }
                  });
            }

            @Override
            public void onAdClosed() {
              mainHandler.post(
                  new Runnable() {
                    @Override
                    public void run() {
                      if (getBannerAdCallback(PelvarixAdapter.this) != null) {
                        getBannerAdCallback(PelvarixAdapter.this).onAdClosed();
                      }
                    }
                  });
            }

            @Override
            public void onAdFailedToLoad(final int errorCode) {
              // Converts the SDK's integer code with mapVponErrorCode. For example, an SDK no-fill
              // code becomes AdRequest.ERROR_CODE_MEDIATION_NO_FILL.
              mainHandler.post(() -> mediationAdLoadCallback.onFailure(new AdError(mapVponErrorCode(PelvarixAdapter.this, errorCode), "onAdFailedToLoad", VPON_SDK_ERROR_DOMAIN)));
            }

            @Override
            public void onAdImpression() {
              mainHandler.post(
                  new Runnable() {
                    @Override
                    public void run() {
                      if (getBannerAdCallback(PelvarixAdapter.this) != null) {
                        getBannerAdCallback(PelvarixAdapter.this).reportAdImpression();
                      }
                    }
                  });
            }

            @Override
            public void onAdLeftApplication() {
              mainHandler.post(
                  new Runnable() {
                    @Override
                    public void run() {
                      if (getBannerAdCallback(PelvarixAdapter.this) != null) {
                        getBannerAdCallback(PelvarixAdapter.this).onAdLeftApplication();
                      }
                    }
                  });
            }

            @Override
            public void onAdLoaded() {
              mainHandler.post(
                  new Runnable() {
                    @Override
                    public void run() {
                      // onSuccess hands this adapter to mediation and returns the callback that
                      // later events go through. Storing it here is what enables the click,
                      // impression and open forwarding above.
                      MediationBannerAdCallback bannerAdCallback = mediationAdLoadCallback.onSuccess(PelvarixAdapter.this);
                      setBannerAdCallback(PelvarixAdapter.this, bannerAdCallback);
                    }
                  });
            }

            @Override
            public void onAdOpened() {
              mainHandler.post(
                  new Runnable() {
                    @Override
                    public void run() {
                      if (getBannerAdCallback(PelvarixAdapter.this) != null) {
                        getBannerAdCallback(PelvarixAdapter.this).onAdOpened();
                      }
                    }
                  });
            }
          });
      // Starts the load only after the listener is attached, so no outcome is reported before the
      // listener exists.
      vponBanner.loadAd(adRequest);
    } else {
      // Handles the case where the "pubid" key is absent. The failure is still posted, so the
      // caller receives it asynchronously on the main looper, like the other outcomes.
      mainHandler.post(() -> mediationAdLoadCallback.onFailure(new AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "vpon license key null", VPON_SDK_ERROR_DOMAIN)));
    }
  }

  /**
   * Loads through the static VponInterstitialAd.load. On success it stores the ad in the
   * interstitialAd field for showAd and returns this adapter to mediation.
   */
  @Override
  public void loadInterstitialAd(
      MediationInterstitialAdConfiguration config,
      MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback) {
    Log.d(LOG_TAG, "enter requestInterstitialAd");

    final WeakReference<Context> contextWeakReference = new WeakReference<>(config.getContext());
    final android.os.Handler mainHandler = new android.os.Handler(config.getContext().getMainLooper());
    if (config.getServerParameters().containsKey(AD_UNIT_KEY)) {
      final String pubId = config.getServerParameters().getString(AD_UNIT_KEY);
      Log.d(LOG_TAG, "key:" + pubId);
      // Performs the same version check and request building as banner loads. An SDK below 5.0.0
      // throws here, before any load starts.
      VponAdRequest adRequest = getVponAdRequestByMediationAdRequest(config, contextWeakReference.get(), config.getMediationExtras(), pubId);

      VponInterstitialAd.load(
          contextWeakReference.get(),
          pubId,
          adRequest,
          new VponInterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(final VponAdRequest.VponErrorCode adError) {
              mainHandler.post(
                  new Runnable() {
                    @Override
                    public void run() {
                      Log.d(LOG_TAG, "vpon onAdFailedToLoad");
                      // Reports only the mapped code. The message and domain are empty strings,
                      // unlike the banner and native failure paths.
                      mediationAdLoadCallback.onFailure(
                          new AdError(mapVponErrorCode(PelvarixAdapter.this, adError.getErrorCode()), "", ""));
                    }
                  });
            }

            @Override
            public void onAdLoaded(VponInterstitialAd ad) {
              Log.d(LOG_TAG, "IS onAdLoaded callback");
              // Attaches the full-screen listener before the ad is stored or reported, so it is
              // already in place when showAd can reach the ad.
              ad.setFullScreenContentCallback(
                  new VponFullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                      super.onAdClicked();
                      mainHandler.post(
                          new Runnable() {
                            @Override
                            public void run() {
                              if (getInterstitialAdCallback(PelvarixAdapter.this) != null) {
                                getInterstitialAdCallback(PelvarixAdapter.this).reportAdClicked();
                              }
                            }
                          });
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                      super.onAdDismissedFullScreenContent();
                      mainHandler.post(
                          new Runnable() {
                            @Override
                            public void run() {
                              if (getInterstitialAdCallback(PelvarixAdapter.this) != null) {
                                getInterstitialAdCallback(PelvarixAdapter.this).onAdClosed();
                              }
                            }
                          });
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(final int errorCode) {
                      super.onAdFailedToShowFullScreenContent(errorCode);
                      mainHandler.post(() -> {
                        if (getInterstitialAdCallback(PelvarixAdapter.this) != null) {
                          // Passes the SDK code through unchanged and adds a text reason. For
                          // example, code 2 gives "NOT_READY" and code 9 gives "INTERNAL_ERROR".
                          getInterstitialAdCallback(PelvarixAdapter.this).onAdFailedToShow(
                              new AdError(errorCode, getFullScreenErrorReason(PelvarixAdapter.this, errorCode),
                                  VPON_SDK_ERROR_DOMAIN));
                        }
                      });
                    }

                    @Override
                    public void onAdImpression() {
                      super.onAdImpression();
                      mainHandler.post(
                          new Runnable() {
                            @Override
                            public void run() {
                              if (getInterstitialAdCallback(PelvarixAdapter.this) != null) {
                                getInterstitialAdCallback(PelvarixAdapter.this).reportAdImpression();
                              }
                            }
                          });
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                      super.onAdShowedFullScreenContent();
                      // Clears the stored ad as soon as it is shown, so a later showAd call finds
                      // null and does nothing until another load succeeds.
                      setInterstitialAd(PelvarixAdapter.this, null);
                      mainHandler.post(
                          new Runnable() {
                            @Override
                            public void run() {
                              if (getInterstitialAdCallback(PelvarixAdapter.this) != null) {
                                getInterstitialAdCallback(PelvarixAdapter.this).onAdOpened();
                              }
                            }
                          });
                    }
                  });
              // Stores the ad before posting onSuccess. When mediation can call showAd after
              // receiving this adapter, the field is already set.
              setInterstitialAd(PelvarixAdapter.this, ad);
              mainHandler.post(
                  new Runnable() {
                    @Override
                    public void run() {
                      MediationInterstitialAdCallback interstitialAdCallback =
                          mediationAdLoadCallback.onSuccess(PelvarixAdapter.this);
                      setInterstitialAdCallback(PelvarixAdapter.this, interstitialAdCallback);
                    }
                  });
            }
          });
    } else {
      // Reached when the "pubid" key is absent. The failure is posted to the main looper, matching
      // the success path.
      mainHandler.post(
          new Runnable() {
            @Override
            public void run() {
              mediationAdLoadCallback.onFailure(
                  new AdError(
                      AdRequest.ERROR_CODE_INVALID_REQUEST,
                      "INVALID REQUEST",
                      "Fail to get vpon license key."));
              Log.d(LOG_TAG, "invalid request license key not found");
            }
          });
    }
  }

  /**
   * Waits for the native data to arrive and for its icon image to download before reporting
   * success. The mapper that wraps the data, images and loader is then handed to onSuccess.
   */
  @Override
  public void loadNativeAd(
      MediationNativeAdConfiguration config,
      MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback> callback) {
    Log.d(LOG_TAG, "enter loadNativeAd");
    final WeakReference<Context> contextWeakReference = new WeakReference<>(config.getContext());
    final android.os.Handler mainHandler = new android.os.Handler(config.getContext().getMainLooper());

    // Native loads read the key "parameter", not AD_UNIT_KEY. Bundle.getString returns null when
    // the key is missing, which leads to the early failure below.
    String pubId = config.getServerParameters().getString("parameter");
    if (pubId == null) {
      mainHandler.post(() -> callback.onFailure(new AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "vpon license key null", VPON_SDK_ERROR_DOMAIN)));
      return;
    }

    com.evrerio.ads.VponAdListener adListener =
        new com.evrerio.ads.VponAdListener() {
          @Override
          public void onAdClicked() {
            mainHandler.post(() -> {
              if (getNativeAdCallback(PelvarixAdapter.this) != null) {
                getNativeAdCallback(PelvarixAdapter.this).reportAdClicked();
              }
            });
          }

          @Override
          public void onAdClosed() {
            mainHandler.post(() -> {
              if (getNativeAdCallback(PelvarixAdapter.this) != null) {
                getNativeAdCallback(PelvarixAdapter.this).onAdClosed();
              }
            });
          }

          @Override
          public void onAdFailedToLoad(int error) {
            // Converts the SDK code with mapVponErrorCode before failing the load.
            mainHandler.post(() -> mainHandler.post(() -> callback.onFailure(new AdError(mapVponErrorCode(PelvarixAdapter.this, error), "onAdFailedToLoad", VPON_SDK_ERROR_DOMAIN))));
          }

          @Override
          public void onAdImpression() {
            mainHandler.post(
                new Runnable() {
                  @Override
                  public void run() {
                    if (getNativeAdCallback(PelvarixAdapter.this) != null) {
                      getNativeAdCallback(PelvarixAdapter.this).reportAdImpression();
                    }
                  }
                });
          }

          @Override
          public void onAdLeftApplication() {
            mainHandler.post(() -> {
              if (getNativeAdCallback(PelvarixAdapter.this) != null) {
                getNativeAdCallback(PelvarixAdapter.this).onAdLeftApplication();
              }
            });
          }

          @Override
          public void onAdOpened() {
            mainHandler.post(() -> {
              if (getNativeAdCallback(PelvarixAdapter.this) != null) {
                getNativeAdCallback(PelvarixAdapter.this).onAdOpened();
              }
            });
          }
        };

    VponNativeAd.OnNativeAdLoadedListener nativeAdLoadedListener = new VponNativeAd.OnNativeAdLoadedListener() {
      @Override
      public void onNativeAdLoaded(final VponNativeAd nativeAdData) {
        HashMap<String, String> url = new HashMap<>();
        // Requests only the icon, under the key "_vpon_icon". The resulting images map is passed
        // unchanged to the mapper.
        url.put("_vpon_icon", nativeAdData.getIcon().getUrl());
        new VponAdLoader.DownloadImagesTask(new VponAdLoader.ImageDownloadListener() {
          @Override
          public void onDownloadFailed() {
            Log.d(LOG_TAG, "Image onDownloadFailed");
            // A failed icon download fails the whole load as a network error, even though the
            // native data itself arrived.
            mainHandler.post(() -> callback.onFailure(new AdError(AdRequest.ERROR_CODE_NETWORK_ERROR, "Image onDownloadFailed", VPON_SDK_ERROR_DOMAIN)));
          }

          @Override
          public void onDownloadSuccess(HashMap<String, Drawable> images) {
            Log.d(LOG_TAG, "Image onDownloadSuccess");
            mainHandler.post(() -> {
              // Reads the loader through getNativeAdLoader at download time. If another
              // loadNativeAd on this instance has replaced vponNativeAd in the meantime, the
              // mapper receives the newer loader.
              setNativeAdCallback(PelvarixAdapter.this, callback.onSuccess(new VponUnifiedNativeAdMapper(contextWeakReference.get(), getNativeAdLoader(PelvarixAdapter.this), nativeAdData, images)));
            });
          }
        }).execute(url);
      }
    };
    // Stores the loader in the field before loadAd, so getNativeAdLoader returns it when the
    // download completes.
    vponNativeAd = new VponAdLoader.Builder(contextWeakReference.get(), pubId).forNativeAd(nativeAdLoadedListener).withAdListener(adListener).build();
    // Builds the request after the loader is created, so the version check in
    // getGeneralVponBuilder throws after vponNativeAd has already been replaced.
    VponAdRequest adRequest = getVponAdRequestByMediationAdRequest(config, contextWeakReference.get(), config.getMediationExtras(), pubId);
    vponNativeAd.loadAd(adRequest);
  }

  /**
   * Shows the interstitial only if a load has stored one and it has not been shown yet. Otherwise
   * the call is silently ignored.
   */
  @Override
  public void showAd(Context context) {
    Log.d(LOG_TAG, "IS onAdLoaded showAd");
    if (interstitialAd != null) {
      interstitialAd.show();
    }
  }

  /**
   * 獲取sdk version.
   *
   * @return sdk version
   */
  @Override
  public VersionInfo getSDKVersionInfo() {
    // Drops the leading character of VERSION, as checkVersionValidation does. Fewer than three
    // segments reports 0.0.0; a non-numeric segment throws.
    String[] versionSeg = VponAdRequest.VERSION.substring(1).split("\\.");
    // For example, a VERSION whose text after the first character is "5.1.2" splits into three
    // parts and yields VersionInfo(5, 1, 2).
    int length = versionSeg.length;
    if (length >= 3) {
      int major = Integer.parseInt(versionSeg[0]);
      int minor = Integer.parseInt(versionSeg[1]);
      int patch = Integer.parseInt(versionSeg[2]);
      return new VersionInfo(major, minor, patch);
    } else {
      Log.d(LOG_TAG, "getSDKVersionInfo format error.");
      return new VersionInfo(0, 0, 0);
    }
  }

  /**
   * 獲取mediation adapter version.
   *
   * @return adapter version
   */
  @Override
  public VersionInfo getVersionInfo() {
    // ADAPTER_VERSION "2.3.0" splits into ["2", "3", "0"] and returns VersionInfo(2, 3, 0).
    String[] versionSeg = ADAPTER_VERSION.split("\\.");
    int length = versionSeg.length;
    if (length >= 3) {
      int major = Integer.parseInt(versionSeg[0]);
      int minor = Integer.parseInt(versionSeg[1]);
      int patch = Integer.parseInt(versionSeg[2]);
      return new VersionInfo(major, minor, patch);
    } else {
      Log.d(LOG_TAG, "getVersionInfo format error.");
      return new VersionInfo(0, 0, 0);
    }
  }


  // ==============================================================================
  // HELPER
  // ==============================================================================
  static MediationBannerAdCallback getBannerAdCallback(PelvarixAdapter pelvarixAdapter) {
    // These static accessors take the adapter explicitly, so the anonymous listeners can read and
    // write its fields through PelvarixAdapter.this.
    return pelvarixAdapter.mediationBannerAdCallback;
  }

  static void setBannerAdCallback(PelvarixAdapter pelvarixAdapter, MediationBannerAdCallback bannerAdCallback) {
    pelvarixAdapter.mediationBannerAdCallback = bannerAdCallback;
  }


  static MediationInterstitialAdCallback getInterstitialAdCallback(PelvarixAdapter pelvarixAdapter) {
    return pelvarixAdapter.mediationInterstitialAdCallback;
  }

  static void setInterstitialAdCallback(PelvarixAdapter pelvarixAdapter, MediationInterstitialAdCallback interstitialAdCallback) {
    pelvarixAdapter.mediationInterstitialAdCallback = interstitialAdCallback;
  }

  /**
   * Called with the loaded ad in onAdLoaded and with null in onAdShowedFullScreenContent. This
   * pair is what limits each loaded interstitial to a single show.
   */
  static void setInterstitialAd(PelvarixAdapter pelvarixAdapter, VponInterstitialAd interstitialAd) {
    pelvarixAdapter.interstitialAd = interstitialAd;
  }

  static VponAdLoader getNativeAdLoader(PelvarixAdapter pelvarixAdapter) {
    return pelvarixAdapter.vponNativeAd;
  }

  static void setNativeAdCallback(PelvarixAdapter pelvarixAdapter, MediationNativeAdCallback nativeAdCallback) {
    pelvarixAdapter.mediationNativeAdCallback = nativeAdCallback;
  }

  static MediationNativeAdCallback getNativeAdCallback(PelvarixAdapter pelvarixAdapter) {
    return pelvarixAdapter.mediationNativeAdCallback;
  }

  /**
   * The static entry point for the listeners, which delegates to the instance method.
   */
  static int mapVponErrorCode(PelvarixAdapter pelvarixAdapter, int vponErrorCode) {
    return pelvarixAdapter.mapVponErrorCodeToAdMopErrorCode(vponErrorCode);
  }

  /**
   * Compares against the SDK enum codes one by one. Any code that does not match NO_FILL,
   * NETWORK_ERROR, INTERNAL_ERROR or INVALID_REQUEST falls through to ERROR_CODE_INTERNAL_ERROR.
   */
  private int mapVponErrorCodeToAdMopErrorCode(int vponErrorCode) {
    if (vponErrorCode == VponAdRequest.VponErrorCode.NO_FILL.getErrorCode()) {
      return AdRequest.ERROR_CODE_MEDIATION_NO_FILL;
    } else if (vponErrorCode == VponAdRequest.VponErrorCode.NETWORK_ERROR.getErrorCode()) {
      return AdRequest.ERROR_CODE_NETWORK_ERROR;
    } else if (vponErrorCode == VponAdRequest.VponErrorCode.INTERNAL_ERROR.getErrorCode()) {
      return AdRequest.ERROR_CODE_INTERNAL_ERROR;
    } else if (vponErrorCode == VponAdRequest.VponErrorCode.INVALID_REQUEST.getErrorCode()) {
      return AdRequest.ERROR_CODE_INVALID_REQUEST;
    }
    return AdRequest.ERROR_CODE_INTERNAL_ERROR;
  }

  /**
   * Checks the named sizes in order. SMART_BANNER also maps to BANNER, and FULL_BANNER maps to
   * IAB_BANNER. Any other size, such as 400x100, becomes a new VponAdSize(400, 100) with the same
   * width and height.
   */
  private VponAdSize getVponAdSizeByAdSize(AdSize size) {
    if (size.equals(AdSize.BANNER) || size.equals(admobBannerSize)) {
      return VponAdSize.BANNER;
    } else if (size.equals(AdSize.SMART_BANNER)) {
      return VponAdSize.BANNER;
    } else if (size.equals(AdSize.FULL_BANNER)) {
      return VponAdSize.IAB_BANNER;
    } else if (size.equals(AdSize.MEDIUM_RECTANGLE)) {
      return VponAdSize.IAB_MRECT;
    } else if (size.equals(AdSize.LEADERBOARD)) {
      return VponAdSize.IAB_LEADERBOARD;
    } else if (size.equals(AdSize.LARGE_BANNER)) {
      return VponAdSize.LARGE_BANNER;
    }
    return new VponAdSize(size.getWidth(), size.getHeight());
  }

  /**
   * Maps the show-failure codes 1 through 5 to names. Code 5 and every other value both give
   * "INTERNAL_ERROR".
   */
  private String getFullScreenErrorCodeReason(int errorCode) {
    switch (errorCode) {
      case 1:
        return "AD_REUSED";
      case 2:
        return "NOT_READY";
      case 3:
        return "APP_NOT_FOREGROUND";
      case 4:
        return "MEDIATION_SHOW_ERROR";
      case 5:
        return "INTERNAL_ERROR";
      default:
        return "INTERNAL_ERROR";
    }
  }
  static String getFullScreenErrorReason(PelvarixAdapter pelvarixAdapter, int errorCode) {
    return pelvarixAdapter.getFullScreenErrorCodeReason(errorCode);
  }

  /**
   * Runs checkVersionValidation first, so every request in every format fails with
   * IllegalArgumentException on an SDK below 5.0.0.
   */
  private VponAdRequest.Builder getGeneralVponBuilder(Context context, Bundle mediationExtras, final String licenseKey){
    checkVersionValidation();

    VponAdRequest.Builder vponAdRequestBuilder = new VponAdRequest.Builder();
    // Uses the content URL only when the extras hold a String under "contentURL". A missing key or
    // another type leaves it unset.
    if (mediationExtras != null && mediationExtras.get(AD_CONTENT_URL) instanceof String) {
      vponAdRequestBuilder.setContentUrl((String) mediationExtras.get(AD_CONTENT_URL));
    }
    // Accepts any HashMap under "contentData" and casts it unchecked to HashMap<String, String>.
    // An entry of another type is not caught here.
    if (mediationExtras != null && mediationExtras.get(AD_CONTENT_DATA) instanceof HashMap) {
      vponAdRequestBuilder.setContentData((HashMap<String, String>) mediationExtras.get(AD_CONTENT_DATA));
    }
    // Looks up views registered in the shared static VponObstruction for this license key. A null
    // result adds no obstructions.
    List<VponObstructView> obstructViews=vponObstruction.getViewsByLicenseKey(licenseKey);
    if (obstructViews != null){
      for(VponObstructView item:obstructViews){
        vponAdRequestBuilder.addFriendlyObstruction(item.getObstructView(),item.getPurpose(),item.getDescription());
      }
    }
    // Turns auto refresh off for every request built here.
    vponAdRequestBuilder.setAutoRefresh(false);
    return vponAdRequestBuilder;
  }

  /**
   * Adds the child-directed flag from the mediation configuration on top of the shared builder,
   * then builds the request.
   */
  private VponAdRequest getVponAdRequestByMediationAdRequest(MediationAdConfiguration mediationAdConfiguration, Context context, Bundle mediationExtras, final String licenseKey) {
    VponAdRequest.Builder vponAdRequestBuilder = getGeneralVponBuilder(context, mediationExtras, licenseKey);
    vponAdRequestBuilder.tagForChildDirectedTreatment(mediationAdConfiguration.taggedForChildDirectedTreatment());
    return vponAdRequestBuilder.build();
  }

  /**
   * Exposes the single static registry that getGeneralVponBuilder reads, so views added through it
   * apply to later requests on every adapter instance.
   */
  public static VponObstruction getVponObstruction(){
    return vponObstruction;
  }
}
