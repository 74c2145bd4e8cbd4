package com.syvavio.vlc.windows;

import com.syvavio.common.Common;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Date;

/**
 * AWT canvas showing either the latest frame scaled to about 4:3 or a centered status message.
 */
public class NewCanvas extends Canvas {

	private static final long serialVersionUID = 12L;

	public long[] debuglist = new long[5];
	
	private Image showimage = null; // Picture to paint
	private Font fontstyle = new Font("DIALOG", Font.BOLD, 12);
	private String printstring = "";
	// Lock the picture to display
	private boolean lock = false;
	private long pictime = 0;

	private long lastpicplaytime = 0;
	private boolean isPlaying = false;

	private String remote_id = "";
	
	public void setRemote_id(String remote_id) {
		this.remote_id = remote_id;
	}
	// Overrides the interface
	@Override
	public void update(Graphics g) {

		int x = 0; // start location x
		int y = 0; // start location y
		int w = 0;
		int h = 0; // The window size of the width and height

		// After clearimage nothing is drawn until unlock_image.
		if (lock) // lock this display of error information
			return;

		// A pending message wins. The image is drawn only when one is set and printstring is
		// empty.
		if (!(showimage != null && printstring.compareTo("") == 0)) {
			// If not jpeg, then show error information
			g.setFont(fontstyle);
			g.drawString(printstring, getWidth() / 2 - 61, getHeight() / 2 + 5);
		} else {
			// Jpeg conversions
			if (showimage != null) {
				// Calculate the ratio of the jpeg image corresponding to the
				// location of the canvas
				// When the length is less than the canvas width ratio (the
				// vertical scale of aspect ratio)
				w = (int) (getHeight() * 1.3); //WIDTH
				// The image aspect ratio ,
				if (w > getWidth()) {
					// when the width does not fit the canvas
					w = getWidth();
					h = (int) (w * 0.75); //HEIGHT=scale of a aspect ratio
					// Calculate the vertical coordinates of the image to be
					// drawn
					y = (getHeight() - h) / 2;
					x = 0;
				} else {
					h = getHeight();
					// Calculate the horizontal coordinate of the image to be
					// drawn
					x = (getWidth() - w) / 2;
					y = 0;
				}

				if (!isPlaying) {
					isPlaying = true;
					// debuglist[3] keeps the time the first frame was drawn.
					debuglist[3] = new Date().getTime();
					Common.DebugPrint("Canvas event: playing (" + remote_id + ")");
				}
				
				g.drawImage(showimage, x, y, w, h, this);
				lastpicplaytime = new Date().getTime();
			}
		}
	}

	/**
	 * Counts as playing if a frame was drawn within the last 3 s. A negative diff counts as not
	 * playing.
	 */
	public boolean isPlaying() {
		long diff = new Date().getTime() - lastpicplaytime;
		if (diff < 3000 && diff >= 0)
			return true;
		else
			return false;
	}
	public static void main(String[] args) {
		
	}
	
	// painting
	@Override
	public void paint(Graphics g) {
		update(g);
	}

	// Everything is painted in update

	public void showimage(Image s, long pictime) {
		// While locked, drop the picture
		if (lock) {
			showimage = null;
			return;
		}
		// Only accept pictures not older than the current one
		if (pictime >= this.pictime && s != null) {
			this.pictime = pictime;
			showimage = s;
		}
	}

	/**
	 * No timestamp check here, and null clears the picture.
	 */
	public void showimage(Image s) {
		// While locked, drop the picture
		if (lock) {
			showimage = null;
			return;
		}
		showimage = s;
	}
	// Error messages
	public void setText(String s) {
		// Printing error information, background
		setBackground(new Color(238,238,238)); // light gray
		printstring = s;
	}

	public void clearText() {
		if (printstring.isEmpty())
			return;
		printstring = "";
		setBackground(new Color(0, 0, 0)); // black
		this.repaint();
	}
	
	// Unlock
	public void unlock_image() {
		lock = false;
	}
	//locks
	public void clearimage() {
		// Locks the canvas. Frames passed to showimage are discarded until unlock_image.
		showimage = null;
		lock = true;
		printstring = "";
		setBackground(new Color(0, 0, 0));
		this.repaint();
	}
}
