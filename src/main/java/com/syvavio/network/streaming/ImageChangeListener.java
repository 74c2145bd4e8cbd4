package com.syvavio.network.streaming;

import java.util.EventListener;

/** ImageChangeListener interface
 * 
*/
public interface ImageChangeListener extends EventListener {
	/** Handles an image change event.
	 * @param p_event notification of the image change event.
	 */
	void imageChanged(ImageChangeEvent p_event);
}
