package com.syvavio.vlc;

import static com.syvavio.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.syvavio.TestSupport.CommandPort;
import com.syvavio.TestSupport.Page;
import com.syvavio.common.Common;
import com.syvavio.vlc.gui.Playback_Control;
import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The player in bypass mode on a page, against a camera's HTTP server and command port. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PlayerTest {
	static final List<String> requests = new CopyOnWriteArrayList<String>();
	static final List<String> nvrRequests = new CopyOnWriteArrayList<String>();
	static final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	static CommandPort camera;
	static Page page;
	static VLC_Player_Single_v2 player;
	static Playback_Control control;
	static int sliderWidthOnceAdded;
	static String base;
	static String nvrBase;
	static File clip;

	@BeforeAll
	static void startPlayer() throws Exception {
		soundCard();
		HttpServer server = http();
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			if (path.endsWith(".mjpg")) {
				mjpeg(requests).handle(exchange);
				return;
			}
			requests.add(exchange.getRequestURI().toString());
			byte[] body = path.equals("/video.cgi") ? jpeg(64, 48, 0x0000FF) : files.get(path);
			answer(body == null ? 404 : 200, "application/octet-stream", body == null ? new byte[0] : body).handle(exchange);
		});
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		camera = new CommandPort();
		clip = new File(System.getProperty("user.home"), "clip.jpg");
		Files.write(clip.toPath(), jpeg(64, 48, 0xFF0000));
		files.put("/rec/clip.jpg", jpeg(64, 48, 0xFF0000));

		HttpServer nvr = http();
		nvr.createContext("/", exchange -> {
			nvrRequests.add(exchange.getRequestURI().getPath());
			answer(200, "image/jpeg", jpeg(64, 48, 0xFF0000)).handle(exchange);
		});

		Map<String, String> params = bypass(server.getAddress().getPort(), server.getAddress().getPort(), camera);
		params.put("model_id", "0");
		params.put("nvr_uri", "127.0.0.1");
		params.put("nvr_port", "" + nvr.getAddress().getPort());
		nvrBase = "http://127.0.0.1:" + nvr.getAddress().getPort();
		params.put("width", "400");
		params.put("height", "300");
		page = new Page();
		player = new VLC_Player_Single_v2();
		page.add(player, params);
		control = new Playback_Control();
		page.add(control, new HashMap<String, String>());
		sliderWidthOnceAdded = find(control, JSlider.class).getWidth();
		waitFor(() -> player.GetmediaPlayer() != null && player.GetmediaPlayer().isPlaying(), 30000);
		player.setToPlayBackControl();
	}

	@Test
	@Order(1)
	void liveViewShowsSnapshotsThenVlcPlaysTheStreamInTheCanvas() throws Exception {
		assertTrue(requests.contains("/video.cgi?profile=2"), "a snapshot while loading");
		assertTrue(requests.contains("/live.mjpg"));
		waitFor(() -> showsRed(player), 10000); // the snapshots are blue, the stream's frames red
	}

	@Test
	void ptzSendsTheMoveToTheCommandPort() throws Exception {
		player.Move_Camera_Safe("left", "5");
		waitFor(() -> camera.commands.contains("rpt,-100,0,5"), 5000);
	}

	@Test
	void cameraStateIsHandedToThePage() throws Exception {
		camera.reply = "pan=1,tilt=2,name='door'\r\n";
		player.getCameraState();
		waitFor(() -> page.shown.stream().anyMatch(s -> s.startsWith("javascript:parent.setStatus('pan\\u003d1\\u002ctilt\\u003d2\\u002cname\\u003d\\u0027door\\u0027")), 5000);
	}

	@Test
	void anUnfinishedTimelineIsCutAfterItsLastBraceAndClosed() throws Exception {
		camera.reply = "[{\"time\":\"1\"},{\"time\":\"2\"},{\"ti\r\n";
		player.GetTimeLine_Safe(10);
		waitFor(() -> page.shown.contains("javascript:parent.showTimelineResult(true,false)"), 10000);
		assertEquals("[{\"time\":\"1\"},{\"time\":\"2\"}]", player.timeline_data);
		assertTrue(camera.commands.stream().anyMatch(s -> s.matches("recording,\\d{8}000000,\\d{8}235959,10")));
	}

	@Test
	void customGetHandsTheEscapedBodyToTheCallback() throws Exception {
		files.put("/note.txt", "it's ok".getBytes());
		player.CustomHTTP_Safe("GET", "/note.txt", "x=1", "showNote");
		waitFor(() -> page.shown.contains("javascript:showNote('it\\u0022s\\u0020ok')"), 5000);
		assertTrue(requests.contains("/note.txt?x=1"));
	}

	@Test
	void downloadPlayKeepsTheRecordingInTmpAviDirAndTellsThePage() throws Exception {
		player.downloadPlay_Safe("/rec/clip.jpg", "WBEV");
		waitFor(() -> page.shown.contains("javascript:parent.playVideo(true)"), 10000);
		File[] kept = new File(Common.tmpAviDir).listFiles();
		assertTrue(kept != null && kept.length > 0);
		assertArrayEquals(files.get("/rec/clip.jpg"), Files.readAllBytes(kept[0].toPath()));
	}

	@Test
	void nvrRecordIsAskedOfTheNvrAndPlayed() throws Exception {
		player.downloadPlay_Safe("/rec/nvr.jpg", "NVSR");
		waitFor(() -> nvrRequests.contains("/rec/nvr.jpg"), 10000);
		waitFor(() -> player.GetisPlaying() && player.GetmediaPlayer().mrl().equals(nvrBase + "/rec/nvr.jpg"), 10000);
	}

	@Test
	void downloadSavesTheFileWhereTheUserSaysAndReportsProgress() throws Exception {
		File target = new File(System.getProperty("user.home"), "saved.jpg");
		player.download_Safe("/rec/clip.jpg", "WBEV");
		saveAs(target);
		waitFor(() -> page.shown.stream().anyMatch(s -> s.startsWith("javascript:parent.eventDownloadFinished(")), 10000);
		assertTrue(page.shown.contains("javascript:parent.eventDownloadStarted('saved.jpg');"));
		assertArrayEquals(files.get("/rec/clip.jpg"), Files.readAllBytes(target.toPath()));
	}

	@Test
	@Order(2)
	void snapshotIsSavedAsPng() throws Exception {
		waitFor(() -> showsRed(player), 10000);
		player.CaptureScreen_Safe();
		File folder = new File(System.getProperty("user.home"), "my.pictures");
		folder.mkdirs();
		File png = new File(folder, "shot.png");
		png.delete();
		saveAs(new File(folder, "shot"));
		waitFor(png::exists, 5000);
		Thread.sleep(500);
		assertNotNull(ImageIO.read(png));
	}

	@Test
	@Order(3)
	void playbackSeeksPausesGoesOnAndReturnsToLive() throws Exception {
		player.Play_Safe(clip.getAbsolutePath());
		waitFor(() -> player.GetisPlaying() && player.GetVideoLength() == 10000, 10000);
		assertFalse(player.SetVideoTime(20000, false));
		assertTrue(player.SetVideoTime(4000, false));
		waitFor(() -> player.GetVideoTime() >= 4000, 3000);
		assertFalse(player.SkipVideoTime(60000));

		assertTrue(sliderWidthOnceAdded > 0, "the page lays the control out once it has started");
		JSlider slider = find(control, JSlider.class);
		waitFor(() -> slider.getMaximum() == 10, 3000);
		SwingUtilities.invokeAndWait(() -> {
			slider.dispatchEvent(new MouseEvent(slider, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
			slider.setValue(2);
			slider.dispatchEvent(new MouseEvent(slider, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false));
			slider.dispatchEvent(new MouseEvent(slider, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
		});
		waitFor(() -> player.GetVideoTime() < 4000, 3000);
		waitFor(() -> slider.getValue() >= 3, 3000); // the knob follows the video again

		player.Pause_Safe();
		waitFor(() -> !player.GetisPlaying(), 5000);
		long paused = player.GetVideoTime();
		player.Play_Con_Safe();
		waitFor(() -> player.GetisPlaying() || player.isVideoFinished(), 5000);
		assertTrue(player.GetVideoTime() >= paused);

		player.Stop_Safe();
		waitFor(() -> player.isVideoFinished(), 5000);
		int live = count("/live.mjpg");
		player.Play_Live_Safe();
		waitFor(() -> count("/live.mjpg") > live, 10000);
	}

	@Test
	@Order(4)
	void playlistNextAndPreviousWrapAround() throws Exception {
		player.setPlayListFromString(base + "/a.mjpg|" + base + "/b.mjpg|" + base + "/c.mjpg", 2);
		player.Play_next_Safe();
		waitFor(() -> requests.contains("/a.mjpg"), 10000);
		player.Play_previous_Safe();
		waitFor(() -> requests.contains("/c.mjpg"), 10000);
	}

	@Test
	@Order(5)
	void continuousPlayGoesOnToTheNextItemWhenOneEnds() throws Exception {
		player.setPlayerOption(false, false, true);
		player.setPlayList(Arrays.asList(clip.getAbsolutePath(), base + "/next.mjpg"), 0);
		player.Play_Safe(clip.getAbsolutePath());
		waitFor(() -> requests.contains("/next.mjpg"), 20000);
	}

	@Test
	@Order(6)
	void repeatPlaysAnEndedRecordingAgainAndWithoutOptionsItStaysFinished() throws Exception {
		player.setPlayerOption(false, true, false);
		int played = count("/rec/clip.jpg");
		player.Play_Safe(base + "/rec/clip.jpg", 9000);
		waitFor(() -> count("/rec/clip.jpg") == played + 2, 10000);
		player.setPlayerOption(false, false, false);
		waitFor(() -> player.GetisPlaying(), 5000);
		player.SetVideoTime(9000, true);
		waitFor(() -> player.isVideoFinished(), 5000);
		Thread.sleep(500);
		assertTrue(player.isVideoFinished());
		assertEquals(played + 2, count("/rec/clip.jpg"));
	}

	@Test
	@Order(7)
	void twoWayAudioSendsTheMicrophoneToTheCommandPort() throws Exception {
		player.TwoWayAudio_safe(true);
		waitFor(() -> camera.commands.stream().anyMatch(s -> s.matches("audio,\\d+")), 10000);
		player.TwoWayAudio_safe(false);
	}

	@Test
	@Order(8)
	void resetConnectStartsTheLiveStreamAgainAndThePageCallsGoOn() throws Exception {
		int live = count("/live.mjpg");
		player.Reset_Connect();
		waitFor(() -> count("/live.mjpg") > live, 10000);
		player.Reset_Connect();
		player.Move_Camera_Safe("left", "6");
		waitFor(() -> camera.commands.contains("rpt,-100,0,6"), 10000);
	}

	static int count(String path) {
		return (int) requests.stream().filter(path::equals).count();
	}

	static <T> T find(Component c, Class<T> type) {
		if (type.isInstance(c))
			return type.cast(c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type);
				if (found != null)
					return found;
			}
		return null;
	}
}
