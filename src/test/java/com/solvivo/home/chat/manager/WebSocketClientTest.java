/*
 * Drives the app's chat socket client against a StubServer chat server the way the chat service
 * uses it. Before each test the server starts, the sfj.server.url property points at it and the
 * client is fetched; after each test the client disconnects, the server stops and the property is
 * cleared. login asks for a login reply and opens the socket to its wsurl. Every Handler callback
 * becomes a string on the events queue, so next reads them in order. A Peer socket plays the other
 * user, to check chat in both directions, a silent local disconnect, a displaced session and a
 * failed connect.
 */
package com.solvivo.home.chat.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.http.message.BasicNameValuePair;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.solvivo.home.chat.manager.tools.ChatMessage;
import com.solvivo.home.chat.manager.tools.Tools;

import stubserver.StubServer;

/**
 * The chat socket as ChatService drives it, against the replacement chat server.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSocketClientTest {
	/**
	 * The client's own id: the sender of every outgoing chat and the recipient the designer writes
	 * to.
	 */
	private static final String ME = "hc:test-imei";
	private StubServer server;
	private WebSocketClient client;
	/** What the Handler was told, in order. */
	private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

	/**
	 * Text messages are queued as they arrive and each other callback as a fixed word, so one
	 * queue keeps the order of all callbacks and a test can tell a server message from a lifecycle
	 * event.
	 */
	private final WebSocketClient.Handler handler = new WebSocketClient.Handler() {
		public void onConnect() {
			events.add("connect");
		}

		public void onMessage(String message) {
			events.add(message);
		}

		public void onMessage(byte[] data) {
			events.add("bytes");
		}

		public void onDisconnect(int code, String reason) {
			events.add("disconnect");
		}

		public void onError(Exception error) {
			events.add("error");
		}

		public void onStopThread() {
			events.add("stop");
		}
	};

	@Before
	public void startServer() {
		server = StubServer.start(0);
		System.setProperty("sfj.server.url", server.baseUrl());
		client = WebSocketClient.getInstance();
	}

	@After
	public void stopServer() {
		client.disconnect();
		server.stop();
		System.clearProperty("sfj.server.url");
	}

	/** ChatService.init and initConnect: log in, then open the socket with the login's publickey. */
	private void login(String username) throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", "login");
		map.put("imei", "test-imei");
		map.put("username", username);
		map.put("usertype", "homeclient");
		ChatMessage login = new ChatMessage(Tools.getJson(map));
		List<BasicNameValuePair> headers = new ArrayList<BasicNameValuePair>();
		headers.add(new BasicNameValuePair("username", username));
		// Taken from this login's reply, so each call to login connects with the key of the reply
		// it has just received.
		headers.add(new BasicNameValuePair("Sec-WebSocket-Protocol", login.publickey));
		headers.add(new BasicNameValuePair("city", "%E5%8C%97%E4%BA%AC"));
		headers.add(new BasicNameValuePair("imeinew", "hc:test-imei"));
		client.setParams(URI.create(login.wsurl), handler, headers);
		client.connect();
	}

	/**
	 * Waits up to 10 s for the next callback; fail throws on timeout, so the value returned is
	 * never null and can be compared directly.
	 */
	private String next() throws InterruptedException {
		String e = events.poll(10, TimeUnit.SECONDS);
		if (e == null)
			fail("no callback within 10 s");
		return e;
	}

	/**
	 * Builds the chat frame the client sends, with ME as sender and a messagekey; the tests expect
	 * the server to answer with "messagekey=<key>" once it has taken the message.
	 */
	private String send(String to, String message, String key) throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", "chat");
		map.put("form", ME);
		map.put("sendto", to);
		map.put("clienttype", "phone");
		map.put("message", message);
		map.put("type", "homeclient");
		map.put("messagekey", key);
		return Tools.getJsonForMap(map);
	}

	/** A designer's own socket on the same server. */
	private Peer designer() throws Exception {
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("username", "h:designer");
		// The designer gets a login reply of its own and connects to that wsurl with only a
		// username header; a false from connectBlocking fails the test instead of returning a
		// closed socket.
		Peer p = new Peer(URI.create(new ChatMessage(loginReply("h:designer")).wsurl), headers);
		assertTrue(p.connectBlocking(10, TimeUnit.SECONDS));
		return p;
	}

	private String loginReply(String username) throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", "login");
		map.put("username", username);
		return Tools.getJson(map);
	}

	private static String field(String json, String name) throws Exception {
		// Chat fields arrive URL-encoded inside the JSON, so each value is decoded as UTF-8 before
		// it is compared with the plain text that was sent.
		return URLDecoder.decode(new JSONObject(json).getString(name), "UTF-8");
	}

	@Test
	public void messagesGoBothWaysAndALocalDisconnectIsSilent() throws Exception {
		login(ME);
		assertEquals("connect", next());
		Peer designer = designer();

		client.send(send("h:designer", "你好", "k1"));
		assertEquals("messagekey=k1", next());
		String got = designer.messages.poll(10, TimeUnit.SECONDS);
		assertEquals(ME, field(got, "form"));
		assertEquals("你好", field(got, "message"));

		designer.send("{\"command\":\"chat\",\"sendto\":\"" + ME + "\",\"message\":\"请讲\",\"messagekey\":\"d1\"}");
		String in = next();
		assertEquals("h:designer", field(in, "form"));
		assertEquals("请讲", field(in, "message"));
		// the receipt ChatService sends, else the server delivers it again on the next connect
		client.send("messageid=" + field(in, "messageid"));

		// ChatService.reConnect and onclose: no callback, so no second reconnect is scheduled
		client.disconnect();
		// One quiet second shows that the local disconnect raised neither onDisconnect nor
		// onError.
		assertNull(events.poll(1, TimeUnit.SECONDS));
		try {
			client.send("t");
			fail("sent on a closed socket");
		} catch (WebsocketNotConnectedException expected) {
		}

		// the next connect opens a fresh socket that works
		login(ME);
		// The reconnect gets its own "connect" callback and can send, so the handler still works
		// after the earlier disconnect.
		assertEquals("connect", next());
		client.send(send("h:designer", "again", "k2"));
		assertEquals("messagekey=k2", next());
		designer.closeBlocking();
	}

	@Test
	public void aServerCloseOrAFailedConnectIsReportedOnce() throws Exception {
		login(ME);
		assertEquals("connect", next());
		// the same user logging in elsewhere: "break", then the server closes this socket
		Peer twin = new Peer(URI.create(new ChatMessage(loginReply(ME)).wsurl), new HashMap<String, String>() {
			{
				put("username", ME);
			}
		});
		assertTrue(twin.connectBlocking(10, TimeUnit.SECONDS));
		// The displaced session first receives the text "break", queued as a message, and only
		// then the close, so the two events come in this order.
		assertEquals("break", next());
		assertEquals("disconnect", next());
		// One close gives one "disconnect", with no "error" after it.
		assertNull(events.poll(1, TimeUnit.SECONDS));
		twin.closeBlocking();

		// nothing listens there any more: one error, not an error and a disconnect
		server.stop();
		client.connect();
		// With nothing listening, the failed connect raises only onError, so a caller that reacts
		// to both callbacks does not act twice.
		assertEquals("error", next());
		assertNull(events.poll(1, TimeUnit.SECONDS));
	}

	/** A plain socket for the other end. */
	private static class Peer extends org.java_websocket.client.WebSocketClient {
		/**
		 * Every text frame the peer receives, in arrival order; nothing else is recorded.
		 */
		final BlockingQueue<String> messages = new LinkedBlockingQueue<String>();

		Peer(URI uri, HashMap<String, String> headers) {
			super(uri, headers);
		}

		public void onOpen(ServerHandshake handshake) {
		}

		public void onMessage(String message) {
			messages.add(message);
		}

		public void onClose(int code, String reason, boolean remote) {
		}

		public void onError(Exception ex) {
		}
	}
}
