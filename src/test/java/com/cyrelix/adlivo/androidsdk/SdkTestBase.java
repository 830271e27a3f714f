package com.cyrelix.adlivo.androidsdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import stubs.AdServerStub;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(stub.getPort()));
		}
		stub.reports.clear();
		app = RuntimeEnvironment.getApplication();
		if (System.getProperty("adlivo.log") != null) org.robolectric.shadows.ShadowLog.stream = System.out;
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		setStatic(AdLivo.class, "appContext", null);
		setStatic(AdLivo.class, "appKey", null);
		setStatic(AdLivo.class, "lastShortCutRequestTime", 0L);
		setStatic(AdState.class, "refCount", 0);
		setStatic(AdState.class, "instance", null);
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

	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
