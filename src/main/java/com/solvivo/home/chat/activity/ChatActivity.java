/*
 * Runs the chat screen for one conversation. Stored messages are read from ChatDB a page at a time
 * on worker threads and handed to `handler`, which fills `list` and the ChatMsgViewAdapter. The
 * sendMessage overloads build outgoing text, voice and image Chat rows, store them and send them
 * as JSON through ChatService.client; a check 10 seconds later marks failed sends with falg "2".
 * Incoming messages arrive through the Observer `update` callback that onCreate registers. Voice
 * is recorded by a press-and-hold touch listener with a countdown thread, and played by
 * switchPicture, whose Timer drives the frame animation in mHandler. user_key names the open
 * conversation, and PAGE_INDEX with _id drives paging.
 */
package com.solvivo.home.chat.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.fileoption.FilePostDown;
import com.solvivo.fileoption.FilePostUpload;
import com.solvivo.home.MyConstants;
import com.solvivo.home.SFJApplication;
import com.solvivo.home.analytic.Analytics;
import com.solvivo.home.chat.db.ChatDB;
import com.solvivo.home.chat.manager.tools.BaseListAdapter;
import com.solvivo.home.chat.manager.tools.Chat;
import com.solvivo.home.chat.manager.tools.ChatContactAdapter;
import com.solvivo.home.chat.manager.tools.ChatFileCacheManager;
import com.solvivo.home.chat.manager.tools.Tools;
import com.solvivo.home.chat.manager.tools.Utils;
import com.solvivo.home.chat.manager.tools.UtilsVar;
import com.solvivo.home.chat.service.ChatService;
import com.solvivo.home.chat.view.BottomPopWindow;
import com.solvivo.home.chat.view.ChatListLinearlayout;
import com.solvivo.home.chat.view.ChatTextView;
import com.solvivo.home.chat.view.MM_ImageView;
import com.solvivo.home.chat.view.PopWin;
import com.solvivo.home.chat.view.PopWin_10s;
import com.solvivo.home.net.Apn;
import com.solvivo.home.utils.SolvivoDialog;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.interfaces.FileBackDataI;
import com.solvivo.voicerecord.VoiceDecoder;
import com.solvivo.voicerecord.VoiceEncoder;
import com.norvevel.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * 聊天页面
 */
public class ChatActivity extends Activity implements MyConstants, Observer {

	public static final String TAGS = "ChatActivity";

	/**
	 * Message code whose obj is the contact list loaded by getFrient; the handler removes
	 * duplicates and fills the drop-down list.
	 */
	public static final int C_POP_TOP = 1;

	/**
	 * Sent by UpdateTimeThreadTouch once 10 or fewer seconds of recording remain. At 1 to 10 the
	 * handler shows the countdown popup; at 0 or below it stops the recorder.
	 */
	public static final int DONGHUA = 10000;

	/**
	 * Sent by UpdateTimeThreadTouch while more than 10 seconds remain; the handler uses the count
	 * to pick a level frame.
	 */
	public static final int SHENGYIN = 10001;

	public static final int C_POP_BOTTOM = 0;

	/**
	 * Number of pages loaded for the open conversation. It is static, so every instance shares it.
	 * switchChat resets it to 0, each accepted page raises it by one, and page results whose arg1
	 * no longer matches it are dropped.
	 */
	public static Integer PAGE_INDEX = 0;

	public static ChatActivity instance = null;
	// 聊天类型常量
	public static final int CHAT_CLASS_AGENT = 0;
	/**
	 * chatClass is read from the "chatClass" intent extra and falls back to CHAT_CLASS_AGENT when
	 * the extra is absent.
	 */
	public static final int CHAT_CLASS_NEW_HOUSE = 1;

	// 一些消息处理的常量
	public static final int C_CHAT_REQ = 3;
	/**
	 * The what codes handled by `handler`. They are not in numeric order, but each value is
	 * distinct, so each one reaches its own case.
	 */
	public static final int C_GET_NEW_MESSAGE = 5;
	public static final int C_CHAT_REQ_FAIL = 4;
	public static final int C_GET_NEW_MESSAGE_FAIL = 6;
	public static final int C_POP_TOP_FAIL = 2;
	public static final int C_SEND_FAIL = 7;

	/**
	 * Messages of the open conversation, oldest first. Older pages are inserted at index 0, and
	 * switchChat replaces the whole list.
	 */
	ArrayList<Chat> list = new ArrayList<Chat>();
	/**
	 * Contact rows for the drop-down, after duplicates by toagentname have been removed.
	 */
	ArrayList<Chat> list_top = new ArrayList<Chat>();

	ChatMsgViewAdapter adapter;
	Context mContext;
	View rootView;
	/**
	 * Filled by switchChat from queryRecentlyQianke. While it is non-null, a short conversation
	 * makes the handler send an automatic greeting. It is cleared when a sent message is found not
	 * to have failed.
	 */
	private Chat qiankeChat;

	private ClipboardManager mClipboardManager;
	private ChatDB mDb;

	Button btn_back;
	Button btn_right1;
	View rl_bottom;

	private EditText et_keywored;
	private Button btn_sub;

	TextView tv_head;
	TextView tv_new_message;
	private PopupWindow mPopView;
	private PopupWindow mPopViewTop;
	public SolvivoDialog statioDialogKnow = null;
	ListView lv;
	ListView lv_pop_top;
	ImageView lastImageView;
	// 弹出的底部视图
	View pop_bottom;
	ImageView iv_chat_pic;
	ImageView iv_chat_record_video;
	ImageView iv_chat_studio;
	View ll_chat_bottom_pop_studio;
	private PopWin mPopWindow;
	protected PopWin_10s mPopWindow_5s;
	// 弹出的顶部的列表
	View pop_top;
	// 屏幕尺寸
	int mScreenHeight;
	int mScreenWidth;

	public boolean isAppointment;

	private ImageButton ib_chat_add;

	/**
	 * Request codes that onActivityResult switches on. Only CAPTURE and PICTURE are started by the
	 * shown click handler.
	 */
	private final int CAPTURE = 200;
	private final int PICTURE = 201;
	private final int TAKE_VIDEO = 202;
	private final int PICK_VIDEO = 203;
	/**
	 * Video size limit in megabytes, compared with the picked size after two integer divisions by
	 * 1024.
	 */
	private final int MAX_VIDEO_SIZE = 5;
	private BottomPopWindow chat_delete_bpw;

	private View fl_chat_list_voice_btn;
	private ImageView iv_chat_list_word_voice;
	private Button btn_chat_list_voice_btn_word;
	private View ll_chatting_word;
	/**
	 * True while the hold-to-talk button replaces the text input.
	 */
	private boolean StateWordVoice = false;
	/**
	 * Recording state for the touch listener. 0 means the too-short notice is showing, 1 means
	 * recording, and 2 means a swipe upward has armed cancel. Only state 1 sends on release.
	 */
	private int state;
	/**
	 * isComMsg of the voice row tapped last. switchPicture uses it to reset the previous row's
	 * icon.
	 */
	Integer isComMsg;

	private VoiceEncoder voiceEncoder;
	private VoiceDecoder voiceDecoder;

	private Thread threadTouch;

	/**
	 * Y positions at touch-down and at the latest move. Their difference decides the cancel
	 * gesture.
	 */
	private float Y1;
	private float Y2;
	/**
	 * Cleared by a release under 600 ms, so the delayed start callback does not begin recording
	 * after the finger is already up.
	 */
	private boolean longTouch = true;

	/**
	 * Seconds left of the 60-second recording limit, counted down by UpdateTimeThreadTouch. The
	 * sent duration is 60 - iTouch.
	 */
	private int iTouch = 60;

	/**
	 * Loop flag for the countdown thread. While it is true the thread ticks; it is set false on
	 * release or when the count reaches zero.
	 */
	private boolean closeThreadTouch = true;
	private String cVoiceFilePath = "";

	private FilePostUpload filePostUpload;
	/**
	 * Message keys of voice uploads that have been started. It stops a rebind of the same row from
	 * starting a second upload, and a key is removed when its upload fails.
	 */
	private final Set<String> uploadingKeys = new HashSet<String>();
	/**
	 * Default sender name built from the device id. onCreate and sendAppointmentMessageToDesigner
	 * overwrite it according to the login state.
	 */
	String username = username = "hc:" + ChatService.imei;
	private int chatClass = 0;
	/**
	 * Whether a voice clip is playing, and which row's touch id started it.
	 */
	private boolean isStartVoice = false;
	private String touchId = "";
	/**
	 * Size in KB of the recorded file.
	 */
	private int viiceSize;
	private int voiceTime;
	/**
	 * The what value of the next playback timer message. mHandler advances it through 0, 1, 2, 0
	 * so the frames cycle.
	 */
	private int voiceFrame;
	private Timer mTimer;
	/**
	 * Last remaining seconds and side flag read from a playback message in mHandler.
	 */
	private int remainSeconds = 0, comSide = 0;
	private UpdateTimeThreadTouch updateTimeThreadTouch;

	/**
	 * Set just before an automatic send. The failure check uses it once to put the failed Chat
	 * into the last list slot.
	 */
	private boolean isAuctoSend = false;
	// 判断页面是不是从通知页面点击进入的
	private int startFrom = 0;
	private Boolean isQK = false;

	/**
	 * 建立一个handler
	 */
	Handler handler = new Handler() {
		// Runs on the main thread and applies the results that worker threads, the countdown
		// thread and the send check post with their what codes.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Runs the unread count query again.
			case C_GET_NEW_MESSAGE_FAIL:
				viewNewMessage();

				break;
			// 显示联系人列表
			case C_POP_TOP:
				// A null or empty result hides the contacts button and adds nothing to the popup.
				list_top = (ArrayList<Chat>) msg.obj;
				if (list_top == null || list_top.size() == 0) {
					btn_right1.setVisibility(View.GONE);
					return;
				}
				btn_right1.setVisibility(View.VISIBLE);
				// 按联系人名称去重
				Map<String, Chat> mAgentMap = new HashMap<String, Chat>();
				for (Chat chat : list_top) {
					// 如果集合中没有这个经纪人,将其加入集合中
					if (!StringUtils.isNullOrEmpty(chat.toagentname) && !mAgentMap.containsKey(chat.toagentname)) {
						mAgentMap.put(chat.toagentname, chat);
					}
				}
				// Keeps the first Chat for each non-empty toagentname. HashMap values come back in
				// no set order, so the popup order may differ from the database order.
				list_top.clear();
				list_top.addAll(mAgentMap.values());
				ChatContactAdapter ca = new ChatContactAdapter(mContext, list_top);
				lv_pop_top.setAdapter(ca);
				// A tap closes the popup (showPopTop toggles it), moves the conversation to the
				// chosen contact and reloads it through switchChat.
				lv_pop_top.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// 切换到选中的联系人
						Analytics.trackEvent("搜房家居-2.2.0-在线咨询聊天页", "点击", "切换联系人", 1);
						showPopTop();
						tousername = list_top.get(position).tousername;
						user_key = list_top.get(position).user_key;
						// An empty name or the literal text "null" falls back to the default title
						// "设计师".
						if (!StringUtils.isNullOrEmpty(list_top.get(position).toagentname)) {
							if ("null".equals(list_top.get(position).toagentname)) {
								toagentname = "设计师";
							} else {
								toagentname = list_top.get(position).toagentname;
							}
						} else {
							toagentname = "设计师";
						}
						switchChat();
					}
				});
				break;
			case C_POP_TOP_FAIL:
				btn_right1.setVisibility(View.GONE);
				break;
			// arg1 is the page number captured when chatTask started. Results from an older
			// request, for example one issued before a contact switch reset PAGE_INDEX, are
			// dropped here.
			case C_CHAT_REQ:
				if (msg.arg1 != PAGE_INDEX) {
					return;
				}
				ArrayList<Chat> li = new ArrayList<Chat>();
				li = (ArrayList<Chat>) msg.obj;
				if (li == null || li.size() == 0) {
					return;
				}
				// Each later page holds older messages, so it goes in front of what is already
				// listed.
				if (PAGE_INDEX == 0) {
					list = li;
				} else {
					list.addAll(0, li);
				}
				// A full page of 20 means more rows may exist. With 45 stored messages the pages
				// hold 20, 20 and 5, and paging stops after the third.
				if (li.size() == 20) {
					isNextPage = true;
				} else {
					isNextPage = false;
				}
				// _id is the paging cursor passed to getChatList. If a new page starts with the
				// same row as the previous one, the query made no progress and paging stops.
				if (PAGE_INDEX > 0) {
					if (_id == li.get(0)._id) {
						isNextPage = false;
					}
				}
				_id = li.get(0)._id;

				if (adapter == null) {
					adapter = new ChatMsgViewAdapter(mContext, list);
					lv.setAdapter(adapter);
				} else {
					adapter.update(list);
				}
				// After a page of 20 is prepended, index 19 is that page's newest row, so the view
				// stays near where the user was reading.
				lv.setSelection(19);
				PAGE_INDEX++;
				UtilsLog.e("message", "handle中数量：" + String.valueOf(list.size()));

				// Sends the automatic greeting only while the conversation is nearly empty: at
				// most 1 message for "qianke" or at most 2 for "yingbiao".
				if (null != qiankeChat) {
					if (list.size() <= 1 && "qianke".equals(qiankeChat.houseType)) {
						sendQkMessage();
					} else if (list.size() <= 2 && "yingbiao".equals(qiankeChat.houseType)) {
						sendYbMessage();
					}
				}
				break;

			// Starts the same page query again on a new worker thread.
			case C_CHAT_REQ_FAIL:
				chatTask();
				break;

			case C_GET_NEW_MESSAGE:
				UtilsLog.e("chat", "getNewMessage");
				Integer count = (Integer) msg.obj;

				if (null == count || count == 0) {
					tv_new_message.setVisibility(View.GONE);
				} else {
					tv_new_message.setVisibility(View.VISIBLE);
					btn_right1.setVisibility(View.VISIBLE);
					// Counts above 99 are capped in the badge, so 150 shows as "99+".
					if (count > 99) {
						tv_new_message.setText("99+");
					} else {
						tv_new_message.setText(count + "");
					}
				}
				break;
			// Redraws the list so rows whose falg is now "2" show the failure icon. A
			// NullPointerException before the adapter exists is caught.
			case C_SEND_FAIL:
				try {
					Utils.toast(mContext, "消息发送失败，请稍后重试！");
					adapter.update(list);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				break;
			case DONGHUA:
				int itouch = (Integer) msg.obj;
				// y is the screen width. The countdown popup sits y/2 - y/20 below centre, so on a
				// 1080-pixel-wide screen the offset is 540 - 54 = 486.
				if (itouch <= 10 && itouch > 0) {
					int y = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
					mPopWindow_5s.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, y / 2 - y / 20);
					mPopWindow_5s.tv_last_time.setText("剩余说话时间" + itouch + "s");
				} else {
					if (null != mPopWindow_5s) {
						mPopWindow_5s.dismiss();
					}
					if (null != mPopWindow) {
						mPopWindow.dismiss();
					}
					try {
						voiceEncoder.stopRecord();
					} catch (Exception e) {
						e.printStackTrace();
					}
					voiceEncoder = null;
				}
				break;
			// The count modulo 5 picks one of five level frames, so 57 shows frame 2.
			case SHENGYIN:
				int itouchVoice = (Integer) msg.obj;
				PopWin.changVoice(itouchVoice % 5);
				PopWin.animationDrawable.start();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Username of the peer. It is compared with the sender of incoming messages in update.
	 */
	String tousername;
	String agentname;
	/**
	 * Conversation key in the form sender_peer_chat. It is used for database queries, for new rows
	 * and by ChatService.
	 */
	String user_key;
	String houseid;
	String agentId;
	/**
	 * 记录所用用户的昵称
	 */
	String nickname;
	String agentcity;
	String toagentname;
	/**
	 * Paging cursor for getChatList. switchChat restores this starting value, and each loaded page
	 * replaces it with that page's first row id.
	 */
	long _id = 10000000;
	boolean isNextPage = false;
	/**
	 * 监听按钮的点击事件并做处理
	 */
	View.OnClickListener onClicker = new View.OnClickListener() {
		// Each case handles one of the registered views. Views with no case fall through to
		// default and do nothing.
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				isCurrentPage = false;
				// When the screen was opened from the chat list, that list is started again before
				// this screen closes.
				if ("chatlist".equals(getIntent().getStringExtra("frompage"))) {
					Intent intent = new Intent(ChatActivity.this, ChatListActivity.class);
					startActivity(intent);
					finish();
				} else {
					finish();
				}
				break;

			case R.id.btn_right1:
				Analytics.trackEvent("搜房家居-2.2.0-在线咨询聊天页", "点击", "切换联系人", 1);
				// If the contact popup is not showing, contacts are reloaded in the background and
				// the popup opens; otherwise showPopTop closes it.
				if (mPopViewTop == null || !mPopViewTop.isShowing()) {
					getFrient();
					showPopTop();
				} else {
					showPopTop();
				}
				break;
			case R.id.iv_chat_list_word_voice:
				Utils.hideSoftKeyBoard(ChatActivity.this);
				// Switches between the text field and the hold-to-talk button, and swaps the
				// toggle icon to match.
				if (!StateWordVoice) {
					StateWordVoice = true;
					iv_chat_list_word_voice.setImageResource(R.drawable.chat_list_word_icon);
					ll_chatting_word.setVisibility(View.GONE);
					fl_chat_list_voice_btn.setVisibility(View.VISIBLE);
				} else {
					StateWordVoice = false;
					iv_chat_list_word_voice.setImageResource(R.drawable.chat_list_voice_icon);
					ll_chatting_word.setVisibility(View.VISIBLE);
					fl_chat_list_voice_btn.setVisibility(View.GONE);
				}
				break;
			case R.id.ib_chat_add:
				Analytics.trackEvent("搜房家居-2.2.0-在线咨询聊天页", "点击", "更多按钮");
				showPop();
				break;
			case R.id.btn_sub:
				Analytics.trackEvent("搜房家居-2.2.0-在线咨询聊天页", "点击", "发送", 1);
				// 发送前检查网络连接
				if (isSend()) {
					// isSend has already checked the network. Text that is empty after trimming is
					// rejected before anything is stored.
					String keyWord = et_keywored.getText().toString().trim();
					if (StringUtils.isNullOrEmpty(keyWord)) {
						Utils.toast(mContext, "不能发送空消息！");
						return;
					}
					Utils.hideSoftKeyBoard(ChatActivity.this);
					sendMessage(keyWord, null, null);
				}
				break;
			case R.id.iv_chat_pic:
				// 检查对方是否支持接收图片以及本机是否有SD卡
				if (UtilsVar.chatFunctionSWitcher) {
					// The pick dialog offers the camera (item 0, CAPTURE) and the gallery (item 1,
					// PICTURE). Both results come back in onActivityResult.
					if (UtilsLog.hasSDcard) {
						// 弹出一个对话框让用户选择拍照或相册
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setTitle("请选择");
						final String[] items = { "拍照", "从相册选择" };
						builder.setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:
									Analytics.trackEvent("搜房家-1.2.0-在线咨询聊天页", "点击", "图片");
									Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									startActivityForResult(camera, CAPTURE);
									break;
								case 1:
									Analytics.trackEvent("搜房家-1.2.0-在线咨询聊天页", "点击", "图片");
									Intent picture = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
									startActivityForResult(picture, PICTURE);
									break;
								default:
									break;
								}
							}
						});
						AlertDialog dialog = builder.create();
						dialog.show();
					} else {
						Utils.toast(mContext, "手机无SD卡,该功能无法使用");
					}
				} else {
					Utils.toast(mContext, "对方暂不支持接收图片");
				}
				// The bottom popup is closed whichever branch ran.
				mPopView.dismiss();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 记录当前页面是前台还是后台
	 */
	private Boolean isCurrentPage = true;

	/**
	 * Sets up views and listeners, registers this screen as an observer of new messages, works out
	 * the sender identity and conversation key from login state and intent extras, and may send a
	 * message passed in by the caller. onResume then loads the conversation.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UtilsLog.e("title_chat", "进入了onCreate方法了");
		setContentView(R.layout.chat);
		mContext = this;
		rootView = getWindow().getDecorView();
		// Pairs with deleteObserver in onDestroy. Until then, new messages reach update.
		SFJApplication.getInstance().getChatMsgManager().addObserver(this);
		initViews();

		registerListener();
		mDb = ChatDB.getInstance(mContext);
		// 设置用户名时，首先判断用户是否登录，然后再获取imei号
		if (SFJApplication.getInstance().getLoginState()) {
			// Logged-in users get the "hl:" prefix. Logged-out users keep "hc:" plus the device
			// id, or, when that id is empty, the value from Apn.
			username = "hl:" + SFJApplication.getInstance().getUserInfo().username;
		} else {
			if (StringUtils.isNullOrEmpty(ChatService.imei)) {
				username = "hc:" + Apn.base64MacAdrress;
			}
		}
		// 聊天类型
		chatClass = getIntent().getIntExtra("chatClass", CHAT_CLASS_AGENT);
		// 接收点击聊天传递过来的toUsername 这个参数 也就是tousername 属性
		tousername = getIntent().getStringExtra("to");
		// 接受agentname属性，也就是form属性
		agentname = getIntent().getStringExtra("agentname");
		houseid = getIntent().getStringExtra("houseid");
		agentId = getIntent().getStringExtra("agentId");
		agentcity = getIntent().getStringExtra("agentcity");
		// 接收经纪人的用户名
		toagentname = getIntent().getStringExtra("toagentname");
		// 接收是那个页面过来的
		startFrom = getIntent().getIntExtra("from", 0);
		// Example: sender "hl:anna" and peer "x1" give the key "hl:anna_x1_chat".
		user_key = username + "_" + tousername + "_" + "chat";
		// 发送checkMultimedia消息
		sendMessage("", "checkMultimedia", "");
		// 接收消息发送页面发送的消息的内容
		boolean isSend = getIntent().getBooleanExtra("send", false);
		// The message is stored before onResume runs switchChat, so it reappears when the list is
		// reloaded from the database. The "send" extra is removed so that onResume's replay
		// through onNewIntent does not send it again.
		if (isSend) {
			isAuctoSend = true;
			sendMessage(getIntent().getStringExtra("message"), null, null);
			getIntent().removeExtra("send");
		}
	}

	public static ChatActivity getInstance() {
		if (null == instance) {
			instance = new ChatActivity();
		}
		return instance;
	}

	/**
	 * 直接给预约的设计师发送消息
	 */
	public void sendAppointmentMessageToDesigner(String message, String messageTo, String agentnamea, String toagentnamea) {
		// Sets up the same sender identity and conversation key as onCreate, then sends through
		// the boolean overload, which stores and sends without touching the adapter or the input
		// field.
		mContext = this;
		mDb = ChatDB.getInstance(mContext);
		// 设置用户名时，首先判断用户是否登录，然后再获取imei号
		if (SFJApplication.getInstance().getLoginState()) {
			username = "hl:" + SFJApplication.getInstance().getUserInfo().username;
		} else {
			if (StringUtils.isNullOrEmpty(ChatService.imei)) {
				username = "hc:" + Apn.base64MacAdrress;
			}
		}

		tousername = messageTo;
		agentname = agentnamea;
		toagentname = toagentnamea;
		user_key = username + "_" + tousername + "_" + "chat";
		// 发送checkMultimedia消息
		sendMessage("", "checkMultimedia", "");
		sendMessage(true, message, null, null);
	}

	/***
	 * 千客系列自动发送消息给设计师
	 */
	protected void sendQkMessage() {
		// Marks the send as automatic so the failure check can put the failed row back into the
		// last list slot.
		isAuctoSend = true;
		sendMessage("我对您推荐的装修案例非常感兴趣，请介绍一下吧", null, null);
	}

	/**
	 * 自动发送影表的消息
	 */
	protected void sendYbMessage() {
		isAuctoSend = true;
		sendMessage("我已经收到您的装修案例，正在仔细查看", null, null);
	}

	/**
	 * Acts only on the refresh action. It points the screen at the conversation named by the
	 * intent and rebuilds user_key; the list itself is reloaded afterwards by onResume's
	 * switchChat.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if ("com.solvivo.home.intent.chat.refresh".equals(intent.getAction())) {
			tousername = intent.getStringExtra("to");
			// 接受agentname属性，也就是form属性
			toagentname = intent.getStringExtra("agentname");
			houseid = intent.getStringExtra("houseid");
			agentId = intent.getStringExtra("agentId");
			agentcity = intent.getStringExtra("agentcity");
			user_key = username + "_" + tousername + "_" + "chat";
			UtilsLog.e("url", "通知来的user_key===" + user_key);

			// The pending "send" flag is read from the activity's current intent and removed after
			// use, so a later replay does not send it again.
			boolean isSend = getIntent().getBooleanExtra("send", false);
			if (isSend) {
				sendMessage(getIntent().getStringExtra("message"), null, null);
				getIntent().removeExtra("send");
			}
			tv_head.setText(toagentname);
		}
	};

	/**
	 * Runs whenever the screen returns to the foreground, including the direct calls after a
	 * message is deleted. It counts distinct contacts for the button label and then reloads the
	 * open conversation.
	 */
	@Override
	protected void onResume() {
		SFJApplication.getInstance().activityName = "ChatActivity";
		super.onResume();
		isCurrentPage = true;
		// Intents that carry an action are passed through onNewIntent, so the target conversation
		// is updated before it is reloaded.
		if (!StringUtils.isNullOrEmpty(getIntent().getAction())) {
			onNewIntent(getIntent());
		}
		UtilsLog.e("title_chat", "activity onResume chat ~~ ");

		// A failed query is ignored and leaves an empty list, which hides the contacts button.
		ArrayList<Chat> li = new ArrayList<Chat>();
		try {
			li = mDb.getDistinctUser(user_key);
		} catch (Exception e) {
		}
		if (li == null || li.size() == 0) {
			btn_right1.setVisibility(View.GONE);
		} else {
			// 按联系人名称去重，统计联系人数量
			Map<String, Chat> mAgentMap = new HashMap<String, Chat>();
			for (Chat chat : li) {
				// 如果集合中没有这个经纪人,将其加入集合中
				if (!StringUtils.isNullOrEmpty(chat.toagentname) && !mAgentMap.containsKey(chat.toagentname)) {
					mAgentMap.put(chat.toagentname, chat);
				}
			}
			li.clear();
			li.addAll(mAgentMap.values());
			// The count after duplicates are removed, for example "联系人(3)".
			btn_right1.setText("联系人(" + li.size() + ")");
			btn_right1.setVisibility(View.VISIBLE);
		}

		switchChat();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Cancelled or failed picks are ignored; only RESULT_OK results are handled.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAPTURE:
				// Without an output file, the camera returns a small bitmap in the "data" extra.
				// It is scaled up 2x, so 160x120 becomes 320x240.
				Bundle bundle = data.getExtras();
				Bitmap cbitmap = (Bitmap) bundle.get("data");
				Matrix cMatrix = new Matrix();
				cMatrix.setScale(2, 2);
				cbitmap = Bitmap.createBitmap(cbitmap, 0, 0, cbitmap.getWidth(), cbitmap.getHeight(), cMatrix, true);
				// The file name comes from the cache manager and is stored under the small-image
				// folder. An empty name skips saving and sending.
				String cImgName = ChatFileCacheManager.getInstance().createImgFile();
				String cImgFilePath = ChatFileCacheManager.getInstance().getSmallImgPath() + File.separator + cImgName;
				if (!StringUtils.isNullOrEmpty(cImgName)) {
					FileOutputStream fos;
					try {
						fos = new FileOutputStream(cImgFilePath);
						if (null != cbitmap) {
							cbitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
							// The "img" branch of sendMessage only inserts the row. The row
							// appears when onResume reloads the list after this result returns.
							sendMessage("", "img", cImgFilePath);
						}
						fos.flush();
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				} else {
					UtilsLog.d("chat_dev", "chatactivity——————》创建图片文件出现问题");
				}
				break;
			case PICTURE:
				// The DATA column of the picked row is used as the file path. The cursor is closed
				// in finally on every path.
				Uri uri = data.getData();
				Cursor cursor = getContentResolver().query(uri, null, null, null, null);
				cursor.moveToFirst();
				String imgPath;
				try {
					// The data column of the picked row is used as the file path.
					imgPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
					File f = new File(imgPath);
					// Missing files, or files under 10 bytes, are deleted and nothing is sent.
					if (!f.exists() || f.length() < 10) {
						f.delete();
						return;
					}
				} catch (Exception e) {
					UtilsLog.e("ChatActivity", "相册图片选择异常退出");
					return;
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				Matrix matrix = null;
				try {
					ExifInterface exifInterface = new ExifInterface(imgPath);
					String imgOrientation = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
					// EXIF orientation 6 means the picture must be turned 90 degrees clockwise to
					// display upright, so a rotation matrix is prepared. Other orientations are
					// left as they are.
					if ("6".equals(imgOrientation)) {
						matrix = new Matrix();
						matrix.setRotate(90);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// 按采样率解码图片
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// The first decode reads only the dimensions. computeSampleSize then picks a
				// sample size for a limit of 640*480 pixels, and the second decode loads the
				// reduced bitmap.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(imgPath, opts);
				opts.inSampleSize = ChatFileCacheManager.getInstance().computeSampleSize(opts, -1, 640 * 480);
				opts.inJustDecodeBounds = false;
				Bitmap bitmap = BitmapFactory.decodeFile(imgPath, opts);
				if (null != matrix && null != bitmap) {
					Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					// createBitmap may return the same object, so the source is recycled only when
					// a separate rotated copy was made.
					if (bitmap != newBitmap) {
						bitmap.recycle();
						bitmap = newBitmap;
					}
				}
				String imgName = ChatFileCacheManager.getInstance().createImgFile();
				String imgFilePath = ChatFileCacheManager.getInstance().getSmallImgPath() + File.separator + imgName;
				if (!StringUtils.isNullOrEmpty(imgName)) {
					try {
						FileOutputStream fos = new FileOutputStream(imgFilePath);
						if (null != bitmap) {
							bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
						}
						fos.flush();
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
					// Sent only after the JPEG has been written and the stream closed.
					sendMessage("", "img", imgFilePath);
				} else {
					UtilsLog.d("ChatActivity", "chatactivity——————》创建图片文件出现问题");
				}
				break;

			case TAKE_VIDEO:
				UtilsLog.e("ChatActivity", "从创建视频文件跳回");
				// The recording screen returns the file path, size, duration, position and place
				// text as extras.
				Bundle extras = data.getExtras();
				String videoFile = extras.getString("videoFile");
				StringBuffer sbuffer = new StringBuffer();
				int videoSize = extras.getInt("videoSize");
				int videoTime = extras.getInt("videoTime");
				// The message text is "size;time;lan;lng;positionInfo", with size and time left
				// out when either is 0. Example: size 2048, time 12, no position and no place give
				// "2048;12;-1.0;-1.0;null".
				if (videoSize != 0 && videoTime != 0) {
					sbuffer.append(videoSize);
					sbuffer.append(";");
					sbuffer.append(videoTime);
					sbuffer.append(";");
				} else {
					UtilsLog.e("ChatActivity", "录制视频，返回数据出现问题");
				}
				double lan = extras.getDouble("lan", -1);
				double lng = extras.getDouble("lng", -1);
				String positionInfo = extras.getString("positionInfo");
				sbuffer.append(lan);
				sbuffer.append(";");
				sbuffer.append(lng);
				sbuffer.append(";");
				sbuffer.append(positionInfo);
				if (!StringUtils.isNullOrEmpty(videoFile)) {
					sendMessage(sbuffer.toString(), "video", videoFile);
				}
				break;

			case PICK_VIDEO:
				// 视频
				Uri videoUri = data.getData();
				// Columns are read by index: column 1 is used as the file path, column 3 as a byte
				// count and column 8 as a duration in milliseconds.
				Cursor videoCursor = getContentResolver().query(videoUri, null, null, null, null);
				videoCursor.moveToFirst();
				try {
					UtilsLog.e("ChatActivity", "视频信息为：" + videoCursor.getString(8));
					UtilsLog.e("ChatActivity", "从创建视频文件跳回");
					String videoPickFile = videoCursor.getString(1);
					// Only paths containing ".mp4" are accepted. The break leaves the switch, and
					// finally still closes the cursor.
					if (!videoPickFile.contains(".mp4")) {
						Utils.toast(mContext, "不支持这种视频格式，您可以去录制一段");
						break;
					}
					StringBuffer pickSbuffer = new StringBuffer();
					// Bytes become KB, and KB/1024 is compared with the limit using integer
					// division. 6,291,456 bytes gives 6144 KB, which is 6 MB and is rejected;
					// 5,767,168 bytes gives 5632 KB, which is 5 MB and is accepted.
					int videoPickSize = Integer.valueOf(videoCursor.getString(3)) / 1024;
					if (videoPickSize / 1024 > MAX_VIDEO_SIZE) {
						Utils.toast(mContext, "该视频过大，仅支持" + MAX_VIDEO_SIZE + "M以内的视频，您可以去录制一段");
						break;
					}
					Integer.valueOf(videoCursor.getString(8));
					// 视频时长为毫秒，不足一秒按一秒计
					int sourceVideoPickTime = Integer.valueOf(videoCursor.getString(8));
					int videoPickTime;
					// Partial seconds round up, so 12,300 ms becomes 13 s while 12,000 ms stays 12
					// s.
					if (sourceVideoPickTime % 1000 > 0) {
						videoPickTime = sourceVideoPickTime / 1000 + 1;
					} else {
						videoPickTime = sourceVideoPickTime / 1000;
					}
					if (videoPickSize != 0 && videoPickTime != 0) {
						pickSbuffer.append(videoPickSize);
						pickSbuffer.append(";");
						pickSbuffer.append(videoPickTime);
						pickSbuffer.append(";");
					} else {
						UtilsLog.e("ChatActivity", "选择视频出现问题！");
					}
					// A picked video has no position, so both coordinates are "-1" and the place
					// text is empty.
					pickSbuffer.append("-1");
					pickSbuffer.append(";");
					pickSbuffer.append("-1");
					pickSbuffer.append(";");
					pickSbuffer.append("");
					if (!StringUtils.isNullOrEmpty(videoPickFile)) {
						sendMessage(pickSbuffer.toString(), "video", videoPickFile);
					}
				} catch (Exception e) {
					return;
				} finally {
					if (videoCursor != null) {
						videoCursor.close();
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		// Screen width is read here for the view fields. The two popups below are sized from
		// UtilsVar.screenWidth instead.
		mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
		mScreenHeight = getWindowManager().getDefaultDisplay().getWidth();
		// 初始化头部视图
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_right1 = (Button) findViewById(R.id.btn_right1);
		tv_head = (TextView) findViewById(R.id.tv_head);
		tv_new_message = (TextView) findViewById(R.id.tv_new_message);
		// 初始化底部视图
		rl_bottom = findViewById(R.id.rl_bottom);
		// 初始化搜索部分的视图
		et_keywored = (EditText) findViewById(R.id.et_keywored);
		btn_sub = (Button) findViewById(R.id.btn_sub);
		// 初始化中间消息框的视图
		lv = (ListView) findViewById(R.id.lv);
		// 初始化顶部弹出的视图
		pop_top = LayoutInflater.from(this).inflate(R.layout.chat_pop_top, null);
		pop_top.setPadding(0, 0, 0, 0);
		lv_pop_top = (ListView) pop_top.findViewById(R.id.lv_pop_top);
		// 初始化底部弹出的视图
		pop_bottom = LayoutInflater.from(this).inflate(R.layout.chat_pop_bottom_new, null);
		iv_chat_pic = (ImageView) pop_bottom.findViewById(R.id.iv_chat_pic);
		iv_chat_record_video = (ImageView) pop_bottom.findViewById(R.id.iv_chat_record_video);
		iv_chat_studio = (ImageView) pop_bottom.findViewById(R.id.iv_chat_studio);
		ll_chat_bottom_pop_studio = pop_bottom.findViewById(R.id.ll_chat_bottom_pop_studio);
		pop_bottom.setPadding(0, 0, 0, 0);

		ib_chat_add = (ImageButton) findViewById(R.id.ib_chat_add);
		fl_chat_list_voice_btn = findViewById(R.id.fl_chat_list_voice_btn);
		iv_chat_list_word_voice = (ImageView) findViewById(R.id.iv_chat_list_word_voice);
		ll_chatting_word = findViewById(R.id.ll_chatting_word);
		btn_chat_list_voice_btn_word = (Button) findViewById(R.id.btn_chat_list_voice_btn_word);
		// Both popups are built once here and then reused by the touch listener and by the
		// handler's countdown case.
		mPopWindow = new PopWin(this, null, UtilsVar.screenWidth / 2, UtilsVar.screenWidth / 2 - UtilsVar.screenWidth / 20);
		mPopWindow_5s = new PopWin_10s(this, null, UtilsVar.screenWidth / 2, UtilsVar.screenWidth / 10);
	}

	/**
	 * 注册监听事件
	 */
	private void registerListener() {
		// 监听头部点击事件
		btn_right1.setOnClickListener(onClicker);
		// iv_chat_record_video and iv_chat_studio share onClicker, which has no case for them.
		btn_back.setOnClickListener(onClicker);
		// 监听底部弹出视图的点击事件
		ib_chat_add.setOnClickListener(onClicker);
		iv_chat_pic.setOnClickListener(onClicker);
		iv_chat_record_video.setOnClickListener(onClicker);
		iv_chat_studio.setOnClickListener(onClicker);
		// 搜索底部按钮
		btn_sub.setOnClickListener(onClicker);
		iv_chat_list_word_voice.setOnClickListener(onClicker);
		// Hold-to-talk. Touch-down schedules the start of recording 600 ms later; release stops
		// the recorder and then shows the too-short notice, sends the clip, or discards it; moving
		// up far enough arms cancel.
		btn_chat_list_voice_btn_word.setOnTouchListener(new View.OnTouchListener() {
			long tup, tdown = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// Without an SD card the user only sees a notice; the gesture continues.
				case MotionEvent.ACTION_DOWN:
					// 按下发送语音
					if (!UtilsLog.hasSDcard) {
						Utils.toast(mContext, "手机无SD卡,该功能无法使用");
					}
					longTouch = true;
					Y1 = event.getY();
					tdown = System.currentTimeMillis();
					// Fires 600 ms after touch-down. If the finger is still down, it shows the
					// recording popup, starts the countdown thread, creates a voice file and
					// starts VoiceEncoder on it.
					Handler mHandler = new Handler(new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							if (longTouch) {
								btn_chat_list_voice_btn_word.setText("松开结束");
								closeThreadTouch = true;
								mPopWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
								state = 1;

								updateTimeThreadTouch = new UpdateTimeThreadTouch();
								threadTouch = new Thread();
								threadTouch = new Thread(updateTimeThreadTouch);
								threadTouch.start();
								String cVoiceName = ChatFileCacheManager.getInstance().createVoiceFile();
								UtilsLog.e("url", cVoiceName);
								cVoiceFilePath = ChatFileCacheManager.getInstance().getVoicePath() + File.separator + cVoiceName;
								UtilsLog.e("url", "路径" + cVoiceFilePath);

								// A failed start only shows a notice; the countdown thread keeps
								// running.
								voiceEncoder = new VoiceEncoder(cVoiceFilePath);
								try {
									voiceEncoder.startRecord();
								} catch (Exception e) {
									Utils.toast(mContext, "录制视频失败，请检查自己的设备是否工作正常");
								}
							}
							return true;
						}
					});
					mHandler.sendEmptyMessageDelayed(0, 600);
					break;
				case MotionEvent.ACTION_UP:
					// Ends the countdown loop at its next check and stops the recorder if one was
					// created.
					closeThreadTouch = false;
					threadTouch = null;
					if (voiceEncoder != null) {
						try {
							voiceEncoder.stopRecord();
						} catch (Exception e) {
							Utils.toast(mContext, "播放视频停止失败，请检查自己的设备是否工作正常");
						}
					}
					Y2 = event.getY();
					tup = System.currentTimeMillis();
					btn_chat_list_voice_btn_word.setText("按住说话");
					// 按下时间小于0.6s 按取消处理
					if (tup - tdown < 600) {
						// A release under 600 ms clears longTouch, so the pending start callback
						// does nothing. The too-short notice is then shown.
						longTouch = false;
						PopWin.showTooShort();
						state = 0;
						if (!mPopWindow.isShowing()) {
							mPopWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
						}
					}
					// The too-short notice stays for 800 ms. The callback then closes it and
					// restores the recording look and state 1; the break skips sending.
					if (state == 0) {
						Handler handlerTouch = new Handler(new Handler.Callback() {
							@Override
							public boolean handleMessage(Message msg) {
								mPopWindow.dismiss();
								PopWin.showRecording();
								state = 1;
								return true;
							}
						});
						handlerTouch.sendEmptyMessageDelayed(0, 800);
						break;
					} else if (state == 1) {
						// Duration is the seconds counted off the 60-second limit, so releasing at
						// iTouch 52 gives 8 s. Size is in whole KB.
						voiceTime = 60 - iTouch;
						File f = new File(cVoiceFilePath);
						viiceSize = (int) (f.length() / 1024);
						// The text "size;time;x;y" goes into videoInfo through the voice branch of
						// sendMessage. Example: "14;8;x;y".
						StringBuffer sbuffer = new StringBuffer();
						sbuffer.append(viiceSize);
						sbuffer.append(";");
						sbuffer.append(voiceTime);
						sbuffer.append(";");
						String lan = UtilsVar.LOCATION_X;
						String lng = UtilsVar.LOCATION_Y;
						sbuffer.append(lan);
						sbuffer.append(";");
						sbuffer.append(lng);
						sendMessage(sbuffer.toString(), "voice", cVoiceFilePath);
					}
					// Reached after a send and after a cancel in state 2. It resets the countdown
					// text and returns the state to 1 for the next press.
					if (mPopWindow_5s != null) {
						mPopWindow_5s.dismiss();
						mPopWindow_5s.tv_last_time.setText("剩余说话时间10s");
					}
					mPopWindow.dismiss();
					PopWin.showRecording();
					state = 1;
					break;
				case MotionEvent.ACTION_MOVE:
					Y2 = event.getY();
					// 移动超过2.5个按钮的高度
					if (Y1 - Y2 > v.getHeight() * 2.5) {
						// Cancel is armed when the finger rises more than 2.5 button heights above
						// the touch-down point, which is 250 px for a 100 px button. Moving back
						// below that point returns to recording.
						PopWin.showCancelPending();
						state = 2;
					} else {
						if (state == 2) {
							PopWin.showRecording();
						}
						state = 1;
					}
					break;
				}
				return true;
			}

		});
	};

	/**
	 * 收到新消息时刷新页面
	 * 
	 * @param chat
	 */

	public void refresh(Chat chat) {
		UtilsLog.d("chat_dev", "~~~~~~~~~~~~~refresh方法");
		// Marks the conversation read, then gives the incoming chat its database row id (when the
		// insert has not set it) so later updates and deletes can address it.
		mDb.updateState(chat.user_key);
		UtilsLog.e("url", "user_key2==" + chat.user_key);
		if (chat._id == 0) chat._id = Long.valueOf(mDb.queryString("chat", "user_key=" + DatabaseUtils.sqlEscapeString(chat.user_key) + " order by _id desc limit 0,1", "_id"));
		// Needs the adapter that switchChat creates. The new row is appended and the list scrolls
		// to it.
		list.add(chat);
		adapter.update(list);
		lv.setSelection(list.size() - 1);
	}

	/**
	 * 将自己的消息加入列表并刷新
	 * 
	 * @param chat
	 */
	public void refreshMy(Chat chat) {
		// Appends and scrolls without writing to the database, unlike the sendMessage overloads.
		list.add(chat);
		adapter.update(list);
		lv.setSelection(list.size() - 1);
	}

	/**
	 * 获取新消息条数 启动一个线程来获取数据库中的新消息的数量
	 * 
	 **/
	public void viewNewMessage() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// If the count query throws, obj stays null. The handler treats that the same as a
				// count of zero and hides the badge.
				Message msg = new Message();
				Integer count = 0;
				try {
					count = mDb.getAllNewCount();
					msg.what = C_GET_NEW_MESSAGE;
					if (null == count) {
						count = 0;
					}
					msg.obj = count;

				} catch (Exception e) {
					msg.what = C_GET_NEW_MESSAGE;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 检查网络连接，必要时重启聊天服务
	 */
	private boolean isSend() {
		// With no network it stops ChatService and returns false. With a network but no service
		// connection it restarts the service and still returns true. If an exception is thrown,
		// the value z held at that moment is returned.
		boolean z = false;
		try {
			if (!Utils.isNetConn(mContext)) {
				Utils.toast(mContext, "尚未连接网络，请确认网络连接");
				ChatService.isConnect = false;
				stopService(new Intent(mContext, ChatService.class));
				return z;
			} else {
				z = true;
				if (!ChatService.isConnect) {
					ChatService.isConnect = false;
					stopService(new Intent(mContext, ChatService.class));
					startService(new Intent(mContext, ChatService.class));
					return true;
				}
			}
		} catch (Exception e) {
			return z;
		}
		return z;
	}

	/**
	 * 发布一条消息
	 * 
	 * @param message
	 *            发送消息的内容
	 * @param command
	 *            消息命令，为空时按chat处理
	 * @param dataname
	 *            附带文件的路径
	 */
	private void sendMessage(String message, String command, String dataname, String... extra) {
		// Builds a Chat from the current conversation fields and then acts by command. Text and
		// separate rows are stored, shown and sent. Voice rows are stored and shown, and are sent
		// after upload by handle. Image rows are only stored. checkMultimedia is only sent.
		Chat c = new Chat();
		if (!StringUtils.isNullOrEmpty(command)) {
			c.command = command;
		} else {
			c.command = "chat";
		}
		// The sender name uses the device id when logged out and the account name when logged in;
		// the type field follows the same choice.
		if (!SFJApplication.getInstance().getLoginState()) {
			c.form = "hc:" + ChatService.imei;
			c.type = "homeclient";
		} else {
			c.form = "hl:" + SFJApplication.getInstance().getUserInfo().username;
			c.type = "homeclientlg";
		}
		c.sendto = tousername;
		c.username = c.form;
		c.tousername = c.sendto;
		if (null != qiankeChat) {
			UtilsLog.e("chat", "qiankeChat不为空");
		}

		if (SFJApplication.getInstance().getLoginState()) {
			c.agentname = SFJApplication.getInstance().getUserInfo().username;
		} else {
			c.agentname = UtilsVar.nickname;
		}
		c.toagentname = toagentname;
		c.message = message;
		c.clienttype = "phone";
		c.sendtime = Tools.getDate();
		c.messagetime = c.sendtime;
		c.datetime = Tools.getDateTime(c.sendtime);
		c.state = "0";
		c.user_key = user_key;
		c.newcount = 0;
		c.isComMsg = 0;
		c.houseid = houseid;
		c.agentId = agentId;
		c.agentcity = agentcity;
		// A random key for each message. The 10-second failure check and uploadingKeys look the
		// message up by it.
		c.messagekey = UUID.randomUUID().toString();
		c.falg = "0";
		// The input field is cleared and the row stored before sending. The list position is
		// passed on so that the failure check runs.
		if ("chat".equals(c.command)) {
			et_keywored.setText("");

			mDb.insert(c);
			list.add(c);
			if (null == adapter) {
				adapter = new ChatMsgViewAdapter(mContext, list);
			}
			int position = list.size() - 1;
			adapter.update(list);
			lv.setSelection(position);
			sendMessage(c, position);
		} else if ("voice".equals(c.command)) {
			c.messagetype = "voiceMessage";
			c.dataname = dataname;
			// 将语音的信息加入到videoInfo中，方便在adpater的时候加载
			c.videoInfo = message;

			mDb.insert(c);
			list.add(c);
			if (null == adapter) {
				adapter = new ChatMsgViewAdapter(mContext, list);
			}
			int position = list.size() - 1;
			adapter.update(list);
			lv.setSelection(position);
		} else if ("img".equals(c.command)) {
			c.messagetype = "imgMessage";
			UtilsLog.e("chat", "图片啊，哈哈哈！！！");
			c.dataname = dataname;
			c.falg = null;
			mDb.insert(c);

		} else if ("separate".equals(c.command)) {
			// Stored and shown as a normal chat, but on the wire extra[0] replaces the text. The
			// caller must pass at least one extra.
			c.command = "chat";
			mDb.insert(c);
			list.add(c);
			if (null == adapter) {
				adapter = new ChatMsgViewAdapter(mContext, list);
			}
			int position = list.size() - 1;
			adapter.update(list);
			lv.setSelection(position);
			sendMessage(c, position, extra[0]);
		} else if ("checkMultimedia".equals(c.command)) {
			sendMessage(c, -1);
		}
	}

	/**
	 * 发布一条消息（给预约的设计师发送，不刷新列表）
	 * 
	 * @param isAppointment
	 *            判断是不是预约设计师
	 * @param message
	 *            发送消息的内容
	 */
	private void sendMessage(boolean isAppointment, String message, String command, String dataname, String... extra) {
		// Fills the Chat the same way as the main overload. Only the chat command is acted on, and
		// the row is added to list without an adapter refresh.
		Chat c = new Chat();
		if (!StringUtils.isNullOrEmpty(command)) {
			c.command = command;
		} else {
			c.command = "chat";
		}
		// 判断是否登录
		if (!SFJApplication.getInstance().getLoginState()) {
			c.form = "hc:" + ChatService.imei;
			c.type = "homeclient";
		} else {
			c.form = "hl:" + SFJApplication.getInstance().getUserInfo().username;
			c.type = "homeclientlg";
		}
		c.sendto = tousername;
		c.username = c.form;
		c.tousername = c.sendto;
		if (null != qiankeChat) {
			UtilsLog.e("chat", "qiankeChat不为空");
		}

		if (SFJApplication.getInstance().getLoginState()) {
			c.agentname = SFJApplication.getInstance().getUserInfo().username;
		} else {
			c.agentname = UtilsVar.nickname;
		}
		c.toagentname = toagentname;
		c.message = message;
		c.clienttype = "phone";
		c.sendtime = Tools.getDate();
		c.messagetime = c.sendtime;
		c.datetime = Tools.getDateTime(c.sendtime);
		c.state = "0";
		c.user_key = user_key;
		c.newcount = 0;
		c.isComMsg = 0;
		c.houseid = houseid;
		c.agentId = agentId;
		c.agentcity = agentcity;
		c.messagekey = UUID.randomUUID().toString();
		c.falg = "0";
		if ("chat".equals(c.command)) {

			mDb.insert(c);
			list.add(c);
			int position = list.size() - 1;
			sendMessage(c, position);
		}
	}

	/**
	 * 通过聊天服务发送消息，position 不小于0时10秒后检查是否发送失败
	 * 
	 * @param c
	 * @param position
	 */
	private void sendMessage(final Chat c, final int position, String... extra) {
		// Copies eleven Chat fields into a map and sends it as JSON. For chat commands, extra[0]
		// replaces the message text.
		UtilsLog.e("ChatActivity", "sendMessage中，马上发布消息！");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", c.command);
		map.put("form", c.form);
		map.put("sendto", c.sendto);
		map.put("clienttype", c.clienttype);
		map.put("message", c.message);
		map.put("type", c.type);
		map.put("agentname", c.agentname);
		map.put("houseid", c.houseid);
		map.put("agentId", c.agentId);
		map.put("agentcity", c.agentcity);
		map.put("messagekey", c.messagekey);
		if (null != extra && extra.length > 0) {
			if ("chat".equals(c.command)) {
				map.remove("message");
				map.put("message", extra[0]);
			}
		}
		UtilsLog.e("ChatActivity", "发送的消息的json文件为：" + Tools.getJsonForMap(map));
		// Send exceptions are swallowed. A failure shows up only through the delayed isFail check
		// below.
		try {
			ChatService.client.send(Tools.getJsonForMap(map));
		} catch (Exception e1) {

		}
		// After 10 seconds, isFail is asked about this messagekey. A failed message gets falg "2"
		// in memory and in the database, followed by a redraw. A message that did not fail clears
		// qiankeChat, which turns off the automatic greeting.
		if (position >= 0) {
			UtilsLog.e("chat", "发送");
			// 10秒后判断是否发送失败
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(10000);
					} catch (Exception e) {

					}
					UtilsLog.e("chat", "发送判断");
					// 发送失败的话，将其状态改为2，显示红色叹号
					if (mDb.isFail(c.messagekey)) {
						c.falg = "2";
						mDb.updateColum(c._id, "falg", c.falg);
						// A failed auto-send replaces the last list item (its copy loaded from the
						// database) once, when that item is this message.
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (isAuctoSend && !list.isEmpty() && c.messagekey.equals(list.get(list.size() - 1).messagekey)) {
									list.set(list.size() - 1, c);
									isAuctoSend = false;
								}
							}
						});
						// Posted after the list replacement Runnable, so the redraw runs on the
						// handler queue after it.
						handler.sendEmptyMessage(C_SEND_FAIL);
						UtilsLog.e("ChatActivity", "判断发送消息失败线程中~~~~~~~~~~~~~~发送失败~~~~~~~~~~~~~~" + position + "~~~~~~~~~" + c.falg);
					} else {
						qiankeChat = null;
					}
				}
			}).start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isCurrentPage = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops a playing clip when the screen leaves view; exceptions are ignored.
		try {
			if (null != voiceDecoder && voiceDecoder.isPlaying()) {
				voiceDecoder.stopPlay();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops update callbacks before this screen goes away.
		SFJApplication.getInstance().getChatMsgManager().deleteObserver(this);
		UtilsLog.e("ChatActivity", "ChatService运行到onDestroy方法中，马上结束服务");
		// 若是退出了程序，要把等待发送的消息也变成失败消息
		new Thread(new Runnable() {
			// The pending-row database update runs on its own thread rather than on the main
			// thread.
			@Override
			public void run() {
				mDb.updateColum("falg", "2", "falg", "100", 0);
			}
		}).start();
	}

	/**
	 * 弹出底部视图
	 */
	public void showPop() {
		Utils.hideSoftKeyBoard(this);
		// 隐藏设计师工作室入口
		ll_chat_bottom_pop_studio.setVisibility(View.GONE);
		// Works as a toggle. The first call creates and shows the popup; later calls close it if
		// it is showing and otherwise build it again. It is placed button width minus 20 from the
		// left and bottom bar height above the bottom.
		if (mPopView == null) {
			mPopView = new PopupWindow(pop_bottom, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			mPopView.setBackgroundDrawable(new ColorDrawable(0));
			mPopView.setOutsideTouchable(true);
			mPopView.showAtLocation(ib_chat_add, Gravity.BOTTOM | Gravity.LEFT, ib_chat_add.getWidth() - 20, rl_bottom.getHeight());
			mPopView.update();
		} else {
			if (mPopView.isShowing()) {
				mPopView.dismiss();
				mPopView = null;
			} else {
				mPopView = null;
				mPopView = new PopupWindow(pop_bottom, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
				mPopView.setBackgroundDrawable(new ColorDrawable(0));
				mPopView.setOutsideTouchable(false);
				mPopView.showAtLocation(ib_chat_add, Gravity.BOTTOM | Gravity.LEFT, ib_chat_add.getWidth() - 20, rl_bottom.getHeight());
				mPopView.update();
			}
		}
	}

	/**
	 * 弹出顶部联系人列表
	 */
	public void showPopTop() {
		// Toggles the contact drop-down under the contacts button in the same way showPop toggles
		// the bottom popup.
		if (mPopViewTop == null) {
			mPopViewTop = new PopupWindow(pop_top, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			mPopViewTop.setBackgroundDrawable(new ColorDrawable(0));
			mPopViewTop.setOutsideTouchable(true);
			mPopViewTop.showAsDropDown(btn_right1, 0, 0);
			mPopViewTop.update();
		} else {
			if (mPopViewTop.isShowing()) {
				mPopViewTop.dismiss();
				mPopViewTop = null;
			} else {
				mPopViewTop = null;
				mPopViewTop = new PopupWindow(pop_top, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
				mPopViewTop.setBackgroundDrawable(new ColorDrawable(0));
				mPopViewTop.setOutsideTouchable(false);
				mPopViewTop.showAsDropDown(btn_right1, 0, 0);
				mPopViewTop.update();
			}
		}
	}

	/**
	 * 启动一个线程来获取数据库里面的联系人
	 */
	private void getFrient() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				ArrayList<Chat> li = new ArrayList<Chat>();
				try {
					// An empty result makes li.get(0) throw, so an empty contact list is reported
					// as C_POP_TOP_FAIL, which hides the button.
					li = mDb.getDistinctUser(user_key);
					msg.what = C_POP_TOP;
					msg.obj = li;
					UtilsLog.e("url", "" + li.get(0).toString());

				} catch (Exception e) {
					msg.what = C_POP_TOP_FAIL;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 切换用户时采取的方法
	 */
	private void switchChat() {
		// Resets the screen for user_key: publishes the key to ChatService, shows the peer name,
		// installs an empty adapter, resets paging, loads the greeting source, queries the first
		// page, marks the conversation read and refreshes the unread count.
		Analytics.showPageView("搜房-4.1.6-聊天页");
		ChatService.toUserName = user_key;
		UtilsLog.e("chat_resume", "检查toagentname: " + toagentname);
		UtilsLog.e("chat_resume", "检查agentname: " + agentname);
		tv_head.setText(toagentname);
		list = new ArrayList<Chat>();
		adapter = new ChatMsgViewAdapter(mContext, list);
		lv.setAdapter(adapter);
		lv.setOnScrollListener(onScrollListener);
		// The paging fields must be reset before chatTask, which captures PAGE_INDEX and reads
		// _id.
		_id = 10000000;
		PAGE_INDEX = 0;
		qiankeChat = ChatDB.getInstance(mContext).queryRecentlyQianke(user_key);
		chatTask();
		mDb.updateState(user_key);
		viewNewMessage();
		// 提示系统回收内存
		System.gc();
	}

	/**
	 * Loads the page that follows the cursor on a worker thread. The page number captured here
	 * lets the handler drop results that arrive late.
	 */
	private void chatTask() {
		final int page = PAGE_INDEX;
		if (PAGE_INDEX > 0) {
			@SuppressWarnings("unused")
			int headerViewsCount = lv.getHeaderViewsCount();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				ArrayList<Chat> li = new ArrayList<Chat>();
				try {
					li = mDb.getChatList(user_key, _id);
					msg.what = C_CHAT_REQ;
					msg.arg1 = page;
					msg.obj = li;
				} catch (Exception e) {

					msg.what = C_CHAT_REQ_FAIL;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 窗口滑动事件监听器
	 */
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				if (view.getFirstVisiblePosition() == 0) {
					if (isNextPage) {
						Analytics.trackEvent("搜房家居-2.2.0-在线咨询聊天页", "滑动", "下划查看更多", 1);
						chatTask();
					}
				}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first plain back press from a non-zero source (a notification) goes to the main
		// screen through goBack. startFrom is then cleared, so the next one behaves normally.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && startFrom != 0) {
			goBack();
			startFrom = 0;
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	private void goBack() {
		isCurrentPage = false;
		// CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward and closes the
		// activities above it, instead of creating a new copy.
		startActivity(new Intent(this, com.solvivo.home.activity.MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
		finish();
	}

	/**
	 * 处理按钮图片
	 *
	 * @param btn
	 * @param icon_drawable
	 * @param text_id
	 */
	@SuppressWarnings("unused")
	private void addButtonIcon(Button btn, final int icon_drawable, int text_id) {
		// src carries a drawable resource id as decimal text, and the getter parses it back, so
		// resource 0x7f020001 travels as "2130837505".
		Html.ImageGetter imgGetter = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				Drawable drawable = null;
				drawable = ChatActivity.this.getResources().getDrawable(Integer.parseInt(source));
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				return drawable;
			}
		};
		StringBuffer sb = new StringBuffer();
		String text = "  " + this.getString(text_id);
		sb.append("<img src=\"").append(icon_drawable).append("\"/>").append(text);
		Spanned span = Html.fromHtml(sb.toString(), imgGetter, null);
		btn.setText(span);
	}

	/**
	 * 处理语音消息的播放与上传
	 *
	 * @param position
	 * @param bar
	 * @param fail
	 * @param chat
	 * @param ll_chat_list_voice
	 */
	private void handle(final int position, final View bar, final View fail, final Chat chat, final View ll_chat_list_voice, final ImageView im) {
		// 点击进行播放
		ll_chat_list_voice.setOnClickListener(new View.OnClickListener() {

			// Plays the clip. Own rows (isComMsg 0) play the local file and read the duration from
			// videoInfo index 1. Incoming rows read it from index 2, after downloading the file
			// from the URL at index 0 when falg is not "1".
			@Override
			public void onClick(View v) {
				isComMsg = chat.isComMsg;
				Analytics.trackEvent("搜房家居-2.2.0-在线咨询聊天页", "点击", "按住说话");
				chat.msgContent = chat.videoInfo;
				UtilsLog.e("ChatActivity", "运行在声音方法中，chat.msgContent" + chat.msgContent);
				if (UtilsLog.hasSDcard) {
					if (chat.isComMsg == 0) {
						// A decoder is created only when none exists. switchPicture decides
						// whether to stop, start or switch playback.
						if (null == voiceDecoder) {
							voiceDecoder = new VoiceDecoder(chat.dataname);
							voiceDecoder.startPlay();
						}
						switchPicture(im, Integer.valueOf(chat.msgContent.split(";")[1]), chat._id + "", chat.dataname, 0);

					} else {
						if (!"1".equals(chat.falg)) {
							// 语音尚未下载，先下载再播放
							FilePostDown filePostDown = new FilePostDown(new FileBackDataI() {
								@Override
								public void onPostBack(String data, boolean isSuccess, Object object) {
									if (isSuccess) {
										// After a successful download the local path and falg "1"
										// are saved, so later taps play the file without
										// downloading it again.
										chat.dataname = data;
										chat.falg = "1";
										mDb.updateColum(chat._id, "falg", chat.falg);
										mDb.updateColum(chat._id, "dataname", chat.dataname);
										if (null == voiceDecoder) {
											voiceDecoder = new VoiceDecoder(chat.dataname);
											voiceDecoder.startPlay();
										}
										int s = 0;
										try {
											s = Integer.valueOf(chat.msgContent.split(";")[2]);
										} catch (Exception e) {

										}
										switchPicture(im, s, "2", chat.dataname, 1);
									} else {
										// A failed download marks the row "2" and plays nothing.
										chat.falg = "2";
										mDb.updateColum(chat._id, "falg", chat.falg);
										Toast.makeText(ChatActivity.this, "播放失败", 2000).show();
									}
								}
							});
							String cVoiceName = ChatFileCacheManager.getInstance().createVoiceFile();
							String cVoiceFilePath = ChatFileCacheManager.getInstance().getVoicePath() + File.separator + cVoiceName;
							filePostDown.execute(chat.msgContent.split(";")[0], cVoiceFilePath);
							// 不需要下载
						} else {
							if (null == voiceDecoder) {
								voiceDecoder = new VoiceDecoder(chat.dataname);
								voiceDecoder.startPlay();
							}
							int s = 0;
							try {
								s = Integer.valueOf(chat.msgContent.split(";")[2]);
							} catch (Exception e) {

							}
							switchPicture(im, s, "2", chat.dataname, 1);
						}
					}
				} else {
					Utils.toast(mContext, "手机无SD卡,该功能无法使用");
				}
			}
		});
		// 单独处理消息的发送动画
		if (chat.isComMsg == 0) {
			// falg "0" marks an own voice row that is not uploaded yet. When the row is bound with
			// that value and no upload for it is running or has succeeded, the upload starts.
			if ("0".equals(chat.falg)) {
				bar.setVisibility(View.VISIBLE);
				// add returns false when the key is already present, so a rebind during an upload
				// shows the progress bar without starting another upload.
				if (!uploadingKeys.add(chat.messagekey)) {
					return;
				}
				filePostUpload = new FilePostUpload(new FileBackDataI() {
					@Override
					public void onPostBack(String data, boolean isSuccess, Object object) {
						bar.setVisibility(View.GONE);
						if (isSuccess) {
							chat.falg = "1";
							// The uploaded URL goes in front of the local info and ";;" is
							// appended, so "14;8;x;y" becomes "URL;14;8;x;y;;". The getItemView
							// branch for text containing "http" reads the duration at index 2 to
							// match.
							chat.message = data + ";" + chat.videoInfo;
							mDb.updateColum(chat._id, "falg", chat.falg);
							chat.message += ";;";
							sendMessage(chat, position);
						} else {
							// Removing the key lets a later bind upload again. That happens once a
							// retry click sets falg back to "0".
							uploadingKeys.remove(chat.messagekey);
							chat.falg = "2";
							handler.sendEmptyMessage(C_SEND_FAIL);
							chat.message = "fail";
							mDb.updateColum(chat._id, "falg", chat.falg);
							mDb.updateColum(chat._id, "message", chat.message);
							fail.setVisibility(View.VISIBLE);
						}
					}
				}, Apn.getHeadsNoZip());
				// The voice file is posted to the "ChatVideo" endpoint under UtilsLog.UPLOAD_URL.
				filePostUpload.execute(UtilsLog.UPLOAD_URL + "ChatVideo", chat.dataname);
			} else if ("1".equals(chat.falg)) {
				bar.setVisibility(View.GONE);
			} else if ("2".equals(chat.falg)) {
				bar.setVisibility(View.GONE);
				fail.setVisibility(View.VISIBLE);
			} else {
				bar.setVisibility(View.GONE);
			}
		} else {
			bar.setVisibility(View.GONE);
		}
	}

	/**
	 * 消息条目类型
	 *
	 */
	public interface IMsgViewType {
		/**
		 * Own rows (isComMsg 0) use type 0 and the right-hand layout; every other value uses type
		 * 1 and the left-hand layout.
		 */
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}

	/**
	 * 聊天用的list适配器
	 *
	 */
	public class ChatMsgViewAdapter extends BaseListAdapter<Chat> {
		/**
		 * 聊天适配器构造方法
		 */
		public ChatMsgViewAdapter(Context context, List<Chat> values) {
			super(context, values);
		}

		/**
		 * Two view types keep ListView from handing a left-hand row to a right-hand item.
		 * getItemView relies on this, because it reuses convertView's holder without checking the
		 * layout.
		 */
		@Override
		public int getItemViewType(int position) {
			Chat chat = mValues.get(position);
			return chat.isComMsg == 0 ? IMsgViewType.IMVT_COM_MSG : IMsgViewType.IMVT_TO_MSG;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		/**
		 * 条目风格视图
		 *
		 */
		public class ViewHolder {
			public TextView tv_sendtime;
			public ChatTextView tv_chatcontent;
			public boolean isComMsg = true;
			/**
			 * Looked up only in the right-hand layout, so it is null for incoming rows. It is read
			 * only for own rows.
			 */
			public ImageView iv_fail;
			// 声音的内容
			public ChatListLinearlayout ll_chat_list_voice;
			public TextView tv_chat_list_voice_time;
			public ProgressBar pb_chat_list_voice;
			public LinearLayout ll_chat_list_voice_play;
			public ImageView iv_chat_list_voice;
			// 图片的加载
			public MM_ImageView mmiv_img;
			public View rl_mm_img;

			public View rl_mm_video;
			public View ll_chat_img_pb;


			public View ll_chat_video_pb;
			public TextView tv_video_desrinfo;
			public TextView tv_video_time;
		}

		/**
		 * One field for the whole adapter, assigned again on every getItemView call, so it refers
		 * to the holder of the row bound most recently.
		 */
		ViewHolder viewHolder;

		@Override
		protected View getItemView(View convertView, final int position) {
			final Chat chat = mValues.get(position);
			boolean isComMsg = true;
			if (chat.isComMsg != 0) {
				isComMsg = false;
			}
			// 先将viewHolder指向空
			viewHolder = null;
			// 如果没有viewHoder 就创建一个并对其进行初始化 但是在getView重新加载的时候就不会创建了
			if (convertView == null) {
				viewHolder = new ViewHolder();
				if (isComMsg) {
					convertView = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);
					// 失败图片只存在与将自己发出去的消息当中
					viewHolder.iv_fail = (ImageView) convertView.findViewById(R.id.iv_fail);
				} else {
					convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);
				}
				viewHolder.tv_sendtime = (TextView) convertView.findViewById(R.id.tv_sendtime);
				viewHolder.tv_chatcontent = (ChatTextView) convertView.findViewById(R.id.tv_chatcontent);
				viewHolder.mmiv_img = (MM_ImageView) convertView.findViewById(R.id.mmiv_img);
				viewHolder.ll_chat_img_pb = convertView.findViewById(R.id.ll_chat_img_pb);
				viewHolder.rl_mm_img = convertView.findViewById(R.id.rl_mm_img);
				// 加载视频数据
				viewHolder.rl_mm_video = convertView.findViewById(R.id.rl_mm_video);

				viewHolder.ll_chat_list_voice = (ChatListLinearlayout) convertView.findViewById(R.id.ll_chat_list_voice);
				viewHolder.tv_chat_list_voice_time = (TextView) convertView.findViewById(R.id.tv_chat_list_voice_time);
				viewHolder.pb_chat_list_voice = (ProgressBar) convertView.findViewById(R.id.pb_chat_list_voice);
				viewHolder.iv_chat_list_voice = (ImageView) convertView.findViewById(R.id.iv_chat_list_voice);
				viewHolder.ll_chat_list_voice_play = (LinearLayout) convertView.findViewById(R.id.ll_chat_list_voice_play);
				viewHolder.isComMsg = isComMsg;
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// 设置聊天消息的时间
			UtilsLog.i("msg", "time:" + chat.messagetime + " message:" + chat.message);
			// The time header is shown on the first row, and on any row more than 60,000 ms after
			// the previous one. 10:00:00 followed by 10:00:45 is hidden; 10:02:00 is shown. A
			// parse failure leaves both dates at the current time, so the header stays hidden.
			viewHolder.tv_sendtime.setVisibility(View.GONE);
			if (position == 0)// 第一个
			{
				viewHolder.tv_sendtime.setText(Tools.getDate(chat.messagetime));
				viewHolder.tv_sendtime.setVisibility(View.VISIBLE);
			} else {
				int index = position - 1;
				if (index >= 0 && index < mValues.size()) {
					Chat c = mValues.get(index);
					if (c != null) {
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date preDate = new Date(System.currentTimeMillis());
						Date nextDate = new Date(System.currentTimeMillis());
						try {
							preDate = format.parse(c.messagetime);
							nextDate = format.parse(chat.messagetime);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						UtilsLog.i("msg", "position:" + position + " " + chat.messagetime + " index:" + index + " " + c.messagetime + "time ddd:" + preDate.getTime() + " ddd:" + nextDate.getTime());
						UtilsLog.i("msg", "time ddd:" + Math.abs(preDate.getTime() - nextDate.getTime()));
						if (Math.abs(preDate.getTime() - nextDate.getTime()) > 60000) {
							viewHolder.tv_sendtime.setText(Tools.getDate(chat.messagetime));
							viewHolder.tv_sendtime.setVisibility(View.VISIBLE);
						}
					}
				}

			}

			if ("imgMessage".equals(chat.messagetype)) {
				viewHolder.rl_mm_img.setVisibility(View.VISIBLE);
				viewHolder.tv_chatcontent.setVisibility(View.GONE);
				viewHolder.rl_mm_video.setVisibility(View.GONE);
				viewHolder.ll_chat_list_voice.setVisibility(View.GONE);
				viewHolder.mmiv_img.setImage(chat, isComMsg, viewHolder, new FileBackDataI() {
					@Override
					public void onPostBack(String data, boolean isSuccess, Object object) {
						// For own images a successful upload stores the returned data as the
						// message and sends it; a failure marks the row "2" and stores "fail". For
						// incoming images the saved file is shown and its path stored.
						switch (chat.isComMsg) {
						// 将将要发出去的图片上传到服务器
						case 0:
							if (!isSuccess) {
								chat.falg = "2";
								handler.sendEmptyMessage(C_SEND_FAIL);
								mDb.updateColum(chat._id, "falg", chat.falg);
								chat.message = "fail";
							} else {
								chat.message = data;
								sendMessage(chat, position);
							}
							mDb.updateColum(chat._id, "message", chat.message);
							break;
						// 对接收消息之后讲图片存入本地 同时不需要传输给服务器
						case 1:
							ViewHolder holder = (ViewHolder) object;
							if (!isSuccess) {
								chat.dataname = "fail";
							} else {
								holder.mmiv_img.setImageBitmap(BitmapFactory.decodeFile(data));
								chat.dataname = data;
							}
							mDb.updateColum(chat._id, "dataname", chat.dataname);
							break;
						default:
							break;
						}
					}
				});
				// Opens ChatPicAlbumActivity with the row id and the Chat, but only when the row
				// has a file path.
				viewHolder.mmiv_img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UtilsLog.e("chat", "你点击的图片路径为：" + chat.command);
						if (UtilsLog.hasSDcard) {
							Intent picIntent = new Intent(mContext, ChatPicAlbumActivity.class);
							if (!StringUtils.isNullOrEmpty(chat.dataname)) {
								picIntent.putExtra("_id", chat._id);
								picIntent.putExtra("chat", chat);
								startActivity(picIntent);
							}
						} else {
							Utils.toast(mContext, "手机无SD卡,该功能无法使用");
						}
					}
				});

				viewHolder.mmiv_img.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						AlertDialog.Builder clipboardBuilder = new AlertDialog.Builder(mContext);
						clipboardBuilder.setTitle(toagentname);
						clipboardBuilder.setItems(new String[] { "删除信息" }, new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (null != chat_delete_bpw) {
									chat_delete_bpw = null;
									System.gc();
								}
								chat_delete_bpw = new BottomPopWindow(ChatActivity.this, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										switch (v.getId()) {
										// 确认删除
										case BottomPopWindow.ITEM_ID:
											// Deletes the row, then its cached picture, then calls
											// onResume to reload the list from the database.
											mDb.deleteAndUpdateTable(chat);
											ChatFileCacheManager.getInstance().deleteCacheFile(chat.dataname, ChatFileCacheManager.PIC_PATH);
											onResume();
											break;
										default:
											break;
										}
										chat_delete_bpw.dismiss();
									}
								}, "是否删除该条消息?", null, "删除", "取消");
								chat_delete_bpw.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
							}
						});
						clipboardBuilder.show();
						return true;
					}
				});

			} else if ("voiceMessage".equals(chat.messagetype)) {
				viewHolder.ll_chat_list_voice.setVisibility(View.VISIBLE);
				viewHolder.rl_mm_video.setVisibility(View.GONE);
				viewHolder.rl_mm_img.setVisibility(View.GONE);
				viewHolder.tv_chatcontent.setVisibility(View.GONE);

				// 处理语音的长度
				// 接受的消息和发送的消息分别处理
				chat.msgContent = chat.videoInfo;
				try {
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.ll_chat_list_voice_play.getLayoutParams();
					int tempTime;
					// The duration index depends on the row. Incoming rows and uploaded own rows
					// (text containing "http") keep it at index 2; own rows not yet uploaded keep
					// it at index 1.
					if (chat.isComMsg == 1) {
						tempTime = Integer.valueOf(chat.msgContent.split(";")[2]);
						viewHolder.tv_chat_list_voice_time.setText(" " + tempTime + "''");
					} else {
						if (chat.msgContent.contains("http")) {
							tempTime = Integer.valueOf(chat.msgContent.split(";")[2]);
							viewHolder.tv_chat_list_voice_time.setText(tempTime + "'' ");
						} else {
							// 本地语音的时长位于下标1，上传后的位于下标2
							tempTime = Integer.valueOf(chat.msgContent.split(";")[1]);
							viewHolder.tv_chat_list_voice_time.setText(tempTime + "'' ");
						}
					}
					// Width grows by w/12 for each 10 seconds, on top of w/8. A 25 s clip on a
					// screen with w = 1080 gets 90*3 + 135 = 405 px, and clips of 50 s or more get
					// w/2 + w/8.
					if (tempTime < 10) {
						lp.width = UtilsVar.screenWidth / 12 + UtilsVar.screenWidth / 8;
					} else if (tempTime < 20) {
						lp.width = UtilsVar.screenWidth / 12 * 2 + UtilsVar.screenWidth / 8;
					} else if (tempTime < 30) {
						lp.width = UtilsVar.screenWidth / 12 * 3 + UtilsVar.screenWidth / 8;
					} else if (tempTime < 40) {
						lp.width = UtilsVar.screenWidth / 12 * 4 + UtilsVar.screenWidth / 8;
					} else if (tempTime < 50) {
						lp.width = UtilsVar.screenWidth / 12 * 5 + UtilsVar.screenWidth / 8;
					} else {
						lp.width = UtilsVar.screenWidth / 2 + UtilsVar.screenWidth / 8;
					}
					viewHolder.ll_chat_list_voice_play.setLayoutParams(lp);
					viewHolder.ll_chat_list_voice_play.postInvalidate();
					UtilsLog.e("chat_dev", "语音框的宽度为：" + lp.width + "    " + UtilsVar.screenWidth + "     " + tempTime);
				} catch (Exception e) {
					// A duration that cannot be parsed clears the time text and leaves the width
					// as it was.
					viewHolder.tv_chat_list_voice_time.setText("");
				}
				// 长按删除监听器
				viewHolder.ll_chat_list_voice.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						AlertDialog.Builder clipboardBuilder = new AlertDialog.Builder(mContext);
						clipboardBuilder.setTitle(toagentname);
						clipboardBuilder.setItems(new String[] { "删除信息" }, new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (null != chat_delete_bpw) {
									chat_delete_bpw = null;
									System.gc();
								}
								chat_delete_bpw = new BottomPopWindow(ChatActivity.this, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										switch (v.getId()) {
										// 确认删除
										case BottomPopWindow.ITEM_ID:
											mDb.deleteAndUpdateTable(chat);
											ChatFileCacheManager.getInstance().deleteCacheFile(chat.dataname, ChatFileCacheManager.VOICE_PATH);
											onResume();
											break;
										default:
											break;
										}
										chat_delete_bpw.dismiss();
									}
								}, "是否删除该条消息?", null, "删除", "取消");
								chat_delete_bpw.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
							}
						});
						clipboardBuilder.show();
						return true;
					}
				});
				// Attaches the play click and, for own rows, starts or reflects the upload
				// according to falg.
				handle(position, viewHolder.pb_chat_list_voice, viewHolder.iv_fail, chat, viewHolder.ll_chat_list_voice, viewHolder.iv_chat_list_voice);
			} else if ("chat".equals(chat.command)) {
				viewHolder.tv_chatcontent.setVisibility(View.VISIBLE);
				viewHolder.rl_mm_img.setVisibility(View.GONE);
				viewHolder.rl_mm_video.setVisibility(View.GONE);
				viewHolder.ll_chat_list_voice.setVisibility(View.GONE);
				viewHolder.tv_chatcontent.setText(chat.message);
				// The copy and delete menu is attached only when the displayed text is Spannable.
				if (viewHolder.tv_chatcontent.getText() instanceof Spannable) {
					viewHolder.tv_chatcontent.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(final View v) {
							if (null == mClipboardManager) {
								mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							}
							AlertDialog.Builder clipboardBuilder = new AlertDialog.Builder(mContext);
							clipboardBuilder.setTitle(toagentname);
							clipboardBuilder.setItems(new String[] { "复制信息", "删除信息" }, new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
									case 0:
										mClipboardManager.setText(((TextView) v).getText());
										dialog.dismiss();
										break;
									case 1:
										if (null != chat_delete_bpw) {
											chat_delete_bpw = null;
											System.gc();
										}
										chat_delete_bpw = new BottomPopWindow(ChatActivity.this, new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												switch (v.getId()) {
												// 确认删除
												case BottomPopWindow.ITEM_ID:
													mDb.deleteAndUpdateTable(chat);
													if ("img".equals(chat.command)) {
														ChatFileCacheManager.getInstance().deleteCacheFile(chat.dataname, ChatFileCacheManager.PIC_PATH);
													} else if ("video".equals(chat.command)) {
														ChatFileCacheManager.getInstance().deleteCacheFile(chat.dataname, 0);
													} else if ("video".equals(chat.command)) {
														ChatFileCacheManager.getInstance().deleteCacheFile(chat.dataname, ChatFileCacheManager.VIDEO_PATH);
													}
													onResume();
													break;
												default:
													break;
												}
												chat_delete_bpw.dismiss();
											}
										}, "是否删除该条消息?", null, "删除", "取消");
										chat_delete_bpw.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
										break;
									default:
										break;
									}
								}
							});
							clipboardBuilder.show();
							return true;
						}
					});
				}
			}
			// Own rows with falg "2" show a clickable retry icon. Other own rows use INVISIBLE
			// rather than GONE, so the row keeps its space.
			if (isComMsg) {
				if ("2".equals(chat.falg)) {
					viewHolder.iv_fail.setVisibility(View.VISIBLE);
					viewHolder.iv_fail.setOnClickListener(new listenerFailed(viewHolder.iv_fail, position, chat));
				} else {
					viewHolder.iv_fail.setVisibility(View.INVISIBLE);
				}
			}
			return convertView;
		}

		/**
		 * Retries one failed own message after isSend passes. Image and video rows get their
		 * message and falg cleared in memory and in the database. Voice rows go back to falg "0",
		 * so handle uploads them again on rebind. Text rows get send state "0" and are sent again
		 * at once.
		 */
		private class listenerFailed implements View.OnClickListener {

			private ImageView iv_fail;
			private int position;
			private Chat c;

			public listenerFailed(ImageView iv_fail, int position, Chat c) {
				this.iv_fail = iv_fail;
				this.position = position;
				this.c = c;
			}

			@Override
			public void onClick(View v) {
				if (isSend()) {
					iv_fail.setVisibility(View.INVISIBLE);
					// 将发送失败的falg改回未发送的状态
					c.falg = "0";
					if ("img".equals(c.command)) {
						Utils.toast(mContext, "重新发送图片");
						c.falg = null;
						c.message = "";
						mDb.updateColum(c._id, "message", "", 1);
						mDb.updateColum(c._id, "falg", "", 1);
					} else if ("video".equals(c.command)) {
						Utils.toast(mContext, "重新发送视频");
						c.falg = null;
						c.message = "";
						mDb.updateColum(c._id, "message", c.message, 1);
						mDb.updateColum(c._id, "falg", "", 1);
					} else if ("voice".equals(c.command)) {
						Utils.toast(mContext, "重新发送语音");
						c.falg = "0";
						c.message = "";
						mDb.updateColum(c._id, "message", c.message, 1);
						mDb.updateColum(c._id, "falg", c.falg, 1);
					} else {
						Utils.toast(mContext, "重新发送：" + c.message);
						mDb.upddateSendState(c.messagekey, "0");
						sendMessage(c, position);
					}
					// The retried Chat is written back at its position, and the adapter update
					// rebinds the row.
					list.set(position, c);
					adapter.update(list);
				}
			}
		}

	}

	/**
	 * Countdown for one recording, one tick per second. Counts above 10 post SHENGYIN and counts
	 * from 10 down to 0 post DONGHUA. The first tick comes at once with 59, and reaching 0 clears
	 * the flag after that tick is posted, so the loop exits.
	 */
	private class UpdateTimeThreadTouch implements Runnable {

		@Override
		public void run() {
			iTouch = 60;
			while (true) {
				if (closeThreadTouch) {
					iTouch--;
					Message newmsg = Message.obtain();
					if (iTouch <= 10) {
						if (iTouch <= 0) {
							closeThreadTouch = false;
						}
						newmsg.what = DONGHUA;
						newmsg.obj = iTouch;
						handler.sendMessage(newmsg);
					} else {
						newmsg.what = SHENGYIN;
						newmsg.obj = iTouch;
						handler.sendMessage(newmsg);
					}

					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					break;
				}

			}
		}
	};

	/**
	 * 播放语音并切换播放动画；再次点击同一条则停止，点击另一条则切换播放
	 * 
	 * @param mImageView
	 * @param time
	 * @param touchid
	 * @param data
	 * @param iscom
	 */
	public void switchPicture(ImageView mImageView, int time, String touchid, String data, int iscom) {
		// When nothing is playing, it records the view and touch id and starts a Timer that ticks
		// every 1000 ms from now. i starts at time + 1, so time 3 posts 3, 2, 1 and 0, and
		// mHandler stops playback at 0.
		if (!isStartVoice) {
			lastImageView = mImageView;
			touchId = touchid;
			isStartVoice = true;
			mTimer = new Timer();
			TimerTask mTimerTask = new TimerTask() {
				int i = 1 + time;

				@Override
				public void run() {
					i--;
					Message msg = new Message();
					// The what value is read when each tick runs, so the frame advanced by
					// mHandler is used on the next tick.
					msg.what = voiceFrame;
					msg.arg1 = i;
					msg.arg2 = iscom;
					msg.obj = mImageView;
					mHandler.sendMessage(msg);
				}
			};
			mTimer.schedule(mTimerTask, 0, 1000);
		} else {
			// Tapping the row that is playing stops the decoder and the timer and restores the
			// idle icon.
			if (touchId.equals(touchid)) {
				touchId = "";
				isStartVoice = false;
				if (voiceDecoder != null) {
					voiceDecoder.stopPlay();
				}
				voiceDecoder = null;
				mTimer.cancel();
				mTimer.purge();
				if (iscom == 1) {
					mImageView.setImageResource(R.drawable.res_yuyin01);
				} else {
					mImageView.setImageResource(R.drawable.yuyindleft_03);
				}

			} else {
				// Tapping another row resets the previous row's icon, stops the old clip and
				// timer, starts the new clip, then calls itself with isStartVoice cleared to start
				// the new timer.
				if (isComMsg == 0) {
					if (lastImageView != null) {
						lastImageView.setImageResource(R.drawable.yuyindleft_03);
					}
				} else if (isComMsg == 1) {
					if (lastImageView != null) {
						lastImageView.setImageResource(R.drawable.yuyind03);
					}
				}
				isStartVoice = false;
				touchId = touchid;
				if (voiceDecoder != null) {
					voiceDecoder.stopPlay();
				}
				voiceDecoder = null;
				mTimer.cancel();
				mTimer.purge();
				if (null == voiceDecoder) {
					voiceDecoder = new VoiceDecoder(data);
					voiceDecoder.startPlay();
				}
				switchPicture(mImageView, time, touchid, data, iscom);
			}
		}
	}

	/**
	 * 语音播放动画，剩余时间为0时停止播放
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// arg1 carries the seconds left, arg2 the side (0 for own rows) and obj the icon to
			// animate.
			remainSeconds = Integer.valueOf(msg.arg1);
			comSide = Integer.valueOf(msg.arg2);
			ImageView v = (ImageView) msg.obj;
			switch (msg.what) {
			// Each case shows its frame and sets the next one (0 to 1, 1 to 2, 2 to 0). Whichever
			// frame sees 0 seconds left cancels the timer, stops the decoder and shows the idle
			// icon.
			case 0:
				voiceFrame = 1;

				if (comSide == 0) {
					v.setImageResource(R.drawable.yuyindleft_01);
				} else {
					v.setImageResource(R.drawable.yuyind01);
				}
				if (remainSeconds == 0) {
					touchId = "";
					mTimer.cancel();
					mTimer.purge();
					mTimer = null;
					isStartVoice = false;
					if (voiceDecoder != null) {
						voiceDecoder.stopPlay();
					}
					voiceDecoder = null;
					if (comSide == 0) {
						v.setImageResource(R.drawable.yuyindleft_03);
					} else {
						v.setImageResource(R.drawable.yuyind03);
					}
				}
				break;
			case 1:
				voiceFrame = 2;

				if (comSide == 0) {
					v.setImageResource(R.drawable.yuyindleft_02);
				} else {
					v.setImageResource(R.drawable.yuyind02);
				}
				if (remainSeconds == 0) {
					touchId = "";
					mTimer.cancel();
					mTimer.purge();
					mTimer = null;
					isStartVoice = false;
					if (voiceDecoder != null) {
						voiceDecoder.stopPlay();
					}
					voiceDecoder = null;
					if (comSide == 0) {
						v.setImageResource(R.drawable.yuyindleft_03);
					} else {
						v.setImageResource(R.drawable.yuyind03);
					}
				}
				break;
			case 2:
				voiceFrame = 0;

				if (comSide == 0) {
					v.setImageResource(R.drawable.yuyindleft_03);
				} else {
					v.setImageResource(R.drawable.yuyind03);
				}
				if (remainSeconds == 0) {
					touchId = "";
					mTimer.cancel();
					mTimer.purge();
					mTimer = null;
					isStartVoice = false;
					if (voiceDecoder != null) {
						voiceDecoder.stopPlay();
					}
					voiceDecoder = null;
					if (comSide == 0) {
						v.setImageResource(R.drawable.yuyindleft_03);
					} else {
						v.setImageResource(R.drawable.yuyind03);
					}
				}
				break;
			}
		}
	};

	/**
	 * 收到新消息的通知
	 */
	@Override
	public void update(Observable observable, Object data) {
		// 如果是当前聊天对象的消息则刷新页面，否则更新新消息数量
		Chat cc = (Chat) data;
		UtilsLog.e("chat", "在聊天页面");
		// Works only while onResume has marked the screen as current. A message from the open peer
		// is appended through refresh; any other message only refreshes the unread badge.
		if (isCurrentPage) {
			if (tousername.equals(cc.form)) {
				refresh(cc);
			} else {
				viewNewMessage();
			}
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super has already finished the screen. Clearing isCurrentPage makes update ignore any
		// messages that still arrive.
		isCurrentPage = false;
		finish();
	}

}
