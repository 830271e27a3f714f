/*
 * Data of a single ad as kept in AdState and exchanged with the server through AdBase's JSON. Two
 * AdInfo objects are equal when their ad keys match, whatever their other fields hold.
 */
package com.cyrelix.adlivo.data;

import com.cyrelix.adlivo.base.AdBase;
import com.cyrelix.adlivo.type.ContentType;
import com.cyrelix.adlivo.type.ShowType;
import com.cyrelix.adlivo.util.AdList;

/**
 * One ad: HTML banner, full screen, shortcut, Arounders place or city news.
 */
public class AdInfo extends AdBase {
	public String mAdKey = "";
	public String mTitle = "";
	public String mDescription = "";
	public String mLinkURL = "";
	public ContentType mContentType = ContentType.None;
	public ShowType mShowType = ShowType.HTMLBanner;
	public boolean mShowable = false;
	public long mAd_EndTime = 0;
	public long mAd_DailyBudget = 0;
	public double mGeoLatitude = 0;
	public double mGeoLongtitude = 0;
	public double mGeoRadius = 0; // metres
	/**
	 * The item class is given so AdBase.fromJson can rebuild the list's elements.
	 */
	public AdList<String> mAdHTMLBannerImageIDXs = new AdList<String>(String.class);
	public long mDownloadedTime = 0;
	public AdList<AdCommand> mCommands = new AdList<AdCommand>(AdCommand.class);
	public String mIconURL = "";
	public String mBannerURL = "";

	public ShowType getAdType() {
		return mShowType;
	}

	public void setImageUrls(String iconUrl, String bannerUrl) {
		mIconURL = iconUrl;
		mBannerURL = bannerUrl;
	}

	public String getIconUrl() {
		return mIconURL;
	}

	public String getBannerUrl() {
		return mBannerURL;
	}

	/**
	 * Only a positive radius counts as a geo target; zero or a negative value means none.
	 */
	public boolean hasGeoTarget() {
		return mGeoRadius > 0;
	}

	public boolean isTStoreLink() {
		return mLinkURL.startsWith("tstore://");
	}

	public boolean isGooglePlayLink() {
		return mLinkURL.startsWith("market://") || mLinkURL.contains("play.google.com/store/apps");
	}

	/**
	 * Returns the first command of that type in list order, or null when there is none.
	 */
	public AdCommand getCommand(CommandType type) {
		for (AdCommand command : mCommands) {
			if (command.action == type) return command;
		}
		return null;
	}

	public AdList<AdCommand> getCommands() {
		return mCommands;
	}

	@Override
	public boolean equals(Object other) {
		// Identity is the ad key alone, with hashCode on the same key, so hash sets, maps and list
		// contains or remove match ads by key.
		return other instanceof AdInfo && mAdKey.equals(((AdInfo) other).mAdKey);
	}

	@Override
	public int hashCode() {
		return mAdKey.hashCode();
	}
}
