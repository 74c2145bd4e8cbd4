package com.syvavio.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class Verify {
	public static void main(String[] args) throws IOException{
		try {
			isJar("C:\\Documents and Settings\\devuser\\workspace\\SAT_TC_JAR\\tAR_fat.jar");
		} catch (Exception e){
			System.out.println(e.getMessage());
		}
	}
	public static boolean isJar(String File) {
		try {
			new JarFile(File);
		} catch (Exception e) {
			System.out.println(e.getMessage() + ": " + File);
			return false;
		}
		return true;
	}

	public static boolean verify(JarFile jar) {
		try {
	        // Open each entry; a SecurityException marks the jar as not trusted
	        Enumeration<JarEntry> entries = jar.entries();
	        while (entries.hasMoreElements()) {
	            JarEntry entry = entries.nextElement();
	            try {
	                InputStream is = jar.getInputStream(entry);
	                is.close();
	            } catch (SecurityException se) {
	                return false;
	            }
	        }
	        return true;
		} catch (Exception e) {
			return false;
		}
	}
}
