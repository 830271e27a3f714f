/*
 * Message carrying an ad key, how long the ad was viewed and the location.
 */
package com.cyrelix.adlivo.request;

import com.cyrelix.adlivo.data.AdLocation;
import com.cyrelix.adlivo.message.JmmMessage;

public class ContentViewRequest extends JmmMessage {
	public AdLocation Call_Location = new AdLocation();
	public String Call_AdKey = "";
	public int Call_AdViewDuration = 0;
}
