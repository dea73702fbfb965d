package com.lorbemex.interstitial;

/**
 * Told by FullscreenAd whether its ad request came back with an ad.
 */
public interface InterstitialAdListener {
	/**
	 * Receives the FullscreenAd whose request brought an ad.
	 */
	void onInterstitialAdReceiving(FullscreenAd interstitial);

	/**
	 * Called when no ad arrived, such as when the server is down or the image failed.
	 */
	void onFailToReceiveInHouseInterstitial();
}
