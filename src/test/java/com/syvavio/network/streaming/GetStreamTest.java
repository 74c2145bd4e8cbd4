package com.syvavio.network.streaming;

import static com.syvavio.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class GetStreamTest {

	static class Reporter implements ExceptionReporter {
		final List<Long> failures = new CopyOnWriteArrayList<Long>();

		public void reportError(Throwable e) {
		}

		public void reportFailure(String message) {
			failures.add(System.currentTimeMillis());
		}

		public void reportNote(String message) {
		}
	}

	@Test
	void framesOfAnMjpegStreamReachTheListenerWhileCollecting() throws Exception {
		HttpServer server = http();
		List<String> requests = new CopyOnWriteArrayList<String>();
		List<String> agents = new CopyOnWriteArrayList<String>();
		server.createContext("/", exchange -> {
			agents.add(exchange.getRequestHeaders().getFirst("User-Agent") + " "
					+ exchange.getRequestHeaders().getFirst("Authorization"));
			mjpeg(requests).handle(exchange);
		});
		URL url = new URL("http://admin:1234@127.0.0.1:" + server.getAddress().getPort() + "/auth.mjpg");
		GetStream gs = new GetStream(url, "test-agent", url, 1, 100, new Reporter(), true);
		AtomicInteger frames = new AtomicInteger();
		gs.addImageChangeListener(e -> {
			assertSame(gs, e.getSource());
			frames.incrementAndGet();
		});
		gs.start();
		waitFor(() -> frames.get() >= 2, 5000);
		assertEquals(64, gs.getCurrent().getWidth());
		assertEquals("test-agent Basic YWRtaW46MTIzNA==", agents.get(0));

		gs.setCollecting(false);
		Thread.sleep(300);
		int stopped = frames.get();
		Thread.sleep(500);
		assertEquals(stopped, frames.get(), "no frame is taken while not collecting");
		gs.setCollecting(true);
		waitFor(() -> frames.get() > stopped, 5000);
		server.stop(0);
	}

	@Test
	void aRefusedStreamIsReportedAndTriedAgainRetryCountTimes() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Reporter reporter = new Reporter();
		GetStream gs = new GetStream(new URL("http://127.0.0.1:" + port + "/video.mjpg"), "agent", null, 2, 300, reporter, false);
		gs.start();
		gs.join(5000);
		assertFalse(gs.isAlive());
		assertEquals(3, reporter.failures.size(), "the first try and two more");
		assertTrue(reporter.failures.get(1) - reporter.failures.get(0) >= 300);
		assertTrue(reporter.failures.get(2) - reporter.failures.get(1) >= 300);
	}
}
