/*
 * Static hub of the SDK. `init` stores the application context once, registers server settings,
 * requests location and schedules a repeating broadcast; later calls reach that context through
 * `getAppContext`, which throws until `init` has run. `isReadyForJob` gates ad work: it needs a
 * network, registers the device with the server when no device index is stored, and requires a
 * two-letter country code. It reads and writes the shared `AdState` between `getInstance` and
 * `release`. Server sends go through `isReachable`, which tries `probeConnection` at most twice.
 * `launchAdActivity` and `requestShortCutAd` are entry points that call `init` before starting the
 * ad screen or a background thread.
 */
package com.cyrelix.adlivo.androidsdk;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.jm.co.shallwead.sdk.ShallWeAdActivity;
import com.cyrelix.adlivo.base.AdServers;
import com.cyrelix.adlivo.base.HashUtil;
import com.cyrelix.adlivo.common.ClientType;
import com.cyrelix.adlivo.log.Logger;
import com.cyrelix.adlivo.core.AppContext;
import com.cyrelix.adlivo.core.SdkHost;
import com.cyrelix.adlivo.util.NetworkUtil;
import com.cyrelix.adlivo.data.AdInfo;
import com.cyrelix.adlivo.message.DeviceRegisterMessage;
import com.cyrelix.adlivo.message.JmmMessage;
import com.cyrelix.adlivo.net.ServerRegistry;
import com.cyrelix.adlivo.security.ServerCertificate;
import com.cyrelix.adlivo.util.TimeUtil;

import java.io.IOException;

public final class AdLivo implements SdkHost {
	/**
	 * Set only by the first `init` call and never cleared afterwards; it holds the application
	 * context rather than an activity, so it does not tie the SDK to any one screen.
	 */
	private static Context appContext = null;
	static Context getAppContext(){
        // Use before `init` fails loudly here, whereas `getContext` below simply returns null in
        // that case.
        if(appContext==null) throw new NullPointerException("invalid null pointer for Appl Context");
		return appContext;
	}
	@Override
	public final Context getContext() {
		return appContext;
	}

    /**
     * Enlarges UI on big, low-density screens. A 1280x800 display at 160 dpi gives lengthMax 1280
     * with density at or below medium, so the factor is 1.5. A 1920x1080 display at 480 dpi keeps
     * 1.0.
     */
    static float getScaleFactor(){
        DisplayMetrics metrics = getAppContext().getResources().getDisplayMetrics();
        float factor = 1.0f;
        int lengthMax = (metrics.widthPixels > metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels );
        if (lengthMax >= 1024 && metrics.densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
            factor = 1.5f;
        }
        return factor;
    }

	/**
	 * Adds 0.5 before truncating so the result rounds to the nearest pixel: 60 dp at density 1.5
	 * gives 90.5, cast to 90.
	 */
	static int dpToPx(float dpValue) {
	            float scale = getAppContext().getResources().getDisplayMetrics().density;
	            return (int) (dpValue * scale + 0.5);
	    }
	
    static void launchAdActivity(Context context, AdInfo adInfo) {


		if(context == null) throw new NullPointerException("Parameter Context can not be null." );
		// With no network the call returns silently and no ad screen is started.
		if (!NetworkUtil.isNetworkAvailable()) {
			return;
		}

		try{
			// Makes sure the static context and server settings exist; this does nothing when
			// `init` already ran.
			init(context.getApplicationContext());
			// FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as the application, start
			// the screen. The ad key and link URL are the extras the ad view reads back.
			context.startActivity(new Intent(context, ShallWeAdActivity.class)
			.putExtra("AdKey", adInfo.mAdKey)
			.putExtra(AdLivoActivity.Intent_LinkURL_String, adInfo.mLinkURL)
			.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			// The fade transition can only be applied when the caller is an Activity.
			if(context instanceof Activity) ((Activity)context).overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		}catch(Throwable ex){Logger.error(ex);}

    }

    /**
     * Returns true only when every check passes. The do/while(false) lets each failed check break
     * straight to the return with false, and any throwable is logged and also yields false.
     */
    static boolean isReadyForJob() {
		boolean good = false;
		try {
			do{
			  if(!NetworkUtil.isNetworkAvailable()) {
				Logger.debug("checkGoodForJob: unusable network");
				break;
			  }

              try {
                  // Each `getInstance` is paired with the `release` in the finally block, which
                  // runs on every break as well.
                  AdState adState = AdState.getInstance();
                  Logger.debug("checkGoodForJob 1 "+adState.mDevice_Local.mDeviceIDX);
                  // Registration runs only while no positive device index is stored; once an index
                  // exists, later calls go straight to the country check.
                  if (adState.mDevice_Local.mDeviceIDX <= 0) {
                      DeviceRegisterMessage jmm = new DeviceRegisterMessage();
                      jmm.Call_AppPackage = getAppContext().getPackageName();
                      TelephonyManager tm = (TelephonyManager) getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
                      // Joins telephony identifiers (each replaced by "N" when null) with the
                      // secure Android ID, or uses "NoTM_" plus the Android ID when there is no
                      // telephony service; only the hash of this string is sent.
                      String udid = (tm == null ? "NoTM_"
                              + Settings.Secure.getString(getAppContext().getContentResolver(),
                              Settings.Secure.ANDROID_ID)
                              : ("" + (tm.getDeviceId() != null ? tm.getDeviceId() : "N") + "_"
                              + (tm.getSimSerialNumber() != null ? tm.getSimSerialNumber()
                              : "N") + "_" + Settings.Secure.getString(
                              getAppContext().getContentResolver(),
                              Settings.Secure.ANDROID_ID)));
                      jmm.Call_UDID = HashUtil.hash(udid);
                      jmm.Call_Platform = "Android";
                      jmm.Call_OSVersion = Build.VERSION.SDK_INT;

                      TelephonyManager manager = (TelephonyManager)getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
                      // With no telephony service or no SIM, both operator fields get "NonUsim";
                      // otherwise a null value becomes an empty string.
                      if(manager == null || manager.getSimState()  == TelephonyManager.SIM_STATE_ABSENT){
                          jmm.Call_NetworkOperator = "NonUsim";
                          jmm.Call_NetworkOperatorName = "NonUsim";
                      }
                      else{
                          jmm.Call_NetworkOperator = manager.getNetworkOperator();
                          if(jmm.Call_NetworkOperator==null) jmm.Call_NetworkOperator="";
                          jmm.Call_NetworkOperatorName = manager.getNetworkOperatorName();
                          if(jmm.Call_NetworkOperatorName==null) jmm.Call_NetworkOperatorName="";
                      }
                      jmm.Call_PhoneBrand = Build.BRAND;
                      jmm.Call_PhoneModel = Build.MODEL;

                      // A failed send, even after the retry, or an unconfirmed reply ends the
                      // check with false and stores nothing.
                      if (!isReachable(jmm)) {
                          Logger.debug("checkGoodForJob 2 sendjmm fail");
                          break;

                      } else {
                          Logger.debug("checkGoodForJob 2 sendjmm success AppConfirmed:" + jmm.Reply_AppConfirmed);
                          if (!jmm.Reply_AppConfirmed) {
                              break;

                          } else {
                              // These reply values are written to the state object here and
                              // persisted by `flushState` further down.
                              adState.mDevice_Local.mDeviceIDX = jmm.Reply_DeviceIDX;
                              adState.mDevice_Local.mPermittedLocation = jmm.Reply_PermittedLocation;
                              nick = jmm.Reply_Nick;
                          }
                      }
                  }
                  // Also catches a confirmed reply whose device index is still zero or negative.
                  if(adState.mDevice_Local.mDeviceIDX<=0){
                      Logger.debug("checkGoodForJob 3 DeviceIDX "+adState.mDevice_Local.mDeviceIDX );
                      break;
                  }
                  // The stored country changes only for a fresh two-letter code that differs from
                  // it. Any other code keeps the old value, and the check fails if the stored
                  // value is not two letters either.
                  String iso =LocationState.getCountryIso();
                  if(iso.length()==2 && 0!=iso.compareTo(adState.mDevice_Local.mLastKnownCountryISO)) {
                      adState.mDevice_Local.mLastKnownCountryISO = iso;
                  }
                  if (adState.mDevice_Local.mLastKnownCountryISO.length() != 2) {
                      IOException ioex = new IOException("checkGoodForJob: 3.Country 1ex "+adState.mDevice_Local.mLastKnownCountryISO);
                      Logger.error(ioex);
                      break;
                  }
                  // Persists the changes above; it is reached only when every earlier check
                  // passed.
                  AdState.flushState();
              } catch (IOException e) {
                  Logger.error(e);
                  Logger.debug("checkGoodForJob: ioex "+e.getMessage() );
                  break;
              } finally {
                  AdState.release();
              }
              good=true;
			}while(false);
		} catch (Throwable ex) {
			Logger.error(ex);
			Logger.debug("checkGoodForJob: ex "+ex.getMessage() );
		}
		return good;
    }
    /**
     * Decided once in `init` from the package name; null means not yet decided.
     */
    private static Boolean whitelistedApp = null;

    /**
     * Fills device info into the message, then sends with a 5000 ms timeout only when
     * `AdServers.canSend` allows it. Any throwable counts as a failed send.
     */
    private static boolean probeConnection(JmmMessage jmm){
        boolean valid = false;
        try {
            RequestTask.fillDeviceInfo(jmm);
            if(AdServers.canSend(jmm)) valid = NetworkUtil.sendRequest(jmm, 5000);
        } catch (Throwable ex) {
            Logger.error(ex);
        }
        return valid;

    }
	
    /**
     * At most two attempts with the same message; the second runs only if the first fails.
     */
    static boolean isReachable(JmmMessage jmm){
        boolean valid = probeConnection(jmm);
        if(!valid) valid = probeConnection(jmm);
        return valid;
    }

    /**
     * Only the first call does the setup, because `appContext` is set at its start and checked on
     * entry. It must be set before the whitelist check, which reads it through `getAppContext`.
     */
    static void init(Context context) {

        if(appContext == null) {
            appContext = context.getApplicationContext();
            final AdLivo sdk = new AdLivo();
            // port is picked at random from 4600 to 4609
            final int SSL_PORT = 4600 + (int)Math.floor(Math.random()*10);
            final ServerCertificate serverCertificates[] = AdServers.serverCertificates;
            final String userAgentString = JmmMessage.buildUserAgent(ClientType.AndroidApp);

            // True only when the host app's package name matches one of three hard-coded names.
            if (whitelistedApp == null) {
                if (AdLivo.getAppContext().getApplicationInfo().packageName.compareTo("com.shallwead.android") == 0) whitelistedApp = true;
                else if(AdLivo.getAppContext().getApplicationInfo().packageName.compareTo("com.cyrelix.studymaster.androidapp") == 0) whitelistedApp = true;
                else if(AdLivo.getAppContext().getApplicationInfo().packageName.compareTo("com.bookpal.alone2") == 0) whitelistedApp = true;
                else whitelistedApp = false;
            }

            // The new instance is passed as the `SdkHost`, so shared code reaches the context
            // through `getContext`.
            AppContext.initialize(sdk, "ad2.adserver.example", "ad2.adserver.example", SSL_PORT, serverCertificates, userAgentString, whitelistedApp);
            ServerRegistry.register(AdServers.servers, AdServers.servers);
            LocationHelper.requestLocation();
            AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
            PendingIntent polling = PendingIntent.getBroadcast(appContext, 0, new Intent(appContext, AdLivoReceiver.class), PendingIntent.FLAG_IMMUTABLE);
            // Inexact RTC alarm, which does not wake the device. It first fires one interval from
            // now and then repeats every interval, broadcasting to the receiver.
            alarmManager.setInexactRepeating(AlarmManager.RTC, TimeUtil.now() + AdLivoReceiver.getInterval(), AdLivoReceiver.getInterval(), polling);
        }
    }
    /**
     * Cached after the first successful read from the manifest.
     */
    static private String appKey = null;
	static String getAppKey(){
        // Read from the manifest meta-data. A failure, including missing meta-data, is logged and
        // leaves the value null, so the next call tries again.
        if(appKey==null){
            try {
                ApplicationInfo app_info = getAppContext().getPackageManager().
                        getApplicationInfo(getAppContext().getPackageName(), PackageManager.GET_META_DATA);
                appKey = app_info.metaData.getString("ShallWeAd_AppKey");
            } catch (Throwable ex) {
                Logger.error(ex);
            }
        }
		// A missing key surfaces as IllegalArgumentException on every call until the manifest
		// provides one.
		if (appKey == null)
			throw new IllegalArgumentException("unknown app");
		return appKey;
	}
	/**
	 * Both timeouts are 20000 ms; the ad view also records this value as the viewing time when an
	 * outside app was opened.
	 */
	static int getTimeout() {
		return 20000;
	}

	static int getReadTimeout() {
		return 20000;
	}

    /**
     * Throttled to one request per 180000 ms. For example, with the last request at 1,000,000 and
     * now at 1,100,000, 920,000 < 1,000,000, so it is too early. The dismiss listener still runs
     * after 50 ms so the caller's flow continues. A stored time at or after now does not block.
     */
    public static void requestShortCutAd(Activity activity, DialogInterface.OnDismissListener dismissListener) {

        Logger.debug("AdLivo requestShortCutAd "+lastShortCutRequestTime);
        long nowTime = TimeUtil.now();
        if(nowTime - 180000L<lastShortCutRequestTime && lastShortCutRequestTime<nowTime){
            Logger.debug("AdLivo requestShortCutAd tooEarly");
            AppContext.getHandler().postDelayed(new DismissRunnable(dismissListener), 50);
            return;
        }
        // Recorded before `init` and the thread start, so a request that later fails still opens a
        // new three-minute window.
        lastShortCutRequestTime = nowTime;
        init(activity);
        new ShortCutAdThread(dismissListener, activity).start();

    }
    private static long lastShortCutRequestTime=0;


    /**
     * Posted to the shared handler, so the toast runs on that handler's thread.
     */
    static void postMessage(String message){
        AppContext.getHandler().post(new ToastRunnable(message));
    }
	/**
	 * Filled from a confirmed registration reply in `isReadyForJob`.
	 */
	private static String nick = "";
	
	/**
	 * Reports false when the state cannot be read; `release` runs in either case.
	 */
	static boolean isLocationPermitted() {
		try{
			AdState adState = AdState.getInstance();
			return adState.mDevice_Local.mPermittedLocation;
		}catch(Exception ex){
			Logger.error(ex);
			return false;
		}finally{ AdState.release(); }
	}
	/**
	 * Saves the flag at once; a failure is only logged, so callers cannot tell whether it was
	 * stored.
	 */
	static void grantLocationPermission(){
		try{
			AdState adState = AdState.getInstance();
			adState.mDevice_Local.mPermittedLocation = true;
            AdState.flushState();
		}catch(Exception ex){
			Logger.error(ex);
		}finally{ AdState.release(); }
	}
	
	static RequestTask newRequest(JmmMessage jmm) {
		return new RequestTask(jmm);
	}
	
}
