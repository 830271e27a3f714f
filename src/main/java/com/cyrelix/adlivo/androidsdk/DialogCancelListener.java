/*
 * Close-button handler that cancels the dialog, which dismisses it without setting clicked, so
 * onDismiss opens nothing.
 */
package com.cyrelix.adlivo.androidsdk;

import android.view.View;

final class DialogCancelListener implements View.OnClickListener
{
	final ArounderDialog dialog;

	DialogCancelListener(ArounderDialog owner)
	{
		this.dialog = owner;
	}

	@Override
	public final void onClick(View paramView)
	{
		dialog.cancel();
	}
}
