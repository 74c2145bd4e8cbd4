/*
 * Event carrying only its source, handed to listeners when a download completes.
 */
package com.syvavio.installer;

import java.util.EventObject;

public class DownloadCompleteEvent extends EventObject {

	public DownloadCompleteEvent(Object source) {
		super(source);
	}

}
