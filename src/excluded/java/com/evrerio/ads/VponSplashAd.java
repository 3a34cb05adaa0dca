/*
 * Shows a splash ad through a SplashAdImpl delegate, preferring a cached ad when a usable one
 * exists. The constructor inspects the splash and image caches to set cacheValid and
 * cacheAvailable, then builds the delegate with the current endurable seconds. loadAd moves to the
 * main thread, hands a valid cached image URL to the delegate, deletes that cache entry, and
 * starts a load that is told whether a cache was available.
 */
package com.evrerio.ads;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

import com.evrerio.pojo.SplashAdData;

import pelvarix.AdFactory;
import pelvarix.ImageCache;
import pelvarix.ImageCacheFactory;
import pelvarix.SplashAdCallback;
import pelvarix.SplashAdImpl;
import pelvarix.SplashCache;
import pelvarix.SplashCacheFactory;
import pelvarix.SplashLoadListener;
import pelvarix.VponLog;

public class VponSplashAd implements VponAd {
	public SplashAdImpl splashDelegate;
	public Context context;
	/**
	 * cacheAvailable records that a usable cache was found at construction and is passed to every
	 * load. cacheValid is cleared once the cached ad is used, so only one load consumes it.
	 */
	public boolean cacheAvailable = false;
	
	public boolean cacheValid = false;
	public boolean exhibiting = false;
	
	/**
	 * The delegate is created with this value, 3 by default. Changing only this field would not
	 * reach an existing delegate, so setEndurableSecond also updates it through AdFactory.
	 */
	public int endurableSecond = 3;

	public interface SplashAdListener {
		void onSplashAdDisplayed();

		void onSplashAllowToDismiss();
	}

	public VponSplashAd(Context context, String unitId,
			ViewGroup splashContainer) {
		this.context = context;
		// Runs before the delegate exists and depends on context being assigned just above. It
		// only reads the caches and sets the two flags.
		checkCachedAd();
		this.splashDelegate = AdFactory.createSplashAd(context, unitId, splashContainer, endurableSecond);
	}

	@Override
	public void destroy() {

	}
	
	/**
	 * Returns -1 whenever exhibiting is false; otherwise the factory reads the value from the
	 * delegate.
	 */
	public int getExhibitionSecond() {
		if(exhibiting){
			return AdFactory.getExhibitionSecond(splashDelegate);
		}else{
			return -1;
		}
	}
	
	
	@Override
	public boolean isReady() {
		return false;
	}

	@Override
	public void loadAd(VponAdRequest request) {
		VponLog.debug("VponSplashAd", "loadAd invoked!!");

		final Runnable mainTask = new Runnable() {

			@Override
			public void run() {
				if (isCacheValid(VponSplashAd.this)) {
					SplashCache splashCache = (SplashCache) new SplashCacheFactory(
							getContext(VponSplashAd.this)).create();
					SplashAdData splashAdData = splashCache.getAdData();
					AdFactory.setCachedImageUrl(getSplashDelegate(VponSplashAd.this), splashAdData.getImageUrl());
					if (splashCache.delete())
						VponLog.debug("VponSplashAd", "[splash-cache] ad has displayed so delete success");
					else
						VponLog.error("VponSplashAd", "[splash-cache] ad has displayed but delete fail"); 
					// The cached ad is shown once, so a later load does not read it again.
					cacheValid = false;
				}
				
				final SplashAdData adResponse = new SplashAdData();	

				AdFactory.loadSplashAd(getSplashDelegate(VponSplashAd.this), request.innerRequest,		
							new SplashAdCallback((SplashLoadListener) getSplashDelegate(VponSplashAd.this)), adResponse, isCacheAvailable(VponSplashAd.this));	
			}
		};

		final Context appContext = context;
		// The worker thread only posts mainTask to the main looper, so the cache work and the
		// delegate load run on the main thread. If posting throws, the error is logged and no load
		// takes place.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					new Handler(appContext.getMainLooper()).post(mainTask);
				} catch (Exception e) {
					VponLog.error("VponSplashAd", "go back main thread throw Exception", e);
				}
			}
		}).start();
	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {

	}

	@Override
	public void setAdListener(VponAdListener adListener) {
		VponLog.debug("VponSplashAd", "setAdListener invoked!!");
		this.splashDelegate.setAdListener(adListener);
	}
	
	/**
	 * set endurable second for exhibition
	 */
	public void setEndurableSecond(int second){
		this.endurableSecond = second;
		AdFactory.setEndurableSecond(splashDelegate, second);
	}

	public void setSplashAdListener(SplashAdListener splashAdListener) {
		AdFactory.setSplashAdListener(this.splashDelegate, splashAdListener);
	}

	// Marks the cached splash ad as usable if its image is cached and it has not expired; deletes it when expired.
	public final void checkCachedAd() {
		SplashCache splashCache = (SplashCache) new SplashCacheFactory(context).create();
		ImageCache imageCache = (ImageCache) new ImageCacheFactory(context).create();
		if (splashCache.exists()) {
			SplashAdData splashAdData = splashCache.getAdData();

			if (null != imageCache.getImage(splashAdData.getImageUrl())) {
				// The entry counts as expired once the current time passes expireTime. For
				// example, with expireTime 1,000 ms and a current time of 1,500 ms, the entry is
				// deleted and both flags stay false.
				boolean expire = (System.currentTimeMillis() > splashAdData
						.getExpireTime()) ? true : false;

				if (expire) {
					if (splashCache.delete())
						VponLog.debug("VponSplashAd", "[splash-cache] ad has expired so delete success");
					else
						VponLog.error("VponSplashAd","[splash-cache] ad expired but delete fail");
				} else {
					VponLog.debug("VponSplashAd", "[splash-cache] ad not expired, so it can be displayed.");
					this.cacheValid = true;
					this.cacheAvailable = true;
				}
			} else {
				// The metadata entry is left in place here, and neither flag is set.
				VponLog.warn("VponSplashAd", "[splash-cache] metaData file exists but imageUri == null, so no cache");
			}
		}
	}
	
	public static boolean isCacheValid(VponSplashAd splashAd) {
		return splashAd.cacheValid;
	}

	public static Context getContext(VponSplashAd splashAd) {
		return splashAd.context;
	}

	public static SplashAdImpl getSplashDelegate(VponSplashAd splashAd) {
		return splashAd.splashDelegate;
	}

	public static boolean isCacheAvailable(VponSplashAd splashAd) {
		return splashAd.cacheAvailable;
	}
}
