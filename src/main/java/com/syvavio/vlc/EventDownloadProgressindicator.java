package com.syvavio.vlc;

import com.syvavio.common.ProgressIndicator;

import java.applet.Applet;
import java.applet.AppletContext;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Reports download progress to the page by calling functions on the parent frame through
 * javascript: URLs.
 */
public class EventDownloadProgressindicator implements ProgressIndicator {

	private final AppletContext context;

	public EventDownloadProgressindicator(Applet parent) {
		this.context = parent.getAppletContext();
	}


	/**
	 * A malformed URL is printed and dropped, so progress callbacks never throw.
	 */
	private void showDocument(String document) {
		try {
			context.showDocument(new URL(document));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

	}

	// Escapes text placed inside a single-quoted JavaScript string
	private static String escapeJs(String text) {
		// Null passes through, and string concatenation then writes the text null into the script.
		if (text == null) return null;
		// The backslash must be replaced first, or the escapes added afterwards would be doubled. A
		// percent sign becomes \u0025, since the browser percent-decodes the URL before running it.
		return text.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n").replace("%", "\\u0025");
	}


	@Override
	public void setStart(String name)
	{
		showDocument("javascript:parent.eventDownloadStarted('" + escapeJs(name) + "');");
	}

	/**
	 * Set the maximum value for the file download.
	 * 
	 * @param max  Maximum value
	 */
	@Override
	public void setMax(float max)
	{
		showDocument("javascript:parent.eventDownloadMax(" + Float.toString(max) + ");");
	}

	/**
	 * Set current progress value.
	 * 
	 * @param value Current progress value
	 */
	@Override
	public void setValue(float value)
	{
		showDocument("javascript:parent.eventDownloadProgress(" + Float.toString(value) + ");");
	}

	/**
	 * Called when the download is finished.
	 * 
	 * @param size  Number of bytes downloaded
	 */
	@Override
	public void finished(int size)
	{
		showDocument("javascript:parent.eventDownloadFinished(" + Integer.toString(size) + ");");
	}
	/**
	 * Called when the download has failed.
	 * 
	 * @param msg Error Message
	 */
	@Override
	public void failed(String msg){
		showDocument("javascript:parent.eventDownloadFailed('" + escapeJs(msg) + "');");
	}

}
