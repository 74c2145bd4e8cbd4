/*
 * Hosts applets outside a browser by acting as their AppletContext. main turns the command line
 * into applet classes with parameters, add gives each an AppletStub and its own frame, and the
 * stdin loop hands each line to call, which invokes a method or reads a field of a running applet
 * by reflection. The shared applets list decides isActive, getApplet and getApplets, and when the
 * last frame closes and the list empties, the JVM exits. Navigation and status text go to stdout.
 */
package com.syvavio.example;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

/**
 * Does the browser's part for the applets of one page: each applet in a frame with its
 * parameters, showDocument printed on stdout (the page's callbacks), and the page's script calls
 * read from standard input, one a line: {@code <SimpleClassName>.<member> [args...]}.
 *
 * <pre>java com.syvavio.example.AppletPage &lt;page URL&gt; &lt;class&gt; [name=value ...] [&lt;class&gt; [name=value ...] ...]</pre>
 */
public class AppletPage implements AppletContext {
	private final URL page;
	private final List<Applet> applets = new ArrayList<Applet>();
	private final Map<String, InputStream> streams = new HashMap<String, InputStream>();
	/**
	 * Top edge for the next frame, so the frames stack downward by their heights.
	 */
	private int nextY = 0;

	static {
		// The browser runs the javascript: URLs that the applets hand to showDocument.
		URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
			public URLStreamHandler createURLStreamHandler(String protocol) {
				if (!protocol.equals("javascript"))
					return null;
				return new URLStreamHandler() {
					@Override
					protected URLConnection openConnection(URL u) throws IOException {
						// Nothing here fetches such a URL; showDocument only prints it.
						throw new IOException("a javascript: URL is run by the page");
					}
				};
			}
		});
	}

	public AppletPage(URL page) {
		this.page = page;
	}

	public static void main(String[] args) throws Exception {
		AppletPage p = new AppletPage(new URL(args[0]));
		int i = 1;
		// Each argument without '=' names the next applet class, and those with '=' after it are
		// its parameters: "A width=320 name=a B" gives A {width=320, name=a} and B none. The split
		// is at the first '=', so a value may contain '='.
		while (i < args.length) {
			String className = args[i++];
			Map<String, String> params = new HashMap<String, String>();
			for (; i < args.length && args[i].contains("="); i++)
				params.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
			// The class needs a no-argument constructor and must extend Applet, or the cast fails.
			p.add((Applet) Class.forName(className).getDeclaredConstructor().newInstance(), params);
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			if (line.trim().isEmpty())
				continue;
			try {
				// void methods return null from invoke, so they print nothing.
				Object o = p.call(line.trim());
				if (o != null)
					System.out.println(o);
			} catch (Exception e) {
				// An exception thrown inside the applet method arrives wrapped, so its cause is
				// printed rather than the wrapper.
				System.out.println(line + ": " + (e.getCause() != null ? e.getCause() : e));
			}
		}
	}

	/** Shows the applet in its own frame, then init() and start(), and lays the frame out. */
	public void add(final Applet applet, final Map<String, String> params) {
		// The stub is set before init so that getParameter and getAppletContext already work
		// there.
		applet.setStub(new AppletStub() {
			public boolean isActive() {
				return applets.contains(applet);
			}

			public URL getDocumentBase() {
				return page;
			}

			public URL getCodeBase() {
				try {
					return new URL(page, ".");
				} catch (Exception e) {
					return page;
				}
			}

			public String getParameter(String name) {
				return params.get(name);
			}

			public AppletContext getAppletContext() {
				return AppletPage.this;
			}

			// Resize requests are ignored; the frame keeps the size taken from the width and
			// height parameters.
			public void appletResize(int width, int height) {
			}
		});
		final JFrame frame = new JFrame(applet.getClass().getSimpleName());
		frame.add(applet);
		// A missing or non-numeric width or height falls back to 640 by 400.
		frame.setSize(size(params.get("width"), 640), size(params.get("height"), 400));
		frame.setLocation(0, nextY);
		nextY += frame.getHeight();
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// Removing first makes isActive false before stop and destroy run.
				applets.remove(applet);
				applet.stop();
				applet.destroy();
				if (applets.isEmpty())
					System.exit(0);
			}
		});
		// Listed before init, so the applet is active and is returned by getApplets while it
		// initialises.
		applets.add(applet);
		frame.setVisible(true);
		applet.init();
		applet.start();
		frame.validate();
	}

	/**
	 * parseInt(null) throws NumberFormatException too, so an absent parameter also takes the
	 * fallback.
	 */
	private static int size(String value, int fallback) {
		try {
			return Integer.parseInt(value);
		} catch (Exception e) {
			return fallback;
		}
	}

	/**
	 * Calls a public method of an applet, or reads a public field, as the page's script does.
	 * The arguments are split on spaces, the last one taking the rest of the line; "" is an empty
	 * string.
	 */
	public Object call(String line) throws Exception {
		// For "Player.seek 3 a b" the parts are "Player.seek" and "3 a b", and count is 3. A line
		// without a dot throws from substring, which main then prints.
		String[] parts = line.split(" +", 2);
		int dot = parts[0].indexOf('.');
		String className = parts[0].substring(0, dot);
		String member = parts[0].substring(dot + 1);
		String rest = parts.length > 1 ? parts[1] : "";
		int count = rest.isEmpty() ? 0 : rest.split(" +").length;
		// Applets are matched by simple class name in the order added, and only the first match is
		// used.
		for (Applet a : applets) {
			if (!a.getClass().getSimpleName().equals(className))
				continue;
			Method found = null;
			for (Method m : a.getClass().getMethods()) {
				int n = m.getParameterCount();
				// A method qualifies if it takes no more parameters than there are words, and
				// takes at least one unless no words were given; the one with the most parameters
				// wins. With 3 words, seek(int,String) beats seek(), and its String gets "a b".
				// Equal counts keep whichever getMethods lists first, and that order is not fixed.
				if (m.getName().equals(member) && n <= count && (n == count || n > 0)
						&& (found == null || n > found.getParameterCount()))
					found = m;
			}
			if (found == null)
				return a.getClass().getField(member).get(a);
			Class<?>[] types = found.getParameterTypes();
			// The split limit keeps the rest of the line in the last word.
			String[] words = types.length == 0 ? new String[0] : rest.split(" +", types.length);
			Object[] values = new Object[types.length];
			for (int i = 0; i < types.length; i++)
				values[i] = convert(words[i], types[i]);
			return found.invoke(a, values);
		}
		throw new IllegalArgumentException("no applet " + className + " on this page");
	}

	private static Object convert(String word, Class<?> type) {
		if (word.equals("\"\""))
			word = "";
		if (type == int.class)
			return Integer.parseInt(word);
		if (type == long.class)
			return Long.parseLong(word);
		// Only "true", in any case, gives true; every other word gives false.
		if (type == boolean.class)
			return Boolean.parseBoolean(word);
		// Any other parameter type gets the word as a String, so a parameter that cannot take a
		// String makes invoke throw.
		return word;
	}

	public void showDocument(URL url) {
		System.out.println(url);
	}

	public void showDocument(URL url, String target) {
		// The target frame is ignored.
		System.out.println(url);
	}

	public void showStatus(String status) {
		System.out.println(status);
	}

	public Applet getApplet(String name) {
		for (Applet a : applets) {
			// Looks applets up by their "name" parameter, not their class; null when none has it.
			if (name.equals(a.getParameter("name")))
				return a;
		}
		return null;
	}

	public Enumeration<Applet> getApplets() {
		return Collections.enumeration(applets);
	}

	public AudioClip getAudioClip(URL url) {
		return Applet.newAudioClip(url);
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public void setStream(String key, InputStream stream) {
		streams.put(key, stream);
	}

	public InputStream getStream(String key) {
		return streams.get(key);
	}

	public Iterator<String> getStreamKeys() {
		return streams.keySet().iterator();
	}
}
