/*
 * Runs the same register-and-tunnel sequence as the direct JNA example through the factory,
 * license, request and tunnel wrappers, reaching into the wrapped library only to build the device
 * entry request. The license supplies the signal server for the tunnel, and the uid plus the
 * registration password authenticate it before the tunnel is opened.
 */
package com.syvavio.example;

import com.syvavio.sat.P2pFactory;
import com.syvavio.sat.P2pLicense;
import com.syvavio.sat.P2pTunnel;
import com.syvavio.sat.RegisterResponse;
import com.syvavio.sat.SatRequest;
import com.syvavio.sat.jna.SatJnaWrapper;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public class SatMain {

	public static void main(String[] args) throws InterruptedException{
		// Create P2pFactory
		P2pFactory p2pFactory = P2pFactory.getInstance("");

		// Create P2pLicense
		P2pLicense p2pLicense = p2pFactory.createLicense("");
		
		// Get Signal Server Address
		String signalServerAddress = p2pLicense.getSignalServerAddress();
		int[] signalServerPort = p2pLicense.getSignalServerPort();
			 
		// Set macAddress and activationCode
		String macAddress = "999999999999";
		String activationCode = "";
		
		// Create SatRequest
		SatRequest satRequest = p2pFactory.createSatRequest("demo_user", "<password>", p2pLicense);
		
		// Create deviceEntryRequestPtr
		SatJnaWrapper satLib = satRequest.satLib;
		Pointer device_entry_request = satLib.CreateDeviceEntryRequest("DEMO_DEVICE", "Syvavio", "SAT", "0.0.0.1", "", macAddress, "");
		satLib.AddDeviceFuncticion(device_entry_request, "TEST", "this://", 1019, 1019, "/demo.php");
		
		// Register Device
		RegisterResponse registerResponse = satRequest.register(macAddress, device_entry_request , activationCode);
		satLib.ClearDeviceEntryRequest(device_entry_request);
		
		// Get Uid
		String uid = satRequest.getUid(macAddress);
		
		// Create Caller
		P2pTunnel p2pTunnel = p2pFactory.createTunnelCaller();
		p2pTunnel.setSignalServer(signalServerAddress, signalServerPort);
		p2pTunnel.start();
		p2pTunnel.authenticate(uid, registerResponse.password);
		
		// Connect Tunnel
		String targetUid = "A01CC-000EAEA2463E";
		int targetPort = 80;
		p2pTunnel.connect(targetUid);
		int localPort = 0;
		// Polls once per second, and only a zero port is retried: any positive or negative result
		// breaks out before the sleep.
		while ( localPort == 0 ) {
			byte[] local_addr= new byte[64];
			localPort = p2pTunnel.connectTunnel(targetUid, "127.0.0.1", targetPort, local_addr);
			String local_address = Native.toString(local_addr);
			if ( localPort < 0 || localPort > 0 ) {
				break;
			}
			Thread.sleep(1000);
		}
		
		//Stop Tunnel
		p2pTunnel.stop();
	}
}
