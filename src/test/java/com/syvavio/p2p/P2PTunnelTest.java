package com.syvavio.p2p;

import static com.syvavio.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.syvavio.p2p.windows.p2p_jna_api;
import com.syvavio.sat.P2pFactory;
import com.syvavio.sat.P2pTunnel;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

/** Tunnels through com.syvavio.sat over the SDK stand-in (stubs/sat-jna-wrapper). */
class P2PTunnelTest {

	@Test
	void aTunnelOfP2pJnaApiReachesTheTargetThroughALocalPort() throws Exception {
		try (ServerSocket target = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			p2p_jna_api api = new p2p_jna_api();
			api.createConfig("A01CC-000EAEA2463E", "127.0.0.1", target.getLocalPort(), "127.0.0.1", target.getLocalPort(),
					"", -1, "", "", 0, "/", false);
			api.start();
			waitFor(() -> api.getPort()[0] != -1, 10000);
			int[] ports = api.getPort();
			assertTrue(ports[0] > 0);
			assertEquals(ports[0], ports[1], "a repeated target port shares the local port");
			assertEquals("127.0.0.1", api.getLocalIP());
			try (Socket client = new Socket("127.0.0.1", ports[0]); Socket far = target.accept()) {
				client.getOutputStream().write("ping".getBytes());
				InputStream in = far.getInputStream();
				assertEquals("ping", new String(in.readNBytes(4)));
			}
			assertEquals(1, api.GetTunnelLinkState());
			api.closeP2P();
			assertEquals(0, api.GetTunnelLinkState());
		}
	}

	@Test
	void connectTunnelAnswersZeroWhileTheSdkSaysTryAgainAndMinusOneOnAFailure() {
		P2pTunnel tunnel = P2pFactory.getInstance("").createTunnelCaller();
		byte[] localAddr = new byte[64];
		assertEquals(0, tunnel.connectTunnel("A01CC-000EAEA2463E", "127.0.0.1", 80, localAddr), "not started: try again");
		tunnel.start();
		tunnel.connect("A01CC-000EAEA2463E");
		assertTrue(tunnel.connectTunnel("A01CC-000EAEA2463E", "127.0.0.1", 80, localAddr) > 0);
		tunnel.stop();
		assertEquals(-1, tunnel.connectTunnel("A01CC-000EAEA2463E", "127.0.0.1", 80, localAddr), "stopped");
	}

	@Test
	void p2pInterfaceAnswersWithoutATunnel() {
		assertEquals("{\"status\":\"failed\"}", P2P_Interface.createP2P_Safe("", "/", "", 554, "", 80, "", 50000, "", "", 0));
		assertEquals("{\"status\":\"success\",\"port1\":-1,\"port2\":-1}",
				P2P_Interface.createP2P_Safe("G01CC-002224000E16", "/", "", 554, "", 80, "", 50000, "", "", 0));
		assertEquals("{\"success\":false,\"result\":\"waiting\"}", P2P_Interface.QueryResult("no-such-guid"));
		assertTrue(P2P_Interface.destroyP2P_Safe("G01CC-002224000E16"));
		assertEquals(-2, P2P_Interface.recreateRTPPort("N99CC-000000000000"));
	}
}
