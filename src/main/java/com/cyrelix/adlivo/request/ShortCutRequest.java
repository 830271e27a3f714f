/*
 * Message whose reply lists shortcut ads; it is also an AdDownloadResult, so it can be handed to
 * an AdDownloadListener.
 */
package com.cyrelix.adlivo.request;

import com.cyrelix.adlivo.data.AdInfo;
import com.cyrelix.adlivo.listener.AdDownloadResult;
import com.cyrelix.adlivo.message.JmmMessage;
import com.cyrelix.adlivo.util.AdList;

public class ShortCutRequest extends JmmMessage implements AdDownloadResult {
	public AdList<AdInfo> Reply_ShortCutAds = new AdList<AdInfo>(AdInfo.class);
}
