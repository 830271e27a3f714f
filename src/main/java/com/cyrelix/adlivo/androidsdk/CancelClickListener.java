/*
 * Handles the shortcut dialog's negative button by cancelling the dialog; cancelling also
 * dismisses it, so the dismiss listener still runs.
 */
package com.cyrelix.adlivo.androidsdk;

import android.content.DialogInterface;

final class CancelClickListener implements
		DialogInterface.OnClickListener {
	final ShortcutDialogView view;

	CancelClickListener(ShortcutDialogView view) {
		this.view = view;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
