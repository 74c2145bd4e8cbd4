/*
 * Holds a text result, keyed by a random UUID string.
 */
package com.syvavio.p2p;

public class queryResult {
	
	public String GUID= java.util.UUID.randomUUID().toString();
	public String Result = "";
	
	public queryResult(){
	}
}
