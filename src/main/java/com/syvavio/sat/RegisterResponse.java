/*
 * Plain holder for the message and password text returned by device registration.
 */
package com.syvavio.sat;

public class RegisterResponse {
	public String message;
	public String password;
}
