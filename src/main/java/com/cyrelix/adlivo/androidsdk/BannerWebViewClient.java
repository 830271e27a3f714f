/*
 * Hooks a banner's WebView so the slot animations start once a page finishes loading. Every link
 * followed inside the page is loaded back into the same WebView instead of being handed to another
 * app.
 */
package com.cyrelix.adlivo.androidsdk;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyrelix.adlivo.log.Logger;

final class BannerWebViewClient extends WebViewClient{
	final HtmlBannerView owner;
	BannerWebViewClient(HtmlBannerView owner){
		this.owner = owner;
	}
	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		Logger.info("Banner WebView onPageFinished " + view.getContentHeight());
		owner.banner.startSlotAnimations();
	}
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, final String url) {
		view.loadUrl(url);
		return true;
	}
}
