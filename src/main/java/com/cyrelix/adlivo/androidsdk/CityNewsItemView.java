/*
 * One slide of the city news ticker on a 640 by 100 canvas. It holds a square numbered badge and a
 * text line, both hidden until the first item is shown, or it shows an intro background image
 * after showBackground().
 */
package com.cyrelix.adlivo.androidsdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.jm.co.shallwead.sdk.Manager_Image;
import com.cyrelix.adlivo.view.AdCanvasLayout;

final class CityNewsItemView extends AdCanvasLayout {

	/**
	 * Stays -1 until showItem() first runs; it is used to clear the intro background and reveal
	 * the text views once.
	 */
	private int currentIndex = -1;

	private TextView badgeView;
	private TextView textView;

	CityNewsItemView(Context context) {
		super(context, 640.0f, 100.0f);
		
		badgeView = addText("", 23.0f, 108.0f, 33.0f, 34.0f, 34.0f);
		badgeView.setTypeface(Typeface.DEFAULT_BOLD);
		badgeView.setGravity(Gravity.CENTER);
		badgeView.setPadding(0, 0, 0, AdLivo.dpToPx(1.0f));
		badgeView.setTextColor(Color.rgb(0xff, 0xff, 0xff));
		badgeView.setBackgroundColor(Color.rgb(0x1b, 0x82, 0x24));
		badgeView.setVisibility(View.INVISIBLE);
		
		textView = addText("", 30.0f, 148.0f, 27.0f, 413.0f, 46.0f);
		textView.setLineSpacing(0.0f, 1.17f);
		textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		textView.setTextColor(Color.BLACK);
		textView.setVisibility(View.INVISIBLE);
	}

	final void showBackground() {
		setBackgroundDrawable(Manager_Image.acquire_AssetDrawable(getContext(), "assets/adlivo/citynews/bg_init.png"));
	}
	
	final void showItem(int index, String text) {
		// Only the first call clears the background and makes the badge and text visible; later
		// calls just update them.
		if (currentIndex == -1) {
			setBackgroundDrawable(null);
			
			badgeView.setVisibility(View.VISIBLE);
			textView.setVisibility(View.VISIBLE);
		}
		
		currentIndex = index;
		
		// The badge shows the step index, so the first news entry is labeled 1.
		badgeView.setText(Integer.toString(index));
		textView.setText(text);
	}
}
