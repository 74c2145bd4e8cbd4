/*
 * Holds one native tunnel handle, created as caller or callee, and forwards each operation to the
 * library with that handle. Any type string other than "caller" yields a callee. Results are the
 * library's codes passed through unchanged, except in connectTunnel, which turns them into a local
 * port, 0 or -1 and keeps a running failure count in this object.
 */
package com.syvavio.sat;

import com.syvavio.sat.jna.SatJnaWrapper;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

public class P2pTunnel {
	private SatJnaWrapper satLib;
	private Pointer pP2pTunnel;
	private final int SAT_SDK_LIB_RET_NULL_TRY_AGAIN_LATER = 1;
	private final int SAT_SDK_LIB_RET_TUNNEL_CONNECTION_NEGOTIATING = 0x80020003;
	/**
	 * Counts failed connectTunnel attempts over the object's whole life; nothing in this class
	 * resets it.
	 */
	private int connect_retries = 0;
	private int max_connection_retries = 10;

	public P2pTunnel(SatJnaWrapper satLib, String type) {
		this.satLib = satLib;
		// A null type throws NullPointerException here.
		if (type.equals("caller")) {
			this.pP2pTunnel = satLib.CreateTunnelCaller();
		} else {
			this.pP2pTunnel = satLib.CreateTunnelCallee();
		}
	}
	
	public int setSignalServer(String signalServerAddress, int[] signalServerPort) {
		int tSignalServerPortCount =signalServerPort.length;
		// The ports are copied into native memory as consecutive native-size ints, since the
		// library takes a pointer and a count rather than a Java array.
		Pointer tSignalServerPort = new Memory(tSignalServerPortCount * Native.getNativeSize(int.class));
		for (int i = 0; i < tSignalServerPortCount; i++) {
			tSignalServerPort.setInt(Native.getNativeSize(int.class) * i, signalServerPort[i]);
		}
		return this.satLib.SetSignalServer(this.pP2pTunnel, signalServerAddress, tSignalServerPort, tSignalServerPortCount);
	}
	
	public int setTunnelServer(String UID, String targetAddr, int targetPort) {
		return this.satLib.SetTunnelServer(this.pP2pTunnel, UID, targetAddr, targetPort);
	}

	public int GetNegotiationResult(String remote_id) {
		// Only the return code is kept; the three filled buffers are dropped when the method
		// returns.
		byte[]	p_type = new byte[64];
		byte[]	p_laddr = new byte[64];
		byte[]	p_raddr = new byte[64];
		int result = this.satLib.GetNegotiationResult(this.pP2pTunnel, remote_id, p_type, p_laddr, p_raddr);
		return result;
	}
	
	public String GetPType(String remote_id) {
		byte[]	p_type = new byte[64];
		this.satLib.GetPType(this.pP2pTunnel, remote_id, p_type);
		return Native.toString(p_type);
	}

	public int GetState() {
		return this.satLib.GetState(this.pP2pTunnel);
	}

	public int GetTunnelLinkState(String tunnelName) {
		return this.satLib.GetTunnelLinkState(this.pP2pTunnel, tunnelName);
	}

	public int start() {
		return this.satLib.Start(this.pP2pTunnel);
	}

	public int authenticate(String uid, String password) {
		return this.satLib.Authenticate(this.pP2pTunnel, uid, password);
	}

	public int connect(String targetUid) {
		return this.satLib.Connect(this.pP2pTunnel, targetUid);
	}

	/**
	 * Returns the local port on a native 0. It returns 0 for "retry later" while there are fewer
	 * than 10 counted failures, and -1 on a negative code or once that limit is reached. The
	 * negotiating code has its high bit set, so it reads as negative: it is a "retry later" too.
	 * local_addr is filled by the native call.
	 */
	public int connectTunnel(String targetUid, String targetAddr, int targetPort, byte[] local_addr) {
		IntByReference tLocalPort = new IntByReference();
		int res = this.satLib.ConnectTunnel(this.pP2pTunnel, targetUid, targetAddr, targetPort, tLocalPort, local_addr);
		// Example: with the counter at 9, a result of 5 bumps it to 10 and the call returns -1; a
		// result of 1 leaves it at 9 and returns 0.
		if ((res>0) && (res!=SAT_SDK_LIB_RET_NULL_TRY_AGAIN_LATER) && (res!=SAT_SDK_LIB_RET_TUNNEL_CONNECTION_NEGOTIATING))
			this.connect_retries++;
		if (res<0 && res!=SAT_SDK_LIB_RET_TUNNEL_CONNECTION_NEGOTIATING)
			return -1;
		if (res!=0) {
			if (this.connect_retries<this.max_connection_retries)
				return 0;
			else return -1;
		}
		// The port written by the native call is read only when the result is 0.
		int localPort = tLocalPort.getValue();
		return localPort;
	}

	public int stop() {
		return this.satLib.Stop(this.pP2pTunnel);
	}

	public int EnableConfigCache(String config_cache_filename, int timeout_in_sec) {
		return this.satLib.EnableConfigCache(this.pP2pTunnel, config_cache_filename, timeout_in_sec);
	}
}
