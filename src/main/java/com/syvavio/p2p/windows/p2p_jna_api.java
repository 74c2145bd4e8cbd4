/*
 * Runs on its own thread to bring up a peer-to-peer tunnel to one target device and expose the
 * local ports it maps. run first copies the native SDK files, license and Windows runtime
 * installer from the JAR into a per-version directory. That copy is guarded by the static
 * install_state shared by every instance and by a version list kept in an INI file. It then builds
 * the tunnel through P2pFactory, authenticates, and polls connectTunnel until the target ports are
 * mapped. createConfig must be called before start, and getCState, GetTunnelLinkState and
 * recreatePort need createP2P to have assigned p2pTunnel.
 */
package com.syvavio.p2p.windows;

import com.syvavio.common.Common;
import com.syvavio.sat.P2pFactory;
import com.syvavio.sat.P2pLicense;
import com.syvavio.sat.P2pTunnel;
import com.syvavio.sat.SatRequest;
import com.sun.jna.Native;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

public class p2p_jna_api extends Thread implements p2p_api {
	/**
	 * Set once per operating system by the static block; it names the library subdirectory, the
	 * cache file and the entry recorded in the INI Version list.
	 */
	private static int THIS_VERSION;
	private boolean Cloud_Mode = true;

	private final String CLIENT_ID = "YOUR_CLIENT_ID";
	private final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

	/**
	 * Static initialization finishes before any instance exists, so this already sees the OS
	 * version, giving for example cache_43 on Windows.
	 */
	private final String CACHE_FILE_NAME = "cache_" + Integer.toString(THIS_VERSION);

	private String Refresh_Token = "";

	private final String licenseFile = "license_N99JT";

	// localFileName
	private final String INI_FILE = "p2p_jna_api.ini";
	
	/**
	 * The constructor prefixes ClientDir and appends the version, so each library version is
	 * extracted into its own directory.
	 */
	private String p2pDir = "p2p_dll_lib" + Common.separator;	
	
	P2pFactory p2pFactory = null;
	P2pTunnel p2pTunnel;

	private String targetUid = "";
	private String targetAddr = "";
	private int targetPort = 80;

	private String targetAddr1 = "";
	private int targetPort1 = -1;

	private String targetAddr2 = "";
	private int targetPort2 = -1;

	private final String password = "";

	/**
	 * Volatile because createP2P writes these on this thread while getPort reads them from others;
	 * -1 until the connect loop ends, 0 after a failed tunnel.
	 */
	private volatile int _localPort = -1;
	private volatile int _localPort1 = -1;
	private volatile int _localPort2 = -1;

	private volatile String _local_IP = "";
	
	private String vcredistDir = "vc_redist" + Common.separator;
	private boolean isVcredistInstalled = false;

	static
	{
		switch (Common.OperatingSystem)
		{
		case windows:
			THIS_VERSION = 43;
			break;
		case mac:
			THIS_VERSION = 40;
			break;
		default:
			THIS_VERSION = 1;
			break;	
		}
	}
	
	// Library status
	private boolean released = true;
	/**
	 * Shared by all instances: 0 means not installed or last copy failed, 1 means a copy is under
	 * way, 2 means installed in this process.
	 */
	private static AtomicInteger install_state = new AtomicInteger(0);

	private String connective_type = "";

	private String tunnel_server_uid = "";
	private String tunnel_server_addr = "";
	private int tunnel_server_port = 0;

	private boolean diagnosticMode = false;
	private String LogFile = "";
	
	public static int getVersion() { return THIS_VERSION; }

	@Override
	public void setRefreshToken(String Refresh_token)
	{
		// An empty token turns Cloud_Mode off and keeps the previous token; a null argument throws
		// at isEmpty.
		if (!Refresh_token.isEmpty())
		{ 
			Refresh_Token = Refresh_token;
			Cloud_Mode = true;
		}else {
			Cloud_Mode = false;
		}
	}
	/**
	 * 建構子
	 */
	public p2p_jna_api() {
		
		// With version 43 this becomes ClientDir + p2p_dll_lib + separator + 43 + separator.
		p2pDir = Common.ClientDir + p2pDir + Integer.toString(THIS_VERSION)  + Common.separator;		
		vcredistDir = Common.ClientDir + vcredistDir;
		new File(vcredistDir).mkdirs();
		new File(p2pDir).mkdirs();
		
	}

	/**
	 * 設定連線需要的資訊
	 */
	@Override
	public void createConfig(String uid, String addr1, int port1,
			String addr2, int port2, String addr3, int port3,
			String tunnel_server_uid, String tunnel_server_addr, int tunnel_server_port,
			String url_path, boolean _diagnosticMode) {
		System.out.println(uid + " " + Integer.toString(port1) + "," + Integer.toString(port2) + "," + Integer.toString(port3));
		this.targetUid = uid;

		this.targetAddr = addr1;
		this.targetPort = port1;

		this.diagnosticMode = _diagnosticMode;
		
		this.targetAddr1 = addr2;
		this.targetPort1 = port2;

		this.targetAddr2 = addr3;
		this.targetPort2 = port3;

		this.tunnel_server_uid = tunnel_server_uid;
		this.tunnel_server_addr = tunnel_server_addr;
		this.tunnel_server_port = tunnel_server_port;
	}

	/**
	 * Extraction must come first because the factory loads its native library from p2pDir.
	 */
	@Override
	public void run() {			
		// Step 0.檢查與釋放SDK需要的檔案
		extractLibrary();

		// Step 2.SDK 實體化與呼叫
		createP2P();
	}

	/**
	 * 輸出P2P的紀錄檔
	 */
	@Override
	public String getOutput() {
		// Before createP2P sets LogFile, or if the log cannot be read, the exception message is
		// returned in place of log text.
		try {
			return Common.readFileAsString(LogFile);
		} catch (Exception e) {
			return e.getMessage();
		}
	}
	
	@Override
	public int recreatePort(String addr, int _Port) {		
		// The 64-byte buffer receives the local address, but only the mapped port is returned
		// here.
		byte[] local_addr = new byte[64];				
		return p2pTunnel.connectTunnel(targetUid, addr, _Port, local_addr);
	}
	
	/**
	 * SDK connect
	 */
	private void createP2P() {				
		P2pLicense p2pLicense;
		p2pFactory = P2pFactory.getInstance(p2pDir);	
		diagnosticMode = true;
		
		if(diagnosticMode) {
			// Create every day debug message.
			new File(Common.LogDir).mkdirs();
			// Each run writes a separate log named by its start time to the second under LogDir.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
			LogFile = Common.LogDir + dateFormat.format(new Date()) + ".log";			
			System.out.println(LogFile);
			p2pFactory.SetDebugOutputFile(LogFile);

		}

		// The license copied into p2pDir supplies the signal server address and ports used below.
		p2pLicense = p2pFactory.createLicense(p2pDir+licenseFile);

		String signalServerAddress = p2pLicense.getSignalServerAddress();
		int[] signalServerPort = p2pLicense.getSignalServerPort();
		String macAddress = Common.GetMacAddress();

		SatRequest satRequest = p2pFactory.createSatRequest("YOUR_SAT_CLIENT_ID", "YOUR_SAT_CLIENT_SECRET", p2pLicense);

		// This side's own UID is obtained from the machine's MAC address through the SAT request.
		String uid = satRequest.getUid(macAddress);

		p2pTunnel = p2pFactory.createTunnelCaller();
		p2pTunnel.setSignalServer(signalServerAddress, signalServerPort);
		p2pTunnel.setTunnelServer(this.tunnel_server_uid, this.tunnel_server_addr, this.tunnel_server_port);
		p2pTunnel.EnableConfigCache(Common.ClientDir + CACHE_FILE_NAME, 3600);

		// start, authenticate and connect must precede connectTunnel, which maps a remote port to
		// a local one.
		p2pTunnel.start();
		p2pTunnel.authenticate(uid, "");
		p2pTunnel.connect(targetUid);

		// From here closeP2P knows there is a started tunnel to stop.
		released = false;
		int localPort = 0;
		int localPort1 = 0;
		int localPort2 = 0;

		// connectTunnel returns 0 while the link is not ready (sleep 1 s and retry), a positive
		// local port on success, or a negative value on failure (all ports become 0).
		while (localPort == 0)
		{
			byte[] local_addr = new byte[64];
			localPort = p2pTunnel.connectTunnel(targetUid, targetAddr, targetPort, local_addr);

			if (localPort > 0)
			{
				try {
					// Native.toString reads the buffer up to its first NUL byte.
					_local_IP = Native.toString(local_addr);
				} catch (Exception e) {
					_local_IP = "127.0.0.1";
				}
				// connect the additional target ports, reusing a local port when the target port repeats
				if((targetPort1 != -1) && (targetPort1 != 0)) {
					// A repeated target port reuses the existing mapping: with ports 80 and 80,
					// localPort1 equals localPort and no second tunnel is opened; -1 or 0 means
					// the slot is unused.
					if(targetPort1 == targetPort) {
						localPort1 = localPort;
					}else {
						localPort1 = p2pTunnel.connectTunnel(targetUid, targetAddr1, targetPort1, local_addr);	
					}					
				}
				if((targetPort2 != -1) && (targetPort2 != 0)) {
					if(targetPort2 == targetPort) {
						localPort2 = localPort;
					}
					else if (targetPort2 == targetPort1) {
						// With target ports 80, 8080, 8080 the third reuses the second's local
						// port.
						localPort2 = localPort1;
					}
					else {
						localPort2 = p2pTunnel.connectTunnel(targetUid, targetAddr2, targetPort2, local_addr);
					}
				}
				Common.DebugPrint("P2P IP: " + _local_IP + ", "
										+ "Local Port : " + localPort   + ", " +  localPort1 + ", " + localPort2 +  " (" + targetUid + ")");

				// Published only after every extra mapping is done, so readers keep seeing -1
				// until then.
				_localPort = localPort;
				_localPort1 = localPort1;
				_localPort2 = localPort2;
				break;
			} else { 
				if(localPort >= 0) {
					try {
						// If the sleep is interrupted, control falls to the loop test, which still
						// sees 0 and retries.
						Thread.sleep(1000);
						continue;
					} catch(Exception e)
					{

					}
				}else {
					Common.DebugPrint("P2P Local Port : " + localPort + ", " +  localPort1 + "," + "established p2p failure" + " (" + targetUid + ")");
					_localPort = 0;
					_localPort1 = 0;
					_localPort2 = 0;
					break;
				}
			}			
		}
		// The connection type is read after both success and failure.
		connective_type = p2pTunnel.GetPType(targetUid);
		Common.DebugPrint("UID: " + targetUid + " , Connect Type: " + connective_type);
	}

	@Override
	public int getCState() {
		// Needs createP2P to have assigned p2pTunnel; before that this throws.
		return p2pTunnel.GetState();
	}

	@Override
	public int GetTunnelLinkState() {
		return p2pTunnel.GetTunnelLinkState(targetUid);
	}
	
	public void getConnectType() { 
		// The result is discarded; getPType returns the value stored by createP2P.
		p2pTunnel.GetPType(targetUid);
	}
	
	private void writeSymbol()
	{
		try
		{
			// An existing file gets THIS_VERSION appended to its colon-separated list, so Version
			// 40 becomes 40:43; otherwise a new file is written.
			File f = new File(Common.ClientDir + INI_FILE);			
			if(f.exists()) {
				Properties pro = new Properties();
				try (FileInputStream in = new FileInputStream(Common.ClientDir + INI_FILE)) {
					pro.load(in);
				}
				String NowVersion = pro.getProperty("Version");
				pro.setProperty("Version", NowVersion + ":" + THIS_VERSION);
				pro.setProperty("Vcredist", "true");						
				try (FileOutputStream out = new FileOutputStream(Common.ClientDir + INI_FILE)) {
					pro.store(out, "");
				}
			} else {			
				// Lines are written in the key=value form that Properties.load reads back in
				// checkSymbol.
				FileWriter outFile = new FileWriter(Common.ClientDir + INI_FILE);
				PrintWriter out = new PrintWriter(outFile);

				out.println("Version=" + THIS_VERSION);
				out.println("Vcredist=true");

				// clean up
				out.close();
			}
		}
		catch(IOException e)
		{
			System.out.println(INI_FILE + " write error : " + e.toString());
		}
	}

	/**
	 * 檢查SDK是否存在與版本號記錄
	 */
	private void extractLibrary() {
		// Locking the shared counter serializes extraction across instances, so a second thread
		// waits here and then returns on state 2.
		synchronized(install_state)
		{
			if (install_state.get() == 2) return;

			// A recorded version skips the copy; checkSymbol also sets isVcredistInstalled, which
			// decides whether the installer runs.
			if (checkSymbol())
			{
				return;
			}

			if (install_state.get() == 1)
			{
				try {
					// Only full success moves the state to 2; a failed copy below sets it back to 0.
					while (install_state.get() != 2)
					{
						Thread.sleep(1000);
					}
				} catch (Exception e) {
					Common.DebugPrint("VLC_v2 Timer Error");
				}
				return;
			}
			install_state.set(1);

			new File(Common.ClientDir).mkdirs();

			new File(Common.PluginDir).mkdirs();
			try
			{
				// Copy bundled files
				boolean success = true;

				// reset to missing all if license file is miss.
				if (!Common.loadFilefromJAR("/resource/", licenseFile, p2pDir)) success = false;

				switch(Common.OperatingSystem)
				{
				case windows:
					if (!Common.loadFilefromJAR("/resource/", "pthreadVC2.dll", p2pDir)) success = false;
					if (!Common.loadFilefromJAR("/resource/", "sat-jna-wrapper.dll", p2pDir)) success = false;
					if (!Common.loadFilefromJAR("/resource/", "vcredist_x86.exe", vcredistDir)) success = false;
					// Runs whenever the INI did not record Vcredist as true, whether or not the
					// copies succeeded.
					if (!isVcredistInstalled) installVC2008Redist();						
					break;
				case mac:				
					if (!Common.loadFilefromJAR("/resource/", "libsat-jna-wrapper.dylib", p2pDir)) success = false;
					break;
				}				  
				if (success)
				{
					// The version is recorded before state 2 so the next process start skips
					// extraction through checkSymbol.
					writeSymbol();
					install_state.set(2);
				}
				else install_state.set(0); // not installed: a later instance copies again
			} catch (Exception exception) { 
				System.out.println("Error in extractLibrary : " + exception.getMessage());
				install_state.set(0);
			}
		}
	}
	private void installVC2008Redist()
	{
		// run the bundled VC redistributable installer silently
		try
		{
			Runtime rt = Runtime.getRuntime();
			// The installer copied into vcredistDir runs with the /Q argument.
			Process process = rt.exec(new String[] { vcredistDir + "vcredist_x86.exe", "/Q" });

			// consume stdout
			InputStream in = process.getInputStream();
			BufferedReader input= new BufferedReader (new InputStreamReader(in));
			String line=null;
			// Output is drained until the installer closes its stream, so a full pipe cannot stall
			// it before destroy.
			while ((line = input.readLine ()) != null){
			}

			// clean up
			process.destroy();
		}
		catch(Exception e)
		{
			System.out.println("silentInstallVC2008 error : " + e.toString());
		}
	}
	
	/**
	 * 檢查SDK的安裝版本記錄
	 */
	private boolean checkSymbol() {

		// With Version 40:43 on Windows the loop matches 43 and returns true; a missing Version or
		// Vcredist key or a non-numeric entry throws, is caught, and returns false, so the files
		// are copied again.
		File f = new File(Common.ClientDir+ INI_FILE);

		if(f.exists())
		{
			Common.DebugPrint(INI_FILE + " file Found");
			Properties pro = new Properties();
			try {
				try (FileInputStream in = new FileInputStream(Common.ClientDir + INI_FILE)) {
					pro.load(in);
				}
				String NowVersion = pro.getProperty("Version");
				String Vcredist = pro.getProperty("Vcredist");

				if (Vcredist.compareTo("true") == 0)
				{
					isVcredistInstalled = true;
				}

				String[] EachVersion = NowVersion.split(":");
				for (String version : EachVersion)
				{
					int intVersion = Integer.parseInt(version);
					if (intVersion == THIS_VERSION) {
						Common.DebugPrint("Version check OK");
						return true;
					}					
				}
				Common.DebugPrint("Version " + THIS_VERSION + " not found, install Now");
				return false;
			} catch (Exception exp) {
				System.out.println(INI_FILE + " check error: " + exp.getMessage());
				return false;
			}
		}
		else
		{
			Common.DebugPrint(INI_FILE + " file not found");
			return false;
		}
	}

	/**
	 * 釋放SDK資源
	 */
	@Override
	public void closeP2P() {		
		// Each instance stops its own tunnel, once, and only after createP2P has started it.
		if (!released)
		{
			// The flag is set before stop, so a second call does nothing.
			released = true;
			p2pTunnel.stop();
		}	
	}

	@Override
	public int[] getPort() {
		// Slots follow the createConfig port order; all are -1 until the connect loop finishes.
		int[] result = { _localPort, _localPort1, _localPort2};
		return result;
	}

	@Override
	public String getLocalIP() {
		return _local_IP;
	}

	@Override
	public String getPType() {
		return connective_type;
	}
	
	@Override
	public int[] getPortsafe() {
		// Same fresh array as getPort, built from the three volatile fields.
		return getPort();
	}
}
