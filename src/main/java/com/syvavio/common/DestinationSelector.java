/*
 * Chooses where a download is saved: DownloadWorker sets a default name, then asks for the final
 * path, with null meaning cancel.
 */
package com.syvavio.common;

public interface DestinationSelector {
	public void setDefaultPath(String value);
	public void setDefaultName(String name);
	public String getDestination();
}
