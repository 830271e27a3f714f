/*
 * Click handler of an ArounderDialog's detail button: it opens the dialog's ad link in whatever
 * app handles that URL, then closes the dialog.
 */
package com.cyrelix.adlivo.androidsdk;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class DetailClickListener implements View.OnClickListener
{
	final ArounderDialog dialog;

	DetailClickListener(ArounderDialog owner)
	{
		this.dialog = owner;
	}

	// opens the place's page without granting the location
	@Override
	public final void onClick(View paramView)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(dialog.ad.mLinkURL));
		// NEW_TASK lets the start succeed even when the dialog's context is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		dialog.getContext().startActivity(intent);
		dialog.dismiss();
	}
}
