/*
 * Sends every URL the ad WebView tries to load to AdLivoActivity.handleUrl; a true result keeps
 * the WebView from loading it itself.
 */
package com.cyrelix.adlivo.androidsdk;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class AdWebViewClient extends WebViewClient {
	final AdLivoActivity activity;

	AdWebViewClient(AdLivoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		return activity.handleUrl(url);
	}
}
