/*
 * Device registration message. Call_ fields carry the app and phone details out to the server.
 * Reply_ fields start as empty, false or -1 until an answer is loaded into them.
 */
package com.cyrelix.adlivo.message;

public class DeviceRegisterMessage extends JmmMessage {
	public String Call_AppPackage = "";
	public String Call_UDID = "";
	public String Call_Platform = "";
	public int Call_OSVersion = 0;
	public String Call_NetworkOperator = "";
	public String Call_NetworkOperatorName = "";
	public String Call_PhoneBrand = "";
	public String Call_PhoneModel = "";

	public boolean Reply_AppConfirmed = false;
	public long Reply_DeviceIDX = -1;
	public boolean Reply_PermittedLocation = false;
	public String Reply_Nick = "";
}
