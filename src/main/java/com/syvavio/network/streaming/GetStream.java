/*
 * Pulls pictures and sound from a camera's HTTP URL on a daemon thread until it is interrupted or
 * runs out of retries. run keeps calling readStream, which opens one connection and either splits
 * a multipart body at its boundary through readParts and readTo, or reads the whole body as one
 * part. handlePart decodes image parts into m_current and notifies listeners, or turns audio/basic
 * parts into PCM for a lazily created AudioBufferPlayer. The volatile collecting flags are set
 * from other threads, checked between parts, and make the reader idle while both are false.
 */
package com.syvavio.network.streaming;

import com.syvavio.vlc.AudioBufferPlayer;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFormat;

import org.tritonus.share.sampled.TConversionTool;

/**
 * Reads a camera's HTTP image stream on its own thread: a multipart/x-mixed-replace stream of
 * JPEG (and audio/basic) parts, or a single image that is asked for again after each answer.
 * Each new image becomes the current one and fires an ImageChangeEvent.
 */
public class GetStream extends Thread {
	/**
	 * A stalled stream times out after 10 s, which run counts as a failure and retries.
	 */
	private final int READ_TIMEOUT = 10000; // ms

	private final URL m_stream;
	private final String m_userAgent;
	private final URL m_documentBase;
	private final int m_retryCount;
	private final int m_retryDelay;
	private final ExceptionReporter m_reporter;
	private final boolean m_debug;

	/**
	 * Listeners are called on this reader thread, not on the event thread.
	 */
	private final Vector<ImageChangeListener> m_listeners = new Vector<ImageChangeListener>();
	private volatile BufferedImage m_current = null;
	private volatile boolean m_collecting = true;
	private volatile boolean m_collectingSound = false;
	/**
	 * Used only from the reader thread, through run and the methods it calls.
	 */
	private AudioBufferPlayer m_audio = null;

	public GetStream(URL p_stream, String p_userAgent, URL p_documentBase, int p_retryCount, int p_retryDelay,
			ExceptionReporter p_reporter, boolean p_debug) {
		m_stream = p_stream;
		m_userAgent = p_userAgent;
		m_documentBase = p_documentBase;
		m_retryCount = p_retryCount;
		m_retryDelay = p_retryDelay;
		m_reporter = p_reporter;
		m_debug = p_debug;
		// A daemon thread, so a reader left running does not keep the JVM alive.
		setDaemon(true);
	}

	public void addImageChangeListener(ImageChangeListener p_listener) {
		m_listeners.addElement(p_listener);
	}

	/** The newest frame, or null before the first. */
	public BufferedImage getCurrent() {
		return m_current;
	}

	public void setCollecting(boolean p_collecting) {
		m_collecting = p_collecting;
	}

	public boolean getCollecting() {
		return m_collecting;
	}

	public void setCollectingSound(boolean p_collectingSound) {
		m_collectingSound = p_collectingSound;
	}

	public boolean getCollectingSound() {
		return m_collectingSound;
	}

	@Override
	public void run() {
		// Counts failures in a row; a readStream that returns normally resets it.
		int failures = 0;
		while (true) {
			try {
				// Nothing is read while neither pictures nor sound are wanted.
				if (!m_collecting && !m_collectingSound) {
					closeAudio();
					// Polls the flags every 100 ms.
					Thread.sleep(100);
					continue;
				}
				// Returns normally when the stream ends or collecting stops; the loop then
				// reconnects, which is how a single image is asked for again.
				readStream();
				failures = 0;
			} catch (InterruptedException e) {
				break;
			} catch (Exception e) {
				m_reporter.reportFailure("GetStream " + m_stream + ": " + e);
				// With m_retryCount 3 the check sees 0, 1, 2 and then 3, so the fourth failure in
				// a row stops the thread: the first attempt plus three retries.
				if (failures++ >= m_retryCount)
					break;
				try {
					Thread.sleep(m_retryDelay);
				} catch (InterruptedException ie) {
					break;
				}
			}
		}
		closeAudio();
		note("stopped");
	}

	private void readStream() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) m_stream.openConnection();
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setUseCaches(false);
		conn.setRequestProperty("User-Agent", m_userAgent);
		if (m_documentBase != null)
			conn.setRequestProperty("Referer", m_documentBase.toString());
		if (m_stream.getUserInfo() != null)
			conn.setRequestProperty("Authorization",
					"Basic " + Base64.getEncoder().encodeToString(m_stream.getUserInfo().getBytes()));
		try {
			int code = conn.getResponseCode();
			// Any answer other than 200 is a failure for run to retry.
			if (code != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + code);
			String type = conn.getContentType();
			note("connected, " + type);
			InputStream in = new BufferedInputStream(conn.getInputStream());
			if (type != null && type.startsWith("multipart/")) {
				readParts(in, boundary(type));
			} else {
				// Without a multipart type the whole body is one part, held in memory until the
				// server closes the stream.
				ResizableByteArrayOutputStream body = new ResizableByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1)
					body.write(buf, 0, n);
				handlePart(type, body);
			}
		} finally {
			conn.disconnect();
		}
	}

	private static String boundary(String contentType) throws IOException {
		int i = contentType.indexOf("boundary=");
		if (i < 0)
			throw new IOException("no boundary in " + contentType);
		// Skips the 9 characters of "boundary=", drops any later parameter and quotes, and adds
		// the "--" that starts each boundary line: "multipart/x-mixed-replace; boundary=frame"
		// gives "--frame".
		String b = contentType.substring(i + 9).split(";")[0].trim().replace("\"", "");
		return b.startsWith("--") ? b : "--" + b;
	}

	/**
	 * Reads parts until the stream ends or nothing is wanted any more. Each part is its headers,
	 * an empty line, then its body up to the CRLF before the next boundary.
	 */
	private void readParts(InputStream in, String boundary) throws IOException {
		// Each boundary that follows a body is preceded by CRLF, so "\r\n--frame" is what gets
		// searched for, and that CRLF is kept out of the body.
		byte[] marker = ("\r\n" + boundary).getBytes();
		ResizableByteArrayOutputStream part = new ResizableByteArrayOutputStream();
		// the first boundary may start the stream, without a CRLF before it
		part.write('\r');
		part.write('\n');
		// Skips everything up to the first boundary; a stream without one yields no parts.
		if (!readTo(in, part, marker))
			return;
		// The flags are checked only between parts, so a change takes effect after the part being
		// read.
		while (m_collecting || m_collectingSound) {
			// The rest of the boundary line is empty for a new part and "--" for the closing
			// boundary "--frame--".
			if (readLine(in).startsWith("--"))
				return; // closing boundary
			String type = null;
			String line;
			while (!(line = readLine(in)).isEmpty()) {
				if (line.toLowerCase().startsWith("content-type:"))
					type = line.substring(13).trim();
			}
			part.reset();
			boolean more = readTo(in, part, marker);
			// The last part, ended by the end of the stream rather than by a boundary, is still
			// handled before returning.
			handlePart(type, part);
			if (!more)
				return;
		}
	}

	/**
	 * Copies bytes into out until out ends with the marker, then cuts the marker off. False when
	 * the stream ends first.
	 */
	private static boolean readTo(InputStream in, ResizableByteArrayOutputStream out, byte[] marker)
			throws IOException {
		int matched = 0;
		int b;
		while ((b = in.read()) != -1) {
			out.write(b);
			// On a mismatch the count restarts at 1 if the byte can begin the marker, else at 0;
			// bytes already written stay in out.
			if (b == marker[matched])
				matched++;
			else
				matched = (b == marker[0]) ? 1 : 0;
			if (matched == marker.length) {
				out.resize(out.size() - marker.length);
				return true;
			}
		}
		return false;
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int b;
		while ((b = in.read()) != -1 && b != '\n') {
			// A CR is dropped wherever it appears, so both CRLF and a bare LF end a line.
			if (b != '\r')
				sb.append((char) b);
		}
		// End of stream with nothing read throws, so the header loop cannot spin on a finished
		// stream; a last line without LF is still returned.
		if (b == -1 && sb.length() == 0)
			throw new IOException("stream ended");
		return sb.toString();
	}

	private void handlePart(String type, ResizableByteArrayOutputStream body) throws IOException {
		// Audio parts are handled even when pictures are off, and they close the player when sound
		// is off.
		if (type != null && type.startsWith("audio/basic")) {
			if (m_collectingSound)
				playSound(body.toByteArray());
			else
				closeAudio();
			return;
		}
		if (!m_collecting)
			return;
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(body.toByteArray()));
		// ImageIO.read returns null for data that no registered reader recognises; such parts are
		// skipped, with a note in debug mode.
		if (image == null) {
			note("part of " + body.size() + " bytes is no image (" + type + ")");
			return;
		}
		// Set before listeners run, so getCurrent inside imageChanged returns this image.
		m_current = image;
		ImageChangeEvent event = new ImageChangeEvent(this);
		Enumeration<ImageChangeListener> e = m_listeners.elements();
		while (e.hasMoreElements())
			e.nextElement().imageChanged(event);
	}

	/** Plays 8 kHz mu-law as 16-bit PCM. */
	private void playSound(byte[] ulaw) {
		try {
			if (m_audio == null) {
				AudioBufferPlayer player = new AudioBufferPlayer(new AudioFormat(8000, 16, 1, true, false));
				player.init();
				m_audio = player;
			}
			// Two output bytes per sample: 800 mu-law bytes, which is 100 ms at 8 kHz, become 1600
			// PCM bytes.
			byte[] pcm = new byte[ulaw.length * 2];
			TConversionTool.ulaw2pcm16(ulaw, 0, pcm, 0, ulaw.length, false);
			m_audio.play(pcm);
		} catch (Exception e) {
			m_reporter.reportError(e);
			// A failing player turns sound off, so later audio parts only close it instead of
			// raising the error again.
			m_collectingSound = false;
		}
	}

	private void closeAudio() {
		if (m_audio != null) {
			m_audio.close();
			m_audio = null;
		}
	}

	private void note(String s) {
		if (m_debug)
			m_reporter.reportNote("GetStream " + s);
	}
}
