package com.cyrelix.adlivo.androidsdk;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** Each test starts the SDK afresh in its own Robolectric application. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
	protected Application app;

	@Before
	public void startSdk() throws Exception {
		app = RuntimeEnvironment.getApplication();
		setStatic(AdLivo.class, "appContext", null);
		setStatic(AdLivo.class, "appKey", null);
		setStatic(AdLivo.class, "lastShortCutRequestTime", 0L);
		setStatic(AdState.class, "refCount", 0);
		setStatic(AdState.class, "instance", null);
		AdLivo.init(app);
	}

	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
