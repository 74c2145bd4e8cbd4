/*
 * Sets up what the tests need around the applets: servers on the loopback address that answer like
 * a camera, a page that hosts the applets and records where they navigate, and ways to drive and
 * inspect the Swing UI from a test thread. Servers bind port 0, so each test reads the chosen port
 * back and puts it into URLs or applet parameters. Waiting is done by polling with waitFor, which
 * fails the test with an AssertionError on timeout.
 */
package com.syvavio;

import com.syvavio.example.AppletPage;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/** Servers on 127.0.0.1 and a page for the tests. */
public class TestSupport {

	public static HttpServer http() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool lets a streaming handler run for about a minute without blocking other
		// requests on the same server.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	public static HttpHandler answer(int code, String type, byte[] body) {
		return exchange -> {
			exchange.getResponseHeaders().set("Content-Type", type);
			// -1 tells HttpServer there is no body; otherwise the exact length is announced, so
			// the body must be written in full.
			exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		};
	}

	/** A picture of one colour. */
	public static byte[] jpeg(int width, int height, int rgb) throws IOException {
		BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
				picture.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(picture, "jpg", out);
		return out.toByteArray();
	}

	/**
	 * A multipart/x-mixed-replace stream of one red JPEG every 100 ms, until the client goes; on
	 * /video.mjpg, as on a camera, each JPEG is followed by 100 ms of a 500 Hz tone as audio/basic.
	 */
	public static HttpHandler mjpeg(List<String> requests) {
		return exchange -> {
			requests.add(exchange.getRequestURI().getPath());
			exchange.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace; boundary=frame");
			// Length 0 selects chunked encoding, so the stream can run without a known length.
			exchange.sendResponseHeaders(200, 0);
			try (OutputStream out = exchange.getResponseBody()) {
				byte[] picture = jpeg(64, 48, 0xFF0000);
				byte[] tone = new byte[800];
				// Eight bytes of one value and then eight of the other give a period of 16
				// samples: 8000 / 16 = 500 Hz, and 800 samples last 100 ms.
				for (int i = 0; i < tone.length; i++)
					tone[i] = (byte) (i % 16 < 8 ? 0x90 : 0x10); // mu-law for +-15996
				// 600 rounds of 100 ms end the stream after about a minute if the client stays
				// connected.
				for (int i = 0; i < 600; i++) {
					out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + picture.length + "\r\n\r\n").getBytes());
					out.write(picture);
					// The CRLF after each body lets the next "--frame" form the CRLF-prefixed
					// marker that GetStream searches for.
					out.write("\r\n".getBytes());
					if (exchange.getRequestURI().getPath().equals("/video.mjpg")) {
						out.write(("--frame\r\nContent-Type: audio/basic\r\nContent-Length: " + tone.length + "\r\n\r\n").getBytes());
						out.write(tone);
						out.write("\r\n".getBytes());
					}
					out.flush();
					Thread.sleep(100);
				}
			} catch (Exception e) {
				// the client went away
			}
		};
	}

	/** A camera's command port: records each command line and answers it with {@link #reply}. */
	public static class CommandPort extends Thread {
		/**
		 * Bound to a free loopback port by the field initializer, which runs before the
		 * constructor body starts the thread.
		 */
		public final ServerSocket server = new ServerSocket(0, 50, java.net.InetAddress.getLoopbackAddress());
		public final List<String> commands = new CopyOnWriteArrayList<String>();
		/**
		 * volatile, so a test can change the answer from its own thread while this thread serves.
		 */
		public volatile String reply = "ok\r\n";

		public CommandPort() throws IOException {
			setDaemon(true);
			start();
		}

		@Override
		public void run() {
			while (true) {
				try (Socket s = server.accept()) {
					InputStream in = s.getInputStream();
					StringBuilder line = new StringBuilder();
					int b;
					// Reads one command up to LF; trim then removes a trailing CR.
					while ((b = in.read()) != -1 && b != '\n')
						line.append((char) b);
					commands.add(line.toString().trim());
					s.getOutputStream().write(reply.getBytes());
					s.getOutputStream().flush();
					// The connection stays open for 200 ms after the answer, and then
					// try-with-resources closes it.
					Thread.sleep(200);
				} catch (Exception e) {
					// Any error ends the thread, including accept failing once the server socket
					// is closed.
					return;
				}
			}
		}
	}

	/** The player's parameters for bypass mode against servers on 127.0.0.1. */
	public static Map<String, String> bypass(int port1, int port2, CommandPort camera) {
		// port1 and port2 are the two ports passed in, and req_cm_port is the command port; all
		// values are strings, as applet parameters are.
		Map<String, String> params = new HashMap<String, String>();
		params.put("remote_id", "A01CC-000EAEA2463E");
		params.put("local_uri", "127.0.0.1");
		params.put("stream_local_uri", "127.0.0.1");
		params.put("port1", "" + port1);
		params.put("port2", "" + port2);
		params.put("req_cm_port", "" + camera.server.getLocalPort());
		params.put("url_prefix", "http://");
		params.put("url_path", "/live.mjpg");
		return params;
	}

	/** The browser's part, with each showDocument URL kept. */
	public static class Page extends AppletPage {
		/**
		 * A thread-safe list, since applets may navigate from threads other than the test's.
		 */
		public final List<String> shown = new CopyOnWriteArrayList<String>();

		public Page() throws IOException {
			super(new URL("http://127.0.0.1/page/index.html"));
		}

		/**
		 * Only the one-argument form is recorded; showDocument with a target still prints.
		 */
		@Override
		public void showDocument(URL url) {
			shown.add(url.toString());
		}
	}

	/** The sound card stand-in as ~/.asoundrc (surefire points HOME at user.home), its files in that home. */
	public static void soundCard() throws IOException {
		String home = System.getProperty("user.home");
		new File(home).mkdirs();
		// The file is read from the working directory, and each "/tmp/" in it is pointed at the
		// test home instead.
		String conf = new String(Files.readAllBytes(Paths.get("stubs/asound.conf"))).replace("/tmp/", home + "/");
		Files.write(Paths.get(home, ".asoundrc"), conf.getBytes());
		// Creates the file empty, or empties an existing one.
		Files.write(Paths.get(home, "alsa-capture.raw"), new byte[0]);
	}

	/** Answers the save dialog that the applet shows with the given file. */
	public static void saveAs(File file) throws Exception {
		// Waits up to 10 s for the dialog to appear.
		waitFor(() -> chooser() != null, 10000);
		JFileChooser fc = chooser();
		// Swing components are changed on the event thread; invokeAndWait returns only after the
		// dialog has accepted the file.
		SwingUtilities.invokeAndWait(() -> {
			fc.setSelectedFile(file);
			fc.approveSelection();
		});
	}

	private static JFileChooser chooser() {
		for (Window w : Window.getWindows()) {
			// A chooser dialog is recognised by a JFileChooser as the first component of its
			// content pane; only showing dialogs count.
			if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponentCount() > 0
					&& ((JDialog) w).getContentPane().getComponent(0) instanceof JFileChooser)
				return (JFileChooser) ((JDialog) w).getContentPane().getComponent(0);
		}
		return null;
	}

	/** Whether the middle of the component shows red on the screen, as the frames of {@link #mjpeg} are. */
	public static boolean showsRed(Component c) {
		try {
			Point p = c.getLocationOnScreen();
			Color color = new Robot().getPixelColor(p.x + c.getWidth() / 2, p.y + c.getHeight() / 2);
			// Loose bounds, since JPEG coding and scaling shift pure red slightly.
			return color.getRed() > 200 && color.getGreen() < 80 && color.getBlue() < 80;
		} catch (Exception e) {
			// Also false when the screen cannot be read or the component is not on screen, so the
			// caller can keep polling.
			return false;
		}
	}

	public static void waitFor(BooleanSupplier condition, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		// The condition is checked before any sleep, so one that already holds returns at once;
		// after that it is polled every 50 ms.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out after " + ms + " ms");
			Thread.sleep(50);
		}
	}
}
