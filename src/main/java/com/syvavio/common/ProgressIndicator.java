/*
 * Callbacks for a download: setStart, setMax, setValue updates, then finished or failed.
 */
package com.syvavio.common;

public interface ProgressIndicator {
	public void setStart(String name);
	public void setMax(float max);
	public void setValue(float value);
	public void finished(int size);
	public void failed(String message);
}
