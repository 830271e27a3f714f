/*
 * Message asking for the ad headers of one show type near a location; the reply fills the header
 * list and the polling interval in milliseconds until the next fetch.
 */
package com.cyrelix.adlivo.request;

import com.cyrelix.adlivo.data.AdInfo;
import com.cyrelix.adlivo.data.AdLocation;
import com.cyrelix.adlivo.message.JmmMessage;
import com.cyrelix.adlivo.type.ShowType;
import com.cyrelix.adlivo.util.AdList;

public class AdListRequest extends JmmMessage {
	public ShowType Call_ShowType = ShowType.HTMLBanner;
	public AdLocation Call_Location = new AdLocation();

	public AdList<AdInfo> Reply_AdHeaders = new AdList<AdInfo>(AdInfo.class);
	public long Reply_PollingInterval = 0; // ms
}
