/*
 * Supplies per-device connection settings keyed by the first three characters of a remote ID, and
 * builds playback stream URLs from a model number. The static table is filled once when the class
 * loads and is only read afterwards. setSnapShotURL looks up a default login and snapshot path,
 * hands back a fresh copy, and swaps in the caller's login when one is given. setPlayStream does
 * not use the table.
 */
package com.syvavio.vlc.specialize;

import com.syvavio.common.Common;

import java.util.Hashtable;

public class specializeAttributes {

	private static Hashtable<String, setSnapShotURL_struct> hash_table = new Hashtable<String, setSnapShotURL_struct>();
	
	static {
		// default account/pw and snapshot path per category ID
		hash_table.put("G01", new setSnapShotURL_struct("admin", "12345", "/cgi-bin/snapshot.cgi"));
		hash_table.put("G02", new setSnapShotURL_struct("admin", "12345", "/cgi-bin/snapshot.cgi"));
		hash_table.put("A02", new setSnapShotURL_struct("admin", "1234", "/snapshot.jpg"));
		hash_table.put("Z01", new setSnapShotURL_struct("admin", "admin", "/cgi-bin/view/image?res=320x240"));
		hash_table.put("A01", new setSnapShotURL_struct("admin", "", "/video.cgi?profile=2"));
		hash_table.put("P02", new setSnapShotURL_struct("admin", "admin", "/cgi-bin/admin/presnapview.lua"));
	}
	
	public static class setSnapShotURL_struct {
		private String UserID;
		private String UserPW;
		private String SnapShotURL;
		
		public setSnapShotURL_struct(String UserID, String UserPW, String SnapShotURL) {
			this.UserID = UserID;
			this.UserPW = UserPW;
			this.SnapShotURL = SnapShotURL;
		}
		
		public String UserID() {return UserID;}
		public String UserPW() {return UserPW;}
		public String SnapShotURL() {return SnapShotURL;}
	}

	public static void main(String[] args) {
		
	}

	public static setSnapShotURL_struct setSnapShotURL(String remote_id, String UserID, String UserPW, int model_id) {
		// substring throws StringIndexOutOfBoundsException when remote_id is shorter than three
		// characters; for "G01CC-" the key is "G01".
		String CID = remote_id.substring(0, 3);
		setSnapShotURL_struct df = hash_table.get(CID);
		// An unknown prefix yields the caller's own ID and PW with an empty snapshot path.
		if (df == null)
			df = new setSnapShotURL_struct(UserID, UserPW, "");
		// copy so the shared defaults are not modified
		df = new setSnapShotURL_struct(df.UserID, df.UserPW, df.SnapShotURL);
		
		// The default login is kept only when both ID and PW are empty; if either is non-empty,
		// both are replaced, so an ID with an empty PW gives an empty password.
		if (UserID.compareTo("") == 0 && UserPW.compareTo("") == 0) 
			Common.DebugPrint(remote_id + " use default account");
		else {
			df.UserID = UserID;
			df.UserPW = UserPW;
		}
		
		return df;
	}
	
	public static String setPlayStream(int model_id, String url, int rstp_port, int web_port, String url_prefix, String url_path, String ID, String PW) {
		String auth = "";
		// Credentials are embedded only for a non-empty ID; PW is appended as given.
		if (!"".equals(ID))
			auth = ID + ":" + PW + "@";
		String PlayStream = "";
		switch (model_id) {
		case 22: PlayStream = "http://" + auth + url + ":" + web_port + "/video.mjpg"; break;
		case 45: PlayStream = "http://" + auth + url + ":" + web_port + "/snapshot.cgi"; break;
		case 121: PlayStream = "http://" + auth + url + ":" + rstp_port + url_path; break;
		default: PlayStream = url_prefix + auth + url + ":" + rstp_port + url_path; break;
		}
		return PlayStream;
	}
}
