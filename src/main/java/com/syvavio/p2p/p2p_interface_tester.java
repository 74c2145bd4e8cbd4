/*
 * Manual Swing harness that exercises P2P_Interface through three buttons. "Add" creates a
 * connection with fixed arguments. "RedoPort" recreates the HTTP port and stores the returned
 * value in the shared static uid. "show" queries the result for that uid. A separate helper reads
 * the entry names out of a jar file.
 */
package com.syvavio.p2p;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

public class p2p_interface_tester {

	/**
	 * Written by the RedoPort handler and read by the show handler. It stays null until RedoPort
	 * has been pressed, so show depends on that order.
	 */
	static String uid;
	static P2P_Interface v = new P2P_Interface();
	public static void main(String[] args) {
		// Builds the window on the Swing event dispatch thread, where Swing components are meant
		// to be created and used.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				//Turn off metal's use of bold fonts
				UIManager.put("swing.boldMetal", Boolean.FALSE);
				createAndShowGUI();
			}


		});
	}

	private static boolean debug = true;
	public static List<String> getClasseNamesInPackage(String jarName, String packageName) {
		ArrayList<String> classes = new ArrayList<String>();

		packageName = packageName.replaceAll("\\.", "/");
		if (debug) System.out.println("Jar " + jarName + " looking for " + packageName);
		// try-with-resources closes the jar stream on every exit path. Any exception is printed,
		// and the names gathered up to that point are still returned.
		try (JarInputStream jarFile = new JarInputStream(new FileInputStream(jarName))) {
			JarEntry jarEntry;

			while (true) {
				// getNextJarEntry returns null at the end of the stream, which ends the loop. The
				// name of each entry is added in stream order.
				jarEntry = jarFile.getNextJarEntry();
				if (jarEntry == null) {
					break;
				}
				classes.add(jarEntry.getName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return classes;
	}

	private static void createAndShowGUI() {


		JButton test1 = new JButton("Add");
		test1.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				P2P_Interface.createP2P("G01CC-002224000E16","/live11", "127.0.0.1", 554,"127.0.0.1", 80,"127.0.0.1", 50000,"","",0);
			}
		});
		JButton test2 = new JButton("RedoPort");
		test2.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The returned value is kept in uid so the show button can query it later.
				uid = P2P_Interface.recreateHTTPPort_Safe("Z01CC-002224000E16");
				System.out.println(uid);
			}
		});
		JButton test3 = new JButton("show");
		test3.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				String k = P2P_Interface.QueryResult(uid);
				System.out.println(k);
			}
		});


		final JList<String> list = new JList<String>();

		// The shared instance v is initialised and then started before the frame is built and
		// shown.
		v.init();
		v.start();

		final JFrame myFrame = new JFrame("Applet Holder");
		myFrame.add(test1, BorderLayout.NORTH);
		myFrame.add(test2, BorderLayout.CENTER);
		myFrame.add(test3, BorderLayout.SOUTH);
		myFrame.add(test3, BorderLayout.SOUTH);
		myFrame.pack();

		myFrame.setVisible(true);
		// Calling setSize after pack replaces the packed size with a fixed 300 by 300 window.
		myFrame.setSize(300, 300);
		myFrame.validate();

		// Closing the window exits the whole JVM.
		myFrame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

		try {
			System.out.println("GG");


		} catch (Exception e) {
			System.out.println("e " + e.getMessage());
		}
	}
}
