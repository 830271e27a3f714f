/*
 * Static helpers over the ad header list and polling times kept in AdState's mShalWeAd store. Each
 * helper acquires AdState, reads or writes, and releases it in finally, so none holds the state
 * across calls. Setters also flush the state to disk at once. getShowableAdList filters headers by
 * type, end time, cached assets and an optional geo radius, then starts a background fetch.
 * pickAdByBudget then chooses one of the results, weighted by daily budget.
 */
package com.cyrelix.adlivo.androidsdk;

import com.jm.co.shallwead.sdk.Manager_Cache;
import com.cyrelix.adlivo.codec.Codec;
import com.cyrelix.adlivo.data.AdInfo;
import com.cyrelix.adlivo.data.AdLocation;
import com.cyrelix.adlivo.util.NetworkUtil;
import com.cyrelix.adlivo.file.DataFile;
import com.cyrelix.adlivo.geo.GeoUtil;
import com.cyrelix.adlivo.log.Logger;
import com.cyrelix.adlivo.base.AdBase;
import com.cyrelix.adlivo.type.ContentType;
import com.cyrelix.adlivo.type.ShowType;
import com.cyrelix.adlivo.util.AdList;
import com.cyrelix.adlivo.util.TimeUtil;

final class AdStore extends AdBase{
	/**
	 * These are next polling times per ad kind, read and written only through the get/set helpers
	 * below.
	 */
	public long mNextPollingTime_Showable_Banner = 0;
	public long mNextPollingTime_Showable_Full = 0;
	public long mNextPollingTime_Downloadable_Banner = 0;
	public long mNextPollingTime_Downloadable_Full = 0;
	public String mDownloadedCountry = "";
	public AdLocation mDownloadedLocation = new AdLocation();
	public AdList mAdHeaders = new AdList(AdInfo.class); // current available ad list, including both of showable and not
	

	/**
	 * Scans linearly, comparing keys with compareTo, and returns the first match. It returns null
	 * when the key is absent or the state can't be loaded.
	 */
	static AdInfo findAdByKey(final String key)
	{
		AdInfo rtval = null;
		
		AdState state = null;
		try{
			state = AdState.getInstance();
			for( AdInfo head: (Iterable<AdInfo>) state.mShalWeAd.mAdHeaders ){
				if(head.mAdKey.compareTo(key)==0){
					rtval = head;
					break;
				}
			}
		}catch(Exception e){
			Logger.error(e);
		}finally{
			AdState.release();
		}
		
		return rtval;
	}
	
/**
 * Readiness is judged from cached files only. A Full image ad needs its own file, and an
 * HTMLBanner needs its page plus every listed image index. Any other show/content combination, or
 * an exception, yields false.
 */
static boolean isAssetReady(AdInfo ad){
		boolean rv = false;
		try{
			if( ad.mShowType==ShowType.Full ){
				if( ad.mContentType==ContentType.Image ){
					rv = Manager_Cache.isFileExist(10,ad.mAdKey);
				}
			}else if( ad.mShowType == ShowType.HTMLBanner ){
				if( Manager_Cache.isFileExist(5, ad.mAdKey) ){
					rv = true;
					for(String idx:ad.mAdHTMLBannerImageIDXs){
						if(Manager_Cache.isFileExist(6,idx)==false){
							rv = false;
							break;
						}
					}
				}
			}
		}catch(Throwable e){
			Logger.error(e);
		}
		return rv;
	}
	/**
	 * Collects headers whose mShowType equals type. On any error the partly built list is cleared,
	 * so callers get an empty list rather than a partial one.
	 */
	static AdList getKnownAdHeaders(ShowType type){
		AdList rv = new AdList(AdInfo.class);
		AdState state = null;
		try{
			state = AdState.getInstance();
			for( AdInfo header:(Iterable<AdInfo>) state.mShalWeAd.mAdHeaders )
			{
				Logger.debug( "getKnownAdHeaderList " + type + " " + header.mShowType );
				if( header.mShowType == type)
					rv.add(header);
			}
		}catch(Exception e){
			Logger.error(e);
			rv.clear();
		}finally{
			AdState.release();
		}
		return rv;
	}
	/**
	 * The return inside try computes the value first, then finally releases the state. A type
	 * other than HTMLBanner or Full, or a failed load, yields -1.
	 */
	static long getDownloadableTime(ShowType adType){
		if(adType==ShowType.HTMLBanner){
			try {
				return AdState.getInstance().mShalWeAd.mNextPollingTime_Downloadable_Banner;
			} catch (Throwable e) {
				Logger.error(e);
			}finally{
				AdState.release();
			}
		}else if(adType==ShowType.Full){
			try {
				AdState state = AdState.getInstance();
				Logger.info( " getDownloadableTime " + adType + ": " + state.mShalWeAd.mNextPollingTime_Downloadable_Full );
				return state.mShalWeAd.mNextPollingTime_Downloadable_Full;
			} catch (Throwable e) {
				Logger.error(e);
			}finally{
				AdState.release();
			}
		}
		return -1;
	}
	/**
	 * flushState runs while this call still holds the instance, so the new time reaches disk at
	 * once rather than only at the last release. Any other type does nothing.
	 */
	static void setDownloadableTime(ShowType adType, long time){
		if(adType==ShowType.HTMLBanner){
			try {
				AdState.getInstance().mShalWeAd.mNextPollingTime_Downloadable_Banner = time;
				AdState.flushState();
			} catch (Throwable e) {
				Logger.error(e);
			}finally{
				AdState.release();
			}
		}else if(adType==ShowType.Full){
			try {
				AdState.getInstance().mShalWeAd.mNextPollingTime_Downloadable_Full = time;
				AdState.flushState();
			} catch (Throwable e) {
				Logger.error(e);
			}finally{
				AdState.release();
			}
		}
	}
	static long getShowableTime(ShowType adType){
		if(adType==ShowType.HTMLBanner){
			try {
				return AdState.getInstance().mShalWeAd.mNextPollingTime_Showable_Banner;
			} catch (Throwable e) {
				Logger.error(e);
			}finally{
				AdState.release();
			}
		}else if(adType==ShowType.Full){
			try {
				AdState state = AdState.getInstance();
				Logger.info( " getShowableTime " + adType + ": " + state.mShalWeAd.mNextPollingTime_Showable_Full );
				return state.mShalWeAd.mNextPollingTime_Showable_Full;
			} catch (Throwable e) {
				Logger.error(e);
			}finally{
				AdState.release();
			}
		}
		return -1;
	}
	static void setShowableTime(ShowType adType, long time){
		if(adType==ShowType.HTMLBanner){
			try {
				AdState.getInstance().mShalWeAd.mNextPollingTime_Showable_Banner = time;
				AdState.flushState();
			} catch (Throwable e) {
				Logger.error(e);
			}finally{
				AdState.release();
			}
		}else if(adType==ShowType.Full){
			try {
				AdState state = AdState.getInstance();
				state.mShalWeAd.mNextPollingTime_Showable_Full = time;
				Logger.info( " setShowableTime " + adType + ": " + state.mShalWeAd.mNextPollingTime_Showable_Full );
				AdState.flushState();
			} catch (Throwable e) {
				Logger.error(e);
			}finally{
				AdState.release();
			}
		}
	}
	/**
	 * Reads the cached HTML page for key and decodes it with Codec. On any failure the cache entry
	 * is deleted and an IllegalStateException carrying the key and the cause message is thrown,
	 * after closing the file if it was opened.
	 */
	static byte[] loadHtmlBannerBytes(final String key){
		byte[] rtval = null;
		DataFile imgFile = null;
		try{
			imgFile = new DataFile(Manager_Cache.getFilePath_Cache(5, key),"r");
			rtval = Codec.decode(imgFile.readAll());
		}catch(Throwable e){
			try{
				Manager_Cache.deleteCache(5, key);
				throw new IllegalStateException("HTML Banner Buf 가져오기 실패 " +"Message:"+e.getMessage()+", Key:"+key );
			}finally{
				if(imgFile!=null)imgFile.close();
			}
		}
		imgFile.close();
		return rtval;
	}
	/**
	 * Offline, the basic checks run on getKnownAdHeaders and geo-targeted ads still pass. Online
	 * with no known location, geo-targeted ads are dropped. With a location, they are kept only
	 * when the device falls inside a box around the target.
	 */
	static AdList getShowableAdList(ShowType type){
		long curTime = TimeUtil.now();
		AdList rv = new AdList();
		if(!NetworkUtil.isNetworkAvailable()){
			for(AdInfo ad:(Iterable<AdInfo>) getKnownAdHeaders(type))
			{
				if(ad.mShowable && ad.mShowType == type &&
						curTime < ad.mAd_EndTime && isAssetReady(ad)) rv.add(ad);
			}
		}else{
			AdState state = null;
			try{
				state = AdState.getInstance();
				if(!state.mDevice_Local.mLastKnownLocation.mKnowLocation){
					for(AdInfo ad:(Iterable<AdInfo>) state.mShalWeAd.mAdHeaders)
					{
						if(ad.mShowable && ad.mShowType == type &&
								curTime < ad.mAd_EndTime && isAssetReady(ad) &&
								!ad.hasGeoTarget()) rv.add(ad);
					}
				}else{
					for(AdInfo ad:(Iterable<AdInfo>) state.mShalWeAd.mAdHeaders)
					{
						if(ad.mShowable && ad.mShowType == type &&
								curTime < ad.mAd_EndTime && isAssetReady(ad))
						{
							if(!ad.hasGeoTarget()) rv.add(ad);
							else
							{
								// The radius in metres becomes degrees through GeoUtil's per-metre
								// factors, both taken at the ad's latitude, and the box bounds are
								// exclusive. For example, latitude 37.5, radius 1000 and factor f
								// keep devices strictly between 37.5-1000f and 37.5+1000f.
								double latitudePerMetre = GeoUtil.latitudeFactor(ad.mGeoLatitude);
								double longitudePerMetre = GeoUtil.longitudeFactor(ad.mGeoLatitude);
								if(ad.mGeoLatitude-ad.mGeoRadius*latitudePerMetre<state.mDevice_Local.mLastKnownLocation.mLatitude &&
									state.mDevice_Local.mLastKnownLocation.mLatitude< ad.mGeoLatitude+
									ad.mGeoRadius*latitudePerMetre && ad.mGeoLongtitude-ad.mGeoRadius*longitudePerMetre<
									state.mDevice_Local.mLastKnownLocation.mLongtitude &&
									state.mDevice_Local.mLastKnownLocation.mLongtitude<
									ad.mGeoLongtitude+ad.mGeoRadius*longitudePerMetre) rv.add(ad);
							}
						}
					}
				}
			}catch(Throwable e){
				Logger.error(e);
			}finally{
				AdState.release();
			}
		}
		// A fetch for this type starts on every call, whatever the network state or the result.
		ShowableFetchThread.startFetch(type);
		return rv;
	}
	// weighted random pick by daily budget
	static AdInfo pickAdByBudget(AdList list){
		AdInfo rv = null;
		if(list.size()==1) rv = (AdInfo) list.get(0);
		else{
			// Example: budgets 30 and 70 give a total of 100. A draw of 45 becomes 15 after the
			// first ad and -55 after the second, so the second ad is picked. A draw of exactly 0
			// to 30 reaches zero or below at the first ad and picks it.
			long totalBudget = 0;
			for(int i=0;i<list.size();i++) totalBudget += ((AdInfo) list.get(i)).mAd_DailyBudget;
			long remaining = (long) (Math.random()*totalBudget);
			for(int i=0;i<list.size();i++)
			{
				remaining = remaining-((AdInfo) list.get(i)).mAd_DailyBudget;
				if(remaining<=0)
				{
					rv = (AdInfo) list.get(i);
					break;
				}
			}
			// Reached only when no ad brought remaining to zero or below, for example with
			// negative budgets. In that case one ad is picked uniformly.
			if(rv==null) rv = (AdInfo) list.get((int) (Math.random()*list.size()));
		}
		return rv;
	}
}
