/*
 * Full-screen ad screen that hands its setup to an AdLivoActivity built in onCreate and routes the
 * back key to it.
 */
package com.jm.co.shallwead.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.cyrelix.adlivo.androidsdk.AdLivoActivity;

/**
 * The full-screen ad screen that an app declares in its manifest.
 */
public class ShallWeAdActivity extends Activity {
	private AdLivoActivity adLivoActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adLivoActivity = new AdLivoActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first goes to the ad screen; the activity finishes only when goBack returns
			// false, and the key is consumed either way.
			if (!adLivoActivity.goBack()) finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
