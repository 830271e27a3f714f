package com.cyrelix.adlivo.task;

import android.os.Handler;

import com.cyrelix.adlivo.listener.AdDownloadListener;
import com.cyrelix.adlivo.listener.AdDownloadResult;
import com.cyrelix.adlivo.log.Logger;
import com.cyrelix.adlivo.message.JmmMessage;

/**
 * A message sent to the ad server on its own thread; the subclass's run() sends it.
 */
public class BaseRequestTask extends Thread {
	public final JmmMessage request;
	public int retries = 3;
	public int timeout = 20000; // ms, of each try
	public Handler sender = null;
	public AdDownloadListener listener = null;

	public BaseRequestTask(JmmMessage request) {
		this.request = request;
	}

	/**
	 * A listener may be set only when request is an AdDownloadResult, or this cast throws.
	 */
	public void onSuccess() {
		if (listener != null) listener.onAdsDownloaded((AdDownloadResult) request);
	}

	public void onFailure() {
		// DeviceRegistrationTest matches this exact text.
		Logger.info("request failed: " + request.getClass().getSimpleName());
	}
}
