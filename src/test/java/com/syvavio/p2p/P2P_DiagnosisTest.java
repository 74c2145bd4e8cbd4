package com.syvavio.p2p;

import static com.syvavio.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.syvavio.TestSupport.Page;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

/** The diagnosis applet on a page, over the SDK stand-in (stubs/sat-jna-wrapper), which holds no licence. */
class P2P_DiagnosisTest {

	@Test
	void diagnosisEndsWithoutAPortAndTheSdkLogTellsTheRefusal() throws Exception {
		P2P_Diagnosis diagnosis = new P2P_Diagnosis();
		new Page().add(diagnosis, new HashMap<String, String>());
		assertEquals("none", diagnosis.getMessage());
		diagnosis.runDiagnosis("N99LT-000000000000", 554);
		waitFor(() -> diagnosis.getStatus().equals("ended"), 20000);
		assertEquals(0, diagnosis.getPort());
		waitFor(() -> !diagnosis.getMessage().equals("none"), 5000);
		assertTrue(diagnosis.getMessage().contains("ConnectTunnel(N99LT-000000000000, 127.0.0.1:554) = -1, refused: no licence is held"),
				diagnosis.getMessage());

		// a second diagnosis on the page, without a port: the camera's web port
		diagnosis.runDiagnosis("N99LT-000000000000", 0);
		waitFor(() -> diagnosis.getStatus().equals("ended") && diagnosis.getMessage().contains("127.0.0.1:80) = -1"), 20000);
	}
}
