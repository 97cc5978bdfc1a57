/*
 * Runs UpdateDownloadManager against a local HTTP server and checks the order of its listener
 * callbacks and the file it leaves. The server is started on a free port before each test and
 * stopped after it. It serves a 100000-byte patterned payload at one path, declares that payload
 * but sends only half at another, and answers 404 for anything else. Each download records its
 * callbacks in a Recorder. The test then waits for the first finish or failure, pauses briefly and
 * inspects the events and the target directory.
 */
package com.solvivo.home.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.solvivo.home.utils.DownloadListener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The update download as UpdateActivity drives it: the file size first, then cumulative progress,
 * then exactly one finish or failure.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateDownloadManagerTest {
	private HttpServer server;
	private String base;
	/**
	 * The finish test expects the last progress value and the saved file to match this length
	 * exactly.
	 */
	private final byte[] apk = new byte[100000];

	@Before
	public void startServer() throws Exception {
		for (int i = 0; i < apk.length; i++) {
			// The cast keeps the low 8 bits, so i=9 gives 279, stored as 23; the varying bytes let
			// assertArrayEquals catch misplaced or zeroed ranges.
			apk[i] = (byte) (i * 31);
		}
		// Port 0 lets the system choose a free port, which is read back into base once the server
		// is started.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) {
				try {
					String path = exchange.getRequestURI().getPath();
					OutputStream out = exchange.getResponseBody();
					if (path.equals("/apk/home-2.3.apk")) {
						// The declared length is what the size event is expected to report.
						exchange.sendResponseHeaders(200, apk.length);
						out.write(apk);
					} else if (path.equals("/apk/cut-2.3.apk")) {
						// announces the whole file, sends half, then drops the connection
						exchange.sendResponseHeaders(200, apk.length);
						// Only 50000 of the declared 100000 bytes are written before the exchange
						// is closed.
						out.write(apk, 0, apk.length / 2);
						out.flush();
					} else {
						// A length of -1 sends the status with no body.
						exchange.sendResponseHeaders(404, -1);
					}
					exchange.close();
				} catch (Exception e) {
					// Closing on any error keeps the client from waiting on an unfinished
					// exchange.
					exchange.close();
				}
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	static class Recorder implements DownloadListener {
		/**
		 * The list and latch collect callbacks that may arrive off the test thread.
		 */
		final List<String> events = Collections.synchronizedList(new ArrayList<String>());
		/**
		 * A count of one is released by whichever of finish or failure comes first.
		 */
		final CountDownLatch done = new CountDownLatch(1);

		public void onGetFileSize(int filesize) {
			events.add("size " + filesize);
		}

		public void onDownloadSize(int size) {
			events.add("progress " + size);
		}

		public void onDownloadFinish() {
			events.add("finish");
			done.countDown();
		}

		public void onDownloadFailure() {
			events.add("failure");
			done.countDown();
		}

		List<String> await() throws Exception {
			// Fails the test if neither outcome arrives within 20 seconds.
			assertTrue("no finish or failure", done.await(20, TimeUnit.SECONDS));
			// a second outcome would arrive right after the first
			Thread.sleep(300);
			// Returns a snapshot, so later callbacks cannot change what the test inspects.
			return new ArrayList<String>(events);
		}
	}

	private List<String> download(String url, File dir) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Recorder recorder = new Recorder();
		// Because await blocks until an outcome, this method returns only after finish or failure.
		new UpdateDownloadManager(app.getApplicationContext(), recorder, url, dir).download();
		return recorder.await();
	}

	@Test
	public void downloadReportsSizeThenProgressThenOneFinish() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		List<String> events = download(base + "/apk/home-2.3.apk", dir);

		assertEquals("size " + apk.length, events.get(0));
		assertEquals("finish", events.get(events.size() - 1));
		int last = 0;
		// Skips the first event (size) and the last (finish); every event in between must be a
		// strictly growing progress value.
		for (String e : events.subList(1, events.size() - 1)) {
			assertTrue(e, e.startsWith("progress "));
			int size = Integer.parseInt(e.substring("progress ".length()));
			assertTrue("progress must grow: " + events, size > last);
			last = size;
		}
		assertEquals(apk.length, last);
		// The file is expected in dir under the URL's last path segment.
		assertArrayEquals(apk, Files.readAllBytes(new File(dir, "home-2.3.apk").toPath()));
	}

	@Test
	public void missingOrCutFileReportsOneFailureAndLeavesNoFile() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getFilesDir();

		List<String> missing = download(base + "/apk/gone-2.3.apk", dir);
		// A 404 yields exactly one event, with no size reported.
		assertEquals(Collections.singletonList("failure"), missing);
		assertFalse(new File(dir, "gone-2.3.apk").exists());

		List<String> cut = download(base + "/apk/cut-2.3.apk", dir);
		assertEquals("size " + apk.length, cut.get(0));
		assertEquals("failure", cut.get(cut.size() - 1));
		assertEquals(1, Collections.frequency(cut, "failure"));
		assertFalse(cut.contains("finish"));
		assertFalse(new File(dir, "cut-2.3.apk").exists());
	}
}
