package com.syvavio.p2p;

import static org.junit.jupiter.api.Assertions.*;

import com.syvavio.common.Common;

import java.io.File;
import java.time.LocalDate;

import org.junit.jupiter.api.Test;

class LoggerKillerTest {

	@Test
	void logsOfThreeDaysBackOrMoreAndBadlyNamedOnesGo() throws Exception {
		new File(Common.LogDir).mkdirs();
		String[] names = { LocalDate.now().minusDays(5) + "-10-00-00.log", LocalDate.now().minusDays(3) + "-10-00-00.log",
				LocalDate.now().minusDays(2) + "-10-00-00.log", LocalDate.now() + "-10-00-00.log", "broken.log", "notes.txt",
				LocalDate.now() + ".log" };
		for (String name : names)
			new File(Common.LogDir, name).createNewFile();
		new logger_killer().run();
		boolean[] kept = new boolean[names.length];
		for (int i = 0; i < names.length; i++)
			kept[i] = new File(Common.LogDir, names[i]).exists();
		assertArrayEquals(new boolean[] { false, false, true, true, false, true, true }, kept);
	}
}
