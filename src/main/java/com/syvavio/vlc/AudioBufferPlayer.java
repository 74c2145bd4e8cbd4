package com.syvavio.vlc;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * Plays raw audio buffers of a given format through a source data line.
 */
public class AudioBufferPlayer {
    
    // Initialize used objects
    private AudioFormat _format;
    private SourceDataLine dataLine = null;
    /**
     * Line buffer size in bytes. For 16-bit mono 8 kHz audio, 524288 / 2 / 8000 is about 32.8
     * seconds.
     */
    private final int EXTERNAL_BUFFER_SIZE = 524288;
    
    /**
     * Constructor that just sets up the audio format.
     */
    public AudioBufferPlayer(AudioFormat f)
    {
    	this._format = f;
    }
    
    /**
     * This must run before play or close, since both use dataLine directly.
     */
    public void init() throws Exception
    {
        DataLine.Info info = new DataLine.Info(SourceDataLine.class, _format);
        
        // Try to get a valid line with the given format
        try
        {
            dataLine = (SourceDataLine) AudioSystem.getLine(info);
            dataLine.open(_format, EXTERNAL_BUFFER_SIZE);
        }
        catch (LineUnavailableException e1)
        {
            // Pass the exception upwards
            throw new Exception(e1);
        }
        
        // Start the stream
        dataLine.start();
    }
    
    public void close(){
    	// drain blocks until queued audio has played, so close waits for buffered sound.
    	dataLine.drain();
    	dataLine.close();
    }
    
    /**
     * Writes the given audio buffer to the data line.
     */
    public void play(byte[] audioBuffer) throws Exception
    {
        // Try to play the given audio buffer
        try
        {
            // write blocks while the line buffer is full, which paces the caller to playback
            // speed.
            dataLine.write(audioBuffer, 0, audioBuffer.length);
	        
        }
        catch (Exception e)
        {
            // Pass the exception upwards
            throw new Exception(e);
        }
    }
}
