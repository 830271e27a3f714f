/*
 * Lets a dismiss callback be posted for later. run passes null as the DialogInterface, so the
 * listener must not rely on it, and a null listener makes run do nothing.
 */
package com.cyrelix.adlivo.androidsdk;

import android.content.DialogInterface;

/**
 * Runnable that notifies the given listener of a dismiss.
 */
final class DismissRunnable implements Runnable
{
    private final DialogInterface.OnDismissListener listener;

    DismissRunnable(final DialogInterface.OnDismissListener listener)
    {
        this.listener = listener;
    }

    @Override
    public final void run()
    {
        if (listener != null)
        {
            listener.onDismiss(null);
        }
    }
}
