/*
 * Holds one interstitial's package name and either the stored image's directory, file name and
 * orientation, or a Bitmap. FullscreenAd uses the file-based constructor and then sets the
 * orientation from the server.
 */
package com.lorbemex.interstitial;

import android.graphics.Bitmap;

public class InterstitialAdInfo {
	private String pkg_name, imageDir;
	private String imageURL;
	private Bitmap image;
	public String getImageURL() {
		return imageURL;
	}
	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	private String interstitialFileName;
	private int orientation;
	/**
	 * The orientation stays 0 until setOrientation is called.
	 */
	public InterstitialAdInfo(String imageDir,
			String interstitialFileName,String pkg_name) {
		super();
		this.imageDir = imageDir;
		this.interstitialFileName = interstitialFileName;
		this.pkg_name=pkg_name;
		orientation=0;
	}
	/**
	 * Keeps the image and the package name.
	 *
	 * @param image Interstitial Ad Image
	 * @param pkg_name Package name of the promoted app
	 */
	public InterstitialAdInfo(Bitmap image,String pkg_name){
		this.image=image;
		this.pkg_name=pkg_name;
	}
	public Bitmap getImage() {
		return image;
	}
	
	public String getPkg_name() {
		return pkg_name;
	}
	public void setPkg_name(String pkg_name) {
		this.pkg_name = pkg_name;
	}
	public String getImageDir() {
		return imageDir;
	}
	public int getOrientation() {
		return orientation;
	}
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}
	public void setImageDir(String imageDir) {
		this.imageDir = imageDir;
	}
	public String getInterstitialFileName() {
		return interstitialFileName;
	}
	public void setInterstitialFileName(String interstitialFileName) {
		this.interstitialFileName = interstitialFileName;
	}
}
