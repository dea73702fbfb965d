/*
 * Lets an InterstitialAdInfo travel in a Parcel, such as an intent extra, by flattening it to its
 * package name followed by its image bitmap. CREATOR rebuilds a new InterstitialAdInfo from those
 * two values on the receiving side.
 */
package com.lorbemex.interstitial;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableAdInfo implements Parcelable {
	private InterstitialAdInfo adinfo;
	public InterstitialAdInfo getInterstitialAdInfo(){
		return adinfo;
	}
	public ParcelableAdInfo(InterstitialAdInfo info){
		adinfo=info;
	}
	/**
	 * Reads a string and then a Bitmap parcelable, in the order that writeToParcel writes them.
	 */
	private ParcelableAdInfo(Parcel in) {
		String pkg_name = in.readString();
		Bitmap image = in.readParcelable(Bitmap.class.getClassLoader());
		adinfo = new InterstitialAdInfo(image, pkg_name);
	}
	public static final Parcelable.Creator<ParcelableAdInfo> CREATOR
	= new Parcelable.Creator<ParcelableAdInfo>() {
		public ParcelableAdInfo createFromParcel(Parcel in) {
			return new ParcelableAdInfo(in);
		}

		public ParcelableAdInfo[] newArray(int size) {
			return new ParcelableAdInfo[size];
		}
	};
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The write order must stay string then bitmap to match the Parcel constructor, or the
		// reads fall out of step.
		parcel.writeString(adinfo.getPkg_name());
		parcel.writeParcelable(adinfo.getImage(), flags);
	}
}
