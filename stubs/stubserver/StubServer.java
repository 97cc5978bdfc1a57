// Replacement for the real server that cannot be had. It serves, on 127.0.0.1 under <base> =
// http://127.0.0.1:<port>/http: the signed XML API sfhomeservice.jsp (Api), the chat login
// chatlogin, the WebSocket chat (ChatServer, on its own port), uploads upload/ChatPhoto and
// upload/ChatVideo, stored files files/<name>, shipped images img/<name>, the update apk/<name>.apk
// and small web pages page/pic/<id> and page/tag/<id> for share and tag links.
// Run alone: java stubserver.StubServer [port]  (with Java-WebSocket and data/ on the class path).
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class StubServer implements HttpHandler {
	private static final String SALT = "YOUR_SIGN_SALT";
	private final HttpServer http;
	private final ChatServer chat;
	private final Api api;
	private final String base;
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();
	private final String apkName;
	private final byte[] apk;
	private int fileSeq;

	private StubServer(int port) throws Exception {
		InputStream in = resource("data.xml");
		Data db = new Data(in);
		in.close();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/http";
		chat = new ChatServer();
		api = new Api(db, this);
		String version = db.single.get("version").getAttribute("name");
		apkName = "sfhome-" + version + ".apk";
		apk = placeholderApk(version);
		http.createContext("/http/", this);
		http.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stubserver-http");
				t.setDaemon(true);
				return t;
			}
		}));
	}

	/** Starts the server on 127.0.0.1 (port 0 = a free one) and its chat server on another free port. */
	public static StubServer start(int port) {
		try {
			StubServer s = new StubServer(port);
			s.chat.begin();
			s.http.start();
			log("serving " + s.base + " (chat ws://127.0.0.1:" + s.chat.getPort() + "/)");
			return s;
		} catch (Exception e) {
			throw new IllegalStateException("stub server did not start", e);
		}
	}

	/** http://127.0.0.1:<port>/http */
	public String baseUrl() {
		return base;
	}

	public void stop() {
		http.stop(0);
		try {
			// the library waits for the selector thread while holding the lock that onClose needs: wait 1 s there, then join it here
			chat.stop(1000);
			chat.selector.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The last verification code sent to the phone (the SMS inbox), or null. */
	public String checkCode(String phone) {
		return api.checkCode(phone);
	}

	public static void main(String[] args) {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(s.baseUrl());
	}

	String base() {
		return base;
	}

	String apkUrl() {
		return base + "/apk/" + apkName;
	}

	int apkSize() {
		return apk.length;
	}

	boolean chatOnline(String username) {
		return chat.isOnline(username);
	}

	static void log(String s) {
		System.out.println("[stubserver] " + s);
	}

	static InputStream resource(String name) {
		InputStream in = StubServer.class.getResourceAsStream("/stubserver/data/" + name);
		if (in == null)
			throw new IllegalStateException("missing resource /stubserver/data/" + name);
		return in;
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring("/http/".length());
			String query = ex.getRequestURI().getRawQuery();
			boolean gzip = String.valueOf(ex.getRequestHeaders().getFirst("Accept-Encoding")).contains("gzip");
			if (path.equals("sfhomeservice.jsp")) {
				int at = query == null ? -1 : query.lastIndexOf("&wirelesscode=");
				if (at < 0 || !Api.md5(query.substring(0, at) + SALT).equalsIgnoreCase(query.substring(at + 14))) {
					log("refused (bad signature): " + query);
					send(ex, 403, "text/plain; charset=utf-8", bytes("bad signature"), false);
					return;
				}
				Map<String, String> p = params(query.substring(0, at));
				String xml = api.handle(p, ex.getRequestHeaders().getFirst("version"));
				if (xml == null)
					send(ex, 400, "text/plain; charset=utf-8", bytes("unknown messagename " + p.get("messagename")), false);
				else
					send(ex, 200, "text/xml; charset=utf-8", bytes(xml), gzip);
			} else if (path.equals("chatlogin")) {
				send(ex, 200, "application/json; charset=utf-8", bytes(chat.login(params(query))), gzip);
			} else if (path.equals("upload/ChatPhoto") || path.equals("upload/ChatVideo")) {
				upload(ex, path.endsWith("Photo") ? ".jpg" : ".amr");
			} else if (path.startsWith("files/") && files.containsKey(path.substring(6))) {
				send(ex, 200, type(path), files.get(path.substring(6)), false);
			} else if (path.startsWith("img/") && image(path.substring(4)) != null) {
				send(ex, 200, type(path), image(path.substring(4)), false);
			} else if (path.equals("apk/" + apkName)) {
				send(ex, 200, "application/vnd.android.package-archive", apk, false);
			} else if (path.startsWith("page/") && path.indexOf('/', 5) > 0
					&& api.page(path.substring(5, path.indexOf('/', 5)), path.substring(path.indexOf('/', 5) + 1)) != null) {
				String[] k = path.substring(5).split("/", 2);
				send(ex, 200, "text/html; charset=utf-8", bytes(api.page(k[0], k[1])), false);
			} else {
				send(ex, 404, "text/plain; charset=utf-8", bytes("not found"), false);
			}
		} catch (RuntimeException e) {
			log("error on " + ex.getRequestURI() + ": " + e);
			send(ex, 500, "text/plain; charset=utf-8", bytes(String.valueOf(e)), false);
		}
	}

	/** Stores the multipart part named "data" and answers its URL as the plain body. */
	private void upload(HttpExchange ex, String defaultExt) throws IOException {
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		byte[] body = ex.getRequestBody().readAllBytes();
		int b = type.indexOf("boundary=");
		byte[] data = null;
		String fileName = "";
		if ("POST".equals(ex.getRequestMethod()) && b >= 0) {
			String boundary = type.substring(b + 9).split(";")[0].replace("\"", "").trim();
			byte[] delim = bytes("\r\n--" + boundary);
			byte[] all = new byte[body.length + 2];
			all[0] = '\r';
			all[1] = '\n';
			System.arraycopy(body, 0, all, 2, body.length);
			for (int at = find(all, delim, 0); at >= 0 && data == null;) {
				int head = at + delim.length, end = find(all, bytes("\r\n\r\n"), head), next = find(all, delim, head);
				if (end < 0 || next < 0)
					break;
				String headers = new String(all, head, end - head, StandardCharsets.UTF_8);
				if (headers.contains("name=\"data\"")) {
					data = java.util.Arrays.copyOfRange(all, end + 4, next);
					int f = headers.indexOf("filename=\"");
					fileName = f < 0 ? "" : headers.substring(f + 10, headers.indexOf('"', f + 10));
				}
				at = next;
			}
		}
		if (data == null) {
			send(ex, 400, "text/plain; charset=utf-8", bytes("no part named data"), false);
			return;
		}
		int dot = fileName.lastIndexOf('.');
		String ext = dot >= 0 && fileName.substring(dot).matches("\\.\\w{1,5}") ? fileName.substring(dot) : defaultExt;
		String name;
		synchronized (this) {
			name = "f" + (++fileSeq) + ext;
		}
		files.put(name, data);
		log("stored upload " + name + " (" + data.length + " bytes)");
		send(ex, 200, "text/plain; charset=utf-8", bytes(base + "/files/" + name), false);
	}

	private byte[] image(String name) {
		if (!name.matches("[\\w.-]+"))
			return null;
		byte[] b = images.get(name);
		InputStream in = b != null ? null : StubServer.class.getResourceAsStream("/stubserver/data/img/" + name);
		if (in != null) {
			try {
				images.put(name, b = in.readAllBytes());
				in.close();
			} catch (IOException e) {
				return null;
			}
		}
		return b;
	}

	/** A tiny zip (the apk container) naming the version; it is not an installable app. */
	private static byte[] placeholderApk(String version) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream z = new ZipOutputStream(out);
		z.putNextEntry(new ZipEntry("version.txt"));
		z.write(bytes("placeholder update " + version + "\n"));
		z.closeEntry();
		z.close();
		return out.toByteArray();
	}

	static Map<String, String> params(String query) {
		Map<String, String> p = new HashMap<String, String>();
		if (query != null)
			for (String pair : query.split("&")) {
				int e = pair.indexOf('=');
				if (pair.length() > 0)
					p.put(decode(e < 0 ? pair : pair.substring(0, e)), e < 0 ? "" : decode(pair.substring(e + 1)));
			}
		return p;
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static String type(String path) {
		return path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") || path.endsWith(".jpeg") ? "image/jpeg"
				: path.endsWith(".amr") ? "audio/amr" : "application/octet-stream";
	}

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static int find(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++)
				if (hay[i + j] != needle[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body, boolean gzip) throws IOException {
		if (gzip) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			GZIPOutputStream z = new GZIPOutputStream(out);
			z.write(body);
			z.close();
			body = out.toByteArray();
			ex.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream o = ex.getResponseBody();
		o.write(body);
		o.close();
	}
}
