/*
 * Demo host screen built entirely in code: a vertical layout holding an AdLivoBanner and two
 * buttons. One button asks AdLivo for a shortcut ad with this activity; the other starts
 * ShallWeAdActivity with an AdKey extra. The banner made in onCreate is released in onDestroy.
 */
package com.cyrelix.adlivo.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cyrelix.adlivo.androidsdk.AdLivo;
import com.cyrelix.adlivo.androidsdk.AdLivoBanner;
import com.jm.co.shallwead.sdk.ShallWeAdActivity;

/**
 * The host's part: a banner on screen, a button for a shortcut ad and one for the full-screen ad screen.
 */
public class ExampleActivity extends Activity {
	AdLivoBanner banner;
	Button shortcutButton;
	Button fullScreenButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		banner = new AdLivoBanner(this);
		layout.addView(banner);

		shortcutButton = new Button(this);
		shortcutButton.setText("Shortcut ad");
		// Anonymous listeners capture ExampleActivity.this, because the activity is the context
		// both the shortcut request and the started intent need.
		shortcutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AdLivo.requestShortCutAd(ExampleActivity.this, null);
			}
		});
		layout.addView(shortcutButton);

		fullScreenButton = new Button(this);
		fullScreenButton.setText("Full-screen ad");
		fullScreenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(ExampleActivity.this, ShallWeAdActivity.class).putExtra("AdKey", ""));
			}
		});
		layout.addView(fullScreenButton);
		setContentView(layout);
	}

	@Override
	protected void onDestroy() {
		// The banner is released before super.onDestroy; this relies on onCreate having set the
		// field.
		banner.destroy();
		super.onDestroy();
	}
}
