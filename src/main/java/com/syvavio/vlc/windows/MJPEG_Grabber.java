package com.syvavio.vlc.windows;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Fetches single JPEG frames over HTTP, one at a time per instance. It keeps the last image and
 * the time it arrived.
 */
public class MJPEG_Grabber {

	// State of picture connection
	public enum connect_state {
		connect_ok, // getting picture is Ok
		connect_refuse, // previous picture still grabbing
		connect_fail, // getting picture is failed
		change_authinfo, // account setting is error
	}
	// Read timeout
	private final int timeoutConnection = 10000;
	// Time of last fetched picture
	private long pictime = 0;
	// Last grabbing image
	private BufferedImage imagetmp = null;

	private String addr;
	private int port;
	private String userid;
	private String userpw;

	// Is Skipping the authentication
	public AtomicBoolean SKIP_AUTH = new AtomicBoolean(false);
	// Set while a picture is being fetched
	public AtomicBoolean GettingPic = new AtomicBoolean(false);
	// Parent to display the UI interface
	private Component Parent = null;
	// cid
	private String uid = "";

	static final String kuser = "";
	static final String kpass = "";

	static class MyAuthenticator extends Authenticator {
		@Override
		public PasswordAuthentication getPasswordAuthentication() {
			return new PasswordAuthentication(kuser, kpass.toCharArray());
		}
	}

	// Constructor
	public MJPEG_Grabber(Component Parent, String remote_id) {
		// Global authentication
		Authenticator.setDefault(new MyAuthenticator());
		// Authenticator.setDefault is process-wide, affecting every URL connection in the JVM.
		// query_JPEG gives each of its connections an authenticator of its own.
		this.Parent = Parent;
		uid = remote_id;
	}
	
	public static void main(String[] args) {
		MJPEG_Grabber MG = new MJPEG_Grabber(null, "G01CC-");
		MG.AuthDialog(null);
	}

	// Get ID/PW
	public String[] GetIDPW() {
		String[] idpw = new String[] { userid, userpw };
		return idpw;
	}

	// Basic auth information
	public void basic_auth(String addr, int port, String userid, String userpw) {
		this.addr = addr;
		this.port = port;
		this.userid = userid;
		this.userpw = userpw;
	}

	// Basic auth information
	private void basic_auth(String userid, String userpw) {
		this.userid = userid;
		this.userpw = userpw;
	}

	// Fetch one picture
	public connect_state query_JPEG(String urls) {
		// Refuse while a previous picture is still being fetched
		if (GettingPic.get())
			return connect_state.connect_refuse;
		GettingPic.set(true);

		HttpURLConnection uCon = null;
		InputStream is = null;
		// form the connection
		try {
			URL Url = new URL(urls);
			uCon = (HttpURLConnection) Url.openConnection();
			// This connection's own authenticator answers with this instance's userid and userpw,
			// whatever other instances fetch at the same time. userpw must be non-null when a
			// challenge arrives.
			uCon.setAuthenticator(new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(userid, userpw
							.toCharArray());
				}
			});

			// Only the read is bounded. Connecting uses the platform default timeout.
			uCon.setReadTimeout(timeoutConnection); // timeout
			uCon.setUseCaches(false); // disabled cache
			// for get or post
			uCon.setDoInput(true); // for get
			uCon.setDoOutput(false); // for get

			uCon.setAllowUserInteraction(false);

			int response_code = uCon.getResponseCode();
			// A 401 means the credentials were rejected. The caller is expected to obtain new
			// account information.
			if (response_code == HttpURLConnection.HTTP_UNAUTHORIZED) { // wrong password
				GettingPic.set(false); // change state
				uCon.disconnect();
				return connect_state.change_authinfo;
			}
			is = uCon.getInputStream(); // get stream.
			// ImageIO.read returns null when no reader can decode the stream. connect_ok is still
			// returned then, with a null image.
			imagetmp = ImageIO.read(is); // load standard JPEG
			pictime = new Date().getTime(); // get current time

			GettingPic.set(false); // change state
			is.close();
			return connect_state.connect_ok;
		} catch (Exception e) {
			GettingPic.set(false); // change state
			// is is still null when the failure happened before the stream opened. Any exception
			// from close is swallowed.
			try {
				is.close();
			} catch (Exception ee) {
			}
			return connect_state.connect_fail;

		}
	}

	// Get jpeg
	public BufferedImage getBuffImage() {
		return imagetmp;
	}

	// Time of last fetched picture
	public long getpicTime() {
		return pictime;
	}

	// Releasing the picture
	public void release() {
		imagetmp = null;
	}

	// Authentication box
	private boolean AuthDialog(Component parent) {
		JTextField idField = new JTextField(5);
		JPasswordField pwField = new JPasswordField(5);

		JPanel myPanel = new JPanel();
		myPanel.setLayout(new GridLayout(0, 1));
		myPanel.add(new JLabel("Account:"));
		myPanel.add(idField);
		myPanel.add(new JLabel("Password:"));
		myPanel.add(pwField);
		JOptionPane pane = new JOptionPane(myPanel, JOptionPane.PLAIN_MESSAGE,
				JOptionPane.OK_CANCEL_OPTION, null);
		JDialog dialog = pane.createDialog("Require camera authorization");
		dialog.setAlwaysOnTop(true);
		dialog.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
		// closing the dialog leaves no value, a cancel
		int result = pane.getValue() == null ? JOptionPane.CLOSED_OPTION : Integer.parseInt(pane.getValue().toString());

		dialog.dispose();
		if (result == JOptionPane.OK_OPTION) {
			basic_auth(idField.getText(), String.valueOf(pwField.getPassword()));
			return true;
		} else
			return false;
	}

}
