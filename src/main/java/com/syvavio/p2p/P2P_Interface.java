/*
 * An Applet that keeps a static list of p2p_object connections, keyed by remote id, and drives
 * their life cycle from a 500 ms Swing timer. The static "_Safe" entry points only mark an entry
 * with a build_state or an extra request while holding the list's lock; under the same lock, the
 * timer tick acts on those marks. State 1 opens the connection, 2 closes it, 3 waits for the first
 * port, and 4 waits until isAlive() is false before removing the entry. Results of HTTP port
 * re-creation go into resultList and are handed out once, by GUID, through QueryResult. createP2P,
 * destroyP2P and recreateRTPPort act at once on the caller's thread instead of waiting for the
 * timer.
 */
package com.syvavio.p2p;

import com.syvavio.common.Common;
import com.syvavio.installer.EventNotifier;
import com.syvavio.installer.jar_installer;

import java.applet.Applet;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

public class P2P_Interface extends Applet {

	private static final long serialVersionUID = 1L;

	/**
	 * Serves as the lock for every static entry point and for the timer tick; resultList is also
	 * only touched while this lock is held.
	 */
	static List<p2p_object> p2pList = new ArrayList<p2p_object>();

	private Timer CheckP2P = null;
	/**
	 * Set to true once the monitor timer starts and back to false in destroy().
	 */
	public static boolean isThisRunning = false;
	private static String Refresh_Token = "";

	// New Jar Download Applet
	private JPanel tmpPanel;
	private JProgressBar progressBar;
	private JLabel jlabel;

	/**
	 * Filled by the timer tick and drained by QueryResult, which lets a request made through
	 * recreateHTTPPort_Safe be answered later.
	 */
	private static List<queryResult> resultList = new ArrayList<queryResult>();

	private String host_uri = "";
	/**
	 * Comes from the "jardownload" parameter, and falls back to true when reading the parameters
	 * or the document base throws.
	 */
	private boolean JarDownloader = false;
	private jar_installer ji;

	/**
	 * Create the applet.
	 */
	public P2P_Interface() {
		setLayout(new GridBagLayout());
	}

	@Override
	public void init() {
		super.init();
	}

	/**
	 * Requests a new HTTP port for the given remote id.
	 * 
	 * @param remote_id
	 * @return the GUID to query the result with, or an empty string
	 */
	public static String recreateHTTPPort_Safe(String remote_id) {
		// Returns "" when no entry has this id or when a request is already pending for it;
		// otherwise it returns the GUID of a fresh queryResult that a later tick fills in.
		synchronized (p2pList) {
			for (p2p_object p2p_o : p2pList) {
				if (p2p_o.remote_id.compareTo(remote_id) == 0) {
					if (!(p2p_o.extrarequert == null)) {
						return "";
					} else {
						// a new result only for a new request: a pending one keeps its own
						p2p_o.queryresult = new queryResult();
						p2p_o.extrarequert = p2p_object.extraRequert.ReDoHttpPort;
						return p2p_o.queryresult.GUID;
					}
				}
			}
			return "";
		}
	}
	/**
	 * Runs recreateRtpPort immediately under the lock and returns its value, or -2 when no entry
	 * matches the id.
	 */
	public static int recreateRTPPort(String remote_id) {
		synchronized (p2pList) {
			for (p2p_object p2p_o : p2pList) {
				if (p2p_o.remote_id.compareTo(remote_id) == 0) {
					return p2p_o.recreateRtpPort();
				}
			}
			return -2;
		}
	}
	public static String QueryResult(String guid) {
		synchronized (p2pList) {
			// An empty list and a list without a match both answer "waiting", so callers cannot
			// tell an unknown GUID from a pending one.
			if (resultList.size() > 0) {
				Iterator<queryResult> it = resultList.iterator();
				queryResult qR;
				while (it.hasNext()) {
					qR = it.next();
					if ((qR.GUID.compareTo(guid) == 0) && (qR.Result != "")) {
						// The result is removed on its first successful read, so a second query
						// for the same GUID answers "waiting".
						it.remove();
						return "{\"success\":true,\"result\":\"" + qR.Result + "\"}";
					}
				}
			} else {
				return "{\"success\":false,\"result\":\"waiting\"}";
			}
			return "{\"success\":false,\"result\":\"waiting\"}";
		}
	}

	private void getParam() {
		try {
			if (getParameter("jardownload") != null)
				JarDownloader = Boolean.parseBoolean(getParameter("jardownload"));
			String tmp_url = getDocumentBase().toString();
			host_uri = tmp_url.substring(0, tmp_url.lastIndexOf("/"));
		} catch (Exception e) {
			JarDownloader = true;
		}
	}

	@Override
	public void start() {
		// delete old log files first
		(new logger_killer()).start();

		getParam();

		if (JarDownloader) {

			initialize_jar_downloader_ui();

			ji = new jar_installer(host_uri);
			ji.setUIComponent(jlabel, progressBar);
			ji.passVLCPackage = true;

			EventNotifier en = new EventNotifier(new EventNotifier.CompleteCallBack() {

				@Override
				public void callBack(Object a) {
					remove_jar_downloader_ui();
					// The monitor starts only after the installer reports completion; if that
					// callback never fires, no entry in the list is ever processed.
					P2P_MonitorStart();
				}
			});
			ji.setCallBack(en);

			ji.start();
		} else {
			P2P_MonitorStart();
		}
	}

	private void P2P_MonitorStart() {
		repeatCheck();
		isThisRunning = true;
		Common.DebugPrint("P2P Interface Initialized");
	}

	/**
	 * @param refresh_token
	 */
	public static void setRefreshToken(String refresh_token) {
		Refresh_Token = refresh_token;
	}

	private void repeatCheck() {
		int delay = 500; // milliseconds

		ActionListener taskPerformer = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				synchronized (p2pList) {
					Iterator<p2p_object> it = p2pList.iterator();
					while (it.hasNext()) {
						p2p_object p2p_o = it.next();

						// Entries in state 0, or in any state without a case, are left alone here,
						// though their extra requests below are still handled.
						switch (p2p_o.build_state) {
						case 1: // wait client be built
							p2p_open_connect(p2p_o);
							break;

						case 2: // is destory
							p2p_close_connect(p2p_o);
							break;

						// Polls each tick until the first port differs from -1, then parks the
						// entry in state 0.
						case 3: // is built
							int[] PortArray = p2p_o.getPort();
							if (PortArray[0] != -1) {
								p2p_o.build_state = 0; // is built and run ok
														// then this function
														// will be closed
							}
							break;
						// An entry can stay in state 4 across many ticks; it is removed through
						// the iterator, which lets the loop go on with the next entry.
						case 4: // closing
							if (!p2p_o.isAlive()) {
								Common.DebugPrint(p2p_o.remote_id + " is destroyed");
								p2p_o.finalize();
								// Setting the variable to null makes the extra-request check below
								// skip the entry that was just removed.
								p2p_o = null;
								it.remove();
							}
							break;
						}
						if ((p2p_o != null) && (!(p2p_o.extrarequert == null))) {
							switch (p2p_o.extrarequert) {
							case ReDoHttpPort:
								int newhttpPort = p2p_o.recreateHttpPort();
								System.out.println("new http port : " + newhttpPort);
								// For example, a new port of 8081 is stored as the Result "8081"
								// and listed for QueryResult; clearing extrarequert lets a new
								// request be accepted.
								p2p_o.queryresult.Result = Integer.toString(newhttpPort);
								resultList.add(p2p_o.queryresult);
								p2p_o.extrarequert = null;
								break;
							}
						}

					}
				}
			}
		};
		// Calling start() again replaces the running timer rather than adding a second one.
		if ((CheckP2P != null) && (CheckP2P.isRunning())) {
			CheckP2P.stop();
		}
		CheckP2P = new Timer(delay, taskPerformer);
		CheckP2P.start();
	}

	private static void checkP2P_initailize() {

	}

	private static void p2p_open_connect(p2p_object p2p_o) {
		// The state becomes 3 before initialize() runs, so the next tick begins polling for a
		// port.
		p2p_o.build_state = 3;
		p2p_o.initialize();
	}

	private static void p2p_close_connect(p2p_object p2p_o) {
		// The state becomes 4 before closeP2P(), so the tick then waits for the entry to stop
		// being alive.
		p2p_o.build_state = 4;
		p2p_o.closeP2P();
	}

	/**
	 * Closes the first matching entry that is not already in state 4, right away on the caller's
	 * thread, and returns whether one matched.
	 */
	public static boolean destroyP2P(String remote_id) {
		checkP2P_initailize();
		System.out.println("destroyP2P");

		synchronized (p2pList) {
			Iterator<p2p_object> it = p2pList.iterator();
			while (it.hasNext()) {
				p2p_object p2p_o = it.next();
				if ((p2p_o.remote_id.compareTo(remote_id) == 0) && (p2p_o.build_state != 4)) {/*
																							 * ID
																							 * match
																							 * destory
																							 * function
																							 */
					p2p_close_connect(p2p_o);
					return true;
				}
			}
			return false;
		}
	}

	public static int getCState(String remote_id) {
		synchronized (p2pList) {
			for (p2p_object p2p_o : p2pList) {
				if (p2p_o.remote_id.compareTo(remote_id) == 0) {/*
																 * ID match
																 * create ruler
																 */
					return p2p_o.getCState();
				}
			}
			return -1;
		}
	}

	public static int getTunnelState(String remote_id) {
		synchronized (p2pList) {
			for (p2p_object p2p_o : p2pList) {
				if (p2p_o.remote_id.compareTo(remote_id) == 0) {/*
																 * ID match
																 * create ruler
																 */
					return p2p_o.getTunnelState();
				}
			}
			return -1;
		}
	}

	/**
	 * If an entry with this id is neither being destroyed (2) nor closing (4), its current ports
	 * come back as JSON. Otherwise a new entry is appended in state 1 and the ports read -1, as in
	 * "port1":-1,"port2":-1, until the tick has opened the connection.
	 */
	public static String createP2P_Safe(String remote_id, String url_path, String addr1, int port1, String addr2, int port2, String addr3, int port3, String uid, String addr, int port) {

		checkP2P_initailize();

		if (remote_id == "") {
			return "{\"status\":\"failed\"}";
		}

		synchronized (p2pList) {
			Iterator<p2p_object> it = p2pList.iterator();
			while (it.hasNext()) {
				p2p_object p2p_o = it.next();
				if ((p2p_o.remote_id.compareTo(remote_id) == 0) && (p2p_o.build_state != 2) && (p2p_o.build_state != 4)) {/*
																															 * ID
																															 * match
																															 * create
																															 * ruler
																															 */
					int[] PortArray = p2p_o.getPort_Safe();
					String returnStr = "{\"status\":\"success\",\"port1\":" + Integer.toString(PortArray[0]) + ",\"port2\":" + Integer.toString(PortArray[1]) + "}";
					return returnStr;

				}
			}
			p2p_object p2p_o = new p2p_object(remote_id, url_path, addr1, port1, addr2, port2, addr3, port3, uid, addr, port);
			p2p_o.build_state = 1;
			p2pList.add(p2p_o);
			Common.DebugPrint("prepare to create: " + remote_id);
			return "{\"status\":\"success\",\"port1\":-1,\"port2\":-1}";
		}
	}

	/**
	 * Only marks the entry with state 2, which the next tick closes; an entry already in state 2
	 * matches again and also gives true.
	 */
	public static boolean destroyP2P_Safe(String remote_id) {
		checkP2P_initailize();
		synchronized (p2pList) {
			for (p2p_object p2p_o : p2pList) {
				if ((p2p_o.remote_id.compareTo(remote_id) == 0) && (p2p_o.build_state != 4)) {/*
																															 * ID
																															 * match
																															 * destory
																															 * function
																															 */
					p2p_o.build_state = 2;
					Common.DebugPrint("prepare to destory: " + remote_id);
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Works like createP2P_Safe, but a new entry is opened at once instead of by the timer. The
	 * answer is a p2p_holder with three ports, the type and the local address; a new entry gets -1
	 * ports and empty strings.
	 */
	public static p2p_holder createP2P(String remote_id, String url_path, String addr1, int port1, String addr2, int port2, String addr3, int port3, String uid, String addr, int port) {

		checkP2P_initailize();
		if (remote_id == "") {
			return new p2p_holder(false, 0, 0, 0, "", "");
		}
		synchronized (p2pList) {
			Iterator<p2p_object> it = p2pList.iterator();
			while (it.hasNext()) {
				p2p_object p2p_o = it.next();
				if ((p2p_o.remote_id.compareTo(remote_id) == 0) && (p2p_o.build_state != 2) && (p2p_o.build_state != 4)) {/*
																															 * ID
																															 * match
																															 * create
																															 * ruler
																															 */
					int[] PortArray = p2p_o.getPort();
					String p_type = p2p_o.getPType();
					String local_uri = p2p_o.getLocalIP();
					return new p2p_holder(true, PortArray[0], PortArray[1], PortArray[2], p_type, local_uri);
				}
			}
			p2p_object p2p_o = new p2p_object(remote_id, url_path, addr1, port1, addr2, port2, addr3, port3, uid, addr, port);
			p2p_open_connect(p2p_o);
			p2pList.add(p2p_o);
			Common.DebugPrint("prepare to create: " + remote_id);
			return new p2p_holder(true, -1, -1, -1, "", "");
		}
	}

	@Override
	public void destroy() {
		Common.DebugPrint("Closeing By P2P Interface");
		isThisRunning = false;
		if (CheckP2P != null) {
			CheckP2P.stop();
		}
		Common.DebugPrint("P2P Interface Terminated");

		super.destroy();
		// Ends the whole JVM with status 1 once the timer is stopped.
		System.exit(1);
	}

	@Override
	protected void finalize() throws Throwable {
		Common.DebugPrint("P2P Interface Finalize");
		super.finalize();
	}

	/**
	 * Builds a two-row grid with a progress bar above a label; both are handed to the installer,
	 * which uses them to show progress.
	 */
	private void initialize_jar_downloader_ui() {
		tmpPanel = new JPanel();
		tmpPanel.setLayout(new GridLayout(2, 1));

		progressBar = new JProgressBar();
		progressBar.setValue(0);
		progressBar.setStringPainted(true);
		tmpPanel.add(progressBar);

		jlabel = new JLabel("");
		tmpPanel.add(jlabel);

		add(tmpPanel);
		validate();
	}

	private void remove_jar_downloader_ui() {
		remove(tmpPanel);
		validate();
		repaint();
	}

}
