/*
 * Marker type for download results; ShortCutRequest implements it.
 */
package com.cyrelix.adlivo.listener;

public interface AdDownloadResult {
}
