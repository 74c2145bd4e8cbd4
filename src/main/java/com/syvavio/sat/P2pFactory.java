/*
 * Loads the native SAT wrapper library through JNA from a given directory and hands the resulting
 * binding to the license, request and tunnel objects it creates, so they all share one native
 * binding per factory. A SatRequest needs a P2pLicense, so a license is created first.
 */
package com.syvavio.sat;

import com.syvavio.sat.jna.SatJnaWrapper;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;

public class P2pFactory {
	
	private static P2pFactory p2pFactory = null;
	private SatJnaWrapper satLib = null;
	
    /**
     * Registers libPath as a search directory for this library name before loading, then sets the
     * native debug level to 9.
     */
    private P2pFactory(String libPath) {
		String libName = "sat-jna-wrapper";
        NativeLibrary.addSearchPath(libName, libPath);
        this.satLib = Native.loadLibrary(libName, SatJnaWrapper.class);
        this.satLib.SetDebugLevel(9);
	}

	/**
	 * Builds a new factory, and so loads the binding again, on every call.
	 */
	public static P2pFactory getInstance(String _libPath) {
		return new P2pFactory(_libPath);
	}

	public int GetCallStack(com.sun.jna.Pointer std_out)
	{
		return this.satLib.GetCallStack(std_out);
	}
	
	public void SetDebugOutputFile(String filename)
	{
		// The debug level is lowered from the constructor's 9 to 1 before the output file is set.
		this.satLib.SetDebugLevel(1);
		this.satLib.SetDebugOutputFile(filename);
	}
	
	public P2pLicense createLicense(String licenseFilePath) {
		return new P2pLicense(this.satLib, licenseFilePath);
	}
	
	public SatRequest createSatRequest(String username, String password, P2pLicense p2pLicense) {
		return new SatRequest(this.satLib, username, password, p2pLicense);
	}

	public P2pTunnel createTunnelCaller() {
		return new P2pTunnel(this.satLib, "caller");
	}

	public P2pTunnel createTunnelCallee() {
		return new P2pTunnel(this.satLib, "callee");
	}
}
