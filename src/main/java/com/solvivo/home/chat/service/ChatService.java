/*
 * Runs a background chat connection. init asks a login service on a worker thread for the socket
 * address and key, parses the reply into a ChatMessage, and posts a result code to MyHandler,
 * which then opens the WebSocket through initConnect. The shared connection handler stores
 * incoming chats in ChatDB, acknowledges them and forwards them to MyHandler. MyHandler either
 * notifies in-app observers or posts a system notification, depending on whether an app activity
 * is in front. Disconnects and errors also go back to MyHandler, which schedules delayed
 * reconnects through reConnect and setDelayed, while a "break" message from the server ends the
 * session. Static fields such as client, isConnect and count are shared by the socket callbacks,
 * the heartbeat thread and the handler.
 */
package com.solvivo.home.chat.service;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.solvivo.home.MyConstants;
import com.solvivo.home.SFJApplication;
import com.solvivo.home.activity.ExitChatActivity;
import com.solvivo.home.activity.MainActivity;
import com.solvivo.home.chat.activity.ChatListActivity;
import com.solvivo.home.chat.db.ChatDB;
import com.solvivo.home.chat.manager.WebSocketClient;
import com.solvivo.home.chat.manager.tools.Chat;
import com.solvivo.home.chat.manager.tools.ChatMessage;
import com.solvivo.home.chat.manager.tools.Tools;
import com.solvivo.home.chat.manager.tools.UtilsVar;
import com.solvivo.home.net.Apn;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.UtilsLog;
import com.norvevel.R;

import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.message.BasicNameValuePair;

public class ChatService extends Service implements MyConstants {
	/**
	 * Created with no Looper argument, so it binds to the thread that builds the service. Socket
	 * callbacks and worker threads post to it, so the state changes in handleMessage all run on
	 * that one thread.
	 */
	MyHandler handler = new MyHandler();
	public static WebSocketClient client;
	/**
	 * Reconnect attempt counter. It is reset to 1 by onConnect and by every incoming message, so
	 * the backoff in reConnect starts over after any contact with the server.
	 */
	public static int count = 1;
	private String foremostActivity;
	private final String TAG = "ChatService";
	public static String imei = "";
	public static boolean isConnect = false;
	/**
	 * Heartbeat interval in milliseconds: 1000 * 80 = 80,000 ms, or 80 seconds between "t" frames.
	 */
	public static int alive_time = 1000 * 80;
	public static long alive_from = 0;
	public static String messageKey = "";
	public static String message = "";
	private Context mContext;
	private ChatDB chatDbManager;
	public static String toUserName;
	public static String loginUsername;
	HashMap<String, Integer> map = new HashMap<String, Integer>();
	private NotificationManager notifiManager;
	SharedPreferences preferences;
	/**
	 * Once true, reConnect and initConnect return without doing anything. onclose and the
	 * SERVICE_CANCEL case set it.
	 */
	private boolean isClose = false;
	/**
	 * Set when the login lookup fails. The next delayed retry then runs init again instead of
	 * reusing chatMessage.
	 */
	boolean isInitFail = false;
	/**
	 * Time of the last successful login lookup. Delayed retries reuse chatMessage only while this
	 * is at most 12 hours old.
	 */
	private long transiTime = 0;
	private boolean isFront;
	public static final int TRANSIT_OK = 1, TRANSIT_ERROR = 2, TRANSIT_FAIL = 3, SERVICE_CANCEL = 4, ALIVE = 5,CHAT_OK = 10,CHAT_ERROR = 11 ;
	public static final int COMMAND_MESSAGE = 100;

	public static final int COMMAND_RESP = 101;

	public static final int COMMAND_RESP_FAIL = 102;

	public static final int CHAT_SEND_OK = 103;

	public static final int COMMAND_STATIO_REQ_MESSAGE = 104;

	public static final int COMMAND_STATIO_DISMISS_DIALOG = 105;

	public static final int COMMAND_STATIO_HANDUP_MESSAGE = 106;

	public static final int REQUEST_COMMAND_OK = 107;
	
	public static final int STATIO_SEND_WORD_MESSAGE = 108;
	/**
	 * Parsed login reply. initConnect reads its publickey and wsurl, so a successful init must
	 * have filled it before a connect.
	 */
	ChatMessage chatMessage;
	private WebSocketClient.Handler connectionHandler;
	List<BasicNameValuePair> extraHeaders = new ArrayList<BasicNameValuePair>();

	/**
	 * Returns null, so the service can only be started, not bound.
	 */
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		chatDbManager = ChatDB.getInstance(mContext);
		try {
			imei = tm.getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		notifiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		isConnect = false;

		try {

			init();
		} catch (Exception e) {

		}
	}
	/**
	 * Asks for at most two running tasks and returns the class name of the top activity in the
	 * first one. MyHandler uses this to decide whether the app is in front.
	 */
	public String getForemostActivity() {
		ActivityManager activityManager = (ActivityManager) (getApplicationContext()
				.getSystemService(android.content.Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
				.getRunningTasks(2);
		ComponentName f = runningTaskInfos.get(0).topActivity;
		return f.getClassName();
	}

	/**
	 * Copies the Chat fields into a map and serialises it with Tools.getJsonForMap; videoInfo
	 * travels under the key "business_id". It needs client to be set, so it only works after
	 * initConnect has run.
	 */
	public void sendMessages(Chat chat) {
		HashMap<String, String> refuseMap = new HashMap<String, String>();
		refuseMap.put("command", chat.command);
		refuseMap.put("form", chat.form);
		refuseMap.put("sendto", chat.sendto);
		refuseMap.put("clienttype", chat.clienttype);
		refuseMap.put("message", chat.message);
		refuseMap.put("type", chat.type);
		refuseMap.put("agentname", chat.agentname);
		refuseMap.put("houseid", chat.houseid);
		refuseMap.put("agentId", chat.agentId);
		refuseMap.put("agentcity", chat.agentcity);
		refuseMap.put("messagekey", chat.messagekey);
		refuseMap.put("business_id",chat.videoInfo);
		client.send(Tools.getJsonForMap(refuseMap));
	}

	/**
	 * Marks the link as down, drops the old socket and schedules the next attempt. The delay is
	 * chosen before count is incremented: attempts 1 to 3 wait 1 s, and attempts 4 to 13 wait 10
	 * s.
	 */
	private void reConnect() {
		isConnect = false;
		if (isClose)
			return;
		if (client != null) {

			try {
				client.disconnect();
			} catch (Exception e) {
				UtilsLog.e("chat", "reConnect()方法中,client.disconnect()出现异常,"+e.toString());
				e.printStackTrace();
			}

		}
		if (count <= 3)
			setDelayed(1);
		else if (count <= 13)
			setDelayed(10);
		else if (count <= 14)
			setDelayed(10 * 60);
		else if (count <= 18)
			setDelayed(30);
		else if (count > 18)
			setDelayed(10 * 60);
		count++;
	}

	/**
	 * time is in seconds, so setDelayed(10) posts after 10,000 ms. If the last lookup succeeded
	 * within 12 * 3600 * 1000 = 43,200,000 ms, the runnable reconnects with the saved chatMessage.
	 * Otherwise it repeats the whole login through init; for example, a drop 13 hours after the
	 * lookup takes the init path.
	 */
	private void setDelayed(final int time) {
		UtilsLog.e("chat", "重连次数=="+count+"\t重连时间=="+time);
		handler.postDelayed(new Runnable() {
			public void run() {
				if (!isInitFail && System.currentTimeMillis() - transiTime <= 12 * 3600 * 1000)
					initConnect();
				else
					init();
			}
		}, 1000 * time);
	}

	/**
	 * Posts nothing unless the "ischecked" preference is true, which is its default. Every chat
	 * notification uses id 10000, as does the exit notice, so each one replaces the one before.
	 */
	private void notifi(Chat chat) {
		SharedPreferences sp =this.getSharedPreferences("msg_notification",Context.MODE_PRIVATE);
		UtilsLog.e("url","bb"+String.valueOf(sp.getBoolean("ischecked", true)));
		if(sp.getBoolean("ischecked", true)){
			UtilsLog.e("message","66666666666");
			int notifyId = 10000;
			int contact_count = chatDbManager.getCountNewContact();
			int new_count = chatDbManager.getAllNewCount();
			String title, notific, message;
			Intent openintent;
			// One contact: the title names the agent. With new_count 1, the body shows a
			// placeholder for img, video, repvideo or voice commands and the text otherwise. With
			// new_count 4, the body reads that 4 messages arrived.
			if (contact_count <= 1 ) {
				String titlenotifi;
				if (!StringUtils.isNullOrEmpty(chat.agentname))
					title = chat.agentname;
				else {
					title = "设计师";
				}
				titlenotifi = title;
				if (new_count <= 1) {
					new_count = 1;
					title += "发来1条消息";
					if ("img".equals(chat.command))
						message = "[图片]";
					else if ("video".equals(chat.command))
						message = "[视频]";
					else if ("repvideo".equals(chat.command))
						message = "[直播看房]";
					else if ("voice".equals(chat.command))
						message = "[语音]";
					else
						message = chat.message;
				} else {
					message = "发来" + new_count + "条消息";
				}
				notific = titlenotifi + "发来" + new_count + "条消息";
				// The PendingIntent built from this action intent opens an activity that shows the
				// conversation, with the contact carried in the extras.
				openintent = new Intent("com.solvivo.home.intent.chat.refresh");
				openintent.putExtra("to", chat.tousername);
				if (!StringUtils.isNullOrEmpty(chat.agentname))
					openintent.putExtra("agentname", chat.agentname);
				else
					openintent.putExtra("agentname", "设计师");
				openintent.putExtra("agentId", chat.agentId);

				try {
					// Fills a missing agentcity from the stored row for this tousername. A lookup
					// failure is only printed, so the extra may still be empty.
					if (StringUtils.isNullOrEmpty(chat.agentcity))
						chat.agentcity = chatDbManager.getWhereColum(
								"agentcity", "tousername", chat.tousername, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				openintent.putExtra("agentcity", chat.agentcity);
				openintent.putExtra("from", 1);
			}else {
				title = "示例应用";
				// Several contacts: the count is raised to at least the number of contacts. For
				// example, contact_count 3 and new_count 2 gives "3 contacts sent 3 messages", and
				// the tap opens ChatListActivity.
				if (new_count < contact_count)
					new_count = contact_count;
				message = contact_count + "个联系人发来" + new_count + "条消息";
				notific = message;
				openintent = new Intent(this, ChatListActivity.class);
			}
			Notification notifiChat = new Notification(R.drawable.logo_icon,
					notific, System.currentTimeMillis());
			// notice sets auto-cancel and the default sound, vibration and lights, and wakes a
			// locked screen before the notification is posted below.
			notice(notifiChat);
			PendingIntent chatPending = PendingIntent.getActivity(this,
					notifyId, openintent, PendingIntent.FLAG_UPDATE_CURRENT);
			notifiChat.setLatestEventInfo(this, title, message, chatPending);
			notifiManager.notify(notifyId, notifiChat);
		}
	}

	/**
	 * Tells the user the account was taken over, then clears the login. The login state and user
	 * are cleared before startService, so the new service's init logs in with the guest "hc:"
	 * identity.
	 */
	private void notifyChatExit() {// 被踢掉时
		Notification notifyChatExit = new Notification(R.drawable.logo_icon,
				"示例应用", System.currentTimeMillis());
		int notifyId = 10000;
		Intent openintent = new Intent(this,MainActivity.class);
		String title = "示例应用";
		String message = "当前帐号被其它终端登陆，这个设备将置为离线状态，如非本人操作请联系客服";
		UtilsLog.e("chat", "从后台被踢掉了~~");
		PendingIntent pendingIntent = PendingIntent.getActivity(this, notifyId,
				openintent, PendingIntent.FLAG_UPDATE_CURRENT);
		notifyChatExit
				.setLatestEventInfo(this, title, message, pendingIntent);
		notifiManager.notify(notifyId, notifyChatExit);

		
		stopService(new Intent(getApplicationContext(), ChatService.class));
		SFJApplication.getInstance().setLoginState(false);
		SFJApplication.getInstance().setUser(null);
		startService(new Intent(getApplicationContext(), ChatService.class));
	}

	/**
	 * Builds the handshake headers: "hl:" plus the username when logged in, otherwise "hc:" plus
	 * imei, with the login key in Sec-WebSocket-Protocol. The client singleton is then pointed at
	 * wsurl and connected.
	 */
	public void initConnect() {
		UtilsLog.e("ChatService","初始化聊天连接");
		if (!isClose) {
			extraHeaders = new ArrayList<BasicNameValuePair>();
			if (SFJApplication.getInstance().getLoginState()) {
				extraHeaders.add(new BasicNameValuePair("username", "hl:"
						+ SFJApplication.getInstance().getUserInfo().username));
			} else
				extraHeaders.add(new BasicNameValuePair("username", "hc:" + imei));
			extraHeaders.add(new BasicNameValuePair("Sec-WebSocket-Protocol",
					chatMessage.publickey));;
			UtilsLog.e("chat", "initConnect()$$$$$$$" + chatMessage.publickey);
			// URLEncoder.encode declares UnsupportedEncodingException. If it throws, the city and
			// imeinew headers are skipped and the connect still proceeds.
			try {
				extraHeaders.add(new BasicNameValuePair("city", URLEncoder.encode(
						"北京", "utf-8")));
				extraHeaders.add(new BasicNameValuePair("imeinew", "hc:" + imei));
			} catch (Exception e) {
			}
			client = WebSocketClient.getInstance();
			if (connectionHandler == null) {
				// The handler is built once and reused for every reconnect. onConnect resets
				// isStopThread, so each new connection runs its heartbeat loop.
				connectionHandler = new WebSocketClient.Handler() {
					private boolean isStopThread = false;
					@Override
					public void onStopThread() {
						isStopThread = true;
					}
					@Override
					public void onConnect() {
						// A successful connect resets the backoff, marks the link up, asks for a
						// nickname if none is stored, and starts the heartbeat thread.
						count = 1;
						isStopThread = false;
						isConnect = true;
						UtilsLog.e("chat", "onConnect()方法中Connected!" + toString());
						SharedPreferences sp = mContext.getSharedPreferences(
								"nickname", Context.MODE_PRIVATE);
						String name = sp.getString("nickusername", "");
						if (StringUtils.isNullOrEmpty(name)) {
							getnickname();
						}
						// heartbeat: send "t" every alive_time while connected
						new Thread(new Runnable() {
							public void run() {
								try {
									// The loop ends when onStopThread sets the flag, when
									// isConnect is false after a sleep, or when send throws.
									while (!isStopThread) {
										Thread.sleep(alive_time);
										try {
											if (isConnect) {
												client.send("t");
												UtilsLog.e("chat", Thread.currentThread()+"t");
											} else {
												UtilsLog.e("chat", Thread.currentThread()+"停止心跳");
												return;
											}
										}catch (Exception e) {
											UtilsLog.e("chat", "onConnect方法中,出现异常,停止心跳"+e.toString());
											return;
										}
									}
								} catch (Exception e) {
									UtilsLog.e("sleep", "error" + e.getMessage());
								}

							}
						}).start();
					}

					@Override
					public void onMessage(String message) {
						UtilsLog.e(TAG, "服务器收到=" + message);
						alive_from = System.currentTimeMillis();
						count = 1;
						isConnect = true;
						int position;
						// The +1 skips the separator. For example, "messagekey:abc123" yields
						// "abc123", and that row is marked as sent.
						if (message.startsWith("messagekey")) {
							String messagekey = message
									.substring("messagekey".length() + 1);
							chatDbManager.updateSendSecess(messagekey);
							handler.sendEmptyMessage(CHAT_SEND_OK);
						} else if ("break".equals(message)) {
							// 服务器断开连接
							UtilsLog.e("chat", "服务器断开连接");
							handler.sendEmptyMessage(SERVICE_CANCEL);

						} else {
							try {

								Message msg = new Message();
								// The Chat constructor parses the JSON. Any exception here is
								// caught by the outer catch, which drops the frame silently.
								Chat chat = new Chat(message);

								// Reply to getnickname: the short name is stored under
								// "nickusername", and it is copied to UtilsVar.nickname only when
								// it is not empty.
								if ("getShortName_ret".equals(chat.command)) {
									SharedPreferences sp = mContext
											.getSharedPreferences("nickname",
													Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = sp.edit();
									editor.putString("nickusername",
											chat.message);
									editor.commit();
									if (!StringUtils
											.isNullOrEmpty(chat.message))
										UtilsVar.nickname = chat.message;
									UtilsLog.e("chat", "chat.message=="
											+ chat.message);
									UtilsLog.e("chat", UtilsVar.nickname);
								}
								if (chat != null) {
									// Marks the message as incoming and unread, with one new
									// message.
									chat.isComMsg = 1;
									chat.state = "1";
									chat.newcount = 1;
									chat.toagentname = chat.agentname;
									chat.datetime = Tools.getDateTime(chat.messagetime);
									msg.obj = chat;
									UtilsLog.e("message","获得消息的状态前"+chat.toString());
									try {
										// Sends the acknowledgment "messageid=" plus the id from a
										// separate thread, and sends none when the chat has no
										// messageid.
										new Thread(new Runnable() {
											public void run() {
												if (!StringUtils.isNullOrEmpty(chat.messageid)) {
													client.send("messageid="+ chat.messageid);
												}
											}
										}).start();
									} catch (Exception e) {
									}
									UtilsLog.e("chat", "#########" + chat.toString());
									// Only the chat, img, video and voice commands are stored and
									// tagged COMMAND_MESSAGE. Any other command is still posted
									// with what 0, which falls to the handler's default case.
									if ("chat".equals(chat.command)) {
										UtilsLog.e("message","获得消息的状态"+chat.toString());
										chatDbManager.insert(chat);
										msg.what = ChatService.COMMAND_MESSAGE;
									}
									else if ("img".equals(chat.command)) {
										chat.messagetype = "imgMessage";
										chatDbManager.insert(chat);
										msg.what = ChatService.COMMAND_MESSAGE;
									} else if ("video".equals(chat.command)) {
										chat.messagetype = "videoMessage";
										// Splits at the first semicolon only. For example,
										// "clip.mp4;cover.jpg" becomes message "clip.mp4" and
										// videoInfo "cover.jpg".
										if (chat.message.contains(";")) {
											position = chat.message.indexOf(";");
											chat.videoInfo = chat.message.substring(position+1);
											chat.message = chat.message.substring(0, position);
										}
										chatDbManager.insert(chat);
										msg.what = ChatService.COMMAND_MESSAGE;
									}else if ("voice".equals(chat.command)) {
                                        chat.falg = "0";
                                        chat.messagetype = "voiceMessage";
                                        // For voice, the message body is copied into videoInfo and
                                        // falg is set to "0" before the insert.
                                        chat.videoInfo = chat.message;
                                        chatDbManager.insert(chat);
                                        msg.what = ChatService.COMMAND_MESSAGE;
                                    }
									handler.sendMessage(msg);
								}
							} catch (Exception e) {
							}
						}
					}

					@Override
					public void onMessage(byte[] data) {
						UtilsLog.e("chat", "==");
					}

					@Override
					public void onDisconnect(int code, String reason) {
						isConnect = false;
						UtilsLog.e("chat", TAG
								+ String.format(
										"Disconnected! Code: %d Reason: %s",
										code, reason));
						UtilsLog.e("devuser", "onDisconnect方法中断开连接"
								+ toString());
						handler.sendEmptyMessage(CHAT_ERROR);
					}

					@Override
					public void onError(Exception error) {
						isConnect = false;
						UtilsLog.e("chat", TAG + "   onError!#########" + error);
						handler.sendEmptyMessage(CHAT_ERROR);
					}
				};
			}

			// The parameters are set on every call, so each reconnect uses the freshly built
			// headers and the current wsurl.
			client.setParams(URI.create(chatMessage.wsurl), connectionHandler,
					extraHeaders);
			client.connect();
		}
	}

	/**
	 * Runs the login lookup off the calling thread and reports through the handler: TRANSIT_OK
	 * only when wsurl is non-empty, TRANSIT_FAIL when it is missing, and TRANSIT_ERROR on any
	 * exception. Both failure codes lead to reConnect.
	 */
	public void init() {
		new Thread(new Runnable() {
			public void run() {
				String city = "";
				if (StringUtils.isNullOrEmpty(UtilsVar.LOCATION_CITY))
					city = "北京";
				else
					city = UtilsVar.LOCATION_CITY;
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("command", "login");
				// With no device id, the MAC-derived value from Apn becomes the identity used in
				// the username.
				if (StringUtils.isNullOrEmpty(imei)) {
					imei = Apn.base64MacAdrress;
				}
				map.put("imei", imei);
				loginUsername = "";
				if (SFJApplication.getInstance().getLoginState()) {
					map.put("username", "hl:"
							+ SFJApplication.getInstance().getUserInfo().username);
					map.put("usertype", "homeclientlg");
					loginUsername = "hl:"
							+ SFJApplication.getInstance().getUserInfo().username;
				} else {
					map.put("username", "hc:" + imei);
					map.put("usertype", "homeclient");
					loginUsername = "hc:" + imei;
				}
				UtilsLog.e("chat", "初始化时的username: " + loginUsername);
				map.put("agentid", "");
				map.put("publickey", "");
				map.put("ip", "");
				map.put("port", "");
				map.put("password", "");
				map.put("os", "android");
				map.put("usertype", "homeclient");
				map.put("city", city);
				// Stays "" until a getShortName_ret reply has stored a nickname.
				map.put("nickname", getNickName());
				String version = "";
				try {
					// The installed versionName is sent; it stays "" if the package lookup fails.
					version = mContext.getPackageManager().getPackageInfo(
							mContext.getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e1) {
					e1.printStackTrace();
				}
				map.put("version", version);// 版本号
				UtilsLog.e("ChatService", "Apn.version=" + Apn.version
						+ "~~imei=" + imei + "~~Apn.base64MacAdrress="
						+ Apn.base64MacAdrress);
				try {
					String json = Tools.getJson(map);
					UtilsLog.e("url", "response==" + json);
					chatMessage = new ChatMessage(json);
					UtilsLog.e(TAG, "wsutl——————————————————————————————"+
							chatMessage.wsurl);
					if (chatMessage != null
							&& !StringUtils.isNullOrEmpty(chatMessage.wsurl)) {
						handler.sendEmptyMessage(TRANSIT_OK);
					} else {
						handler.sendEmptyMessage(TRANSIT_FAIL);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(TRANSIT_ERROR);
				}
			}
		}).start();
	}

	/**
	 * Removing every pending handler callback first keeps queued reconnect runnables and messages
	 * from firing after the service is gone.
	 */
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
		onclose();
	}

	/**
	 * isClose is set before the disconnect, so the CHAT_ERROR posted by that disconnect ends in a
	 * reConnect that returns at once.
	 */
	public void onclose() {
		isClose = true;
		if (client != null) {
			try {
				client.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		this.stopSelf();
	}

	class MyHandler extends Handler {
		/**
		 * Nothing is handled while the top activity name is empty. isFront is true only when the
		 * top activity's name contains "com.solvivo.home" and the keyguard is not restricting
		 * input.
		 */
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			foremostActivity = getForemostActivity();
			if (!StringUtils.isNullOrEmpty(foremostActivity)) {
				isFront = false;
				if (!StringUtils.isNullOrEmpty(foremostActivity)
						&& foremostActivity.indexOf("com.solvivo.home") > -1) {
					isFront = true;
				}
				KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
				if(mKeyguardManager.inKeyguardRestrictedInputMode()){
					isFront = false;
				}
				UtilsLog.e("chat", ""+foremostActivity);
				switch (msg.what) {
				case TRANSIT_OK:
					// Records the lookup time and clears isInitFail, so later retries within 12
					// hours skip the login lookup.
					transiTime = System.currentTimeMillis();
					isConnect = false;
					isInitFail = false;
					initConnect();
					break;
				case TRANSIT_FAIL:
				case TRANSIT_ERROR:
					isInitFail = true;
					reConnect();
					break;
				// Sets isClose so no reconnect follows. It then shows the exit dialog when the app
				// is in front, posts the exit notification otherwise, and shuts the service down.
				case SERVICE_CANCEL:
					isConnect = false;
					isClose = true;
					if(isFront){
						initExitDialog();
					}else{
						notifyChatExit();
					}
					onclose();
					break;
				case ALIVE:
					isConnect = false;
					// Forces the next delayed retry to repeat the full login through init.
					isInitFail = true;
					reConnect();
					break;
				case CHAT_ERROR:
					reConnect();
					break;
				case COMMAND_RESP:
					
					break;
				case CHAT_SEND_OK:
					if (isFront) {
						UtilsLog.e("chat", "发送成功");
					}
					break;
				// In front, observers get the chat, and a system notification is also shown unless
				// ChatActivity is on top. In the background, only the notification is shown.
				case COMMAND_MESSAGE:

					if (msg.obj != null) {
						final Chat chat = (Chat) msg.obj;
						if (isFront) {
							SFJApplication
									.getInstance()
									.getChatMsgManager()
									.notifyObservers(chat);
							if (!"com.solvivo.home.chat.activity.ChatActivity"
									.equals(foremostActivity))
							notifi(chat);

						} else {
							notifi(chat);
						}

					}

					break;
				case COMMAND_RESP_FAIL:
					break;
				case COMMAND_STATIO_REQ_MESSAGE:
					break;
				case COMMAND_STATIO_DISMISS_DIALOG:
					break;
				case COMMAND_STATIO_HANDUP_MESSAGE:

					break;
				case REQUEST_COMMAND_OK:

					break;
				case STATIO_SEND_WORD_MESSAGE:

					break;
				default:
					break;
				}

			}

		}

	}

	private void notice(Notification notification) {
		wakeLock();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_ALL;

	}

	/**
	 * When the keyguard is active, holds a screen-bright wake lock that also wakes the device for
	 * about 2000 ms, then releases it. Because it is not reference counted, the single release
	 * frees it; every error is ignored.
	 */
	private void wakeLock() {
		new Thread(new Runnable() {
			public void run() {
				try {
					KeyguardManager keyguardManager = (KeyguardManager) ChatService.this
							.getSystemService(Context.KEYGUARD_SERVICE);
					PowerManager pm = (PowerManager) ChatService.this
							.getSystemService(Context.POWER_SERVICE);
					PowerManager.WakeLock mWakeLock = pm.newWakeLock(
							PowerManager.SCREEN_BRIGHT_WAKE_LOCK
									| PowerManager.ACQUIRE_CAUSES_WAKEUP,
							"examplechat");
					if (keyguardManager.inKeyguardRestrictedInputMode()) {
						mWakeLock.setReferenceCounted(false);
						mWakeLock.acquire();
					}
					long time = 2000;
					try {
						Thread.sleep(time);
					} catch (Exception e) {
					}
					if (mWakeLock != null)
						if (mWakeLock.isHeld())
							mWakeLock.release();
				} catch (Exception e) {

				}
			}
		}).start();
	}


	/**
	 * Returns the stored short name, or "" when none has been saved.
	 */
	private String getNickName() {
		SharedPreferences sp = mContext.getSharedPreferences("nickname",
				Context.MODE_PRIVATE);
		return sp.getString("nickusername", "");
	}

	/**
	 * Asks the server for a short name under a random messagekey. The reply arrives as
	 * getShortName_ret in onMessage, and send failures are ignored.
	 */
	private void getnickname() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", "getShortName");
		map.put("messagekey", UUID.randomUUID().toString());
		map.put("form", "hc:" + imei);
		map.put("sendto", "");
		map.put("clienttype", "phone");
		map.put("type", "homeclient");
		map.put("message", "");
		try {
			client.send(Tools.getJsonForMap(map));
		} catch (Exception e) {

		}
	}
	
	/**
	 * setFlags replaces the flags added on the line above, so the final flags are CLEAR_TOP plus
	 * NEW_TASK. NEW_TASK is needed to start an activity from a service context.
	 */
	private void initExitDialog() {
		//显示重新进入提醒对话框
		Intent intent = new Intent(getApplicationContext(), ExitChatActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

}
