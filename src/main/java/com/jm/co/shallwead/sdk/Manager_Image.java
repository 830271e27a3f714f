/*
 * Decodes images into Bitmaps from the cache, or for skin images from the classpath, and records
 * each under the owner object that asked for it. Every successful decode is added to that owner's
 * list, so loading the same key twice keeps two bitmaps. releaseAll removes the owner's list and
 * recycles every bitmap in it. Drawables made from those bitmaps must not be drawn after that.
 */
package com.jm.co.shallwead.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.cyrelix.adlivo.core.AppContext;
import com.cyrelix.adlivo.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.IdentityHashMap;

/**
 * Bitmaps from the cache, kept per owner (a Context, View or Dialog) until releaseAll(owner).
 */
public final class Manager_Image {
	/**
	 * Keys are compared by identity, so two owners that are equal() still get separate lists; all
	 * access is synchronized on this map.
	 */
	private static final IdentityHashMap<Object, ArrayList<Bitmap>> owned = new IdentityHashMap<Object, ArrayList<Bitmap>>();

	private static Bitmap keep(Object owner, Bitmap bitmap) {
		if (bitmap != null) {
			synchronized (owned) {
				ArrayList<Bitmap> bitmaps = owned.get(owner);
				if (bitmaps == null) owned.put(owner, bitmaps = new ArrayList<Bitmap>());
				bitmaps.add(bitmap);
			}
		}
		return bitmap;
	}

	private static Drawable drawable(Bitmap bitmap) {
		return bitmap == null ? null : new BitmapDrawable(AppContext.getInstance().getContext().getResources(), bitmap);
	}

	public static Bitmap acquire(Object owner, int type, String key) {
		// A missing cache file gives null without decoding; a file that fails to decode also gives
		// null and is not recorded.
		if (!Manager_Cache.isFileExist(type, key)) return null;
		return keep(owner, BitmapFactory.decodeFile(Manager_Cache.getFilePath_Cache(type, key)));
	}

	// the SDK's skin image: cache 80, else the classpath asset
	public static Drawable acquire_AssetDrawable(Object owner, String path) {
		Bitmap bitmap = acquire(owner, 80, path);
		if (bitmap == null) {
			// The classpath is tried only when the cache had no decodable image; the stream is
			// closed even if decoding throws.
			InputStream input = Manager_Image.class.getClassLoader().getResourceAsStream(path);
			if (input == null) {
				Logger.error("missing asset " + path);
				return null;
			}
			try {
				bitmap = keep(owner, BitmapFactory.decodeStream(input));
			} finally {
				try {
					input.close();
				} catch (IOException e) {
					Logger.error(e);
				}
			}
		}
		return drawable(bitmap);
	}

	public static Drawable acquire_WebDrawable(Object owner, String url) {
		return drawable(acquire(owner, 90, url));
	}

	public static void releaseAll(Object owner) {
		ArrayList<Bitmap> bitmaps;
		synchronized (owned) {
			// The list is taken out under the lock but recycled outside it; a second releaseAll
			// for the same owner finds nothing and does nothing.
			bitmaps = owned.remove(owner);
		}
		if (bitmaps != null) {
			for (Bitmap bitmap : bitmaps) bitmap.recycle();
		}
	}
}
