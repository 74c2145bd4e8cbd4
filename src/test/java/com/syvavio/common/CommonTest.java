/*
 * Tests an AES round trip, and the file naming and failure reporting of DownloadWorker against a
 * loopback HTTP server. Recorder serves as both the progress indicator and the destination
 * selector: it logs start, finish and failure, and saves into a fresh temporary folder under the
 * name the worker offers.
 */
package com.syvavio.common;

import static com.syvavio.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

class CommonTest {

	@Test
	void aesDecryptsWhatAnotherInstanceEncryptedWithTheSameSeed() throws Exception {
		// Encrypts and decrypts with separate instances, so it passes only if both use the same
		// key.
		assertEquals("Hi", new String(new AES().decrypt(new AES().encrypt("Hi".getBytes()))));
	}

	/** Records what a download reports; its destination is a file named as offered, in a temp folder. */
	static class Recorder implements ProgressIndicator, DestinationSelector {
		final List<String> events = new CopyOnWriteArrayList<String>();
		final File dir;
		String name;

		Recorder() throws Exception {
			dir = Files.createTempDirectory("dw").toFile();
		}

		public void setStart(String name) { events.add("start " + name); }
		public void setMax(float max) { }
		public void setValue(float value) { }
		public void finished(int size) { events.add("finished " + size); }
		public void failed(String message) { events.add("failed"); }
		public void setDefaultPath(String value) { }
		public void setDefaultName(String name) { this.name = name; }
		/**
		 * Uses the last name the worker offered; the tests read name to see which one was chosen.
		 */
		public String getDestination() { return new File(dir, name).getPath(); }
	}

	Recorder download(String url) throws Exception {
		Recorder r = new Recorder();
		DownloadWorker worker = new DownloadWorker(url);
		worker.setProgressIndicator(r);
		worker.setDestinationSelector(r);
		worker.setFallbackFilename("fallback.bin");
		// run() is called on the test thread, so the download is complete when this returns.
		worker.run();
		return r;
	}

	@Test
	void downloadWorkerNamesTheFileFromTheHeaderTheUrlOrTheFallback() throws Exception {
		HttpServer server = http();
		// HttpServer picks the longest matching context, so /rec/clip.avi and /rec/ fall to this
		// root handler and get no Content-Disposition header.
		server.createContext("/", answer(200, "video/avi", "12345".getBytes()));
		server.createContext("/named", exchange -> {
			exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"event.avi\"");
			answer(200, "video/avi", "12345".getBytes()).handle(exchange);
		});
		server.createContext("/inFolder", exchange -> {
			exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"rec/event2.avi\"");
			answer(200, "video/avi", "12345".getBytes()).handle(exchange);
		});
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		Recorder named = download(base + "/named");
		// finished reports 5, the byte count of "12345".
		assertEquals(List.of("start event.avi", "finished 5"), named.events);
		assertEquals("12345", Common.readFileAsString(new File(named.dir, "event.avi").getPath()));
		assertEquals(List.of("start event2.avi", "finished 5"), download(base + "/inFolder").events, "the name without its folder");
		assertEquals("clip.avi", download(base + "/rec/clip.avi").name);
		// A URL ending in "/" has no last segment to name the file, so the fallback name is used.
		assertEquals("fallback.bin", download(base + "/rec/").name);
		server.stop(0);
	}

	@Test
	void downloadWorkerFailsOnAnErrorAnswerAndOnAShortBody() throws Exception {
		HttpServer server = http();
		server.createContext("/missing", answer(404, "text/plain", new byte[0]));
		server.createContext("/short", exchange -> {
			// Announces 100 bytes, sends 10, then stops the server so the connection ends short.
			exchange.sendResponseHeaders(200, 100);
			exchange.getResponseBody().write(new byte[10]);
			exchange.getResponseBody().flush();
			exchange.getHttpContext().getServer().stop(0);
		});
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		// A 404 fails before any start event.
		assertEquals(List.of("failed"), download(base + "/missing").events);
		assertTrue(download(base + "/short").events.contains("failed"));
	}
}
