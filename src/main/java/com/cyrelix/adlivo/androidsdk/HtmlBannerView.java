/*
 * Shows an HTML banner ad in a WebView and handles its click. The constructor turns caching off
 * and JavaScript on, then loads the decoded page from AdStore with the SDK cache directory as its
 * base URL, so relative paths resolve to cached files. The view starts INVISIBLE, and
 * BannerWebViewClient starts the slot animations when the page finishes. performClick routes the
 * link by its kind and may queue the ad for install checking.
 */
package com.cyrelix.adlivo.androidsdk;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jm.co.shallwead.sdk.ExSDKManager;
import com.cyrelix.adlivo.data.AdCommand;
import com.cyrelix.adlivo.data.AdInfo;
import com.cyrelix.adlivo.data.CommandType;
import com.cyrelix.adlivo.log.Logger;

import java.io.UnsupportedEncodingException;

final class HtmlBannerView extends AdSlot{
	HtmlBannerView(AdLivoBanner parent, AdInfo ad) throws UnsupportedEncodingException{
		super(parent,ad,new WebView(parent.getContext()));
		((WebView)view).setWebViewClient(new BannerWebViewClient(this));
		view.setVisibility(View.INVISIBLE);
		((WebView)view).clearCache(true);
		view.setDuplicateParentStateEnabled(true);
		view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		view.setBackgroundColor(Color.WHITE);
		((WebView)view).setPersistentDrawingCache(ViewGroup.PERSISTENT_NO_CACHE);
		((WebView)view).getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		((WebView)view).getSettings().setAppCacheEnabled(false);
		((WebView)view).getSettings().setRenderPriority(WebSettings.RenderPriority.LOW);
		((WebView)view).getSettings().setJavaScriptEnabled(true);
		((WebView)view).getSettings().setAllowFileAccessFromFileURLs(false); // the ad's script reads no local file
		((WebView)view).getSettings().setAllowUniversalAccessFromFileURLs(false);
		// Throws the IllegalStateException from loadHtmlBannerBytes when the cached page is
		// missing or can't be decoded, so no slot is built for that ad.
		String data = new String(AdStore.loadHtmlBannerBytes(ad.mAdKey),"UTF-8");
		((WebView)view).loadDataWithBaseURL("file://"+ExSDKManager.getAdLivoCacheDir().getPath()+"/",data, "text/html", "UTF-8", null);
	}
	@Override
	final void releaseView(){
		((WebView)view).removeAllViews();
		((WebView)view).destroy();
		// The WebView is emptied and destroyed here, before AdSlot's own release runs.
		super.releaseView();
	}
	@Override
	final void performClick(){
		// The store ID is taken from mLinkURL after trimming and dropping its first 9 characters,
		// so the link prefix is taken to be exactly that long.
		if(ad.isTStoreLink()){
			AdFlushThread.registerContentView(ad.mAdKey, AdLivo.getTimeout());
			banner.getContext().startActivity(new Intent(Intent.ACTION_VIEW
					,Uri.parse("tstore://MULTI_DOWNLOAD/1/"+ad.mLinkURL.trim().substring(9).trim()+"/0/0/0/0/0CTXX")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) );
		}else if(ad.isGooglePlayLink()){
			AdFlushThread.registerContentView(ad.mAdKey, AdLivo.getTimeout());
			// For a details?id= link, everything after that marker is passed to the market scheme.
			// If no activity handles that, the same id opens the web store page. Other store links
			// open as they are.
			if(ad.mLinkURL.contains("details?id=")){
				String data = ad.mLinkURL.substring(ad.mLinkURL.indexOf("details?id=")+"details?id=".length());
				try{
					banner.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+data)));
				}catch(ActivityNotFoundException anfe){
					banner.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+data)));
				}
			}else banner.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.mLinkURL)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}else if(ad.mLinkURL.startsWith("run:")){
			// The text after "run:" is a package name. getLaunchIntentForPackage returns null for
			// a package with no launcher entry, which lands in the catch and skips registering the
			// view.
			try{
				Intent i = view.getContext().getPackageManager().getLaunchIntentForPackage(ad.mLinkURL.substring(4));
				i.addCategory(Intent.CATEGORY_LAUNCHER);
				view.getContext().startActivity(i);
				AdFlushThread.registerContentView(ad.mAdKey, AdLivo.getTimeout());
			}catch(Throwable e){
				Logger.error(e);
			}
		}else if(ad.mLinkURL.startsWith("http://") || ad.mLinkURL.startsWith("https://"))
		{
			AdLivo.launchAdActivity(banner.getContext(),ad);
		}
		// Runs after every link kind. An ad carrying a CheckInstall command is registered and
		// added to InstallAdList, where InstallCheckThread later looks for its package.
		AdCommand command = ad.getCommand(CommandType.CheckInstall);
		if(command!=null){
			Logger.info("Start Checking Install on 2 : " +ad.mDescription + " " + command.packageName);
			AdFlushThread.registerContentView(ad.mAdKey, 3600011);
			InstallAdList.addAd(ad);
		}
	}
	/**
	 * Empty; the WebView was set INVISIBLE in the constructor, and nothing here changes that.
	 */
	@Override
	final void show(){
	}
}
