/*
 * Click listener that closes the ad screen by finishing the Android activity held in
 * AdLivoActivity's activity field.
 */
package com.cyrelix.adlivo.androidsdk;

import android.view.View;

final class CloseListener implements View.OnClickListener {
	final AdLivoActivity activity;

	CloseListener(AdLivoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.activity.finish();
	}
}
