// Replacement for the real chat server that cannot be had: a WebSocket server that relays the
// app's JSON frames between connected usernames ("hl:<user>", "hc:<imei>", designers "h:<name>"),
// keeps messages for a user who is offline, acknowledges frames and answers getShortName.
package stubserver;

import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;

final class ChatServer extends WebSocketServer {
	private static final String[] FIELDS = { "type", "clienttype", "agentname", "agentId", "agentcity", "token",
			"msgContent", "business_id", "housetype", "toagentname" };
	private final CountDownLatch started = new CountDownLatch(1);
	private final Map<String, WebSocket> online = new HashMap<String, WebSocket>();
	/** Per username, the frames not yet acknowledged with messageid=..., as {id, json}. */
	private final Map<String, List<String[]>> waiting = new HashMap<String, List<String[]>>();
	private final Map<String, String> nicknames = new HashMap<String, String>();
	private int seq;
	/** The selector thread, which closes the port as it ends. */
	Thread selector;

	ChatServer() {
		super(new InetSocketAddress("127.0.0.1", 0));
		setReuseAddr(true);
		setDaemon(true);
	}

	void begin() throws InterruptedException {
		start();
		if (!started.await(10, TimeUnit.SECONDS))
			throw new IllegalStateException("chat server did not start");
	}

	synchronized boolean isOnline(String username) {
		return online.containsKey(username);
	}

	/** The chat login ("transit"): the JSON object ChatMessage reads, every value a string. */
	synchronized String login(Map<String, String> p) {
		String user = p.containsKey("username") ? p.get("username") : "";
		boolean ok = "login".equals(p.get("command")) && user.matches("h[lc]?:.+");
		if (ok && p.get("nickname") != null && p.get("nickname").length() > 0)
			nicknames.put(user, p.get("nickname"));
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("wsurl", ok ? "ws://127.0.0.1:" + getPort() + "/" : "");
		m.put("desc", ok ? "登录成功" : "登录失败");
		m.put("publickey", ok ? Long.toHexString(System.nanoTime()) + Integer.toHexString(++seq) : "");
		m.put("ip", ok ? "127.0.0.1" : "");
		m.put("port", ok ? String.valueOf(getPort()) : "");
		m.put("state", ok ? "1" : "0");
		m.put("username", user);
		StubServer.log("chat login " + user + (ok ? "" : " refused"));
		return json(m, false);
	}

	/** Echoes the requested subprotocol (the login's publickey) so the client's draft accepts the handshake. */
	@Override
	public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft,
			ClientHandshake request) throws InvalidDataException {
		ServerHandshakeBuilder b = super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
		if (request.getFieldValue("username").length() == 0)
			throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "username header missing");
		String protocol = request.getFieldValue("Sec-WebSocket-Protocol");
		if (protocol.length() > 0)
			b.put("Sec-WebSocket-Protocol", protocol.split(",")[0].trim());
		return b;
	}

	@Override
	public void onStart() {
		selector = Thread.currentThread();
		started.countDown();
	}

	@Override
	public synchronized void onOpen(WebSocket conn, ClientHandshake handshake) {
		String user = handshake.getFieldValue("username");
		conn.setAttachment(user);
		WebSocket old = online.put(user, conn);
		StubServer.log("chat connect " + user);
		if (old != null && old != conn) {
			old.send("break");
			old.close(CloseFrame.NORMAL, "logged in elsewhere");
		}
		List<String[]> l = waiting.get(user);
		if (l != null)
			for (String[] m : l)
				conn.send(m[1]);
	}

	@Override
	public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
		String user = conn.getAttachment();
		if (user != null && online.get(user) == conn)
			online.remove(user);
	}

	@Override
	public synchronized void onMessage(WebSocket conn, String text) {
		String user = conn.getAttachment();
		if ("t".equals(text))
			return;
		if (text.startsWith("messageid=")) {
			List<String[]> l = waiting.get(user);
			for (Iterator<String[]> i = l == null ? null : l.iterator(); i != null && i.hasNext();)
				if (i.next()[0].equals(text.substring(10)))
					i.remove();
			return;
		}
		Map<String, String> in = parse(text);
		if (in == null) {
			StubServer.log("chat frame from " + user + " is not JSON: " + text);
			return;
		}
		String key = in.get("messagekey"), command = value(in, "command"), to = value(in, "sendto");
		if (key != null && key.length() > 0)
			conn.send("messagekey=" + key);
		if ("getShortName".equals(command)) {
			String nick = nicknames.get(user);
			if (nick == null)
				nicknames.put(user, nick = "家友" + (1000 + nicknames.size()));
			deliver(user, "getShortName_ret", "", nick, in);
		} else if (!"checkMultimedia".equals(command) && to.length() > 0) {
			deliver(to, command, user, value(in, "message"), in);
		}
	}

	/** Sends a frame in the form Chat(String) reads (URL-encoded values) now or when the user connects. */
	private void deliver(String to, String command, String from, String message, Map<String, String> in) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		String id = String.valueOf(++seq), now = Data.time(0);
		m.put("command", command);
		m.put("messageid", id);
		m.put("form", from);
		m.put("message", message);
		m.put("messagetime", now);
		m.put("sendtime", now);
		m.put("state", "0");
		for (String f : FIELDS)
			m.put(f, value(in, f));
		if (value(in, "msgContent").length() == 0)
			m.put("msgContent", message);
		String json = json(m, true);
		List<String[]> l = waiting.get(to);
		if (l == null)
			waiting.put(to, l = new ArrayList<String[]>());
		l.add(new String[] { id, json });
		WebSocket c = online.get(to);
		StubServer.log("chat " + command + " " + from + " -> " + to + (c == null ? " (kept until connect)" : ""));
		if (c != null && c.isOpen())
			c.send(json);
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		StubServer.log("chat error: " + ex);
	}

	private static String value(Map<String, String> m, String key) {
		String s = m.get(key);
		return s == null ? "" : s;
	}

	static String json(Map<String, String> m, boolean urlEncode) {
		StringBuilder b = new StringBuilder("{");
		for (Map.Entry<String, String> e : m.entrySet()) {
			String v = e.getValue() == null ? "" : e.getValue();
			if (urlEncode)
				v = URLEncoder.encode(v, StandardCharsets.UTF_8);
			b.append(b.length() > 1 ? "," : "").append(quote(e.getKey())).append(':').append(quote(v));
		}
		return b.append('}').toString();
	}

	private static String quote(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray())
			if (c == '"' || c == '\\')
				b.append('\\').append(c);
			else if (c < 0x20)
				b.append(String.format("\\u%04x", (int) c));
			else
				b.append(c);
		return b.append('"').toString();
	}

	/** A flat JSON object; values that are not strings are kept as their text. Null when malformed. */
	static Map<String, String> parse(String s) {
		Map<String, String> m = new HashMap<String, String>();
		int[] at = { skip(s, 0) };
		if (at[0] >= s.length() || s.charAt(at[0]) != '{')
			return null;
		at[0] = skip(s, at[0] + 1);
		try {
			while (s.charAt(at[0]) != '}') {
				String k = string(s, at);
				at[0] = skip(s, at[0]);
				if (s.charAt(at[0]) != ':')
					return null;
				at[0] = skip(s, at[0] + 1);
				String v;
				if (s.charAt(at[0]) == '"') {
					v = string(s, at);
				} else {
					int e = at[0];
					while (",} \t\r\n".indexOf(s.charAt(e)) < 0)
						e++;
					v = s.substring(at[0], e);
					at[0] = e;
					if (v.equals("null"))
						v = null;
				}
				m.put(k, v);
				at[0] = skip(s, at[0]);
				if (s.charAt(at[0]) == ',')
					at[0] = skip(s, at[0] + 1);
			}
		} catch (RuntimeException e) {
			return null;
		}
		return m;
	}

	private static String string(String s, int[] at) {
		if (s.charAt(at[0]) != '"')
			throw new IllegalArgumentException();
		StringBuilder b = new StringBuilder();
		int i = at[0] + 1;
		for (char c; (c = s.charAt(i)) != '"'; i++)
			if (c != '\\')
				b.append(c);
			else {
				char e = s.charAt(++i);
				if (e == 'u') {
					b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
					i += 4;
				} else
					b.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
			}
		at[0] = i + 1;
		return b.toString();
	}

	private static int skip(String s, int i) {
		while (i < s.length() && Character.isWhitespace(s.charAt(i)))
			i++;
		return i;
	}
}
