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

	@Test
	void resourcesOfAnAddedJarAreCopiedOutAndAMissingOneIsNot() throws Exception {
		File jar = new File(System.getProperty("user.home"), "package.jar");
		jar.getParentFile().mkdirs();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			out.putNextEntry(new ZipEntry("resource/vlc/plugins/a.dat"));
			out.write("plugin".getBytes());
		}
		assertTrue(Verify.isJar(jar.getPath()));
		assertFalse(Verify.isJar(new File(jar.getParent(), "missing.jar").getPath()));
		assertFalse(Common.loadFilefromJAR("/resource/vlc/plugins/", "a.dat", Common.PluginDir), "not added yet");

		classloaderutil.addFile(jar.getPath());
		assertTrue(Common.loadFilefromJAR("/resource/vlc/plugins/", "a.dat", Common.PluginDir));
		assertEquals("plugin", Common.readFileAsString(Common.PluginDir + "a.dat"));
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
