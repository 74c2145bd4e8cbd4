/*
 * Streams ADPCM audio from a URL and plays it as 8 kHz mono 16-bit PCM on a background thread.
 * Play stops any running CaptureThread and starts a new one. That thread opens the audio line,
 * connects a socket and sends a bare GET request, then loops over frames. Each frame is a 32-byte
 * header carrying the frame length, then a body that is read in chunks, decoded by ADPCM and
 * written to AudioBufferPlayer. Stop clears the running flag and waits for the thread to end.
 * isMute reports whether no thread is held.
 */
package com.syvavio.vlc;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.TargetDataLine;

public class MicrostarAudioPlayer implements AudioPlayer{

	private static final int FRAME_CHUNK_SIZE = 4096;

	AudioFormat audioFormat;
	TargetDataLine targetDataLine;
	
	CaptureThread thread = null;

	@Override
	protected void finalize(){
		Stop();
	}

	class CaptureThread extends Thread
	{
		private String _url = "";
		/**
		 * Volatile so that run sees the flag when close clears it on the caller's thread. It is
		 * checked only before each header read.
		 */
		volatile boolean running;	
		
		public CaptureThread(String url){			
			_url = url;
		}
		private AudioFormat getAudioFormat(){
		    float sampleRate = 8000.0F; 
		    int sampleSizeInBits = 16; 
		    int channels = 1;
		    boolean signed = true;
		    boolean bigEndian = false;
		    return new AudioFormat(sampleRate,sampleSizeInBits,
		                           channels,signed,bigEndian);
		}		

	    @Override
	    public void run(){
	        running = true;
	        byte[] header = new byte[32];	        
	        AudioBufferPlayer player = null;
	        Socket socket = null;
			try{	        
		        AudioFormat f = getAudioFormat();
		        ADPCM adpcmconverter = new ADPCM();
		        
		        AudioBufferPlayer p = new AudioBufferPlayer(f);
		        // The line is opened before connecting, and player is set only after init
		        // succeeds, so the finally block closes only a line that was opened.
		        p.init();
		        player = p;
		        
		        URL url = new URL(_url);
		        // a URL without a port uses its scheme's default one
		        Socket c = new Socket(url.getHost(), url.getPort() == -1 ? url.getDefaultPort() : url.getPort());
		        socket = c;
		        OutputStream w= c.getOutputStream();
		        InputStream r =  c.getInputStream();
		        
		        String command = "GET "+ url.getFile()+" HTTP/1.1\r\n\r\n";
		        w.write(command.getBytes());
		        
		    	byte[] adpcm;
		    	byte[] pcm;
		    	while (running)
		    	{	
		    		//read header
		    		int len = 0;
		    		int readlen = 0;
		    		
		    		while (len < header.length)	{
		    			readlen = r.read(header, len, header.length-len);
		    			if (readlen<0) break;
		    			len += readlen;
		    		}
		    		
		    		// End of stream ends playback; the player and socket are closed below.
		    		if (readlen<0) break;
		    			
		    		// frame size is stored big-endian in header bytes 15..18
		    		int framesize = (header[18] & 0xFF) | ((header[17] & 0xFF) << 8) | ((header[16] & 0xFF) << 16) | ((header[15] & 0xFF) << 24);
		    		
		    		if (framesize < 0) break;
		    		
		    		len = 0;
		    		readlen = 0;
		    		while (len < framesize){
		    			// Example: a 10000-byte frame is read as 4096, 4096 and 1808 bytes. Each
		    			// chunk needs four PCM bytes per ADPCM byte, which holds two 16-bit
		    			// samples.
		    			int chunk = Math.min(FRAME_CHUNK_SIZE, framesize - len);
		    			adpcm = new byte[chunk];
		    			pcm = new byte[4*chunk];
		    			int got = 0;
		    			while (got < chunk){
		    				readlen = r.read(adpcm, got, chunk-got);
		    				if (readlen<0) break;
		    				got += readlen;
		    			}
		    			if (readlen<0) break;
		    			adpcmconverter.adpcm2pcm(adpcm, pcm);
		    			p.play(pcm);
		    			len += chunk;
		    		}
		    		
		    		if (readlen<0) break;

		        	// Each frame is decoded from a zero predictor and a zero step index.
		        	adpcmconverter.reset();
		    		
		    	}
		    	
			} catch (Exception e) {
					e.printStackTrace();
			} finally {
				// the line and the socket are closed however playback ends
				try {
					if (player != null) player.close();
					if (socket != null) socket.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	        
	    }
	    

	    public void close(){
	    	running = false;
	    	try {
				// join blocks the caller until run returns, including while a read is still
				// waiting on the socket.
				join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	    }
	    
	}
	
	@Override
	public void Play(String url) {
		Stop();
		
		thread = new CaptureThread(url);
		thread.start();
	}

	@Override
	public void Stop() {
		if (thread!=null) {
			thread.close();
			thread = null;
		}
	}

	@Override
	public boolean isMute() {
		if (thread==null) return true;
		else return false;
	}
}
