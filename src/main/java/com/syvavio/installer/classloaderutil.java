package com.syvavio.installer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Makes downloaded jars loadable. The system class loader is no URLClassLoader on Java 9 and
 * later, so the jars go into a loader of this class's own, over the applet's loader.
 */
public class classloaderutil {

	private static class JarLoader extends URLClassLoader {
		JarLoader(ClassLoader parent) {
			super(new URL[0], parent);
		}

		void add(URL u) {
			addURL(u);
		}
	}

	private static final JarLoader loader = new JarLoader(classloaderutil.class.getClassLoader());

	public static void addFile(String s) throws IOException {
		File f = new File(s);
		if (!f.isFile())
			throw new FileNotFoundException(s);
		loader.add(f.toURI().toURL());
	}

	/**
	 * Loads the applet's classes and resources and those of every jar added so far.
	 */
	public static ClassLoader getClassLoader() {
		return loader;
	}
}
