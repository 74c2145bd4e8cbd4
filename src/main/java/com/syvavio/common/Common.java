/*
 * Holds the client's shared static state and helpers: folder paths under the user's home, the
 * detected OS, a timestamped stdout logger, and small file, network-address, resource-copy and
 * image utilities. The static fields are set in declaration order when the class loads, so the OS
 * is known before the platform-specific library folder is chosen. Resource copying goes through
 * the loader from classloaderutil, so it finds resources in jars added there as well as in that
 * loader's parent.
 */
package com.syvavio.common;

import com.syvavio.installer.classloaderutil;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import javax.swing.ImageIcon;

/**
 * The folders of this client under the user's home, the OS it runs on, and the helpers the
 * applets share.
 */
public class Common {

	public enum OSTypes {
		windows, mac, linux
	}

	/**
	 * null on an OS other than the three.
	 */
	public static final OSTypes OperatingSystem = getOperatingSystem();

	public static final String separator = File.separator;

	/**
	 * Ends with a separator, so each subfolder below is built by plain concatenation; VLC_v2_Dir
	 * alone has no trailing separator.
	 */
	public static final String ClientDir = System.getProperty("user.home") + separator + ".syvavio" + separator;
	public static final String LogDir = ClientDir + "log" + separator;
	public static final String PluginDir = ClientDir + "plugin" + separator;
	public static final String tmpAviDir = ClientDir + "tmp_avi" + separator;
	public static final String VLC_v2_Dir = ClientDir + "VLC_v2";
	/**
	 * Must stay declared after OperatingSystem and VLC_v2_Dir: static fields are set in order, and
	 * getVLCDirForJNA would otherwise see them still unset.
	 */
	public static final String VLC_v2_Dir_for_JNA = getVLCDirForJNA();

	private static OSTypes getOperatingSystem() {
		// Matching on the lowercased prefix accepts any name starting with "windows", "mac" or
		// "linux" in any case; every other OS gets null.
		String os = System.getProperty("os.name").toLowerCase();
		if (os.startsWith("windows"))
			return OSTypes.windows;
		if (os.startsWith("mac"))
			return OSTypes.mac;
		if (os.startsWith("linux"))
			return OSTypes.linux;
		return null;
	}

	private static String getVLCDirForJNA() {
		if (OperatingSystem == OSTypes.windows)
			return VLC_v2_Dir + separator + "resource" + separator + "vlc2_0_0";
		if (OperatingSystem == OSTypes.mac)
			return VLC_v2_Dir + separator + "resource" + separator + "vlc2_0_3_mac" + separator + "lib";
		// Linux and an unknown OS both get the folder itself.
		return VLC_v2_Dir;
	}

	public static void DebugPrint(String s) {
		// A new formatter is made on each call; the stamp runs to milliseconds.
		System.out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + s);
	}

	public static String readFileAsString(String filePath) throws IOException {
		// Decodes with the platform's default charset.
		return new String(Files.readAllBytes(Paths.get(filePath)));
	}

	/**
	 * The hardware address of the first interface that is not a loopback, as 12 hex digits, or ""
	 * when there is none.
	 */
	public static String GetMacAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = ni.getHardwareAddress();
				// Skips loopback interfaces, those with no hardware address (null), and any whose
				// address is not 6 bytes.
				if (ni.isLoopback() || mac == null || mac.length != 6)
					continue;
				StringBuilder sb = new StringBuilder();
				for (byte b : mac)
					sb.append(String.format("%02X", b));
				return sb.toString();
			}
		} catch (Exception e) {
			// A failing lookup is only logged and ends in the empty result below.
			DebugPrint("GetMacAddress: " + e.getMessage());
		}
		return "";
	}

	/**
	 * Copies the resource dir + name to destDir + name.
	 */
	public static boolean loadFilefromJAR(String dir, String name, String destDir) {
		return copyResource(dir + name, destDir + name);
	}

	/**
	 * Copies the resource to destRoot + resource, e.g. "/resource/a/b.dll" to
	 * destRoot/resource/a/b.dll.
	 */
	public static boolean loadFilefromJAR_v2(String resource, String destRoot) {
		return copyResource(resource, destRoot + resource);
	}

	private static boolean copyResource(String resource, String dest) {
		// ClassLoader resource names take no leading slash, so "/resource/a/b.dll" is looked up as
		// "resource/a/b.dll"; dest still keeps whatever slash the caller passed.
		String name = resource.startsWith("/") ? resource.substring(1) : resource;
		InputStream in = classloaderutil.getClassLoader().getResourceAsStream(name);
		if (in == null) {
			DebugPrint("loadFilefromJAR: " + resource + " not found");
			return false;
		}
		OutputStream out = null;
		try {
			File f = new File(dest);
			// Creates missing folders; an existing file at dest is overwritten.
			if (f.getParentFile() != null)
				f.getParentFile().mkdirs();
			out = new FileOutputStream(f);
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
			return true;
		} catch (Exception e) {
			DebugPrint("loadFilefromJAR: " + resource + " " + e.getMessage());
			return false;
		} finally {
			// Closing runs after either outcome; a close error is logged but does not change the
			// result already returned.
			try {
				in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				DebugPrint("loadFilefromJAR: " + resource + " " + e.getMessage());
			}
		}
	}

	public static BufferedImage resizeImage(BufferedImage originalImage, int type, int width, int height) {
		BufferedImage resizedImage = new BufferedImage(width, height, type);
		Graphics2D g = resizedImage.createGraphics();
		g.drawImage(originalImage, 0, 0, width, height, null);
		g.dispose();
		return resizedImage;
	}

	public static BufferedImage toBufferedImage(Image img) {
		if (img instanceof BufferedImage)
			return (BufferedImage) img;
		// waits until a scaled or other produced image knows its size
		img = new ImageIcon(img).getImage();
		BufferedImage bimage = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = bimage.createGraphics();
		g.drawImage(img, 0, 0, null);
		g.dispose();
		return bimage;
	}

	public static boolean isInteger(String s) {
		try {
			Integer.parseInt(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
