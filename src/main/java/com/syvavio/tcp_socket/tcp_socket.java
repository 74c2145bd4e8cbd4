/*
 * Runs one request on its own thread, chosen by the Command given at construction, and hands the
 * outcome to the EventNotifier if one was set. move and getState send one text line over a fresh
 * TCP connection and pass on the raw reply string. getTimeline asks for recordings over the last
 * seven days and passes a query_result whose text is trimmed to end in ']'. download_play fetches
 * a file over HTTP into Common.tmpAviDir, asking for credentials again on each 401.
 */
package com.syvavio.tcp_socket;

import com.Ostermiller.util.PasswordDialog;
import com.syvavio.common.Common;
import com.syvavio.installer.EventNotifier;
import com.syvavio.installer.UrlDownload;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

public class tcp_socket extends Thread {
	private final int BUFFER_SIZE = 8 * 1024;
	/**
	 * A Timeout of 30000 ms allows 30000 / 50 = 600 polls.
	 */
	private final int SOCKET_QUERY_INTERVAL = 50; //ms
	/**
	 * Cap on the count of '}' characters getConnectEventList reads before it stops.
	 */
	private final int MAX_DATA_SIZE = 200;
	private final int MAX_DAY = 7;  // days of recordings to query, including today
	
	private String url;
	private int port;
	private String command;
	private String UserID;
	private String PassWD;
	private int Timeout;
	private Command co;
	private EventNotifier eventNotifier = null;

	/**
	 * Sends one left move to a fixed address with a 30 s timeout; with no callback set, the reply
	 * is discarded.
	 */
	public static void main(String[] args) {
		tcp_socket tc = new tcp_socket(Command.move, "192.168.109.114", 50000, "left", 30 * 1000);
		tc.start();
	}

	public tcp_socket(Command co, String url, int port, String command, int Timeout, String UserID, String PassWD) {
		this.co = co;
		this.url = url;
		this.port = port;
		this.command = command;
		this.Timeout = Timeout;
		this.UserID = UserID;
		this.PassWD = PassWD;
	}

	/**
	 * Leaves UserID and PassWD null, which download_play would pass to UrlDownload unchanged.
	 */
	public tcp_socket(Command co, String url, int port, String command, int Timeout) {
		this.co = co;
		this.url = url;
		this.port = port;
		this.command = command;
		this.Timeout = Timeout;
	}

	/**
	 * Set it before start(); run reads it only after the request finishes.
	 */
	public void setCallback(EventNotifier ne) {
		eventNotifier = ne;
	}

	@Override
	public void run() {
		String result="";
		switch (co) {
		case move:
			String[] pieces = command.split(",");
			// An unknown name makes valueOf throw IllegalArgumentException, which ends the thread
			// without a callback.
			Move move = tcp_socket.Move.valueOf(pieces[0]);
			String[] degree_sets = move.getValue().split(",");
			String _command = "";
			
			// Zoom entries hold one number, so only degree_sets[0] exists; zoomout gives
			// "zoom,-100".
			if ( ((pieces[0]).startsWith("zoom"))){
				_command = "zoom," + degree_sets[0];
			}
			else{
				// home is the only 0,0 pair and becomes "pt,0,0"; every other direction becomes
				// "rpt", e.g. left gives "rpt,-100,0".
				if ((Integer.parseInt(degree_sets[0]) == 0) && (Integer.parseInt(degree_sets[1]) == 0))
				{
					_command = "pt,0,0";
				}
				else{
					_command = "rpt,"+ degree_sets[0] + "," + degree_sets[1];
				}
			}
			// Only the second comma-separated piece is appended, so "up,5,9" sends "rpt,0,100,5".
			if (pieces.length > 1){
				_command +="," + pieces[1];
			}
			_command +="\r\n";
			result = getConnect(this.url, this.port,_command, this.Timeout);
			if (eventNotifier != null) {
				eventNotifier.doWork(result);
			}
			break;
		case getState:
			result = getConnect(this.url, this.port, "status" + "\r\n", this.Timeout);
			if (eventNotifier != null) {
				eventNotifier.doWork(result);
			}
			break;
		case getTimeline:
			// In this mode command carries the result limit sent to the device.
			query_result qr = getTimelineList(this.url, this.port, this.command, this.Timeout);
			if (eventNotifier != null) {
				eventNotifier.doWork(qr);
			}
			break;
		case download_play:
			qr = download_and_play(this.url, this.port, this.command, this.UserID, this.PassWD);
			if (eventNotifier != null) {
				eventNotifier.doWork(qr);
			}
			break;
		}
	}

	private query_result getTimelineList(String IP, int port, String limit, int timeout)	{
		System.out.println("getTimelineList");
		
		// Digits in the pattern are copied literally, so the range runs from 00:00:00 six days
		// back to 23:59:59 today, MAX_DAY calendar days in all.
		SimpleDateFormat sdFormat = new SimpleDateFormat("yyyyMMdd235959");
		Date current = new Date();
		String EndTime = sdFormat.format(current);
		current.setTime(current.getTime() - 1000L * 3600 * 24 * (MAX_DAY - 1));
		sdFormat = new SimpleDateFormat("yyyyMMdd000000");
		String StartTime = sdFormat.format(current);
		String GiveCommand = "recording" + "," +StartTime +"," + EndTime + "," + limit + "\r\n";
		String Queryresult = fixJson( getConnectEventList(IP,port,GiveCommand,timeout,MAX_DATA_SIZE));
		return new query_result(true,Queryresult);
	}
	
	//command must end with '\r' or '\n'
	private String getConnect(String ip, int port, String command, int Timeout) {
		String result="";
		try (Socket client = new Socket(ip, port)) {
			OutputStream out = client.getOutputStream();
			InputStream in = client.getInputStream();
			out.write(command.getBytes());
			out.flush();
			byte[] b = new byte[BUFFER_SIZE];
			int counter = 0;
			int length = 0;
			// A chunk is read only after available() reports bytes, and the loop ends at the first
			// chunk holding a line break, so text arriving after it is not read.
			while (counter < Timeout / SOCKET_QUERY_INTERVAL) {
				Thread.sleep(SOCKET_QUERY_INTERVAL);
				counter++;
				if (in.available() == 0)
					continue;
				length = in.read(b);
				String tmp = new String(b, 0, length);
				result += tmp;
				if (tmp.indexOf("\n") != -1 || tmp.indexOf("\r") != -1) {
					break;
				}
			}
			in.close();
			out.close();
		}
		catch (Exception e) {
			System.out.println("error get: " + e.getMessage());
			result = "";
		}
		return result;
	}
	
	//command must end with '\r' or '\n'
	private String getConnectEventList(String ip, int port, String command, int Timeout, int MAX_SIZE) {
		String result="";
		int EventCounter = 0;
		try (Socket client = new Socket(ip, port)) {
			OutputStream out = client.getOutputStream();
			InputStream in = client.getInputStream();
			out.write(command.getBytes());
			out.flush();
			byte[] b = new byte[BUFFER_SIZE];
			int counter = 0;
			int length = 0;
			while (counter < Timeout / SOCKET_QUERY_INTERVAL) {
				Thread.sleep(SOCKET_QUERY_INTERVAL);
				counter++;
				if (in.available() == 0)
					continue;
				length = in.read(b);
				String tmp = new String(b, 0, length);
				// Counts '}' characters as completed objects; a chunk holding "{..},{..}" adds 2.
				EventCounter += tmp.replaceAll("[^}]","").length();
				result += tmp;
				if (tmp.lastIndexOf("]") != -1 || tmp.lastIndexOf("\n") != -1 || tmp.lastIndexOf("\r") != -1) {
					break;
				}
				// With MAX_SIZE 200 the read stops once more than 200 '}' have arrived, possibly
				// mid-object, which fixJson then trims.
				if (EventCounter > MAX_SIZE){
					System.out.println("Event reach limit (" + EventCounter + "), break");
					break;
				}
			}
			in.close();
			out.close();
		}
		catch (Exception e) {
			System.out.println("error get: " + e.getMessage());
			result = "";
		}
		return result;
	}
	/**
	 * Cuts after the last '}' and adds ']'. "[{a},{b" becomes "[{a}]", and text with no '}'
	 * becomes "[]". An empty string matches -1 == -1 and comes back empty.
	 */
	private static String fixJson(String json_string) 
	{
		if(json_string.lastIndexOf("]") == (json_string.length()-1))
			return json_string;
		
		int i = 0;
		for (i = json_string.length() - 1; i >= 0; i--)
		{
			if(json_string.charAt(i) == '}')
				break;
		}
		if(i >= 0)
		{
			json_string = json_string.substring(0, i+1);
			json_string +="]";
		}
		else{
			json_string  = "[]";
		}
		return json_string;
	}

	private query_result download_and_play (String IP, int port, String link,String userid,String passwd){
		// link follows the port directly, so it has to start with '/'.
		String httpurl = "http://" + IP + ":" +  port + link;
		SimpleDateFormat sdFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		Date current = new Date();
		String FileName = sdFormat.format(current) + ".avi";
		new File(Common.tmpAviDir).mkdirs();
		int result = -1;
		try{
			result = UrlDownload.fileUrl(httpurl,FileName, Common.tmpAviDir,null,userid,passwd,true);
		}catch (Exception e){
			e.printStackTrace();
			Common.DebugPrint("download_and_play : "+ e.getMessage());
		}

		// Each 401 shows a password dialog and retries with what was entered; cancelling ends the
		// loop with 401. An exception during a retry keeps the earlier 401, so the dialog appears
		// again.
		while (result==HttpURLConnection.HTTP_UNAUTHORIZED){
			PasswordDialog dlg = new PasswordDialog();
			if (dlg.showDialog()){
				try{
					userid = dlg.getName();
					passwd = dlg.getPass();
					result = UrlDownload.fileUrl(httpurl,FileName, Common.tmpAviDir,null,dlg.getName(),dlg.getPass(),true);
				}catch (Exception e){
					e.printStackTrace();
					Common.DebugPrint("download_and_play : "+ e.getMessage());
				}
			}
			else
				break;
		}
		Common.DebugPrint(result +"    " + Common.tmpAviDir + FileName);
		// Success means HTTP 200 only; the file path is returned in either case.
		return new query_result(result==HttpURLConnection.HTTP_OK,Common.tmpAviDir + FileName);
	}
	
	
	/**
	 * Each entry holds two comma-separated numbers, or one for the zoom entries, which run turns
	 * into the command line it sends.
	 */
	public enum Move {
		upright("100,100"), //right up
		up("0,100"),
		upleft("-100,100"),  //left up
		right("100,0"),
		home("0,0"),
		left("-100,0"),
		downright("100,-100"),
		down("0,-100"),
		downleft("-100,-100"),      //left down
		zoomin("100"),
		zoomout("-100");

        private final String id;

        Move(String id) {
            this.id = id;
         }

        public String getValue() {
        	return id;
        }
	}
	
	/**
	 * Selects which branch run executes.
	 */
	public enum Command {
		move, 
		getState, 
		getTimeline, 
		download_play
	}
}
