/*
 * An in-read ad view that passes each lifecycle, listener and load call to an InReadAdImpl built
 * by AdFactory, adding debug logging. Every method uses that delegate, so it must be created in
 * the constructor before any other call.
 */
package com.evrerio.ads;

import android.content.Context;

import pelvarix.AdFactory;
import pelvarix.InReadAdCallback;
import pelvarix.InReadAdImpl;
import pelvarix.VponLog;

public class VponInReadAd extends BaseAdView implements VponAd{
	public InReadAdImpl delegate;
	/**
	 * Sets the ad unit id and ad size, then creates the in-read ad delegate.
	 */
	public VponInReadAd(Context c, String s) {
		super(c);
		this.adUnitId = s;
		this.adSize = VponAdSize.IN_READ;
		// Unit id and size are already assigned when this view is handed to the factory.
		this.delegate = AdFactory.createInReadAd(this);
		super.setContentDescription("VponInReadAd");
	}
	
	@Override
	public void destroy() {
		VponLog.debug("VponInReadAd", "destroy invoked!!");
		this.delegate.destroy();
	}
	
	@Override
	public boolean isReady() {
		return this.delegate.isReady();
	}
	
	@Override
	public void loadAd(VponAdRequest request) {
		// Each load gets a fresh callback bound to the delegate, and the delegate receives the
		// request's inner request rather than the wrapper.
		InReadAdCallback adCallback = new InReadAdCallback(this.delegate);
		this.delegate.loadAd(request.innerRequest, adCallback);
	}
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		VponLog.debug("VponInReadAd", "onDetachedFromWindow(" + hashCode() + ") invoked!!");
		this.delegate.onDetached();
	}
	
	@Override
	public void pause() {
		VponLog.debug("VponInReadAd", "pause invoked!!");
		this.delegate.pause();
	}
	
	@Override
	public void resume() {
		VponLog.debug("VponInReadAd", "resume invoked!!");
		this.delegate.resume();
	}
	
	@Override
	public void setAdListener(VponAdListener adListener) {
		VponLog.debug("VponInReadAd", "setAdListener invoked!!");
		this.delegate.setAdListener(adListener);
	}
}
