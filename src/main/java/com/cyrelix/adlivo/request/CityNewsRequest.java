/*
 * Message sending a location and receiving one city news item as an AdInfo.
 */
package com.cyrelix.adlivo.request;

import com.cyrelix.adlivo.data.AdInfo;
import com.cyrelix.adlivo.data.AdLocation;
import com.cyrelix.adlivo.message.JmmMessage;

public class CityNewsRequest extends JmmMessage {
	public AdLocation Call_Location = new AdLocation();

	public AdInfo Reply_News = new AdInfo();
}
