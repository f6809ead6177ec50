/*
 * Exercises FileUtils: copying an archive from a local path, HTTP or an SMB share; choosing the
 * highest-numbered archive; moving files; and reading text in a given charset. The HTTP test uses
 * the JDK's built-in HTTP server. The SMB test starts a real smbd process with a throwaway
 * configuration.
 */
package utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

class FileUtilsTest {

	@TempDir
	File dir;

	private File write(String name, String content) throws IOException {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), content);
		return f;
	}

	private String read(String name) throws IOException {
		return Files.readString(new File(dir, name).toPath());
	}

	@Test
	void copyFileFromLocalPath() throws IOException {
		// The target folder does not exist yet. The copy is named after the source's last path
		// segment, so update.zip ends up as versiuni/update.zip.
		String versions = dir + "/versiuni";
		assertTrue(FileUtils.copyFileFromURI(write("update.zip", "arhiva").getPath(), versions));
		assertEquals("arhiva", read("versiuni/update.zip"));
		assertFalse(FileUtils.copyFileFromURI(dir + "/lipsa.zip", versions));
	}

	@Test
	void copyFileFromHttp() throws IOException {
		// Port 0 lets the system choose a free port. Only /update.zip has a handler, so the server
		// answers lipsa.zip with 404 and the copy must return false.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/update.zip", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// Content length 6 matches the six bytes of arhiva.
				exchange.sendResponseHeaders(200, 6);
				exchange.getResponseBody().write("arhiva".getBytes());
				exchange.close();
			}
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			assertTrue(FileUtils.copyFileFromURI(base + "update.zip", dir.getPath()));
			assertEquals("arhiva", read("update.zip"));
			assertFalse(FileUtils.copyFileFromURI(base + "lipsa.zip", dir.getPath()));
		} finally {
			server.stop(0);
		}
	}

	@Test
	void copyFileFromSmbShare() throws Exception {
		// Binding a ServerSocket to port 0 and closing it yields a port number that smbd can then
		// listen on.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		write("share/update.zip", "arhiva");
		// Keeps every smbd state, lock and log path inside the temp folder and listens only on
		// loopback at that port. Allows guest access to a share backed by dir/share, using the NT1
		// protocol.
		String conf = write("smb.conf", "[global]\nserver min protocol = NT1\nsmb ports = " + port
				+ "\ninterfaces = 127.0.0.1\nbind interfaces only = yes\nmap to guest = Bad User\n"
				+ "lock directory = " + dir + "\nstate directory = " + dir + "\ncache directory = " + dir
				+ "\nprivate dir = " + dir + "\npid directory = " + dir + "\nncalrpc dir = " + dir
				+ "/ncalrpc\nlog file = " + dir + "/smbd.log\n[share]\npath = " + dir
				+ "/share\nguest ok = yes\nforce user = root\n").getPath();
		Process smbd = new ProcessBuilder("/usr/sbin/smbd", "--foreground", "-s", conf).start();
		try {
			// Waits up to 100 × 100 ms (10 seconds) for smbd to accept connections before copying.
			for (int i = 0; i < 100; i++) {
				try {
					new Socket("127.0.0.1", port).close();
					break;
				} catch (IOException e) {
					Thread.sleep(100);
				}
			}
			String share = "smb://127.0.0.1:" + port + "/share/";
			assertTrue(FileUtils.copyFileFromURI(share + "update.zip", dir.getPath()));
			assertEquals("arhiva", read("update.zip"));
			assertFalse(FileUtils.copyFileFromURI(share + "lipsa.zip", dir.getPath()));
		} finally {
			// Waiting for smbd to exit lets the temp folder be removed afterwards.
			smbd.destroy();
			smbd.waitFor();
		}
	}

	@Test
	void getMaxUpdateArchiveTakesHighestVersion() throws IOException {
		// update12 must win over update9, so versions compare as numbers, not strings.
		// update40.txt is skipped for its suffix and alta50.zip for its prefix. With no match, the
		// result is an empty string.
		write("update9.zip", "");
		write("update12.zip", "");
		write("update40.txt", "");
		write("alta50.zip", "");
		assertEquals(dir + File.separator + "update12.zip", FileUtils.getMaxUpdateArchive(dir.getPath(), "update", ".zip"));
		assertEquals("", FileUtils.getMaxUpdateArchive(dir.getPath(), "versiune", ".zip"));
	}

	@Test
	void moveFileToDirWithAndWithoutOverWrite() throws IOException {
		File to = new File(dir, "to");
		// The first move creates the folder to. The second move, with overwrite true, replaces
		// a.txt there, and the source file is gone afterwards.
		assertTrue(FileUtils.moveFileToDir(write("a.txt", "nou"), to, false));
		assertTrue(FileUtils.moveFileToDir(write("a.txt", "mai nou"), to, true));
		assertEquals("mai nou", read("to/a.txt"));
		assertFalse(new File(dir, "a.txt").exists());
	}

	@Test
	void readFileToStringWithCharset() throws IOException {
		File f = new File(dir, "utf16.txt");
		Files.write(f.toPath(), "linia 1\nlinia 2".getBytes("UTF-16"));
		// The input has no trailing newline, yet the result ends with one: each line read is
		// followed by a newline.
		assertEquals("linia 1\nlinia 2\n", FileUtils.readFileToString(f.getPath(), "UTF-16"));
	}
}
