package com.solvivo.home.testsupport;

import java.net.URI;

import stubserver.StubServer;

/**
 * The replacement server for a test JVM, on the port of the app's server setting
 * (sfj.server.url, set by surefire; each test class runs in its own JVM).
 */
public class TestServer {
	private static StubServer server;

	public static synchronized StubServer get() {
		if (server == null) {
			String url = System.getProperty("sfj.server.url");
			if (url == null) {
				server = StubServer.start(0);
				System.setProperty("sfj.server.url", server.baseUrl());
			} else {
				// The previous test JVM on this port may still be exiting: wait for the port.
				for (int tries = 0; server == null; tries++) {
					try {
						server = StubServer.start(URI.create(url).getPort());
					} catch (IllegalStateException e) {
						if (tries == 100) {
							throw e;
						}
						try {
							Thread.sleep(100);
						} catch (InterruptedException ie) {
							throw e;
						}
					}
				}
			}
		}
		return server;
	}
}
