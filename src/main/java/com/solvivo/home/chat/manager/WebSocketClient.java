/*
 * Keeps one chat WebSocket connection at a time on top of the Java-WebSocket library and forwards
 * its events to a single Handler. setParams stores the URI, handler and headers. connect closes
 * the previous connection, builds a new one from the stored values and starts the handshake. Each
 * connection forwards events only while it is the current one, and end() lets through just the
 * first of onClose and onError.
 */
package com.solvivo.home.chat.manager;

import com.solvivo.home.utils.UtilsLog;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;

/**
 * 聊天长连接：对 Java-WebSocket 客户端的封装。每次 connect() 都新建底层连接；
 * 本地调用 disconnect() 关闭的连接不再回调 Handler，每条连接至多回调一次 onDisconnect 或 onError。
 */
public class WebSocketClient {
	private static final String TAG = "WebSocketClient";
	private static WebSocketClient instance;
	private URI mUri;
	private Handler mHandler;
	private List<BasicNameValuePair> mHeaders;
	/** 当前的底层连接 */
	private volatile Connection mConnection;

	/**
	 * 连接事件的回调
	 */
	public interface Handler {
		/** 握手成功 */
		void onConnect();

		/** 收到文本消息 */
		void onMessage(String message);

		/** 收到二进制消息 */
		void onMessage(byte[] data);

		/** 连接被服务器或网络断开 */
		void onDisconnect(int code, String reason);

		/** 连接出错（连接失败也在此回调） */
		void onError(Exception error);

		/** 停止心跳线程；本类的断开与重连不调用它 */
		void onStopThread();
	}

	private WebSocketClient() {
	}

	/**
	 * Synchronized so that concurrent first calls share one instance.
	 */
	public static synchronized WebSocketClient getInstance() {
		if (instance == null) {
			instance = new WebSocketClient();
		}
		return instance;
	}

	/**
	 * 设置下次 connect() 用的地址、回调和握手头（如 Sec-WebSocket-Protocol）
	 */
	public void setParams(URI uri, Handler handler, List<BasicNameValuePair> headers) {
		mUri = uri;
		mHandler = handler;
		mHeaders = headers;
	}

	/**
	 * 关闭旧连接（不回调），新建连接并在后台线程中握手
	 */
	public synchronized void connect() {
		// Closing first means the old connection is no longer current when its close arrives, so
		// its callbacks are dropped.
		disconnect();
		Map<String, String> headers = new HashMap<String, String>();
		if (mHeaders != null) {
			for (BasicNameValuePair pair : mHeaders) {
				// If a header name repeats, the last value is kept.
				headers.put(pair.getName(), pair.getValue());
			}
		}
		// The handler is captured now, so a later setParams does not affect this connection.
		mConnection = new Connection(mUri, headers, mHandler);
		mConnection.connect();
	}

	/**
	 * 发送文本；未连接时抛出 WebsocketNotConnectedException
	 */
	public void send(String message) {
		// Read once into a local so that a concurrent disconnect cannot clear the field between
		// the check and the send.
		Connection connection = mConnection;
		if (connection == null) {
			throw new WebsocketNotConnectedException();
		}
		connection.send(message);
	}

	/**
	 * 本地断开，不回调 Handler
	 */
	public synchronized void disconnect() {
		Connection connection = mConnection;
		// Cleared before close so that the close callback finds the connection no longer current
		// and stays silent.
		mConnection = null;
		if (connection != null) {
			connection.close();
		}
	}

	/**
	 * 一条底层连接。Draft_6455 默认的空协议接受服务器应答的任何 Sec-WebSocket-Protocol，
	 * 而请求头中的 Sec-WebSocket-Protocol 来自调用方。
	 */
	private class Connection extends org.java_websocket.client.WebSocketClient {
		private final Handler handler;
		private boolean ended = false;

		Connection(URI uri, Map<String, String> headers, Handler handler) {
			super(uri, new Draft_6455(), headers);
			this.handler = handler;
		}

		private boolean isCurrent() {
			// Compares against the shared volatile field, so a connection that connect replaced or
			// disconnect cleared ignores all later events; a null handler also turns forwarding
			// off.
			return this == mConnection && handler != null;
		}

		@Override
		public void onOpen(ServerHandshake handshake) {
			if (isCurrent()) {
				handler.onConnect();
			}
		}

		@Override
		public void onMessage(String message) {
			if (isCurrent()) {
				handler.onMessage(message);
			}
		}

		@Override
		public void onMessage(ByteBuffer bytes) {
			if (isCurrent()) {
				// Copies only the remaining bytes, from the buffer's position to its limit.
				byte[] data = new byte[bytes.remaining()];
				bytes.get(data);
				handler.onMessage(data);
			}
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
			UtilsLog.e(TAG, "onClose " + code + " " + reason);
			// isCurrent is checked first, so a stale connection never sets ended.
			if (isCurrent() && end()) {
				handler.onDisconnect(code, reason);
			}
		}

		@Override
		public void onError(Exception ex) {
			UtilsLog.e(TAG, "onError " + ex);
			if (isCurrent() && end()) {
				handler.onError(ex);
			}
		}

		/**
		 * 连接失败时底层先回调 onError 再回调 onClose，只报第一个
		 */
		private synchronized boolean end() {
			// Synchronized on the connection so that onError and onClose running on different
			// threads cannot both pass.
			if (ended) {
				return false;
			}
			ended = true;
			return true;
		}
	}
}
