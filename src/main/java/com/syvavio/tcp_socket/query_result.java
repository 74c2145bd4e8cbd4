/*
 * Immutable pair of a success flag and a result string; defaults are false and the empty string.
 */
package com.syvavio.tcp_socket;

public class query_result {
	private boolean success=false;
	private String result="";

	public query_result (){
	}
	public query_result (boolean s,String r){
		success = s;
		result = r;
	}	
	public query_result (boolean s){
		success = s;
	}
	
	public String Result (){
		return result;
	}
	public boolean Success (){
		return success;
	}
}
