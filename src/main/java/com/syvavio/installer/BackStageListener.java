/*
 * Callback for objects told when a background package download finishes.
 */
package com.syvavio.installer;

import java.util.EventListener;

public interface BackStageListener extends EventListener{
	public void BackStageComplete( DownloadCompleteEvent ce);
}
