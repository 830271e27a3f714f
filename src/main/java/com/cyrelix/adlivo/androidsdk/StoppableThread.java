/*
 * Thread base with a cooperative stop flag: requestStop sets stopRequested and interrupts the
 * thread.
 */
package com.cyrelix.adlivo.androidsdk;

class StoppableThread extends Thread
{
    boolean stopRequested = false;

    StoppableThread()
    {
    }

    public final void requestStop()
    {
        stopRequested = true;
        interrupt();
    }
}
