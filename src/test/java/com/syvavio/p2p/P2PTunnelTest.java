package com.syvavio.p2p;

import static com.syvavio.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.syvavio.TestSupport.Page;
import com.syvavio.p2p.windows.p2p_jna_api;
import com.syvavio.sat.P2pFactory;
import com.syvavio.sat.P2pTunnel;
import com.syvavio.sat.jna.SatJnaWrapper;

import java.lang.reflect.Proxy;
import java.util.HashMap;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Tunnels through com.syvavio.sat over the SDK stand-in (stubs/sat-jna-wrapper), which holds no licence. */
class P2PTunnelTest {

	@Test
	void p2pJnaApiGivesUpWithEveryPortZeroWhenTheSdkRefuses() throws Exception {
		p2p_jna_api api = new p2p_jna_api();
		api.createConfig("A01CC-000EAEA2463E", "127.0.0.1", 554, "127.0.0.1", 80, "127.0.0.1", 50000, "", "", 0, "/", false);
		api.start();
		waitFor(() -> api.getPort()[0] != -1, 10000);
		assertArrayEquals(new int[] { 0, 0, 0 }, api.getPort());

		p2p_jna_api second = new p2p_jna_api();
		second.createConfig("A01CC-000EAEA2463F", "127.0.0.1", 554, "127.0.0.1", 80, "127.0.0.1", 50000, "", "", 0, "/", false);
		second.start();
		waitFor(() -> second.getPort()[0] != -1, 10000);
		api.closeP2P();
		second.closeP2P();
		assertEquals(2, second.getOutput().split("Stop\\(\\)", -1).length - 1, "each tunnel is stopped");
	}

	@Test
	void connectTunnelAnswersZeroWhileTheSdkSaysTryAgainAndMinusOneOnAFailure() {
		P2pTunnel tunnel = P2pFactory.getInstance("").createTunnelCaller();
		byte[] localAddr = new byte[64];
		assertEquals(0, tunnel.connectTunnel("A01CC-000EAEA2463E", "127.0.0.1", 80, localAddr), "not started: try again");
		tunnel.start();
		tunnel.connect("A01CC-000EAEA2463E");
		assertEquals(-1, tunnel.connectTunnel("A01CC-000EAEA2463E", "127.0.0.1", 80, localAddr), "refused");

		SatJnaWrapper negotiating = (SatJnaWrapper) Proxy.newProxyInstance(SatJnaWrapper.class.getClassLoader(),
				new Class<?>[] { SatJnaWrapper.class }, (proxy, method, args) -> method.getName().equals("ConnectTunnel") ? 0x80020003 : null);
		assertEquals(0, new P2pTunnel(negotiating, "caller").connectTunnel("A01CC-000EAEA2463E", "127.0.0.1", 80, localAddr),
				"negotiating: try again");
	}

	@Test
	void p2pInterfaceOnAPageAnswersAndGoesOnWithoutATunnel() throws Exception {
		new Page().add(new P2P_Interface(), new HashMap<String, String>());
		assertEquals("{\"status\":\"failed\"}", P2P_Interface.createP2P_Safe("", "/", "", 554, "", 80, "", 50000, "", "", 0));
		assertEquals("{\"status\":\"success\",\"port1\":-1,\"port2\":-1}",
				P2P_Interface.createP2P_Safe("G01CC-002224000E16", "/", "", 554, "", 80, "", 50000, "", "", 0));
		assertEquals("{\"success\":false,\"result\":\"waiting\"}", P2P_Interface.QueryResult("no-such-guid"));
		// on Linux the timer builds the entry without a tunnel
		waitFor(() -> P2P_Interface.createP2P_Safe("G01CC-002224000E16", "/", "", 554, "", 80, "", 50000, "", "", 0)
				.equals("{\"status\":\"success\",\"port1\":-2,\"port2\":-2}"), 5000);
		String[] guids = new String[2];
		SwingUtilities.invokeAndWait(() -> { // the timer runs on this thread: the first request is still pending
			guids[0] = P2P_Interface.recreateHTTPPort_Safe("G01CC-002224000E16");
			guids[1] = P2P_Interface.recreateHTTPPort_Safe("G01CC-002224000E16");
		});
		assertEquals("", guids[1], "one request at a time");
		waitFor(() -> P2P_Interface.QueryResult(guids[0]).equals("{\"success\":true,\"result\":\"-2\"}"), 5000);
		assertTrue(P2P_Interface.destroyP2P_Safe("G01CC-002224000E16"));
		waitFor(() -> P2P_Interface.p2pList.isEmpty(), 5000);
		assertEquals(-2, P2P_Interface.recreateRTPPort("G01CC-002224000E16"));
	}
}
