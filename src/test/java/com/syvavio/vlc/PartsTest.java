package com.syvavio.vlc;

import static com.syvavio.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.syvavio.TestSupport.Page;
import com.syvavio.vlc.specialize.specializeAttributes;
import com.syvavio.vlc.windows.MJPEG_Grabber;
import com.sun.net.httpserver.HttpServer;

import java.applet.Applet;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** The player's parts that its features rest on. */
class PartsTest {

	@Test
	void playlistKeepsTheCurrentItemWhenOneIsInsertedOrRemovedBeforeIt() {
		PlayList list = new PlayList();
		list.setPlayList(new ArrayList<String>(Arrays.asList("a", "b", "c")), 1);
		list.addItem("x", 0);
		assertEquals("b", list.getPlayPath());
		list.removeItem(0);
		list.removeItem(0);
		assertEquals("b", list.getPlayPath());
		assertFalse(list.setPlayIndex(5));

		PlayList empty = new PlayList();
		empty.addItem("first", 0);
		assertEquals("first", empty.getPlayPath());
	}

	@Test
	void playlistNextAndPreviousWrap() {
		PlayList list = new PlayList();
		list.setPlayList(new ArrayList<String>(Arrays.asList("a", "b")), 1);
		assertTrue(list.reachEnd());
		assertEquals("a", list.next());
		assertEquals("b", list.previous());
	}

	@Test
	void defaultAccountByIdPrefixUnlessAnAccountIsGiven() {
		specializeAttributes.setSnapShotURL_struct s = specializeAttributes.setSnapShotURL("G01CC-0022240001C2", "", "", 0);
		assertEquals(Arrays.asList("admin", "12345", "/cgi-bin/snapshot.cgi"), Arrays.asList(s.UserID(), s.UserPW(), s.SnapShotURL()));
		s = specializeAttributes.setSnapShotURL("G01CC-0022240001C2", "user", "", 0);
		assertEquals(Arrays.asList("user", "", "/cgi-bin/snapshot.cgi"), Arrays.asList(s.UserID(), s.UserPW(), s.SnapShotURL()));
		s = specializeAttributes.setSnapShotURL("X99CC-0022240001C2", "", "", 0);
		assertEquals(Arrays.asList("", "", ""), Arrays.asList(s.UserID(), s.UserPW(), s.SnapShotURL()));
	}

	@Test
	void theStreamDependsOnTheModel() {
		assertEquals("http://u:p@h:80/video.mjpg", specializeAttributes.setPlayStream(22, "h", 554, 80, "rtsp://", "/live", "u", "p"));
		assertEquals("http://u:p@h:80/snapshot.cgi", specializeAttributes.setPlayStream(45, "h", 554, 80, "rtsp://", "/live", "u", "p"));
		assertEquals("http://u:p@h:554/live", specializeAttributes.setPlayStream(121, "h", 554, 80, "rtsp://", "/live", "u", "p"));
		assertEquals("rtsp://h:554/live", specializeAttributes.setPlayStream(0, "h", 554, 80, "rtsp://", "/live", "", "p"));
	}

	@Test
	void adpcmDecodesKnownCodesAndClampsAtTheTop() {
		ADPCM adpcm = new ADPCM();
		byte[] pcm = new byte[8];
		adpcm.adpcm2pcm(new byte[] { 0x37, (byte) 0x8F }, pcm);
		assertArrayEquals(new byte[] { 5, 0, 17, 0, 15, 0, (byte) 0xF6, (byte) 0xFF }, pcm);

		byte[] loud = new byte[100];
		Arrays.fill(loud, (byte) 0x77);
		byte[] out = new byte[400];
		adpcm.reset();
		adpcm.adpcm2pcm(loud, out);
		assertEquals(32767, (out[398] & 0xFF) | (out[399] << 8));
		adpcm.reset();
		adpcm.adpcm2pcm(new byte[] { 0x37, (byte) 0x8F }, pcm);
		assertEquals(5, pcm[0], "reset starts again from 0");
	}

	@Test
	void progressEventsEscapeQuotesAndBackslashes() throws Exception {
		Page page = new Page();
		Applet applet = new Applet();
		page.add(applet, new HashMap<String, String>());
		EventDownloadProgressindicator progress = new EventDownloadProgressindicator(applet);
		progress.setStart("it's.avi");
		progress.failed("C:\\tmp\nfull");
		progress.setStart("clip%20one.avi");
		assertEquals(Arrays.asList("javascript:parent.eventDownloadStarted('it\\'s.avi');",
				"javascript:parent.eventDownloadFailed('C:\\\\tmp\\nfull');",
				"javascript:parent.eventDownloadStarted('clip\\u002520one.avi');"), page.shown);
	}

	@Test
	void queryJpegAnswersOkWithThePictureAskForAnAccountOn401AndFailsWithNoServer() throws Exception {
		HttpServer server = http();
		server.createContext("/snapshot.jpg", answer(200, "image/jpeg", jpeg(32, 24, 0xFF0000)));
		server.createContext("/locked.jpg", exchange -> {
			exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"camera\"");
			answer(401, "text/plain", new byte[0]).handle(exchange);
		});
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		MJPEG_Grabber grabber = new MJPEG_Grabber(null, "A01CC-000EAEA2463E");
		grabber.basic_auth("127.0.0.1", server.getAddress().getPort(), "admin", "wrong");
		assertEquals(MJPEG_Grabber.connect_state.connect_ok, grabber.query_JPEG(base + "/snapshot.jpg"));
		assertEquals(32, grabber.getBuffImage().getWidth());
		assertEquals(MJPEG_Grabber.connect_state.change_authinfo, grabber.query_JPEG(base + "/locked.jpg"));
		server.stop(0);
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		assertEquals(MJPEG_Grabber.connect_state.connect_fail, grabber.query_JPEG("http://127.0.0.1:" + port + "/snapshot.jpg"));
	}

	@Test
	void eachGrabberAnswersAChallengeWithItsOwnAccountWhileAnotherFetches() throws Exception {
		HttpServer server = http();
		CountDownLatch otherFetched = new CountDownLatch(1);
		CountDownLatch asked = new CountDownLatch(1);
		server.createContext("/snapshot.jpg", answer(200, "image/jpeg", jpeg(32, 24, 0xFF0000)));
		server.createContext("/first.jpg", exchange -> {
			String auth = exchange.getRequestHeaders().getFirst("Authorization");
			if (auth != null && auth.equals("Basic " + Base64.getEncoder().encodeToString("admin:first".getBytes()))) {
				answer(200, "image/jpeg", jpeg(32, 24, 0xFF0000)).handle(exchange);
				return;
			}
			asked.countDown();
			try {
				otherFetched.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"camera\"");
			answer(401, "text/plain", new byte[0]).handle(exchange);
		});
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		MJPEG_Grabber first = new MJPEG_Grabber(null, "A01CC-000EAEA2463E");
		first.basic_auth("127.0.0.1", server.getAddress().getPort(), "admin", "first");
		MJPEG_Grabber second = new MJPEG_Grabber(null, "A01CC-000EAEA2463F");
		second.basic_auth("127.0.0.1", server.getAddress().getPort(), "admin", "second");
		CompletableFuture<MJPEG_Grabber.connect_state> fetch = CompletableFuture.supplyAsync(() -> first.query_JPEG(base + "/first.jpg"));
		assertTrue(asked.await(5, TimeUnit.SECONDS));
		assertEquals(MJPEG_Grabber.connect_state.connect_ok, second.query_JPEG(base + "/snapshot.jpg"));
		otherFetched.countDown();
		assertEquals(MJPEG_Grabber.connect_state.connect_ok, fetch.get(10, TimeUnit.SECONDS));
		server.stop(0);
	}
}
