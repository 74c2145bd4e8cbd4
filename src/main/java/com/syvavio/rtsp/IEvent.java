/*
 * Callbacks for socket-style events: connect and read get the NIO selection key, write and error
 * do not.
 */
package com.syvavio.rtsp;

import java.io.IOException;
import java.nio.channels.SelectionKey;

public interface IEvent {
	void connect(SelectionKey key) throws IOException;
	void read(SelectionKey key) throws IOException;
	void write() throws IOException;
	void error(Exception e);
}
