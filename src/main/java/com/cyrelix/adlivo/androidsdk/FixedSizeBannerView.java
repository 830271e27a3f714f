/*
 * A banner canvas with a fixed 640 by 100 layout coordinate space.
 */
package com.cyrelix.adlivo.androidsdk;

import android.content.Context;

import com.cyrelix.adlivo.view.AdCanvasLayout;

final class FixedSizeBannerView extends AdCanvasLayout {

	FixedSizeBannerView(Context context) {
		super(context, 640.0f, 100.0f);
	}


	@Override
	protected final void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
}
