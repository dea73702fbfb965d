/*
 * Converts a density-independent pixel count to pixels for the display metrics of res, truncating
 * toward zero.
 */
package com.lorbemex.utility;

import android.content.res.Resources;
import android.util.TypedValue;

public class Util {

	public static int dpToPx(Resources res,int dp)
	{
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,res.getDisplayMetrics());
	}
}
