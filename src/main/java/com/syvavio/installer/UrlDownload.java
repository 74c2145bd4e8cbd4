/*
 * Downloads one URL into a file and reports an int: the HTTP status on success, the status itself
 * when it is 400 or higher, and 1000 for an unreadable reply, an exception or a body shorter than
 * announced. fileDownload names the file after the URL's last path segment and maps that code to a
 * boolean.
 */
package com.syvavio.installer;

import com.syvavio.SyvavioAuthenticator;
import com.syvavio.common.Common;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.swing.JProgressBar;

public class UrlDownload extends Thread{
	static final int size = 1024;//設置一次receive的byte數
	/**
	 * Overload with empty credentials and caching off.
	 */
	public static int fileUrl(String fAddress, String localFileName, String destinationDir,JProgressBar JprogressBar) {
		return fileUrl(fAddress, localFileName, destinationDir, JprogressBar,"","",false);
	}
	public static int fileUrl(String fAddress, String localFileName, String destinationDir,JProgressBar JprogressBar,
			String UserID,String UserPass,boolean Cache) {
		OutputStream outStream = null;
		HttpURLConnection uCon = null;
		InputStream is = null;
		int ByteWritten = 0, ByteRead = 0;
		 int response_code = -1;
		 int reconnect= 2;
		 int content_length = 0;
		
		try {
			SyvavioAuthenticator auth = new SyvavioAuthenticator(UserID,UserPass);
			// setDefault is process-wide, so these credentials also answer authentication requests
			// from any later connection.
			Authenticator.setDefault(auth);
			System.out.println(fAddress);
			URL Url = new URL(fAddress);

			// At most two attempts: 400 or above returns at once, a non-positive status uses up an
			// attempt, and anything else leaves the loop.
			while(reconnect >0 ){
				
				uCon = (HttpURLConnection) Url.openConnection();
				uCon.setUseCaches(Cache);
				uCon.setDoInput(true);
				uCon.setDoOutput(true);
				content_length =  uCon.getContentLength();
				response_code = uCon.getResponseCode();
				
				if(response_code>=400){
					return response_code;
				}else if(response_code<=0){
					reconnect--;
				}else{
					break;
				}
			}

			// getResponseCode gives -1 for a reply that is not valid HTTP; that becomes 1000.
			if(response_code <0){
				return 1000;
			}
			
			outStream = new BufferedOutputStream (new FileOutputStream(destinationDir +Common.separator+ localFileName));
			is = uCon.getInputStream();

			// write bytes
			if(JprogressBar!= null){
				JprogressBar.setMaximum(content_length);
				JprogressBar.setValue(0);
			}
			byte[] buf = new byte[size];
			while ((ByteRead = is.read(buf)) != -1) {//依照初始設定的size多次讀取buf儲存
				if(JprogressBar!= null){
					JprogressBar.setValue(ByteWritten);
				}
				outStream.write(buf, 0, ByteRead);//把bytes(buf)寫到某個路徑
				ByteWritten += ByteRead;//紀錄總共讀取的byte
			}
			
			// With an unknown length getContentLength is -1, so any body counts as complete;
			// otherwise a short body fails, for example 500 bytes against a length of 2048 gives
			// 1000.
			if ( ByteWritten >= content_length ){
				System.out.println("Downloaded Successfully.");
				}else {
					System.out.println( "Downloaded interrupted.");
					response_code = 1000;
				}
			System.out.println("File name:\"" + localFileName+ "\"\nNo ofbytes :" + ByteWritten);
			return response_code;
		} catch (Exception e) {
			e.printStackTrace();
			return 1000;
		} finally {
			try {
				if (is != null)
					is.close();
					if (outStream != null)
						outStream.close();
			}catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static  boolean fileDownload(String fAddress, String destinationDir,JProgressBar JprogressBar) {
		int slashIndex = fAddress.lastIndexOf('/');
		int periodIndex = fAddress.lastIndexOf('.');
		String fileName = fAddress.substring(slashIndex + 1);
		int ret =0;
		if (periodIndex >= 1 && slashIndex >= 0 && slashIndex < fAddress.length() - 1 ) {
			try {
				ret =fileUrl(fAddress, fileName, destinationDir , JprogressBar);
				
				if(ret <400){
					return true;
				}else{
					return false;
				}
				
			} catch (Exception e) {
				System.out.println("fileDownload error: " + e.getMessage() );
				return false;
			}
		} 
			else {
				System.err.println("path or file name.");
				return false;
			}

	}

	public static void main(String[] args) {
		try {
			String url = "http://download.example:1019/jar_backup/SAT_P2P.jar";
			String sampleUrl = "http://127.0.0.1:3871/cgi-bin/admin/download?sd/IPCamera001BFE03C0E6/Event/20121101/10/20121101101830_MD.avi";
		}catch (Exception e) {
			System.out.println(e.getMessage());
		}

	}// main()
}
