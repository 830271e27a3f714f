/*
 * Finds the SDK's directories under the host app's context: a cache directory and a versioned
 * directory among the app's private files.
 */
package com.jm.co.shallwead.sdk;

import android.content.Context;

import com.cyrelix.adlivo.core.AppContext;

import java.io.File;
import java.io.IOException;

public final class ExSDKManager {
	private static Context context() {
		return AppContext.getInstance().getContext();
	}

	public static File getAdLivoCacheDir() {
		File dir = new File(context().getCacheDir(), "adlivo");
		// Creates the directory when absent; the path is returned either way.
		dir.mkdirs();
		return dir;
	}

	// holds adlivo_data and adlivo_ras
	public static File getAdLivoVerDir() throws IOException {
		// Fails with an IOException before initialize has run instead of using a null host.
		if (AppContext.getInstance() == null) throw new IOException("AdLivo is not initialized");
		File dir = new File(context().getFilesDir(), "adlivo13");
		// Throws only when the directory is absent and cannot be created.
		if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
		return dir;
	}
}
