/*
 * Paints one fixed image stretched to fill the whole panel.
 */
package com.syvavio.vlc.windows;

import com.syvavio.common.Common;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class ImagePane extends JPanel {

	private final BufferedImage image;
	private int thiswidth = 0;
	private int thisheight = 0;

	public ImagePane(BufferedImage image) {
		this.image = image;
	}

	@Override
	public void paint(Graphics g) {
		if (thisheight != getHeight() || thiswidth != getWidth()) {
			thisheight = getHeight();
			thiswidth = getWidth();
		}
		Graphics2D g2 = (Graphics2D) g;
		// When the panel's size matches the image, the original is drawn; otherwise
		// Common.resizeImage is called on every paint to fit the current size.
		if (thisheight == image.getHeight() && thiswidth == image.getWidth()) {
			g2.drawImage(image, null, 0, 0);
		} else {
			g2.drawImage(Common.resizeImage(image, BufferedImage.TYPE_INT_RGB,
					thiswidth, thisheight), null, 0, 0);
		}
	}
}
