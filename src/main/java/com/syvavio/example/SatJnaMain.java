/*
 * Drives one complete session by calling the native library's JNA interface directly: it reads
 * server details from a license, registers a device and fetches its uid, then logs a tunnel caller
 * into the signal server and retries until a tunnel to a remote uid opens. Results come back
 * through caller-allocated buffers and holders, so the order matters: login needs the uid and the
 * registration password.
 */
package com.syvavio.example;

import com.syvavio.sat.jna.SatJnaWrapper;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.util.Arrays;

public class SatJnaMain {

	public static void main(String[] args) throws InterruptedException{
		// The search path is keyed by the same name given to loadLibrary, so it has to be
		// registered before loading.
		NativeLibrary.addSearchPath("SAT_JNA_WRAPPER", "E:\\eclipse_workspace\\SAT_JNA\\lib");
		SatJnaWrapper satLib = Native.loadLibrary("SAT_JNA_WRAPPER", SatJnaWrapper.class);
		satLib.SetDebugLevel(3);

		int ret = 0;
		String macAddress = "999999999999";
		
		//Create License
		Pointer license = satLib.CreateLicense("E:\\eclipse_workspace\\SAT_JNA\\source\\license_N99JT");
		
		//Find Sat Server
		byte[] tSatServerAddress = new byte[64];
		IntByReference tSatServerPort = new IntByReference();
		// The native side writes a zero-terminated address into the 64-byte buffer and the port
		// into the holder; Native.toString stops at the first zero byte.
		satLib.GetSatServer(license, tSatServerAddress, tSatServerPort);
		String satServerAddress = Native.toString(tSatServerAddress);
		int satServerPort = tSatServerPort.getValue();
		System.out.println(satServerAddress);
		System.out.println(satServerPort);

		//Find IM server
		byte[] tSignalServerAddress = new byte[64];
		int tSignalServerPortCount = 5;
		// Room for five native ints; this same Memory block and count are handed to
		// SetSignalServer later, so it must stay referenced until then.
		Pointer tSignalServerPort = new Memory((tSignalServerPortCount) * Native.getNativeSize(int.class));
		satLib.GetSignalServer(license,tSignalServerAddress,tSignalServerPort,tSignalServerPortCount);
		String signalServerAddress = Native.toString(tSignalServerAddress);
		int[] signalServerPort = tSignalServerPort.getIntArray(0, tSignalServerPortCount);
		System.out.println(signalServerAddress);
		System.out.println(Arrays.toString(signalServerPort));
		

		// Create Sat Request
		Pointer satRequest = satLib.CreateSatRequest("demo_user" , "<password>" , license);
		
		// Create Device Function
		
		String sid = macAddress;
		String activationCode = "";
		Pointer device_entry_request = satLib.CreateDeviceEntryRequest("DEMO_DEVICE", "Syvavio", "SAT", "0.0.0.1", "", macAddress, "");
		
		satLib.AddDeviceFuncticion(device_entry_request, "TEST", "this://", 1019, 1019, "/demo.php");

		
		
		
		// register device
		byte[] tMessage = new byte[256];
		byte[] tPassword = new byte[64];
		// Both buffers are filled natively; the password returned here is the one Authenticate
		// uses further down.
		satLib.RegisterDevice(satRequest, sid, device_entry_request, activationCode , tMessage, tPassword);
		satLib.ClearDeviceEntryRequest(device_entry_request);
		
		String message = Native.toString(tMessage);
		String password = Native.toString(tPassword);
		System.out.println(message);
		System.out.println(password);

		// Get UID
		byte[] tUid = new byte[64];
		satLib.GetUid(satRequest, tUid , macAddress);
		String uid = Native.toString(tUid);
		System.out.println(uid);
		
		// Connect Tunnel
		String targetUid = "G01CC-0022240001C2";
		int targetPort = 80;
		
		byte[] local_addr = new byte[64];

		// Create a caller 
		Pointer tunnel = satLib.CreateTunnelCaller();
		
		// Set signal server 
		satLib.SetSignalServer(tunnel, signalServerAddress , tSignalServerPort ,  tSignalServerPortCount);
		
		// Start service
		satLib.Start(tunnel);
		
		// Login to IM server 
		satLib.Authenticate(tunnel, uid , password);
		
		// Add a remote device
		satLib.Connect(tunnel, targetUid);
		
		// After remote device online,connect to tunnel
		IntByReference tLocalPort = new IntByReference();
		// Retries once per second while ConnectTunnel returns a positive value; the first zero or
		// negative result ends the loop, and tLocalPort then holds what was written.
		do {
			ret = satLib.ConnectTunnel(tunnel, targetUid, "127.0.0.1", targetPort, tLocalPort, local_addr);
			Thread.sleep(1000);
		} while (ret > 0);
		
		// If connected, local port will output
		int localPort = tLocalPort.getValue();
		System.out.println(localPort);
		
		// Stop services
		satLib.Stop(tunnel);
	}
}
