/*
 * Wraps a native license handle created from a license file path and reads server settings out of
 * it. Each getter makes its own native call with fresh buffers, keeps one output and discards the
 * rest, so the address and the port of a server come from two separate native calls.
 */
package com.syvavio.sat;

import com.syvavio.sat.jna.SatJnaWrapper;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

public class P2pLicense {
	private SatJnaWrapper satLib;
	private Pointer pP2pLicense;

	public P2pLicense(SatJnaWrapper satLib, String licensePath) {
		this.satLib = satLib;
		this.pP2pLicense = satLib.CreateLicense(licensePath);
	}

	public boolean IsValid() {
		return this.satLib.IsValid(this.pP2pLicense);
	}
	
	public Pointer getRawP2pLicense() {
		return this.pP2pLicense;
	}

	public String getSatServerAddress() {
		// The native call writes a zero-terminated address into this 64-byte buffer;
		// Native.toString stops at the first zero byte.
		byte[] tSatServerAddress = new byte[64];
		IntByReference tSatServerPort = new IntByReference();
		this.satLib.GetSatServer(this.pP2pLicense, tSatServerAddress, tSatServerPort);
		String satServerAddress = Native.toString(tSatServerAddress);
		return satServerAddress;
	}

	public int getSatServerPort() {
		byte[] tSatServerAddress = new byte[64];
		IntByReference tSatServerPort = new IntByReference();
		this.satLib.GetSatServer(this.pP2pLicense, tSatServerAddress, tSatServerPort);
		int satServerPort = tSatServerPort.getValue();
		return satServerPort;
	}

	public String getSignalServerAddress() {
		// Room is made for five native ints; getSignalServerPort returns all five values, whether
		// or not the library filled them, and getSignalServerAddress ignores them.
		int tSignalServerPortCount = 5;
		byte[] tSignalServerAddress = new byte[64];
		Pointer tSignalServerPort = new Memory(tSignalServerPortCount * Native.getNativeSize(int.class));
		this.satLib.GetSignalServer(this.pP2pLicense, tSignalServerAddress, tSignalServerPort, tSignalServerPortCount);
		String signalServerAddress = Native.toString(tSignalServerAddress);
		return signalServerAddress;
	}

	public int[] getSignalServerPort() {
		int tSignalServerPortCount = 5;
		byte[] tSignalServerAddress = new byte[64];
		Pointer tSignalServerPort = new Memory(tSignalServerPortCount * Native.getNativeSize(int.class));
		this.satLib.GetSignalServer(this.pP2pLicense, tSignalServerAddress, tSignalServerPort, tSignalServerPortCount);
		return tSignalServerPort.getIntArray(0, tSignalServerPortCount);
	}
}
