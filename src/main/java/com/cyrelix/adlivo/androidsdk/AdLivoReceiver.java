package com.cyrelix.adlivo.androidsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * AdLivo의 주기 작업을 위한 리시버
 * <p>Manifest 파일에 등록해야 동작합니다.</p>
 *
 */
public class AdLivoReceiver extends BroadcastReceiver
{
    public static long getInterval()
    {
        // 4 hours is 14,400,000 ms.
        return (4 * 60 * 60 * 1000); //every 4 hours
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        AdLivo.init(context);
        InstallAdList.checkPolling();
    }
}
