/*
 * Creates a native request handle from credentials and a license, then uses it to register a
 * device and to look up a UID by MAC address. Native outputs land in fixed buffers, 256 bytes for
 * the message and 64 for the password and UID, and are cut at the first zero byte.
 */
package com.syvavio.sat;

import com.syvavio.sat.jna.SatJnaWrapper;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public class SatRequest {
	public SatJnaWrapper satLib;
	private Pointer pSatRequest;

	public SatRequest(SatJnaWrapper satLib, String username, String password, P2pLicense p2pLicense) {
		this.satLib = satLib;
		this.pSatRequest = satLib.CreateSatRequest(username, password, p2pLicense.getRawP2pLicense());
	}

	public RegisterResponse register(String sid, Pointer deviceEntryRequest, String activationCode) {
		byte[] tMessage = new byte[256];
		byte[] tPassword = new byte[64];
		this.satLib.RegisterDevice(pSatRequest, sid, deviceEntryRequest, activationCode, tMessage, tPassword);
		RegisterResponse registerResponse = new RegisterResponse();
		registerResponse.message = Native.toString(tMessage);
		registerResponse.password = Native.toString(tPassword);
		return registerResponse;
	}
	
	public String getUid(String macAddress)	{
		byte[] tUid = new byte[64];
		this.satLib.GetUid(pSatRequest, tUid, macAddress);
		String uid = Native.toString(tUid);
		return uid;
	}
}
