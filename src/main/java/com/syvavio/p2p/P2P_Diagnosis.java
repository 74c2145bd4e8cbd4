/*
 * A JApplet that runs one P2P diagnosis at a time. start() derives the host from the document base
 * and runs a jar installer, and the installer's completion callback starts a one-second Swing
 * timer. runDiagnosis stores a remote id and port and sets the status to "init". The next timer
 * tick builds a p2p_jna_api with loopback addresses, starts it and sets the status to "running".
 * getStatus moves the status to "ended" once the first reported port is non-negative; the
 * following tick then reads the output into message and closes the connection.
 */
package com.syvavio.p2p;

import com.syvavio.installer.EventNotifier;
import com.syvavio.installer.jar_installer;
import com.syvavio.p2p.windows.p2p_api;
import com.syvavio.p2p.windows.p2p_jna_api;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JApplet;
import javax.swing.Timer;

public class P2P_Diagnosis extends JApplet {

	p2p_api p2p = null;

	private Timer m_checker;
	private String m_remote_id = "";
	private int m_port = 0;
	private String message = "";
	private String status = "";
	private String host_uri = "";
	/**
	 * Stays -1 until a diagnosis reaches "ended"; each start() resets it.
	 */
	private int result_port = -1;

	public P2P_Diagnosis() {
		getAttrFromWeb();
	}

	@Override
	public void init() {
		super.init();

	}

	private void getAttrFromWeb() {

	}

	private void repeatCheck() {
		int delay = 1000; // milliseconds

		ActionListener taskPerformer = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {

				try {
					// A non-empty id and a positive port are set only by runDiagnosis. Because p2p
					// is non-null right afterwards, each diagnosis builds one connection.
					if ((p2p == null) && !m_remote_id.isEmpty() && (m_port > 0)) {
						p2p = new p2p_jna_api();
						p2p.createConfig(m_remote_id, "127.0.0.1", m_port, "127.0.0.1", -1, "127.0.0.1", -1, "", "", -1, "", true);
						p2p.start();
						status = "running";
					}

					// The empty-message check makes the output read happen once; nulling p2p
					// afterwards lets runDiagnosis accept the next request.
					if (status.equals("ended") && message.isEmpty() && (p2p != null)) {
						try {
							message = p2p.getOutput();
							p2p.closeP2P();
							p2p = null;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};

		if (m_checker != null) m_checker.stop(); // one timer, however often the applet starts
		m_checker = new Timer(delay, taskPerformer);
		m_checker.start();
	}

	@Override
	public void start() {
		String tmp_url = getDocumentBase().toString();
		// Keeps the document base up to its last slash, e.g. "a/b/page.html" gives "a/b".
		host_uri = tmp_url.substring(0, tmp_url.lastIndexOf("/"));
		result_port = -1;

		jar_installer ji = new jar_installer(host_uri);
		ji.passVLCPackage = true;

		EventNotifier en = new EventNotifier(new EventNotifier.CompleteCallBack() {

			@Override
			public void callBack(Object a) {
				repeatCheck();
			}
		});
		ji.setCallBack(en);

		ji.start();
	}

	@Override
	public void destroy() {
		if (m_checker != null) m_checker.stop();
		if (p2p != null) {
			p2p.closeP2P();
		}
	}

	public void runDiagnosis(String remote_id, int port) {
		// refused until the previous diagnosis is read and closed, which the timer does within a
		// second of "ended"
		if (status.equals("running") || p2p != null)
			return;
		message = "";
		status = "init";
		m_remote_id = remote_id;
		m_port = port > 0 ? port : 80; // no port given: the camera's web port
	}

	public String getStatus() {

		if (!(p2p == null)) {
			// The status becomes "ended" only here, so getStatus must be polled before the timer
			// will collect the output and close the connection.
			if (status.equals("running") && p2p.getPortsafe()[0] >= 0) {
				result_port = p2p.getPortsafe()[0];

				// Clearing the id and port stops the next tick from building a new connection
				// after the one at "ended" is closed and set to null.
				m_remote_id = "";
				m_port = 0;
				status = "ended";
			}
		}

		return status;
	}

	public int getPort() {
		return result_port;
	}

	public String getMessage() {
		// "none" covers both a diagnosis that has not finished and one whose output was empty.
		if (message.isEmpty()) {
			return "none";
		} else {
			return message;
		}
	}

}
