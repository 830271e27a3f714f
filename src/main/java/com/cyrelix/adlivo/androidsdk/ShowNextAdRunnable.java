/*
 * Wraps the owning AdDisplayTimer's banner.showNextAd call as a Runnable so the timer can pass it
 * to code that takes a Runnable.
 */
package com.cyrelix.adlivo.androidsdk;

final class ShowNextAdRunnable implements Runnable
{
    final AdDisplayTimer mThread;

    ShowNextAdRunnable(AdDisplayTimer thread)
    {
        mThread = thread;
    }

    @Override
    public final void run()
    {
        mThread.banner.showNextAd();
    }
}
