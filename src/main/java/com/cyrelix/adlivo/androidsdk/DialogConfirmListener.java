/*
 * Confirm-button handler: it sets clicked before dismissing, so the dialog's onDismiss sees the
 * flag, reports and opens the ad link.
 */
package com.cyrelix.adlivo.androidsdk;

import android.view.View;

final class DialogConfirmListener implements View.OnClickListener
{
	final ArounderDialog dialog;

	DialogConfirmListener(ArounderDialog owner)
	{
		this.dialog = owner;
	}

	@Override
	public final void onClick(View paramView)
	{
		dialog.clicked = true;
		dialog.dismiss();
	}
}
