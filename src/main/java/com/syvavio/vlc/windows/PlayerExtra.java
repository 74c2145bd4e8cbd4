/*
 * Lets the user pick a file in a save dialog parented to the player instance, then writes the
 * given image there as PNG.
 */
package com.syvavio.vlc.windows;

import com.syvavio.common.Common;
import com.syvavio.vlc.VLC_Player_Single_v2;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

public class PlayerExtra {

	public static void CaptureScreen(BufferedImage bi, VLC_Player_Single_v2 instance)
	{
		JFileChooser fc = new JFileChooser();
		javax.swing.filechooser.FileNameExtensionFilter pngfilter = new FileNameExtensionFilter(
				"Portable Network Graphics (*.png)", "png");
		fc.addChoosableFileFilter(pngfilter);
		fc.setFileFilter(pngfilter);
		fc.setAcceptAllFileFilterUsed(false);
		int returnVal = fc.showSaveDialog(instance);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			try {
				File selectedFile = fc.getSelectedFile();
				if (selectedFile != null) {
					String path = selectedFile.getAbsolutePath();
					// A dot is appended when the name has none, so the cut below removes that dot
					// and never a dot in a parent directory: "shot" becomes "shot." then "shot",
					// and "a.jpg" becomes "a".
					if (selectedFile.getName().lastIndexOf(".") == -1)
						path = path + ".";
					path = path.substring(0, path.lastIndexOf(".")); // strip extension
					fc.setSelectedFile(new File(path + ".png"));
					ImageIO.write(bi, "png", new File(path + ".png"));
				}
			} catch (Exception Ex) {
				// Write failures are only logged; the caller gets no signal.
				Common.DebugPrint(Ex.getMessage());
			}
		}
	}

}
