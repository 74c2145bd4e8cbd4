/*
 * Background thread that downloads one URL to a local file. run fills in console-printing defaults
 * for a missing indicator or selector, may install a JVM-wide authenticator, and requires HTTP
 * 200. It takes a file name from the Content-Disposition header, else the URL's last segment, else
 * the fallback, and lets the selector turn it into a destination. The body is copied in 4 KB
 * chunks with progress reported at most every 100 ms, ending in failed or finished. Setters must
 * be called before the thread runs, since run reads the fields once.
 */
package com.syvavio.common;

import com.syvavio.SyvavioAuthenticator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadWorker extends Thread {
    private final String url;
    private ProgressIndicator progress = null;
    private DestinationSelector selector = null;
    /**
     * An empty user means no authenticator is installed.
     */
    private String user = "";
    private String pass = "";
    /**
     * Used only when neither header nor URL yields a name; stays empty if never set.
     */
    private String fallbackFilename = "";

	public DownloadWorker(String url) {
		this.url = url;
	}

	public void setProgressIndicator(ProgressIndicator progress) {
		this.progress = progress;
	}
	
	public void setDestinationSelector(DestinationSelector selector) {
		this.selector = selector;
	}
	
	public void setAuthentication(String user, String pass) {
		this.user = user;
		this.pass = pass;
	}
	
	public void setFallbackFilename(String filename) {
		fallbackFilename = filename;
	}
	
	@Override
	public void run(){
		// prepare user calls object
		if (progress == null)
			progress = new NullDownloadProgress();
		if (selector == null)
			selector = new NullDestinationSelector();
		try {
			// set authentication (if any) for the login prompt
			if (!user.isEmpty()) {
				// setDefault is process-wide, so these credentials also apply to every later
				// connection in the JVM.
				Authenticator.setDefault(new SyvavioAuthenticator(user, pass));
			}
			// connect to the target url
			URL url = new URL(this.url);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// if no file found, abort
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				progress.failed(conn.getResponseMessage());
				return;
			}
			// read filename from response header (if any)
			String filename = null;
			String disposition = conn.getHeaderField("Content-disposition");
			filename = getFilenameFromHeader(disposition);
			// read filename from URL (if any)
			if (filename == null)
				filename = getFilenameFromUrl(this.url);
			// use fallback value (if set and if needed)
			if (filename == null)
				filename = fallbackFilename;
			selector.setDefaultName(filename);
			// select the target file
			String destination = selector.getDestination();
			// Null means the selection was cancelled: nothing is written and no further progress
			// event fires.
			if (destination == null)
				return;
			File dst = new File(destination);
			progress.setStart(dst.getName());
			// prepare all needed things
			int current = 0;
			boolean show_progress = false;
			// Content length is -1 when unknown; the bar is then shown at 1 of 2 and jumps to 2 at
			// the end instead of tracking bytes.
			int size = conn.getContentLength();
			if (size > 0) {
				show_progress = true;
				progress.setMax(size);
			} else {
				progress.setMax(2);
				progress.setValue(1);
			}
			// Opening the stream creates or truncates the file before any data arrives,
			// overwriting an existing file.
			BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(dst));
			BufferedInputStream is = null;
			try {
				is = new BufferedInputStream(conn.getInputStream());
				byte b[] = new byte[4096];
				// copy the data
				int len;
				long last_progress = 0;
				while ((len = is.read(b)) >= 0) {
					os.write(b, 0, len);
					current += len;
					// send progress only 10 times / second
					long now = System.currentTimeMillis();
					// last_progress starts at 0, so the first read always reports; e.g. reads at
					// 50 and 130 ms after a report send only the 130 ms one.
					if (show_progress && now - last_progress > 100) {
						progress.setValue(current);
						last_progress = now;
					}
				}
			} finally {
				if (is != null) is.close();
				os.close();
			}
			// terminate if not all data could be downloaded
			if (size >= 0 && current < size) {
				progress.failed("download interrupted");
				return;
			}
			// send end progress && finished event
			if (!show_progress)
				progress.setValue(2);
			// Receives the header size, which is -1 when the length was unknown.
			progress.finished(size);
		} catch (IOException e) {
			progress.failed(e.getLocalizedMessage());
		}
	}
	
	/**
	 * Accepts only values starting with attachment, e.g. attachment; filename="a.tar.gz" gives
	 * a.tar.gz; other forms return null so the URL is tried next.
	 */
	private String getFilenameFromHeader(String disposition) {
		if (disposition != null) {
			Pattern p = Pattern.compile("attachment; ?filename=\"?([^\"]*)\"?", Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(disposition);
			if(m.matches()) {
				if (m.groupCount() > 0)
					return new File(m.group(1)).getName(); // the name alone, no folders
			}
		}
		return null;
	}
	
	private String getFilenameFromUrl(String url) {
		int position;
		position = url.lastIndexOf('/');
		if (position > 0 && position < url.length() - 1)
			return url.substring(position + 1);
		return null;
	}

	/**
	 * Default indicator that prints each event to standard output.
	 */
	class NullDownloadProgress implements ProgressIndicator {

		@Override
		public void setMax(float max) {
			System.out.println("progress max: " + Float.toString(max));
		}

		@Override
		public void setValue(float value) {
			System.out.println("progress value: " + Float.toString(value));
		}

		@Override
		public void finished(int size) {
			System.out.println("progress finished: " + Integer.toString(size));
		}

		@Override
		public void failed(String message) {
			System.out.println("progress failed: " + message);
		}

		@Override
		public void setStart(String name) {
			System.out.println("progress start: " + name);
		}
	}
	
	/**
	 * Default selector that never prompts; it returns the path built by setDefaultName, or null if
	 * neither setter was called.
	 */
	class NullDestinationSelector implements DestinationSelector {

		private String path = null;
		@Override
		public String getDestination() {
			return path;
		}

		@Override
		public void setDefaultPath(String value) {
			path = value;
		}

		@Override
		public void setDefaultName(String name) {
			// E.g. name a.txt with no prior path gives tmpdir/a.txt; prior path /d/old.bin gives
			// /d/a.txt; a prior path with no parent gives just the name.
			String dir = null;
			if (path == null) {
				dir = System.getProperty("java.io.tmpdir");
			} else {
				File olddst = new File(path);
				dir = olddst.getParent();
			}
			if (dir != null) {
				File dst = new File(dir, name);
				path = dst.getAbsolutePath();
			} else {
				path = name;
			}
		}
	}

	/**
	 * Calls run directly, so the download happens on the main thread and join returns at once
	 * because the thread was never started.
	 */
	public static void main(String[] args) {
		DownloadWorker t = new DownloadWorker("http://192.168.109.104/sample.tar.gz");
		t.setFallbackFilename("a.txt");
		t.run();
		try {
			t.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
