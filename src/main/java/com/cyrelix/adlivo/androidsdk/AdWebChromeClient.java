/*
 * Mirrors a page load's progress onto AdLivoActivity's toolbar. It sets the progress value,
 * refreshes the back and forward buttons from the web view history, and toggles between a loading
 * state and an idle state.
 */
package com.cyrelix.adlivo.androidsdk;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class AdWebChromeClient extends WebChromeClient {
	final AdLivoActivity activity;

	AdWebChromeClient(AdLivoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(WebView view, int progress) {
		this.activity.progressBarView.setProgress(progress);
		this.activity.backButton.setEnabled(this.activity.webView.canGoBack());
		this.activity.forwardButton.setEnabled(this.activity.webView
				.canGoForward());
		// Only 1 to 99 counts as loading; both 0 and 100 show the idle state, with the refresh
		// button in place of cancel.
		if (progress < 100 && progress > 0) {
			this.activity.progressBar.setVisibility(View.VISIBLE);
			this.activity.dimOverlay.setVisibility(View.VISIBLE);
			this.activity.cancelButton.setVisibility(View.VISIBLE);
			this.activity.refreshButton.setVisibility(View.GONE);
			this.activity.progressBarView.setVisibility(View.VISIBLE);
		} else {
			this.activity.progressBar.setVisibility(View.GONE);
			this.activity.dimOverlay.setVisibility(View.GONE);
			this.activity.cancelButton.setVisibility(View.GONE);
			this.activity.refreshButton.setVisibility(View.VISIBLE);
			this.activity.progressBarView.setVisibility(View.GONE);
		}
		// GONE views give up their space, so the layout is asked to re-measure after the swap.
		this.activity.contentLayout.requestLayout();
	}
}
