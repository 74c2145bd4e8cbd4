/*
 * Declares the native functions that JNA binds by method name when the library is loaded with
 * Native.loadLibrary. Opaque handles for license, request, device entry and tunnel travel as
 * Pointer; byte[] arguments are caller-supplied buffers the native side fills, and IntByReference
 * or Pointer port arguments receive or carry int values.
 */
package com.syvavio.sat.jna;

import com.sun.jna.Library;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

public interface SatJnaWrapper extends Library {
	void SetDebugLevel(int debuglevel);
	int GetCallStack(com.sun.jna.Pointer std_out);
	void SetDebugOutputFile(String filename);
	Pointer CreateLicense(String licensePath);
	/**
	 * port must point to at least portCount native ints, as the Java callers allocate.
	 */
	int GetSignalServer(Pointer license, byte[] address, Pointer port, int portCount);
	int GetSatServer(Pointer license, byte[] address, IntByReference port);
	boolean IsValid(Pointer license);
	Pointer CreateSatRequest(String username, String password, Pointer license);
	/**
	 * Returns the handle accepted by the functions below that take a deviceEntryRequest argument.
	 */
	Pointer CreateDeviceEntryRequest(
		String macAddress,
		String productId,
		String productVersion,
		String reference,
		String focalLength,
		String baseLineLength,
		String systemMode
	);
	void AddDeviceFuncticion(
		Pointer deviceEntryRequest,
		String slot,
		String func,
		int isPrivate,
		int value,
		String attribute
	);
	int RegisterDevice(
		Pointer satRequest,
		String activationUrl,
		Pointer deviceEntryRequest,
		String deviceSerialNumber,
		byte[] textRespond,
		byte[] uidRespond
	);
	void ClearDeviceEntryRequest(Pointer deviceEntryRequest);
	int GetUid(Pointer satRequest, byte[] uidRespond, String deviceSerialNumber);
	
	Pointer CreateTunnelCaller();
	Pointer CreateTunnelCallee();
	
	int SetSignalServer(Pointer p2pTunnel, String address, Pointer port, int portCount);
	int SetTunnelServer(Pointer p2pTunnel, String UID, String targetAddr, int targetPort);
	int Start(Pointer p2pTunnel);
	int Authenticate(Pointer p2pTunnel, String uid, String password);
	int Connect(Pointer p2pTunnel, String targetUid);
	/**
	 * localPort receives a port from the native side; P2pTunnel.connectTunnel reads it only when
	 * the result is 0.
	 */
	int ConnectTunnel(Pointer p2pTunnel, String tunnelName, String targetAddress, int targetPort, IntByReference localPort, byte[] local_addr);
	int Stop(Pointer p2pTunnel);
	int GetNegotiationResult(Pointer p2pTunnel, String remote_id, byte[] p_type, byte[] p_laddr, byte[] p_raddr);
	int GetPType(Pointer p2pTunnel, String remote_id, byte[] p_type);
	int GetState(Pointer p2pTunnel);
	int GetTunnelLinkState(Pointer p2pTunnel, String tunnelName);
	
	int EnableConfigCache(Pointer p2pTunnel, String config_cache_filename, int timeout_in_sec);
}
