/*
 * Runs AutoUpdate on a Page against a UDP socket on loopback and checks that only an update
 * command is sent, in what form, and that the server's answer ends the run and is printed.
 */
package com.syvavio;

import static com.syvavio.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class AutoUpdateTest {

	@Test
	void sendUpdateSendsTheCommandToTheServerOfThePageAndPrintsItsAnswer() throws Exception {
		// Port 0 lets the system pick a free port, which is then handed to the applet as
		// update_server_port.
		try (DatagramSocket server = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("update_server_addr", "127.0.0.1");
			params.put("update_server_port", "" + server.getLocalPort());
			AutoUpdate update = new AutoUpdate();
			new Page().add(update, params);
			PrintStream stdout = System.out;
			ByteArrayOutputStream printed = new ByteArrayOutputStream();
			// System.out is swapped so the printed answer can be checked; the finally block
			// restores it even when an assertion fails.
			System.setOut(new PrintStream(printed, true));
			try {
				update.SendUpdate("hello");
				assertFalse(update.isRunning(), "only an update command is sent");
				update.SendUpdate("Z01CC-001BFE0418DB 12345 http://127.0.0.1/fw.bin");
				assertTrue(update.isRunning());
				DatagramPacket in = new DatagramPacket(new byte[200], 200);
				server.receive(in);
				assertEquals("UPDATE Z01CC-001BFE0418DB 12345 http://127.0.0.1/fw.bin", new String(in.getData(), 0, in.getLength()));
				// 21 is the full length of the reply string.
				server.send(new DatagramPacket("OK Z01CC-001BFE0418DB".getBytes(), 21, in.getSocketAddress()));
				waitFor(() -> !update.isRunning(), 6000);
			} finally {
				System.setOut(stdout);
			}
			assertTrue(printed.toString().contains("OK Z01CC-001BFE0418DB"));
		}
	}
}
