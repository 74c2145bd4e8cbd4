/*
 * Checks that a player asked for two-way audio, on a JVM that cannot open an 8 kHz, 16-bit, mono,
 * signed little-endian capture line, still sends commands afterwards: a local HTTP server and a
 * command port stand in for the camera, and the test ends when "status" arrives.
 */
package com.syvavio.vlc;

import static com.syvavio.TestSupport.*;
import static org.junit.jupiter.api.Assumptions.*;

import com.syvavio.TestSupport.CommandPort;
import com.syvavio.TestSupport.Page;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.TargetDataLine;

import org.junit.jupiter.api.Test;

/** The player on a machine without a sound card (no ~/.asoundrc in this JVM): no microphone line opens. */
class PlayerWithoutSoundCardTest {

	@Test
	void twoWayAudioWithoutAMicrophoneLeavesThePlayerAnswering() throws Exception {
		// delete() gives false when the file is absent, and that result is ignored.
		new File(System.getProperty("user.home"), ".asoundrc").delete();
		// If such a microphone line can open, the test is skipped rather than failed.
		assumeFalse(AudioSystem.isLineSupported(new DataLine.Info(TargetDataLine.class, new AudioFormat(8000, 16, 1, true, false))));
		HttpServer server = http();
		server.createContext("/", mjpeg(new ArrayList<String>()));
		CommandPort camera = new CommandPort();
		Map<String, String> params = bypass(server.getAddress().getPort(), server.getAddress().getPort(), camera);
		VLC_Player_Single_v2 player = new VLC_Player_Single_v2();
		new Page().add(player, params);

		player.TwoWayAudio_safe(true);
		player.getCameraState();
		// Fails unless "status" reaches the command port within the 10000 given to waitFor.
		waitFor(() -> camera.commands.contains("status"), 10000);
	}
}
