/*
 * A JApplet test harness that, on init, opens a 300-by-300 window holding a NewCanvas and starts a
 * GetStream on a fixed snapshot URL. It then registers itself as the stream's image change
 * listener, so each change event copies the stream's current image onto the canvas and repaints
 * it. The three reporting callbacks have empty bodies, so errors, failures and notes passed to
 * them are dropped. main only sets a look-and-feel default on the event thread and never builds
 * the window.
 */
package com.syvavio.network.streaming;

import com.syvavio.vlc.windows.NewCanvas;

import java.net.URL;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class test extends JApplet implements ExceptionReporter, ImageChangeListener {
	static NewCanvas NC;
	static GetStream GS;

	/**
	 * Has an empty body and is never called in this class.
	 */
	private static void createAndShowGUI() {

	}

	@Override
	public void init() {
		go();
	}

	public void go() {
		JFrame myFrame = new JFrame("Applet Holder");
		myFrame.pack();
		myFrame.setVisible(true);
		// setSize after pack replaces the packed size, so the frame shows at 300 by 300.
		myFrame.setSize(300, 300);
		myFrame.validate();
		myFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		NC = new NewCanvas();
		myFrame.add(NC);
		try {

			URL k = new URL("http://192.168.109.132/snapshot.cgi");
			URL m_documentBase = getDocumentBase();
			int m_retryCount = 1;
			int m_retryDelay = 1000;
			boolean m_debug = false;
			String m_userAgent = "/Java " + System.getProperty("java.version") + " " + System.getProperty("java.vendor");

			// The applet itself is handed in as the ExceptionReporter, along with a retry count of
			// one, a retry delay of 1000 and debugging off.
			GS = new GetStream(k, m_userAgent, m_documentBase, m_retryCount, m_retryDelay, this, m_debug);
			GS.start();

			GS.addImageChangeListener(this);
		} catch (Exception e) {
			// Only the message of any exception thrown by setup is printed; the window stays open.
			System.out.println("go " + e.getMessage());
		}
	}

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				UIManager.put("swing.boldMetal", Boolean.FALSE);
			}
		});
	}

	@Override
	public void reportError(Throwable p_exception) {

	}

	@Override
	public void reportFailure(String p_message) {

	}

	@Override
	public void reportNote(String p_message) {

	}

	@Override
	public void imageChanged(ImageChangeEvent p_event) {
		// Uses the static NC and GS fields that go() sets, so an event delivered before go() has
		// assigned them would meet null fields.
		NC.showimage(GS.getCurrent());
		NC.repaint();
	}
}
