package com.syvavio.tcp_socket;

import static com.syvavio.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.syvavio.TestSupport.CommandPort;
import com.syvavio.installer.EventNotifier;

import java.net.ServerSocket;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

class TcpSocketTest {
	final List<Object> answers = new CopyOnWriteArrayList<Object>();

	void run(tcp_socket.Command command, int port, String text) throws Exception {
		tcp_socket ts = new tcp_socket(command, "127.0.0.1", port, text, 2000);
		ts.setCallback(new EventNotifier(answers::add));
		ts.start();
		ts.join(5000);
	}

	@Test
	void homeAndZoomAreNotRelativeMoves() throws Exception {
		CommandPort camera = new CommandPort();
		camera.reply = "pan=100\r\n";
		run(tcp_socket.Command.move, camera.server.getLocalPort(), "home,3");
		run(tcp_socket.Command.move, camera.server.getLocalPort(), "zoomout,1");
		assertEquals(List.of("pt,0,0,3", "zoom,-100,1"), camera.commands);
		assertEquals("pan=100\r\n", answers.get(0));
	}

	@Test
	void theTimelineAsksForTheLastSevenDays() throws Exception {
		CommandPort camera = new CommandPort();
		camera.reply = "[]\r\n";
		run(tcp_socket.Command.getTimeline, camera.server.getLocalPort(), "50");
		DateTimeFormatter day = DateTimeFormatter.ofPattern("yyyyMMdd");
		assertEquals("recording," + LocalDate.now().minusDays(6).format(day) + "000000," + LocalDate.now().format(day) + "235959,50",
				camera.commands.get(0));
		assertEquals("[]", ((query_result) answers.get(0)).Result());
	}

	@Test
	void aRefusedConnectionAnswersAnEmptyString() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		run(tcp_socket.Command.getState, port, "");
		assertEquals(List.of(""), answers);
	}
}
