/*
 * Shows one ad at a time in a banner and swaps in the next one while the banner is on screen.
 * Attach and visibility callbacks go through handleVisibility. Its first visible event registers
 * the banner and calls showNextAd, which either shows the static pendingAd through run or starts a
 * request thread. run builds the slot that matches the ad type in the unused one of two slots,
 * adds its view to adContainer, stamps lastShowTime, restarts the AdDisplayTimer and tells the
 * listener the outcome. Hiding the banner reports the display time and stops the timer. destroy
 * clears isWellConstructed, which gates showing, callbacks and clicks.
 */
package com.cyrelix.adlivo.androidsdk;

import android.content.Context;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jm.co.shallwead.sdk.Manager_Cache;
import com.jm.co.shallwead.sdk.Manager_Image;
import com.jm.co.shallwead.sdk.ShallWeAdBannerListener;
import com.cyrelix.adlivo.data.AdInfo;
import com.cyrelix.adlivo.util.NetworkUtil;
import com.cyrelix.adlivo.core.ViewRegistry;
import com.cyrelix.adlivo.log.Logger;
import com.cyrelix.adlivo.type.ShowType;
import com.cyrelix.adlivo.type.ContentType;
import com.cyrelix.adlivo.util.AdList;
import com.cyrelix.adlivo.util.TimeUtil;
import com.cyrelix.adlivo.view.AdCanvasLayout;

import java.util.concurrent.Semaphore;

/**
 * 배너광고를 표시하기 위한 뷰
 * <p>AdLivoBanner 클래스를 사용하여 생성된 객체는 여러개의 View의 모음으로 구성되어 있습니다.</p>
 * <p>광고를 표시하기 보고, 광고를 갱신하고, Animation을 표시하는 등 층을 만들어서 역할을 분분합니다.</p>
 * <p>역할에 따라 View들은 중첩되어 화면에 표시되게 되며 AdLivoBanner는 그 결과를 화면에 표시합니다.</p>
 *
 */
public final class AdLivoBanner extends FrameLayout implements View.OnClickListener, Runnable
{
	/**
	 * Static, so one pending ad is shared by every banner instance; showNextAd displays it when it
	 * is set and otherwise starts an AdRequestThread.
	 */
	static AdInfo pendingAd = null;
	LinearLayout contentLayout = null;
	FrameLayout adContainer = null;
	private int currentIndex = 0;
	/**
	 * Two slots used as a double buffer: currentIndex points at the slot being shown, and the
	 * other slot keeps the previous ad until run replaces it.
	 */
	AdSlot[] slots = new AdSlot[2];
	/**
	 * Time of the last show attempt, measured against TimeUtil.now() for impression durations and
	 * the click guard; it stays -1 until the first run.
	 */
	long lastShowTime = -1;
	AdCanvasLayout defaultAd;
	AdInfo currentAd = null;
	/**
	 * Gates showing, listener callbacks, clicks and timer restarts; destroy clears it so a
	 * destroyed banner stops doing all of these.
	 */
	boolean isWellConstructed = false;
	/**
	 * A single permit makes this a mutex around reading and replacing bannerListener.
	 */
	private Semaphore listenerLock = new Semaphore(1);
	private ShallWeAdBannerListener bannerListener = null;
	/**
	 * Counts consecutive failed runs; run resets it on success and after each false report.
	 */
	private int failureCount = 0;
	/**
	 * Latch that makes handleVisibility act only when the banner really changes between shown and
	 * hidden.
	 */
	boolean wasVisible = false;
	AlphaAnimation fadeInAnimation, fadeOutAnimation;
	private StoppableThread refreshThread = null;
	
	
	/**
	 * AdLivoBanner 클래스의 생성자 입니다.
	 * <p>AdLivoBanner 객체를 생성합니다.</p>
	 * 
	 * <p>DisplayTimer는 AdLivoBanner가 화면에 표시되어 있는 상태에서만 실행됩니다.</p>
	 * <p>따라서 AdLivoBanner를 화면에서 제거하거나 Activity의 실행을 중지하면 DisplayTimer도 자동으로 중지됩니다.</p>
	 * <p>중지되었던 DisplayTimer를 다시 실행하기 위해서는 AdLivoBanner를 화면 위로 올려야 합니다.</p>
	 * 
	 * <p>AdLivoBanner는 광고를 표시하기 위해서 인터넷 접속권한이 필요하므로,
	 * 다음과 같이 AndroidMainifest에 권한을 추가해 주셔야 합니다.
	 * <pre>{@code
	 * <uses-permission android:name="android.permission.INTERNET" />
	 * }</pre>
	 * 
	 * @param	context 이 배너뷰에 의해서 사용될 context 객체입니다.
	 * @param	listener 이 배너뷰에 광고로딩 관련해서 사용될 ShallWeAdBannerListener 리스너 객체입니다.
	 * 
	 * @see ShallWeAdBannerListener
	 */
	public AdLivoBanner(Context context, ShallWeAdBannerListener listener)
	{
		super(context);
		
		AdLivo.init(getContext().getApplicationContext());
		bannerListener = listener;
		// Width fills the parent, and the height comes from getBannerHeight so the banner keeps
		// its 320:50 shape.
		setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, getBannerHeight()));
		new AssetPreloadThread(this).start();
	}

	final int getCurrentIndex()
	{
		return currentIndex;
	}

	private int getOtherIndex()
	{
		// Toggles between 0 and 1, the two slot positions.
		return (currentIndex + 1) % 2;
	}

	final int getBannerWidth()
	{
		int width;
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// The cases are checked in order. For example, a width of 720 and a height of 1280 give a
		// ratio of about 1.78, which is above 1.35, so the full 720 is used; 1280 by 800 gives
		// 0.625, so the width is 960.
		if (NetworkUtil.getScreenHeight() >= 1024 && metrics.densityDpi <= DisplayMetrics.DENSITY_MEDIUM) // large, low-density screen
		{
			width = AdLivo.dpToPx(480.0F);
		}
		else if ((float) NetworkUtil.getScreenHeight() / NetworkUtil.getScreenWidth() <= 1.35) // wide aspect ratio
		{
			width = NetworkUtil.getScreenWidth() * 3 / 4;
		}
		else
		{
			width = NetworkUtil.getScreenWidth();
		}
		return width;
	}

	final int getBannerHeight()
	{
		int height = 50;
		// Keeps the 320 by 50 aspect ratio; a width of 720 gives 720 * 50 / 320 = 112 after
		// integer division.
		return getBannerWidth() * height / 320;
	}

	/**
	 * AdLivoBanner의 또 다른 생성자 입니다.<br />
	 * 광고 표시 결과를 받을 필요가 없는 경우 사용합니다.<br />
	 * @param context 이 배너뷰에 의해서 사용될 context 객체입니다.
	 */
	public AdLivoBanner(Context context)
	{
		this(context, null);
	}

	static void preloadAsset(String url)
	{
		Manager_Cache.download_FromAssetOrServer(url);
		Manager_Cache.download_FromServer(80, url);
	}

	/**
	 * 가비지 컬렉션을 요청합니다.
	 * 
	 * <p>호출될 때마다 10%의 확률로 System.gc()를 호출합니다.
	 */
	public final void gc()
	{
		if (Math.random() < 0.1)
		{
			System.gc();
		}
	}

	private void clearAds()
	{
		// Empties the banner's own children first, then releases each slot's view, then whatever
		// Manager_Image holds for this banner.
		removeAllViews();
		for (int i = 0; i < slots.length; i++)
		{
			AdSlot slot = slots[i];
			if (slot != null)
			{
				slot.releaseView();
			}
		}
		Manager_Image.releaseAll(this);
	}
	
	/**
	 * AdLivoBanner의 광고표시를 중지하고 관련된 객체를 release 합니다.
	 */
	public final void destroy()
	{
		Logger.debug("destroy mIsWellConstructed " + isWellConstructed);
		// Cleared first so callbacks, run and clicks stop acting before the views are released and
		// the timer is stopped.
		isWellConstructed = false;
		clearAds();
		stopRefresh();
	}

	private void notifyShowResult(boolean isSuccess)
	{
		try
		{
			listenerLock.acquire();
			// Callbacks are skipped once the banner is not well constructed, for example after
			// destroy.
			if (bannerListener != null && isWellConstructed)
			{
				bannerListener.onShowBannerResult(isSuccess);
			}
			listenerLock.release();
		}
		catch (InterruptedException e)
		{
			Logger.error(e);
		}
	}

	/**
	 * AdLivoBanner의 광고 표시 상태를 모니터링하기 위한 리스너 설정.
	 * @param listener AdLivoBanner의 광고 표시 상태를 리턴하는 리스너
	 */
	public final void setBannerListener(ShallWeAdBannerListener listener)
	{
		try
		{
			listenerLock.acquire();
			try
			{
				bannerListener = listener;
			}
			finally
			{
				listenerLock.release();
			}
		}
		catch (InterruptedException e)
		{
			Logger.error(e);
		}
	}

	/**
	 * Chooses among the showable HTML banners, a random arounder and the city news item, and
	 * returns the choice, or null when none is available.
	 */
	static AdInfo loadPendingAd(AdLivoBanner banner)
	{
		// Arounder share when location is permitted; without permission, every branch below uses
		// 0.02 instead.
		float arounderRate = 0.05F;
		Logger.debug("showNextAd Start");
		AdInfo current = banner.currentAd;
		Logger.debug("showNextAd Start 1");
		AdList banners = AdStore.getShowableAdList(ShowType.HTMLBanner);
		Logger.debug("showNextAd Start 11 " + banners.size() + " : " + current);
		// 현재 표시 중인 광고는 후보에서 제외
		if (current != null && banners.size() > 1)
		{
			// Runs only when more than one banner is showable, so a lone banner can be chosen
			// again; keys are matched with compareTo.
			for (int i = 0; i < banners.size(); i++)
			{
				Logger.info("showNextAd Start 12 " + i + ", " + current.mAdKey + ", " + ((AdInfo) banners.get(i)).mAdKey);
				if (((AdInfo) banners.get(i)).mAdKey.compareTo(current.mAdKey) == 0)
				{
					banners.remove(i);
				}
			}
		}
		Logger.debug("showNextAd Start 2");
		AdInfo arounder = ArounderManager.pickRandomArounder();
		AdInfo next = CityNewsState.getCityNews();
		// With no HTML banners, an arounder replaces a missing city news item outright and
		// otherwise wins only with the arounder share; next can stay null.
		if (banners.size() <= 0)
		{
			if (arounder != null)
			{
				if (next == null)
				{
					next = arounder;
				}
				else if (Math.random() < (!AdLivo.isLocationPermitted() ? 0.02F : arounderRate))
				{
					next = arounder;
				}
			}
			Logger.debug("showNextAd Start 3");
		}
		else if (arounder == null)
		{
			// Without an arounder, an existing city news item is kept with 10% probability;
			// otherwise a budget pick is made.
			if (next == null || !(Math.random() < 0.1F))
			{
				next = AdStore.pickAdByBudget(banners);
			}
		}
		else if (next == null)
		{
			if (Math.random() < (!AdLivo.isLocationPermitted() ? 0.02F : arounderRate))
			{
				next = arounder;
			}
			else
			{
				next = AdStore.pickAdByBudget(banners);
			}
		}
		else
		{
			// One draw splits three ways. With location permitted, r below 0.05 picks the
			// arounder, 0.05 up to 0.1 keeps the city news, and 0.1 or above picks by budget.
			// Without permission, the arounder band shrinks to below 0.02.
			double random = Math.random();
			if (random < (!AdLivo.isLocationPermitted() ? 0.02F : arounderRate))
			{
				next = arounder;
			}
			else if (!(random < 0.1F))
			{
				next = AdStore.pickAdByBudget(banners);
			}
		}
		Logger.debug("showNextAd End");
		return next;
	}

	final void showNextAd()
	{
		Logger.debug("showNextAd " + pendingAd);
		if (pendingAd != null)
		{
			// The pending ad is shown synchronously on this thread before the cache thread starts,
			// and pendingAd itself is not cleared here.
			currentAd = pendingAd;
			run();
			new SharedAdCacheThread(this).start();
		}
		else
		{
			new AdRequestThread(this).start();
		}
	}

	@Override
	public final void run()
	{
		Logger.debug("IsWellConstructed " + isWellConstructed);
		boolean isShown = false;
		try
		{
			if (isWellConstructed)
			{
				Logger.debug("CurAdHeader: " + currentAd);
				if (currentAd != null)
				{
					/*
					 * Show ad
					 */

					AdSlot slot = slots[getOtherIndex()];
					// The slot about to be reused still holds the ad shown before the current one,
					// so its view is detached and released before the slot is replaced.
					if (slot != null)
					{
						adContainer.removeView(slot.view);
						slot.releaseView();
					}

					Logger.debug("mCurAdHeader.getAdType() : " + currentAd.getAdType());

					// The index flips before the new slot is built, so the previously current slot
					// becomes the other slot that startSlotAnimations fades out.
					currentIndex = getOtherIndex();
					switch (currentAd.getAdType())
					{
					case Arounders:
						slots[currentIndex] = new ArounderBannerAd(this, currentAd);
						break;
					case CityNews:
						slots[currentIndex] = new CityNewsBanner(this, currentAd);
						break;
					default:
						slots[currentIndex] = new HtmlBannerView(this, currentAd); //display as banner style
					}

					// Inserted at position 1 when defaultAd is set and at 0 otherwise, sized to
					// the banner's width and height.
					adContainer.addView(slots[currentIndex].view, defaultAd != null ? 1 : 0, new FrameLayout.LayoutParams(getBannerWidth(), getBannerHeight()));
					slots[currentIndex].show();
					isShown = true;
				}
			}
		}
		catch (Throwable e)
		{
			// Any Throwable, including an out-of-memory error, leaves isShown false so the failure
			// path below runs.
			System.gc();
			Logger.error(e);
		}
		finally
		{
			// A failed show backdates lastShowTime by 18000, so time measured from it in onClick
			// and reportImpression already exceeds the 1000 click threshold.
			if (isShown)
			{
				lastShowTime = TimeUtil.now();
			}
			else
			{
				// 표시 실패 시 표시 시각을 18초 앞당겨 기록
				lastShowTime = TimeUtil.now() - 18000;
			}
			Logger.debug("showNextAd finally " + lastShowTime);
			/*
			 * Start the next timer, while the banner lives and is on screen
			 */

			if (isWellConstructed && wasVisible)
			{
				// Restarted after failures as well as successes, but only while the banner is
				// constructed and visible.
				restartRefresh();
			}
			if (isShown)
			{									
				failureCount = 0;
				notifyShowResult(true);
			}
			else
			{
				failureCount++;
				// Success reports true every time. Failures report false once per 10 in a row, for
				// example on the 10th and 20th consecutive failures, and the counter is reset
				// after each report.
				if (failureCount >= 10)
				{
					failureCount = 0;
					notifyShowResult(false);
				}
			}
		}
	}

	final void startSlotAnimations()
	{
		if (slots[currentIndex] != null)
		{
			slots[currentIndex].view.startAnimation(fadeInAnimation);
		}
		if (slots[getOtherIndex()] != null)
		{
			slots[getOtherIndex()].view.startAnimation(fadeOutAnimation);
		}
	}

	final void reportImpression()
	{		
		// Time is only counted while the screen is on and this view is VISIBLE.
		PowerManager pManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
		boolean screenState = pManager.isScreenOn();
		if (screenState && getVisibility() == VISIBLE) 
		{
			if (currentAd != null)
			{
				// The duration is now minus lastShowTime, truncated to int.
				AdFlushThread.registerBannerView(currentAd.mAdKey, (int) (TimeUtil.now() - lastShowTime));
			}
			else if (NetworkUtil.isNetworkAvailable())
			{
				// With no current ad, an empty key is registered, but only when the network is
				// available.
				AdFlushThread.registerBannerView("", (int) (TimeUtil.now() - lastShowTime));
			}
		}
	}

	private void handleVisibility(int visibility)
	{
		Logger.debug("AdLivoBanner visibility:" + visibility + " mWasVisibilitted:" + wasVisible);

		try
		{
			// Any value other than VISIBLE, such as INVISIBLE or GONE, is treated as hidden.
			if (visibility == View.VISIBLE)
			{
				// Window, view and attach callbacks all arrive here; the latch lets only the first
				// VISIBLE after a hidden state register the banner and show an ad.
				if (wasVisible == false)
				{
					wasVisible = true;

					Logger.debug("Open!");
					ViewRegistry.register(this);

					if (isWellConstructed)
					{
						showNextAd();
					}
				}
			}
			else
			{
				if (wasVisible == true)
				{
					wasVisible = false;

					reportImpression();
					stopRefresh();
					ViewRegistry.unregister(this);
					
					Logger.debug("Close!");
				}
			}
		}
		catch (Throwable ex)
		{
			Logger.error(ex);
		}
	}

	@Override
	protected final void onWindowVisibilityChanged(int visibility)
	{
		handleVisibility(visibility);
		super.onWindowVisibilityChanged(visibility);
	}

	@Override
	protected final void onVisibilityChanged(View changedView, int visibility)
	{
		// Called for changes to this view or an ancestor; the changed view's new visibility is
		// applied as this banner's.
		handleVisibility(visibility);
		super.onVisibilityChanged(changedView, visibility);
	}

	@Override
	protected final void onAttachedToWindow()
	{
        super.onAttachedToWindow();
        Logger.debug("AdLivoBanner onAttachedToWindow ");
        
		// Attaching counts as becoming visible even before any visibility callback arrives.
		handleVisibility(View.VISIBLE);
	}

	@Override
	protected final void onDetachedFromWindow()
	{
		Logger.debug("AdLivoBanner onDetachedFromWindow ");

		if (isWellConstructed)
		{
			clearAds();
			handleVisibility(View.GONE);
		}

		try
		{
			super.onDetachedFromWindow();
		}
		catch (IllegalArgumentException ex)
		{
		}
	}
	
	private void restartRefresh()
	{
		// Stopping first keeps at most one AdDisplayTimer per banner.
		stopRefresh();
		refreshThread = new AdDisplayTimer(this);
		refreshThread.start();
	}
	
	private void stopRefresh()
	{
		try
		{
			if (refreshThread != null)
			{
				// requestStop sets the stop flag and interrupts the thread; dropping the reference
				// lets restartRefresh start a fresh thread.
				refreshThread.requestStop();
				refreshThread.interrupt();
				refreshThread = null;
			}
		}
		catch (Throwable e)
		{
			Logger.error(e);
		}
	}

	@Override
	public final void onClick(View view)
	{
		Logger.info("==================================================== Banner onClick");
		Logger.info("Banner onClick IsWellConstructed " + isWellConstructed);
		if (isWellConstructed)
		{
			try
			{
				Logger.info("CurAdHeader " + currentAd + " ContentType:" + currentAd.mContentType + " interval:" + (TimeUtil.now() - lastShowTime));
				// A click needs a current ad and more than 1000 elapsed since lastShowTime;
				// otherwise it is ignored.
				if (currentAd != null && TimeUtil.now() - lastShowTime > 1000)
				{
					if (!NetworkUtil.isNetworkAvailable())
					{
						// Without a network, a message is posted instead of performing the click.
						AdLivo.postMessage("현재 인터넷에 연결되어 있지 않습니다.");
					}
					else
					{
						// Ads whose content type is ContentType.None drop the click; any other ad
						// hands it to the current slot.
						if (currentAd.mContentType != ContentType.None)
						{
							slots[currentIndex].performClick();
						}
					}
				}
			}
			catch (Throwable e)
			{
				Logger.error(e);
			}
		}
		Logger.info("====================================================");
	}
}
