/*
 * Contract for starting, stopping and querying a URL-driven audio player.
 */
package com.syvavio.vlc;

public interface AudioPlayer {
	void Play(String url);
	void Stop();
	boolean isMute();
}
