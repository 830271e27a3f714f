package com.cyrelix.adlivo.androidsdk;

import android.content.Context;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

final class AdWebView extends WebView {
	final AdLivoActivity activity;

	AdWebView(AdLivoActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public final boolean canGoBack() {
		WebBackForwardList list = this.activity.webView.copyBackForwardList();
		// compareTo returns 0 only for an identical URL string; at history index 0 the check is
		// skipped.
		return (list.getCurrentIndex() > 0
				&& list.getItemAtIndex(list.getCurrentIndex()-1).getUrl()
				.compareTo("adlivo://FullImageAd") == 0) ? false
						: super.canGoBack();
	}
}
