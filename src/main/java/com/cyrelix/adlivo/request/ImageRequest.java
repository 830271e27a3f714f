/*
 * Message for one cache file; Manager_Cache sends it and stores a non-empty Reply_Buffer in the
 * cache.
 */
package com.cyrelix.adlivo.request;

import com.cyrelix.adlivo.message.JmmMessage;

public class ImageRequest extends JmmMessage {
	public String Call_CacheKey = "";
	public int Call_CacheType = 0;
	public int Call_DeviceWidth = 0;
	public long Call_LocalLastModified = 0;

	public byte[] Reply_Buffer = new byte[0];
}
