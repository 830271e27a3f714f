/*
 * Message carrying a list of AdRequest records, one per banner view.
 */
package com.cyrelix.adlivo.request;

import com.cyrelix.adlivo.message.JmmMessage;
import com.cyrelix.adlivo.model.AdRequest;
import com.cyrelix.adlivo.util.AdList;

public class ShowAdRequest extends JmmMessage {
	public AdList<AdRequest> Call_RequestedAdKeys = new AdList<AdRequest>(AdRequest.class);
}
