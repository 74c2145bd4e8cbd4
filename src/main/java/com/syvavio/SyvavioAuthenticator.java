/*
 * Supplies one fixed user name and password to any authentication request routed through
 * java.net.Authenticator.
 */
package com.syvavio;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

public class SyvavioAuthenticator extends Authenticator {
	private String UserID = "";
	private String UserPass = "";
	
	public SyvavioAuthenticator(String id, String pw) {
		SetAuthentication(id, pw);
	}
	
	public void SetAuthentication(String id, String pw) {
		UserID = id;
		UserPass = pw;
	}
	
	@Override
	protected PasswordAuthentication getPasswordAuthentication()
	{
		// Built fresh per request, so the latest SetAuthentication values apply; a null password
		// throws NullPointerException here.
		return new PasswordAuthentication(UserID, UserPass.toCharArray());
	}
}
