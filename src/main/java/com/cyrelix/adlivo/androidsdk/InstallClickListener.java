/*
 * Handles the dialog's confirm button. It sends the launcher an INSTALL_SHORTCUT broadcast for a
 * home-screen shortcut named after the ad, using the downloaded icon. It then reports the content
 * view, opens the ad link itself and dismisses the dialog.
 */
package com.cyrelix.adlivo.androidsdk;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class InstallClickListener implements DialogInterface.OnClickListener {
	final ShortcutDialogView view;

	InstallClickListener(ShortcutDialogView view) {
		this.view = view;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The same VIEW intent serves as the shortcut's target and as the activity launched below.
		Intent shortcutIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(view.ad.mLinkURL));
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		Intent intent = new Intent();
		intent.putExtra(
				Intent.EXTRA_SHORTCUT_INTENT,
				shortcutIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, view.ad.mTitle);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, view.iconBitmap);
		intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		view.getContext().sendBroadcast(intent);
		AdFlushThread.registerContentView(view.ad.mAdKey, 3600031);
		view.activity.startActivity(shortcutIntent);
		dialog.dismiss();
	}	
}
