/*
 * Package and display name are fixed at construction. The icon and feature-graphic URLs start null
 * and are filled in afterwards with the setters.
 */
package com.lorbemex.moreapp;

/**
 * One promoted app of the more-apps lists.
 */
public class Application {
	private String pkgname, appname;
	private String iconUrl, featuregraphicUrl;

	public Application(String pkgname, String appname) {
		this.pkgname = pkgname;
		this.appname = appname;
	}

	public String getPkgname() {
		return pkgname;
	}

	public String getAppname() {
		return appname;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getFeaturegraphicUrl() {
		return featuregraphicUrl;
	}

	public void setFeaturegraphicUrl(String featuregraphicUrl) {
		this.featuregraphicUrl = featuregraphicUrl;
	}
}
