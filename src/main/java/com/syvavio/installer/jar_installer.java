/*
 * Makes sure each platform package jar sits in the client jar directory at its expected version,
 * downloading any whose version recorded in an ini properties file differs or whose file is
 * missing or invalid, then adds each to the class path after a signature check. run installs the
 * whole set once per process, guarded by the static Start flag, while a Swing timer waits on
 * Complete; backstageDownload handles one package by index and notifies registered listeners.
 */
package com.syvavio.installer;

import com.syvavio.common.Common;
import com.syvavio.common.Verify;
import com.syvavio.p2p.windows.p2p_jna_api;
import com.syvavio.vlc.windows.VLC_DLL_v2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.jar.JarFile;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class jar_installer extends Thread {
	/**
	 * Installed version per package index; it keeps these "0" defaults while the ini file is
	 * missing, otherwise checkSymbol replaces it with one entry per package.
	 */
	private String[] local_version = { "0", "0", "0", "0", "0", "0", "0", "0" };
	private static String[] jar_packages = null;
	private static final String[] jar_packages_ver;
	static {
		String redistver = "";

		// Names embed the JVM data model (32 or 64) and the native library version, so a new
		// native version requests a new jar; other systems get no packages.
		switch (Common.OperatingSystem) {
		case mac:
			jar_packages = new String[] { "VLC_MAC_2_0_3_" + System.getProperty("sun.arch.data.model") + ".jar",
					"SAT_P2P_LIB_MAC_" + Integer.toString(p2p_jna_api.getVersion()) + ".jar", };
			redistver = "2";
			break;
		case windows:
			jar_packages = new String[] { "VLC_WIN_2_0_0_" + System.getProperty("sun.arch.data.model") + ".jar",
					"SAT_P2P_LIB_WIN_" + Integer.toString(p2p_jna_api.getVersion()) + ".jar", 
					"vcredist_x86.jar"};
			redistver = "1";
			break;
		default:
			jar_packages = new String[0];
			redistver = "";
			break;
		}

		jar_packages_ver = new String[] { Integer.toString(VLC_DLL_v2.getVersion()),
				Integer.toString(p2p_jna_api.getVersion()),redistver };

	}
	private String INI_FILE = "jar_file.ini";
	/**
	 * Shared by every instance: DownloadFailed makes later check_jars calls return early, Complete
	 * is polled by the timer, and Start limits installing to one run.
	 */
	public static AtomicBoolean DownloadFailed = new AtomicBoolean(false);
	public static AtomicBoolean Complete = new AtomicBoolean(false);
	public static AtomicBoolean Start = new AtomicBoolean(false);
	public static AtomicBoolean BackStageDownload = new AtomicBoolean(false);
	private Vector m_listeners;

	private final String JarDir = Common.ClientDir +"jar"+ Common.separator;
	
	private List<String> UrlList = new ArrayList<String>();
	private int mapping_port = 80;
	private JLabel JLabel = null;
	private JProgressBar JProgressBar = null;
	private EventNotifier eventNotifier;
	
	private javax.swing.Timer StartTimer;

	public boolean passVLCPackage = false;
	
	public jar_installer(String uri) {
		// The base uri gets "/jar/" appended, but setUri adds its argument as is, so extra mirrors
		// must include that path themselves.
		UrlList.add(uri + "/jar/");
		m_listeners = new Vector();
		 new File(JarDir).mkdirs();
	}

	public void addDownloadCompleteListener(BackStageListener cl) {
		m_listeners.addElement(cl);
		}

	private void fireDownloadComplete() {
		DownloadCompleteEvent ce = new DownloadCompleteEvent(this);
		Enumeration e = m_listeners.elements();
		while (e.hasMoreElements()) {
			BackStageListener fl = (BackStageListener) e.nextElement();
			fl.BackStageComplete(ce);
		}
		}

	public void setUIComponent(JLabel Label, JProgressBar ProgressBar) {
		JLabel = Label;
		JProgressBar = ProgressBar;
	}

	public void setUri(String uri) {
		UrlList.add(uri);
	}
	
	public void setCallBack(EventNotifier ne) {
		eventNotifier = ne;
	}

	/**
	 * Fires every second on the Swing event thread; once Complete is set it stops itself, calling
	 * the notifier first only when no download failed.
	 */
	private void jar_downloader_timer() {
		
		 int delay = 1000; //milliseconds
		  ActionListener taskPerformer = new ActionListener() {
		      public void actionPerformed(ActionEvent evt) {
		    	  if(Complete.get() != true){
		    		 return;
		    	  }else{
		    		  	if( DownloadFailed.get() == false ){
		    		  		eventNotifier.doWork(null);
		  				}

		  				StartTimer.stop();
		    	  }
		      }
		  };
		  StartTimer = new javax.swing.Timer(delay, taskPerformer);
		  StartTimer.start();
	}
	
	public void run() {
		if (JLabel == null)
			JLabel = new JLabel();
		if (JProgressBar == null)
			JProgressBar = new JProgressBar();

		// sync
		synchronized (Start) {
			jar_downloader_timer();
			if (Start.get() == true)
				return;
			else
				Start.set(true);
		}

		install_jar();
		Complete.set(true);
	}

	private void install_jar() {
		//Check init file
		check_jars(jar_packages, jar_packages_ver);
	}
	/**
	 * Installs one package by index on demand; an index past this system's package list only
	 * notifies listeners. Otherwise the jar is fetched when needed, then verified and added to the
	 * class path, and listeners hear back whether or not that worked.
	 */
	public synchronized void backstageDownload(int package_number) {
		// sync
		synchronized (BackStageDownload) {
		// no jar of that package for this OS (on Linux VLC comes from the system)
		if (package_number >= jar_packages.length) {
			fireDownloadComplete();
			return;
		}
		checkSymbol();

		// download when the version differs or the jar is missing or invalid
		if ((local_version[package_number].compareTo(jar_packages_ver[package_number]) != 0)
				|| (new File(JarDir + jar_packages[package_number]).exists() != true)
				|| (Verify.isJar(JarDir + jar_packages[package_number])) != true) {

				//jar no download temparary
				if(package_number == 0&&"2".equals(local_version[package_number])&&
						(new File(JarDir + jar_packages[package_number]).exists() == true)){
					fireDownloadComplete();
					return;
				}
				
			Common.DebugPrint("Downloading " + jar_packages[package_number]);
			
			// Mirrors are tried in the order added; the first success records the version, and
			// failing the last one sets DownloadFailed.
			Iterator<String> it = UrlList.iterator(); 
			while(it.hasNext()){
				 String download_url = it.next();
				if(UrlDownload.fileDownload(download_url + jar_packages[package_number], JarDir, null)==true ){
					writeSymbol(package_number);
					break;
				}else if(it.hasNext()!=true){
					JLabel.setText("Server is under maintenance");
					DownloadFailed.set(true);
					}
				}
			Common.DebugPrint("Download " + jar_packages[package_number] + " Complete ");

		}
		
		// Runs even after a failed download, so a missing or unsigned jar fails here and sets
		// DownloadFailed.
		try{
			checkSigned(jar_packages[package_number]);
			classloaderutil.addFile(JarDir + jar_packages[package_number]);
			}
		catch(Exception exp){
			Common.DebugPrint("Load " + jar_packages[package_number] + " failed: " + exp.getMessage());
			DownloadFailed.set(true);
		}
			fireDownloadComplete();
		}
	}
	
	/**
	 * Returns at once after a recorded failure. It refreshes local versions, skips index 0 when
	 * passVLCPackage is set, and downloads a package when its version differs, its file is missing
	 * or Verify.isJar rejects it; loading follows regardless.
	 */
	private void check_jars(String[] jar_package, String[] jar_version) {
		
		if( DownloadFailed.get() == true ){
			return;
		}
		
		checkSymbol();// local_version will store the native version
		for (int i = 0; i < jar_package.length; i++) {
			
			if(passVLCPackage == true&&i==0){
				continue;
			}
			
			if ((local_version[i].compareTo(jar_version[i]) != 0)
					|| (new File(JarDir + jar_package[i]).exists() != true)
					|| (Verify.isJar(JarDir + jar_package[i])) != true) {

				// jar no download temparary
				if(i==0&&"2".equals(local_version[i])&&
						(new File(JarDir + jar_package[i]).exists() == true)){
					// Index 0 with recorded version "2" and an existing file is kept as it is,
					// whatever version is expected.
					continue;
				}
				
				Common.DebugPrint("Downloading " + jar_package[i]);
				JLabel.setText("Downloading: " + jar_package[i]);
				
				Iterator<String> it = UrlList.iterator(); 
				while(it.hasNext()){
					 String download_url = it.next();
					// Unlike backstageDownload, this passes the progress bar so the UI follows
					// each transfer.
					if( UrlDownload.fileDownload(download_url + jar_package[i], JarDir, JProgressBar) ==true ){
						writeSymbol(i);
						break;
					}else if(it.hasNext()!=true){
						JLabel.setText("Server is under maintenance");
						DownloadFailed.set(true);
						}
					}
				Common.DebugPrint("Download " + jar_package[i] + " Complete ");
				
				
			}
		}
		
		
		// Add into the ClassPath
		load_jar(jar_package);

	}
	/**
	 * The first jar that fails its signature check or cannot be added ends the loop, so later
	 * packages stay unloaded.
	 */
	private void load_jar(String[] jar_package){
		
		try{
			for (int i = 0; i < jar_package.length; i++) {
				
				if(passVLCPackage == true&&i==0){
					continue;
				}
				
				checkSigned(jar_package[i]);
				classloaderutil.addFile(JarDir + jar_package[i]);
			}
		}catch(Exception exp){
			Common.DebugPrint("Load jar failed: " + exp.getMessage());
			DownloadFailed.set(true);
		}
	}

	// only a signed jar whose entries match their signatures is loaded
	private void checkSigned(String jar_package) throws IOException {
		try (JarFile jar = new JarFile(JarDir + jar_package)) {
			if (!Verify.verify(jar)) throw new SecurityException(jar_package + " is not signed");
		}
	}

	/**
	 * An existing ini file is loaded, updated and rewritten through Properties so other entries
	 * survive; a missing file is created holding one key=value line. Write errors are only
	 * printed.
	 */
	private void writeSymbol(int package_number) {
		try {
			File f = new File(Common.ClientDir + INI_FILE);
			String NowVersion = jar_packages_ver[package_number];
			if (f.exists() == true) {
				Properties pro = new Properties();
				try (FileInputStream in = new FileInputStream(Common.ClientDir + INI_FILE)) {
					pro.load(in);
				}
				pro.setProperty(jar_packages[package_number], NowVersion);
				try (FileOutputStream out = new FileOutputStream(Common.ClientDir + INI_FILE)) {
					pro.store(out, "");
				}
			} else {
				FileWriter outFile = new FileWriter(Common.ClientDir + INI_FILE);
				PrintWriter out = new PrintWriter(outFile);
				out.println(jar_packages[package_number] + "=" + NowVersion);
				out.close();
			}
		} catch (IOException e) {
			System.out.println(INI_FILE + " write error : " + e.toString());
		}
	}

	/**
	 * Uses "0" for packages with no entry and reloads the file once per package. Every path
	 * returns false, so callers depend only on the filled local_version.
	 */
	private boolean checkSymbol() {
		File f = new File(Common.ClientDir + INI_FILE);
		if (f.exists() == true) {
			local_version =  new String[jar_packages.length];
			Common.DebugPrint(INI_FILE + " file Found");
			Properties pro = new Properties();
			try {
				for (int i = 0; i < jar_packages.length; i++) {
					try (FileInputStream in = new FileInputStream(Common.ClientDir +INI_FILE)) {// INI_FILE
						pro.load(in);
					}
					String NowVersion = pro.getProperty(jar_packages[i]);

					if (NowVersion == null) {
						local_version[i] = "0";
					} else {
						local_version[i] = NowVersion;
					}

				}
			} catch (Exception exp) {
				System.out.println(INI_FILE + " check error: "
						+ exp.getMessage());
				return false;
			}

			return false;

		} else {
			Common.DebugPrint(INI_FILE + " file not found");
			return false;
		}

	}
}
