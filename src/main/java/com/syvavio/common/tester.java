/*
 * Test applet whose start runs a fixed installer path with silent-install flags, echoes each
 * output line after a marker line, then destroys the process; errors are printed, not thrown.
 */
package com.syvavio.common;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.JApplet;

public class tester extends JApplet {
    private void installVC2008Redist( ) {
		try {
			Runtime rt = Runtime.getRuntime();
			Process process = rt.exec("G:\\gc\\ChromeFrameSetup.exe /silent /install");
			InputStream in = process.getInputStream();
			BufferedReader input = new BufferedReader(new InputStreamReader(in));
	
			String line = null;
			while ((line = input.readLine()) != null) {
				System.out.println("f");
				System.out.println(line);
			}
			// readLine returns null once the process closes its output, so destroy runs after
			// that; standard error is never read.
			process.destroy();
		} catch (Exception e) {
			System.out.println("silentInstallVC2008 error : " + e.toString());
		}
    }

    @Override
    public void start() {
        Common.DebugPrint("Start" );
       	installVC2008Redist( );
        Common.DebugPrint("Complete" );
    }
}
