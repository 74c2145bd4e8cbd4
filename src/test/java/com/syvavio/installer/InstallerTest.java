package com.syvavio.installer;

import static com.syvavio.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.syvavio.common.Common;
import com.syvavio.common.Verify;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.jupiter.api.Test;

class InstallerTest {

	@Test
	void backstageDownloadCompletesAtOnceWhenThisOsHasNoJarForThePackage() {
		AtomicBoolean complete = new AtomicBoolean();
		jar_installer ji = new jar_installer("http://127.0.0.1:9/page");
		ji.addDownloadCompleteListener(e -> complete.set(true));
		ji.backstageDownload(0);
		assertTrue(complete.get());
	}

	/** A jar in the home folder with one entry that holds "plugin". */
	static File jar(String name, String entry) throws Exception {
		File jar = new File(System.getProperty("user.home"), name);
		jar.getParentFile().mkdirs();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			out.putNextEntry(new ZipEntry(entry));
			out.write("plugin".getBytes());
		}
		return jar;
	}

	@Test
	void resourcesOfAnAddedJarAreCopiedOutAndAMissingOneIsNot() throws Exception {
		File jar = jar("package.jar", "resource/vlc/plugins/a.dat");
		assertTrue(Verify.isJar(jar.getPath()));
		assertFalse(Verify.isJar(new File(jar.getParent(), "missing.jar").getPath()));
		assertFalse(Common.loadFilefromJAR("/resource/vlc/plugins/", "a.dat", Common.PluginDir), "not added yet");

		classloaderutil.addFile(jar.getPath());
		assertTrue(Common.loadFilefromJAR("/resource/vlc/plugins/", "a.dat", Common.PluginDir));
		assertEquals("plugin", Common.readFileAsString(Common.PluginDir + "a.dat"));
	}

	@Test
	void verifyTrustsASignedJarAndNotAnUnsignedOne() throws Exception {
		File jar = jar("signed.jar", "resource/a.dat");
		try (JarFile unsigned = new JarFile(jar)) {
			assertFalse(Verify.verify(unsigned));
		}
		File keys = new File(jar.getParent(), "keys.p12");
		keys.delete();
		String bin = System.getProperty("java.home") + "/bin/";
		assertEquals(0, new ProcessBuilder(bin + "keytool", "-genkeypair", "-keystore", keys.getPath(), "-storepass", "secret",
				"-alias", "a", "-dname", "CN=test", "-keyalg", "RSA").inheritIO().start().waitFor());
		assertEquals(0, new ProcessBuilder(bin + "jarsigner", "-keystore", keys.getPath(), "-storepass", "secret", jar.getPath(), "a")
				.inheritIO().start().waitFor());
		try (JarFile signed = new JarFile(jar)) {
			assertTrue(Verify.verify(signed));
		}
	}

	@Test
	void fileDownloadSavesA200AndRefusesA404OrALinkWithoutAFileName() throws Exception {
		HttpServer server = http();
		server.createContext("/jar/pkg.jar", answer(200, "application/java-archive", "data".getBytes()));
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		File dir = Files.createTempDirectory("download").toFile();
		assertTrue(UrlDownload.fileDownload(base + "/jar/pkg.jar", dir.getPath(), null));
		assertEquals("data", Common.readFileAsString(new File(dir, "pkg.jar").getPath()));
		assertFalse(UrlDownload.fileDownload(base + "/jar/other.jar", dir.getPath(), null));
		assertFalse(UrlDownload.fileDownload(base + "/jar.d/", dir.getPath(), null));
		server.stop(0);
	}
}
