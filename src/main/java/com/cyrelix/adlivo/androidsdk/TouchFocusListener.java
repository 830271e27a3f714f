/*
 * Gives a touched view focus on press and release if it lacks it, and returns false so that the
 * view still handles the touch itself.
 */
package com.cyrelix.adlivo.androidsdk;

import android.view.MotionEvent;
import android.view.View;

final class TouchFocusListener implements View.OnTouchListener {
	final AdLivoActivity activity;

	TouchFocusListener(AdLivoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
			if (!v.hasFocus()) {
				v.requestFocus();
			}
			break;
		}
		return false;
	}
}
