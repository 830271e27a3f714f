/*
 * Full-screen ad view that an activity installs as its content. The constructor picks an ad and
 * builds a web view with overlay, spinner, close button, progress bar and toolbar, then shows
 * either a link page or a cached image. Two fixed keys take their link from the intent; other keys
 * are looked up in `AdStore`, and when none matches a showable full ad is picked at random,
 * fetching more first if needed. A failure, or having no ad, finishes the activity. `handleUrl`
 * routes each URL to the web view or an outside app and sets the flags that `onDetachedFromWindow`
 * uses to report viewing time before destroying the web view.
 */
package com.cyrelix.adlivo.androidsdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Browser;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.jm.co.shallwead.sdk.ExSDKManager;
import com.jm.co.shallwead.sdk.Manager_Cache;
import com.jm.co.shallwead.sdk.Manager_Image;
import com.cyrelix.adlivo.log.Logger;
import com.cyrelix.adlivo.util.NetworkUtil;
import com.cyrelix.adlivo.core.ViewRegistry;
import com.cyrelix.adlivo.data.AdInfo;
import com.cyrelix.adlivo.type.ShowType;
import com.cyrelix.adlivo.type.ContentType;
import com.cyrelix.adlivo.util.TimeUtil;
import com.cyrelix.adlivo.util.AdList;

import java.util.Locale;

public final class AdLivoActivity extends LinearLayout {
	
	/**
	 * Intent extra key, also written by `AdLivo.launchAdActivity`.
	 */
	public static final String Intent_LinkURL_String = "LinkURL";
	/**
	 * Stays null until the constructor finds an ad; if it is still null the activity finishes.
	 */
	private AdInfo adData = null;

	private LinearLayout toolbar;
    ToolbarButton exitButton, appButton, backButton, forwardButton, refreshButton, cancelButton;
    LinearLayout contentLayout = null;
    ProgressBarView progressBarView = null;
	private FrameLayout webContainer = null;
    ProgressBar progressBar = null;
    View dimOverlay = null;
	private Button closeButton = null;
	WebView webView = null;
	/**
	 * Set when `handleUrl` hands a URL to another app; the recorded viewing time then becomes the
	 * fixed `AdLivo.getTimeout` value.
	 */
	private boolean externalOpened = false;
	/**
	 * Set for the store URL; it outranks `externalOpened`, and the time recorded becomes 3600001.
	 */
	private boolean userLeftForStore = false;
	/**
	 * Set at the end of a successful constructor; it is the start point for viewing time when
	 * neither flag is set.
	 */
	private long startTime;
	Activity activity = null;

	public AdLivoActivity(Activity activity) {
		super(activity);
		this.activity = activity;
		try{
			AdLivo.init(activity);
			ViewRegistry.register(this);
		
			final String adKey = activity.getIntent().getStringExtra("AdKey");
                // The two fixed keys build a link ad from the intent extras instead of the store.
                // A missing AdKey extra throws here, and the catch below finishes the activity.
                if(adKey.compareTo("xr6wHvD6-lvXSfq6joHAnw")==0 || adKey.compareTo("QoLcgOiwoRgA79DgilLy_A")==0 ){
                    adData = new AdInfo();
                    adData.mAdKey = adKey;
                    adData.mContentType = ContentType.LinkURL;
                    adData.mLinkURL = activity.getIntent().getStringExtra(Intent_LinkURL_String);
                }else{
                    adData = AdStore.findAdByKey(adKey);
                }
			Logger.debug("AdLivoActivity Start1 "+adData);
            // Fallback needs a network and `isReadyForJob`. When no ad is showable but known
            // headers exist, `loadShowable` fetches and the list is read again.
            if (adData == null) {
                AdList list = AdStore.getShowableAdList(ShowType.Full);
                if(NetworkUtil.isNetworkAvailable()){
                    if (AdLivo.isReadyForJob() ) {
                        Logger.debug("showFullAd adhs " + list.size());
                        if (list.size() <= 0) {
                            AdList knownList = AdStore.getKnownAdHeaders(ShowType.Full);
                            Logger.debug("showFullAd kadhs " + list.size());
                            if (knownList.size() > 0) {
                                if (ShowableFetchThread.loadShowable(ShowType.Full)) {
                                    Logger.debug("showFullAd adhs2 " + list.size());
                                    list = AdStore.getShowableAdList(ShowType.Full);
                                }
                            }
                        }
                    }
                }
                // Math.random() is below 1, so the index stays within 0..size-1; size 3 with 0.7
                // gives 2.1, cast to 2.
                if(list.size() > 0 )  adData = (AdInfo) list.get((int)(Math.random() * list.size()) );
            }
			if(adData==null){
                activity.finish();
                return;
            }
			Logger.debug("AdLivoActivity Start2 "+adData);
			// The view installs itself as content only once an ad was found.
			activity.setContentView(this, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			
			contentLayout = new LinearLayout(activity);
			contentLayout.setOrientation(LinearLayout.VERTICAL);
			addView(contentLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			webContainer = new FrameLayout(activity);
			// Weight 1 lets the web area take all height left after the progress bar and toolbar.
			contentLayout.addView(webContainer, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT,1));
			
			webView = new AdWebView(this, activity);

			webView.setFocusable(true);
			webView.requestFocus(View.FOCUS_DOWN);
			webView.setOnTouchListener(new TouchFocusListener(this));
			webView.setBackgroundColor(Color.WHITE);
			webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
			webView.getSettings().setDatabaseEnabled(false);
			webView.getSettings().setPluginsEnabled(false);
			webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setDomStorageEnabled(true);
			webView.getSettings().setSupportMultipleWindows(false);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setAllowFileAccess(adData.mContentType == ContentType.Image); // the image ad's own page reads its cached image
			webView.getSettings().setAppCacheEnabled(true);
			webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.FROYO)  webView.getSettings().setPluginState(WebSettings.PluginState.OFF);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);

			webView.setWebChromeClient(new AdWebChromeClient(this));
			webView.setWebViewClient(new AdWebViewClient(this));
			
			webContainer.addView(webView, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,Gravity.FILL));

			// Translucent black layer (alpha 100 of 255) covering the page, hidden until other
			// code shows it.
			dimOverlay = new View(activity);
			dimOverlay.setBackgroundColor(Color.argb(100, 0, 0, 0));
            dimOverlay.setVisibility(View.GONE);
            webContainer.addView(dimOverlay, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,Gravity.FILL));

			progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleLarge);
            progressBar.setVisibility(View.GONE);
			progressBar.setIndeterminate(true);
            progressBar.setBackgroundColor(Color.TRANSPARENT);
			webContainer.addView(progressBar, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			
			closeButton = new Button(activity);
            closeButton.setVisibility(View.GONE);
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[] {android.R.attr.state_pressed },
                    Manager_Image.acquire_AssetDrawable(activity, "assets/adlivo/toolbar/btn_closeimagead_p.png"));
            states.addState(new int[] { },
                    Manager_Image.acquire_AssetDrawable(activity, "assets/adlivo/toolbar/btn_closeimagead_n.png"));
            closeButton.setBackgroundDrawable(states);
			closeButton.setClickable(true);
            closeButton.setOnClickListener(new CloseListener(this));
			// Square of 60 dp times the scale factor: at density 1.0 on a large low-density screen
			// that is 60 * 1.5 = 90 px.
			webContainer.addView(closeButton, new FrameLayout.LayoutParams((int)(AdLivo.getScaleFactor()* AdLivo.dpToPx(60)), (int)(AdLivo.getScaleFactor()* AdLivo.dpToPx(60)), Gravity.LEFT | Gravity.TOP));

            progressBarView = new ProgressBarView(activity);
            progressBarView.setVisibility(View.GONE);
            contentLayout.addView(progressBarView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));

            toolbar = new LinearLayout(activity);
			toolbar.setOrientation(LinearLayout.HORIZONTAL);
			toolbar.setBackgroundDrawable(Manager_Image.acquire_AssetDrawable(activity, "assets/adlivo/toolbar/bg_toolbar.png"));

            LinearLayout appView = new LinearLayout(activity);
            appView.setOrientation(LinearLayout.HORIZONTAL);
            appButton = new ToolbarButton(this, "assets/adlivo/toolbar/btn_app_n.png", "assets/adlivo/toolbar/btn_app_p.png");
            appView.addView(appButton);
            toolbar.addView(appView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1));

			LinearLayout navigations = new LinearLayout(activity);
            navigations.setOrientation(LinearLayout.HORIZONTAL);
            backButton = new ToolbarButton(this, "assets/adlivo/toolbar/btn_back_n.png", "assets/adlivo/toolbar/btn_back_p.png", "assets/adlivo/toolbar/btn_back_d.png");
            navigations.addView(backButton);
            forwardButton = new ToolbarButton(this, "assets/adlivo/toolbar/btn_forward_n.png", "assets/adlivo/toolbar/btn_forward_p.png", "assets/adlivo/toolbar/btn_forward_d.png");
            navigations.addView(forwardButton);
            cancelButton = new ToolbarButton(this, "assets/adlivo/toolbar/btn_cancel_n.png", "assets/adlivo/toolbar/btn_cancel_p.png");
            cancelButton.setVisibility(View.GONE);
            navigations.addView(cancelButton);
            refreshButton = new ToolbarButton(this, "assets/adlivo/toolbar/btn_refresh_n.png", "assets/adlivo/toolbar/btn_refresh_p.png");
            navigations.addView(refreshButton);
            toolbar.addView(navigations, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1));

			LinearLayout exitView = new LinearLayout(activity);
            exitView.setOrientation(LinearLayout.HORIZONTAL);
            exitButton = new ToolbarButton(this, "assets/adlivo/toolbar/btn_exit_n.png", "assets/adlivo/toolbar/btn_exit_p.png");
            exitView.addView(exitButton);
            toolbar.addView(exitView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			contentLayout.addView(toolbar, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, getToolbarHeight()));

			// Link ads browse with the toolbar and no close button. Image ads hide the toolbar and
			// show the close button over a generated page.
			if (adData.mContentType == ContentType.LinkURL) {
                closeButton.setVisibility(View.GONE);
				handleUrl(adData.mLinkURL);
                
            } else if (adData.mContentType == ContentType.Image) {
                closeButton.setVisibility(View.VISIBLE);
                toolbar.setVisibility(GONE);
				// The cache key names the cached image file, which the page below links to by a
				// relative path.
				final String imageKey = Manager_Cache.getCacheKey(10, adData.mAdKey);
                Logger.debug("url <img src='./"+imageKey+"'/>");

				Bitmap imageFile = Manager_Image.acquire(activity, 10, adData.mAdKey);
                if(imageFile!=null) {
                    String hdpiDoc = "<!DOCTYPE html PUBLIC \"-//WAPFORUM//DTD XHTML Mobile 1.2//EN\" \"http://www.wapforum.org/DTD/xhtml-mobile12.dtd \"><html xmlns=\"http://www.w3.org/1999/xhtml\" lang=\"ko\" xml:lang=\"ko\"><head>" +
                            "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />" +
                            "<meta name=\"viewport\" content=\"user-scalable=yes, target-densityDpi=device-dpi, initial-scale=" + getImageRatio(imageFile) + ", maximum-scale=" + (getImageRatio(imageFile) * 4.0) + " minimum-scale=" + getImageRatio(imageFile) + ", width=device-width\" />" +
                            "</head>" +
                            "<body style=\"margin:0;padding:0;border:none;\">" +
                            "<a href=\"adlivo://GoToContent\"><img src=\"./" + imageKey + "\"/></a>" +
                            "</body></html>";
                    // The cache directory as base URL lets ./key resolve to the cached file. The
                    // bitmap was only needed for the ratio, so it is recycled; with no cached
                    // image the activity finishes.
                    webView.loadDataWithBaseURL("file://" + ExSDKManager.getAdLivoCacheDir().getPath() + "/", hdpiDoc, "text/html", "UTF-8", "adlivo://FullImageAd");
                    imageFile.recycle();
                }else activity.finish();
			}
			// Reached only when construction succeeds; an early finish leaves it at 0.
			startTime = TimeUtil.now();
		}catch(Throwable ex){Logger.error(ex);activity.finish();}
	}

    /**
     * Floating-point ratio, for example 720 / 480 = 1.5.
     */
    static private double getImageRatio(Bitmap imageFile) {
        return (double) NetworkUtil.getScreenWidth() / imageFile.getWidth();
    }

	/**
	 * Returns false when the page has no history, so the caller can handle back itself.
	 */
	public final boolean goBack(){
		boolean bRet = true;
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			bRet = false;
		}
		return bRet;
	}
	/**
	 * 40 dp times the scale factor, for example 40 * 1.5 density = 60.5, cast to 60 px with factor
	 * 1.
	 */
	static int getToolbarHeight() {
        return (int)(AdLivo.getScaleFactor()* AdLivo.dpToPx(40));
	}

	/**
	 * Returns false for GoToContent, the store URL and a URL no app can open; it returns true
	 * otherwise. Every branch that hands off to another app sets `externalOpened`, except the
	 * store branch.
	 */
	boolean handleUrl(String url) {
		boolean isAdAction = true;
		Logger.debug("url load: " + url);
		// Lower-cased substring match, so the host text anywhere in the URL sends it to an outside
		// viewer.
		if (url.toLowerCase(Locale.ENGLISH).contains("youtube.com")) {
			externalOpened = true;
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} else if (url.startsWith("market:")) {
			externalOpened = true;
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else if (url.startsWith("https://play.google.com/store/apps")) {
            externalOpened = true;
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} else if (url.startsWith("tel:")) {
			externalOpened = true;
			activity.startActivity(new Intent(Intent.ACTION_DIAL,	Uri.parse(url)));
        } else if (url.compareTo("adlivo://GoToContent")==0) {
            // Moves from the image page to the ad's link. History is cleared so back cannot return
            // to the image page; an empty link leaves the image shown.
            if(adData.mLinkURL.length()>0) {
                webView.clearHistory();
                webView.getSettings().setAllowFileAccess(false); // the ad's page, like any link, reads no local file
                webView.loadUrl(adData.mLinkURL);
                closeButton.setVisibility(View.GONE);
                toolbar.setVisibility(VISIBLE);
            }
            isAdAction = false;
		} else if (url.contains("http://tstore.co.kr/userpoc/mp.jsp")) {
			userLeftForStore = true;
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			isAdAction = false;
		} else if (url.startsWith("http://") || url.startsWith("https://")) {
			webView.loadUrl(url);
		} else {
			// Any other scheme goes to an app that can view it as browsable. When none exists the
			// method returns false and `externalOpened` stays unset.
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.putExtra(Browser.EXTRA_APPLICATION_ID,    activity.getPackageName());
			try {
				activity.startActivity(intent);
				externalOpened = true;
			} catch (ActivityNotFoundException ex) {
			    return false;
			}
		}
		return isAdAction;
	}
	
	/**
	 * Viewing time is reported first: 3600001 after the store, `getTimeout()` after another app,
	 * else the time since `startTime`. Start 1,000,000 and detach 1,012,500 give 12500. Teardown
	 * follows.
	 */
	@Override
	protected final void onDetachedFromWindow() {
        Logger.debug("AdLivoActivity - onDetachedFromWindow ");
		if(userLeftForStore)
			AdFlushThread.registerContentView(adData.mAdKey,3600001 );
		else if(externalOpened)
			AdFlushThread.registerContentView(adData.mAdKey,AdLivo.getTimeout() );
		else
			AdFlushThread.registerContentView(adData.mAdKey,(int)(TimeUtil.now() - startTime) );
		
		removeAllViews();
		// Stops and destroys the page and clears the field so later calls such as `goBack` cannot
		// reach a destroyed view.
		if(webView!=null) {
			webView.stopLoading();
			webView.destroy();
			webView = null;
		}
		// Undoes the registration made in the constructor and frees the images acquired for this
		// activity.
		ViewRegistry.unregister(this);
		Manager_Image.releaseAll(activity);
		super.onDetachedFromWindow();
	}

}
