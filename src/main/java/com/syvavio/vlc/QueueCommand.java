/*
 * Carries one command name with two string options and an optional image. The options default to
 * empty strings and the image to null.
 */
package com.syvavio.vlc;

import java.awt.image.BufferedImage;

public class QueueCommand {
	public enum CommandList {play,play_continue,play_next, play_previous , snapshot, stop, pause, destroy, live, reset_connect, get_camera_state,
		ptz_move_camera, get_timeline, download_play, download, 
		audio_player_play, audio_player_stop, two_way_audio_on, two_way_audio_off, http_get, nvr_get}
	public QueueCommand(CommandList command) {
    	Command = command;
    }
	public CommandList Command;
	public String Option1 = "";
	public String Option2 = "";
	public BufferedImage bi;
}
