/*
 * Keeps the arounder inventory and picks one arounder for display. startUpdate runs at most one
 * ArounderInventoryFetcher at a time, and only when AdLivo reports it is ready for jobs.
 * pickRandomArounder accepts the shared AdState list only if it was updated within the last
 * 600000. It then filters the list through collectAvailable and returns one result at random, or
 * null. Every AdState.getInstance call is paired with AdState.release in a finally block.
 */
package com.cyrelix.adlivo.androidsdk;

import com.jm.co.shallwead.sdk.Manager_Cache;
import com.cyrelix.adlivo.data.AdInfo;
import com.cyrelix.adlivo.base.AdBase;
import com.cyrelix.adlivo.log.Logger;
import com.cyrelix.adlivo.util.AdList;
import com.cyrelix.adlivo.util.TimeUtil;

import java.io.File;

final class ArounderManager extends AdBase
{
    static Thread updateThread = null;
    public long mLastUpdateTime = 0;
    public AdList mArounders = new AdList(AdInfo.class);

    static void startUpdate()
    {
        // A new fetcher starts only when none exists or the previous one has finished.
        if ((updateThread == null || !updateThread.isAlive()) && AdLivo.isReadyForJob())
        {
            updateThread = new ArounderInventoryFetcher();
            updateThread.start();
        }
    }

    private static AdList collectAvailable()
    {
        AdList output = new AdList();
        try
        {
            AdState state = AdState.getInstance();

            for (int i = 0; i < state.mArounders.mArounders.size(); i++)
            {
                AdInfo ad = (AdInfo) state.mArounders.mArounders.get(i);
                Logger.info("get Arounder isAvailable:" + " " + ad.mAdKey);

                // Check images: cached and not written within the last 10 seconds
                boolean imageFound = true; //Default value
                // Empty URLs skip the check, so an ad with neither URL is kept. An image cached 5
                // seconds ago fails the 10-second age test and excludes the ad for now.
                if (ad.getIconUrl().length() > 0)
                {
                    String imgPath = Manager_Cache.getFilePath_Cache(90, ad.getIconUrl());
                    File file = new File(imgPath);
                    imageFound = file.exists() && file.lastModified() < TimeUtil.now() - 10000;
                }
                if (ad.getBannerUrl().length() > 0)
                {
                    String imgPath = Manager_Cache.getFilePath_Cache(90, ad.getBannerUrl());
                    File file = new File(imgPath);
                    imageFound = imageFound && file.exists() && file.lastModified() < TimeUtil.now() - 10000;
                }
                // Collect available arounders
                if (imageFound == true)
                {
                    output.add(ad);
                }
            }
        }
        catch (Exception e)
        {
            Logger.error(e);
            // On any error, the list is emptied so a partly built result is not returned.
            output.clear();
        }
        finally
        {
            AdState.release();
        }
        return output;
    }

    static AdInfo pickRandomArounder()
    {
        long now = TimeUtil.now();
        try
        {
        	AdState state = AdState.getInstance();

            // The update time must lie strictly between now minus 600000 and now; an update from
            // 11 minutes ago, or one stamped in the future, yields null.
            if (now - 600000 < state.mArounders.mLastUpdateTime && state.mArounders.mLastUpdateTime < now)
            {
                AdList candidates = collectAvailable();
                if (candidates.size() > 0)
                {
                    //Select randomly
                    return (AdInfo) candidates.get((int) (Math.random() * candidates.size()));
                }
            }
        }
        catch (Exception e)
        {
            Logger.error(e);
        }
        finally
        {
            AdState.release();
        }
        return null;
    }
}
