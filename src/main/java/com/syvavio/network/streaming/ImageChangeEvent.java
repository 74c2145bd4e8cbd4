package com.syvavio.network.streaming;

import java.util.EventObject;

/** ImageChanged event object.
 * 
*/
public class ImageChangeEvent extends EventObject {
	/** Initialize a new image change event.
	 * @param p_source an object from which the event originated.
	 */
	public ImageChangeEvent(Object p_source) {
		// EventObject rejects a null source with IllegalArgumentException.
		super(p_source);
	}
}
