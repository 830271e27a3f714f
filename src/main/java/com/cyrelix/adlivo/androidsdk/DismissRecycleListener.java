package com.cyrelix.adlivo.androidsdk;

import android.content.DialogInterface;

/**
 * Frees the ad bitmap when the dialog closes. The bitmap can't be drawn after recycle.
 */
final class DismissRecycleListener implements DialogInterface.OnDismissListener {
	final ShortcutDialogView view;

	DismissRecycleListener(ShortcutDialogView view) {
		this.view = view;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		// the image is still missing when the dialog closes before it loaded
		if (this.view.adImage != null) {
			this.view.adImage.recycle();
		}
	}
	
}
