/*
 * Shared tags, preference names and server URLs for the ad code, plus helpers that check whether a
 * package is installed and save or load bitmaps in private app directories. Images are stored as
 * imgName plus ".jpg" inside the directory that getDir returns for dir, so saveToInternalSorage
 * and loadImageFromStorage with the same dir and name address the same file.
 */
package com.lorbemex.utility;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Constants {

	public final static String Tag = "mobAd";
	public final static String PREF_MOREAPP = "moreapp";
	public final static String PREF_ICON = "iconpref";
	public final static String PREF_INTERSTITIAL = "interstitial";
	public final static String FILE_DIR = "interstitial";
	public final static String PREF_INHOUSE = "inhousepref";
	
	public final static String AD_ICON_REQUEST_URL = "http://adserver.example/promotion/iconad.php";
	public final static String AD_INTERSTITIAL_REQUEST_URL = "http://adserver.example/promotion/interstitialad.php";
	public final static String VERSION = "3.0";
	
	public static boolean appInstalledOrNot(Context context,String packageName) {
		PackageManager pm = context.getPackageManager();
		boolean app_installed = false;
		try {
			// A package the PackageManager cannot find throws NameNotFoundException, which maps to
			// false.
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}
	
	public static String saveToInternalSorage(Context context, Bitmap bitmapImage, String dir, String imgName) {
		ContextWrapper cw = new ContextWrapper(context);
	     // getDir creates the private directory if it does not exist yet.
	     File directory = cw.getDir(dir, Context.MODE_PRIVATE);
	     File mypath=new File(directory, imgName+".jpg");

	     FileOutputStream fos = null;
	     try {           
	         fos = new FileOutputStream(mypath);
	       // Use the compress method on the BitMap object to write image to the OutputStream
	         bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
	         fos.close();
	     } catch (Exception e) {
				e.printStackTrace();
	     }
	     // Returns the directory path, not the file path, even when writing failed.
	     return directory.getAbsolutePath();
	}

	public static Bitmap loadImageFromStorage(Context context,String dir,  String imgName){
		ContextWrapper cw = new ContextWrapper(context);
	     File directory = cw.getDir(dir, Context.MODE_PRIVATE);
	     
	     File f = new File(directory, imgName+".jpg");
	     Bitmap b = null;
	     try {
	         FileInputStream fis = new FileInputStream(f);
	          // decodeStream returns null if the data cannot be decoded; a missing file throws
	          // instead, which also leaves b as null.
	          b = BitmapFactory.decodeStream(fis);
	          fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return b;
	}	
	
	public File getFile(Context context,String dir, String name) {
		ContextWrapper cw = new ContextWrapper(context);
	     // always resolves inside FILE_DIR, the dir argument is not used
	     File directory = cw.getDir(Constants.FILE_DIR, Context.MODE_PRIVATE);
	     return new File(directory, name+".jpg");
	}	
}
