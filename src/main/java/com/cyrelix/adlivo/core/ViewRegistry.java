/*
 * Synchronized static list of views; register skips a view already present, so a single remove in
 * unregister always takes it out.
 */
package com.cyrelix.adlivo.core;

import android.view.View;

import java.util.ArrayList;

// the SDK's live views
public final class ViewRegistry {
	private static final ArrayList<View> views = new ArrayList<View>();

	public static synchronized void register(View view) {
		if (!views.contains(view)) views.add(view);
	}

	public static synchronized void unregister(View view) {
		views.remove(view);
	}
}
