/*
 * Jar checks: isJar tests only that a file opens as a jar, while verify reads every entry so the
 * JarFile checks it against its signature, then rejects any non-directory entry outside META-INF
 * that has no signer. Any other exception also yields false.
 */
package com.syvavio.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class Verify {
	public static void main(String[] args) throws IOException{
		try {
			// Developer run against a local path; the result is discarded.
			isJar("C:\\Documents and Settings\\devuser\\workspace\\SAT_TC_JAR\\tAR_fat.jar");
		} catch (Exception e){
			System.out.println(e.getMessage());
		}
	}
	public static boolean isJar(String fileName) {
		try {
			// Closed straight away, since only whether opening succeeds matters.
			new JarFile(fileName).close();
		} catch (Exception e) {
			System.out.println(e.getMessage() + ": " + fileName);
			return false;
		}
		return true;
	}

	public static boolean verify(JarFile jar) {
		try {
	        // Read each entry through; a SecurityException (a changed entry) or an entry that no one
	        // signed marks the jar as not trusted
	        Enumeration<JarEntry> entries = jar.entries();
	        byte[] buffer = new byte[8192];
	        while (entries.hasMoreElements()) {
	            JarEntry entry = entries.nextElement();
	            try {
	                InputStream is = jar.getInputStream(entry);
	                // The entry must be read to the end before getCodeSigners returns its signers,
	                // because verification happens while reading.
	                while (is.read(buffer) != -1) {
	                }
	                is.close();
	            } catch (SecurityException se) {
	                return false;
	            }
	            if (!entry.isDirectory() && !entry.getName().startsWith("META-INF/") && entry.getCodeSigners() == null)
	                return false;
	        }
	        return true;
		} catch (Exception e) {
			return false;
		}
	}
}
