/*
 * Downloads the two images for a shortcut ad on a background thread: cache type 30 is decoded into
 * the dialog's iconBitmap and cache type 31 into adImage. If either request fails, the dialog is
 * dismissed and nothing more happens. When both succeed, an ImageSetTask is posted to the
 * AppContext handler to show the ad image.
 */
package com.cyrelix.adlivo.androidsdk;

import android.graphics.BitmapFactory;

import com.cyrelix.adlivo.request.ImageRequest;
import com.cyrelix.adlivo.core.AppContext;
import com.cyrelix.adlivo.util.NetworkUtil;

final class ImageLoaderTask implements Runnable {
	final ShortcutDialogView view;

	ImageLoaderTask(ShortcutDialogView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		ImageRequest imageRequest = new ImageRequest();
		imageRequest.Call_CacheKey = view.ad.mAdKey;
		imageRequest.Call_CacheType = 30;
		imageRequest.Call_DeviceWidth = NetworkUtil.getScreenWidth()	;
		imageRequest.Call_LocalLastModified = 0;
		if (!AdLivo.isReachable(imageRequest)) {
			view.dialog.dismiss();
			return;
		}
		// The icon is stored before the second request starts; until then, InstallClickListener
		// would find iconBitmap unset.
		view.iconBitmap = BitmapFactory.decodeByteArray(
				imageRequest.Reply_Buffer,
				0,
				imageRequest.Reply_Buffer.length);
		imageRequest = new ImageRequest();
		imageRequest.Call_CacheKey = view.ad.mAdKey;
		imageRequest.Call_CacheType = 31;
		imageRequest.Call_DeviceWidth = NetworkUtil.getScreenWidth()	;
		imageRequest.Call_LocalLastModified = 0;
		if (!AdLivo.isReachable(imageRequest)) {
			view.dialog.dismiss();
			return;
		}
		view.adImage = BitmapFactory.decodeByteArray(
				imageRequest.Reply_Buffer,
				0,
				imageRequest.Reply_Buffer.length);

		// View changes are left to ImageSetTask on the handler's thread; this thread only
		// downloads and decodes.
		AppContext.getHandler().post(new ImageSetTask(this));
	}
}
