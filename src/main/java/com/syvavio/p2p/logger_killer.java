package com.syvavio.p2p;

import com.syvavio.common.Common;

import java.io.File;
import java.util.Calendar;

/**
 * Deletes .log files in Common.LogDir named with a leading year-month-day date at least MAX_DAY
 * days old. For example, run on the 10th, files dated the 7th or earlier go.
 */
public class logger_killer extends Thread {

	private int MAX_DAY = 3;

	@Override
	public void run() {
		Calendar LimitDate = Calendar.getInstance();
		// Midnight MAX_DAY days ago; a day below 1 rolls back into the previous month.
		LimitDate.set(LimitDate.get(Calendar.YEAR), LimitDate.get(Calendar.MONTH), LimitDate.get(Calendar.DAY_OF_MONTH) - MAX_DAY, 0, 0, 0);

		Calendar c = Calendar.getInstance();// today
		// set() keeps each calendar's own milliseconds: clear them so that a file dated exactly
		// MAX_DAY days back compares equal to the limit
		LimitDate.set(Calendar.MILLISECOND, 0);
		c.set(Calendar.MILLISECOND, 0);

		File[] listOfFiles = null;
		try {
			File folder = new File(Common.LogDir);
			listOfFiles = folder.listFiles();

		} catch (Exception e) {
			Common.DebugPrint("LogKiller: No LogDir Found");
		}

		if (listOfFiles != null) {
			for (int i = 0; i < listOfFiles.length; i++) {
				try {
					if (listOfFiles[i].isFile() && listOfFiles[i].getName().endsWith(".log")) {
						String fileName = listOfFiles[i].getName();
						// the date pieces of the name without its extension
						String[] pieces = fileName.substring(0, fileName.length() - 4).split("-");

						// Calendar months are zero-based, hence the - 1.
						c.set(Integer.parseInt(pieces[0]), Integer.parseInt(pieces[1]) - 1, Integer.parseInt(pieces[2]), 0, 0, 0);

						if (((c.getTime()).getTime() - LimitDate.getTime().getTime()) <= 0) {
							File tmp = new File(Common.LogDir + fileName);
							tmp.delete();
						}

					}
				} catch (Exception e) {// filename exception
					String fileName = listOfFiles[i].getName();

					File tmp = new File(Common.LogDir + fileName);

					tmp.delete();
					System.out.println("exception file delete: " + fileName);
				}
			}// for
		}
	}
}
