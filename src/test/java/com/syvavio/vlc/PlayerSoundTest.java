package com.syvavio.vlc;

import static com.syvavio.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.syvavio.TestSupport.CommandPort;
import com.syvavio.TestSupport.Page;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.opentest4j.TestAbortedException;

/** Two players on one page: an MJPEG camera (model_id 22) and a DN-16028 with its ADPCM sound. */
class PlayerSoundTest {
	static final List<String> requests = new CopyOnWriteArrayList<String>();
	static final List<String> audio = new CopyOnWriteArrayList<String>();
	static VLC_Player_Single_v2 mjpegPlayer;
	static VLC_Player_Single_v2 dnPlayer;

	@BeforeAll
	static void startPlayers() throws Exception {
		soundCard();
		HttpServer server = http();
		server.createContext("/", mjpeg(requests));
		int port = server.getAddress().getPort();
		CommandPort camera = new CommandPort();
		ServerSocket dn = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		new Thread(() -> serveDN(dn)).start();

		Page page = new Page();
		mjpegPlayer = new VLC_Player_Single_v2();
		page.add(mjpegPlayer, params(port, port, camera, "model_id", "22"));
		dnPlayer = new VLC_Player_Single_v2();
		page.add(dnPlayer, params(port, dn.getLocalPort(), camera, "model", "DN-16028"));
		waitFor(() -> mjpegPlayer.GetmediaPlayer() != null && dnPlayer.GetmediaPlayer() != null, 30000);
	}

	static Map<String, String> params(int port1, int port2, CommandPort camera, String name, String value) {
		Map<String, String> params = bypass(port1, port2, camera);
		params.put("width", "320");
		params.put("height", "240");
		params.put(name, value);
		return params;
	}

	/** The DN-16028's HTTP port: frames of a 32-byte header and 400 ADPCM bytes, no status line. */
	static void serveDN(ServerSocket dn) {
		while (true) {
			try {
				Socket s = dn.accept();
				new Thread(() -> {
					try (s) {
						InputStream in = s.getInputStream();
						StringBuilder line = new StringBuilder();
						int b;
						while ((b = in.read()) != -1 && b != '\n')
							line.append((char) b);
						OutputStream out = s.getOutputStream();
						if (!line.toString().contains("/audiostream.cgi")) {
							byte[] picture = jpeg(64, 48, 0x0000FF);
							out.write(("HTTP/1.0 200 OK\r\nContent-Length: " + picture.length + "\r\n\r\n").getBytes());
							out.write(picture);
							return;
						}
						audio.add(line.toString().trim());
						byte[] header = new byte[32];
						header[17] = 1;
						header[18] = (byte) 144;
						while (true) {
							out.write(header);
							out.write(new byte[400]);
							Thread.sleep(100);
						}
					} catch (Exception e) {
						audio.add("closed");
					}
				}).start();
			} catch (Exception e) {
				return;
			}
		}
	}

	@Test
	void mjpegFramesOfGetStreamAreShownAndMuteTurnsItsSoundOnAndOff() throws Exception {
		waitFor(() -> requests.contains("/video.mjpg"), 10000);
		waitFor(() -> showsRed(mjpegPlayer), 10000);

		// the sound card stand-in writes what was played when the line closes, as the sound is turned off
		File played = new File(System.getProperty("user.home"), "alsa-playback.raw");
		played.delete();
		assertFalse(mjpegPlayer.Player_Mute_Safe(), "sound was off, now on");
		Thread.sleep(1000);
		assertTrue(mjpegPlayer.Player_Mute_Safe(), "sound was on, now off");
		waitFor(() -> played.length() >= 8000, 5000);
		byte[] pcm = Files.readAllBytes(played.toPath());
		assertEquals(15996, (short) ((pcm[1] << 8) | (pcm[0] & 0xFF)), "the tone's first sample");
		Thread.sleep(1000);
		assertEquals(pcm.length, played.length(), "no sound while it is off");
	}

	/** Java Sound's lines that are open now. */
	static int openLines() {
		return Arrays.stream(AudioSystem.getMixerInfo()).mapToInt(m -> AudioSystem.getMixer(m).getSourceLines().length).sum();
	}

	@Test
	void adpcmSoundClosesItsLineWhenTheCameraCannotBeReachedAndAsksPort80OfALinkWithoutAPort() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		int open = openLines();
		MicrostarAudioPlayer sound = new MicrostarAudioPlayer();
		sound.Play("http://127.0.0.1:" + port + "/audiostream.cgi");
		sound.Stop();
		assertEquals(open, openLines(), "the line is closed again");

		ServerSocket web;
		try {
			web = new ServerSocket(80, 50, InetAddress.getLoopbackAddress());
		} catch (IOException e) {
			throw new TestAbortedException("port 80 is taken here");
		}
		new Thread(() -> serveDN(web)).start();
		sound.Play("http://127.0.0.1/audiostream.cgi?user=u&pwd=p&streamid=2");
		waitFor(() -> audio.contains("GET /audiostream.cgi?user=u&pwd=p&streamid=2 HTTP/1.1"), 10000);
		sound.Stop();
		waitFor(() -> audio.remove("closed"), 5000);
		web.close();
	}

	@Test
	void muteOfADn16028PlaysItsAdpcmStreamAndStopsIt() throws Exception {
		assertFalse(dnPlayer.Player_Mute_Safe(), "was muted, now plays");
		waitFor(() -> audio.stream().anyMatch(s -> s.matches("GET /audiostream\\.cgi\\?user=admin&pwd=&streamid=2 HTTP/1.1")), 10000);
		Thread.sleep(500);
		assertTrue(dnPlayer.Player_Mute_Safe(), "was playing, now muted");
		waitFor(() -> audio.contains("closed"), 10000);
	}
}
