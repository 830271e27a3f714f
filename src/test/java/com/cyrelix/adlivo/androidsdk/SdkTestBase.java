package com.cyrelix.adlivo.androidsdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.cyrelix.adlivo.data.AdInfo;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.AdServerStub;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Each test starts the SDK afresh in its own Robolectric application, with the stand-in server behind the proxy. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
	static AdServerStub stub;
	protected Application app;

	@Before
	public void startSdk() throws Exception {
		if (stub == null) {
			stub = new AdServerStub(0, new File("stubs/data"), File.createTempFile("reports", ".log"));
			stub.start();
			stub.proxyThisJvm();
		}
		waitFor("the previous test's reports", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(thread -> thread instanceof AdFlushThread || thread instanceof RequestTask), 20000);
		stub.reports.clear();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		setStatic(AdLivo.class, "appContext", null);
		setStatic(AdLivo.class, "appKey", null);
		setStatic(AdLivo.class, "lastShortCutRequestTime", 0L);
		setStatic(AdState.class, "refCount", 0);
		setStatic(AdState.class, "instance", null);
		ArounderManager.updateThread = null;
		AdLivoBanner.pendingAd = null;
		AdLivo.init(app);
	}

	/** Runs the main looper, as Android would, until the condition holds. */
	static void waitFor(String what, Callable<Boolean> condition, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(50);
		}
	}

	/** Puts a banner on an activity's screen and waits for its first rotation. */
	static AdLivoBanner attachBanner() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final AdLivoBanner banner = new AdLivoBanner(activity);
		activity.setContentView(banner);
		waitFor("the first rotation", () -> banner.lastShowTime != -1, 20000);
		return banner;
	}

	/** The banner's next rotation shows this ad; the returned slot is what the banner put on screen. */
	static AdSlot showNext(AdLivoBanner banner, AdInfo ad) {
		AdLivoBanner.pendingAd = ad;
		banner.showNextAd();
		return banner.slots[banner.getCurrentIndex()];
	}

	void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
