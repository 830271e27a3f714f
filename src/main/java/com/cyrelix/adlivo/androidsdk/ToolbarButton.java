/*
 * Square toolbar button for the ad browser screen, drawn from pressed and normal asset images,
 * that handles its own clicks against the WebView of its AdLivoActivity. Each click is matched by
 * identity against the activity's app, back, forward, cancel, refresh and exit buttons. Every
 * action except exit is skipped when the WebView is null.
 */
package com.cyrelix.adlivo.androidsdk;

import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jm.co.shallwead.sdk.Manager_Image;

final class ToolbarButton extends Button implements View.OnClickListener {
	final AdLivoActivity activity;

	/**
	 * Shared setup that both public constructors chain to first: a square the toolbar height on
	 * each side, with 5 dp margins left and right.
	 */
	private ToolbarButton(AdLivoActivity activity) {
		super(activity.activity);
		this.activity = activity;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				AdLivoActivity.getToolbarHeight(),
				AdLivoActivity.getToolbarHeight());
		layoutParams.leftMargin = AdLivo.dpToPx(5.0F);
		layoutParams.rightMargin = AdLivo.dpToPx(5.0F);
		setLayoutParams(layoutParams);
		setOnClickListener(this);
	}

	ToolbarButton(AdLivoActivity activity, String initialImageName, String statePressedImageName) {
		this(activity);

		// StateListDrawable uses the first state set that matches, so the pressed image must come
		// before the empty set, which matches any state.
		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(new int[] { android.R.attr.state_pressed },
				Manager_Image.acquire_AssetDrawable(activity.activity, statePressedImageName));
		stateListDrawable.addState(new int[] {},
				Manager_Image.acquire_AssetDrawable(activity.activity, initialImageName));

		setBackgroundDrawable(stateListDrawable);
	}
	
	ToolbarButton(AdLivoActivity activity, String stateEnabledImageName, String statePressedImageName, String initialImageName) {
		this(activity);

		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(new int[] { android.R.attr.state_pressed },
				Manager_Image.acquire_AssetDrawable(activity.activity, statePressedImageName));
		// An enabled button shows stateEnabledImageName; a disabled one falls through to the empty
		// set and shows initialImageName.
		stateListDrawable.addState(new int[] { android.R.attr.state_enabled },
				Manager_Image.acquire_AssetDrawable(activity.activity, stateEnabledImageName));
		stateListDrawable.addState(new int[] {},
				Manager_Image.acquire_AssetDrawable(activity.activity, initialImageName));

		setBackgroundDrawable(stateListDrawable);
	}

	@Override
	public final void onClick(View view) {
		if (view == activity.appButton) {
			if(activity.webView != null){
				// Loads the ranking page unless the current URL already contains its fragment, so
				// repeated taps don't reload it; a null URL counts as not there.
				if(activity.webView.getUrl() == null || !activity.webView.getUrl().contains("#APP_Ranking_Android")){
					activity.webView.loadUrl("http://www.adnetwork.example:8080/mobile.html#APP_Ranking_Android");
				}
			}
		} else if (view == activity.backButton) {
			if(activity.webView != null) {
				if(activity.webView.canGoBack()){
					activity.webView.goBack();
				}
			}
		} else if (view == activity.forwardButton) {
			if(activity.webView != null) {
				if(activity.webView.canGoForward()){
					activity.webView.goForward();
				}
			}
		} else if (view == activity.cancelButton) {
			if(activity.webView != null){
				activity.webView.stopLoading();
			}
		} else if (view == activity.refreshButton) {
			if(activity.webView != null){
				activity.webView.reload();
			}
		} else if (view == activity.exitButton){
			// Exit finishes the activity without touching the WebView.
			activity.activity.finish();
		}
	}
}
