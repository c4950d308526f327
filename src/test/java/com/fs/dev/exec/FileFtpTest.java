/*
 * Runs FileFtp's main against an in-memory FTP server that is started fresh for each test, with a
 * home directory, a /pub directory and one account. One test fetches a binary file and compares
 * its bytes. The other uploads a text file in ASCII mode and reads what the fake file system
 * stored.
 */
package com.fs.dev.exec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

public class FileFtpTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private FakeFtpServer server;
	private UnixFakeFileSystem fs;
	private String host;

	@BeforeClass
	public static void quiet() {
		// Set in a BeforeClass method so that it is in place before the server's logger is first
		// made.
		System.setProperty("org.slf4j.simpleLogger.log.org.mockftpserver", "warn");
	}

	@Before
	public void start() {
		fs = new UnixFakeFileSystem();
		fs.add(new DirectoryEntry("/home"));
		fs.add(new DirectoryEntry("/pub"));
		server = new FakeFtpServer();
		// Port 0 lets the server take a free port; the port it actually got is read back after
		// start to build host.
		server.setServerControlPort(0);
		server.addUserAccount(new UserAccount("jo e", "p@ss", "/home"));
		server.setFileSystem(fs);
		server.start();
		host = "localhost:" + server.getServerControlPort();
	}

	@After
	public void stop() {
		server.stop();
	}

	/** get: -r and -t name the remote file, -d and -f the local one; binary keeps every byte */
	@Test
	public void getsRemoteFileInBinary() throws Exception {
		// Holds CR, LF, a zero and 255, so any line-ending or character conversion during the
		// transfer would change the bytes.
		byte[] data = { 0, 13, 10, (byte) 255, 10 };
		FileEntry entry = new FileEntry("/pub/b.bin");
		entry.setContents(data);
		fs.add(entry);
		String dir = tmp.getRoot() + File.separator;
		// Here -r ends with a slash, while the put test passes -r without one.
		FileFtp.main(new String[] { "-h", host, "-u", "jo e", "-p", "p@ss", "-r", "/pub/", "-t", "b.bin", "-d", dir, "-f", "got.bin" });
		assertArrayEquals(data, Files.readAllBytes(new File(dir, "got.bin").toPath()));
	}

	/** put: -r is the remote directory; -ascii sends lines in the network form CR LF */
	@Test
	public void putsLocalFileInAscii() throws Exception {
		File src = tmp.newFile("up.txt");
		Files.write(src.toPath(), "x\ny\n".getBytes("US-ASCII"));
		FileFtp.main(new String[] { "-h", host, "-u", "jo e", "-p", "p@ss", "-put", "-ascii", "-d", tmp.getRoot() + File.separator,
				"-f", "up.txt", "-r", "/pub", "-t", "sent.txt" });
		FileEntry sent = (FileEntry) fs.getEntry("/pub/sent.txt");
		assertEquals("x\r\ny\r\n", new String(sent.createInputStream().readAllBytes(), "US-ASCII"));
	}
}
