/*
 * Callback that receives an AdDownloadResult once ads have been downloaded.
 */
package com.cyrelix.adlivo.listener;

public interface AdDownloadListener {
	void onAdsDownloaded(AdDownloadResult result);
}
