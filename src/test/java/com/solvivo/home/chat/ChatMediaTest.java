/*
 * Tests chat images and voice messages end to end: each test prepares the device, launches the
 * app, runs ChatService until its socket is up, and opens a chat whose greeting is taken from the
 * designer's queue before anything else. The designer is a second websocket client of the test
 * server, so frames the app sends are read from its queue and frames it says arrive in the app as
 * from a real peer. The Microphone shadow stands in for MediaRecorder, writing RECORDED into the
 * output file on stop unless broken is set. After each test the service and the designer's socket
 * are ended.
 */
package com.solvivo.home.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.norvevel.R;
import com.solvivo.home.activity.MainActivity;
import com.solvivo.home.chat.activity.ChatActivity;
import com.solvivo.home.chat.activity.ChatPicAlbumActivity;
import com.solvivo.home.chat.db.ChatDB;
import com.solvivo.home.chat.manager.tools.Chat;
import com.solvivo.home.testsupport.AppRun;
import com.solvivo.home.testsupport.TestServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Chat images and voice messages, from the app's start against the replacement chat
 * server and its uploads, with a designer as another client. The camera and the microphone are
 * devices: the camera's picture comes back as its activity result, the microphone writes the
 * recorder's output file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChatMediaTest.Microphone.class)
public class ChatMediaTest {
	/** What the microphone records: a few bytes of AMR. */
	static final byte[] RECORDED = new byte[2600];
	static {
		// The first six bytes are the AMR file header and the rest stay zero; the length, 2600,
		// gives 2600 / 1024 = 2 as the size field of the voice frame.
		System.arraycopy("#!AMR\n".getBytes(), 0, RECORDED, 0, 6);
	}

	/** The microphone: the recorder's output file holds the recording once it stops (unless it is broken). */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		/**
		 * Static because the shadow instance belongs to Robolectric; a test sets it around a
		 * recording and resets it in a finally block, so later tests get a working microphone.
		 */
		static boolean broken;

		@Implementation
		@Override
		protected void stop() {
			// The parent's stop runs first to keep the recorder's state; a broken microphone
			// leaves the output file unwritten, and that recording is expected to be marked
			// failed.
			super.stop();
			if (broken) {
				return;
			}
			try {
				// The path the app gave the recorder as its output, so the app finds the bytes
				// where it expects its recording.
				FileOutputStream out = new FileOutputStream(getOutputPath());
				out.write(RECORDED);
				out.close();
			} catch (Exception e) {
				// stop declares no checked exception, so a write failure is rethrown unchecked and
				// fails the test.
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * A field so that end can close it even when a test fails midway; it stays null in a test
	 * without a designer, and ChatDevice.end passes over null designers.
	 */
	private ChatDevice.Designer designer;

	@After
	public void end() throws Exception {
		ChatDevice.end(designer);
	}

	static View rowView(ChatActivity chat, int position) {
		// getChildAt counts only the views on screen, so the adapter position is shifted by the
		// first visible one: position 2 with first visible 1 is child 1. A row not on screen gives
		// null.
		return ChatDevice.rows(chat).getChildAt(position - ChatDevice.rows(chat).getFirstVisiblePosition());
	}

	/** Switches to voice input and holds the talk button for about three seconds. */
	static void record(ChatActivity chat) throws Exception {
		// Switches from the keyboard to the hold-to-talk button, which must then show.
		chat.findViewById(R.id.iv_chat_list_word_voice).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.fl_chat_list_voice_btn).getVisibility());
		View hold = chat.findViewById(R.id.btn_chat_list_voice_btn_word);
		long t = SystemClock.uptimeMillis();
		hold.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Looper time for the press to be taken as a hold, after which the button shows its
		// release label.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		assertEquals("松开结束", ((TextView) hold).getText().toString());
		// Waits in real time as well; the voice frame's seconds are then expected to be at least
		// 2.
		Thread.sleep(2100);
		AppRun.idle();
		// The release is stamped 2800 ms after the press, the 700 plus 2100 that passed.
		hold.dispatchTouchEvent(MotionEvent.obtain(t, t + 2800, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	/** The conversation's photos stored on the device. */
	static int downloaded(ChatDB db, String conversation) {
		int n = 0;
		for (Chat photo : db.getImgList(conversation)) {
			// File.length is 0 for a missing file, so a photo whose download has not finished is
			// not counted.
			if (photo.dataname != null && new File(photo.dataname).length() > 0) {
				n++;
			}
		}
		return n;
	}

	static byte[] download(String url) throws Exception {
		// Reads the bytes straight from the test server, to compare with what the app stored.
		return new URL(url).openStream().readAllBytes();
	}

	/** A photo taken with the camera is uploaded and reaches the designer as an img frame. */
	@Test
	public void cameraPhotoIsUploadedAndSent() throws Exception {
		ChatDevice.prepare();
		MainActivity main = AppRun.launchToMain();
		// The chat socket must be up before the chat opens, since opening sends the greeting over
		// it.
		ChatDevice.connected();
		designer = ChatDevice.Designer.connect("h:zhangwei");
		ActivityController<ChatActivity> controller = ChatDevice.openChat(main, "h:zhangwei", "张伟");
		final ChatActivity chat = controller.get();
		// Takes the greeting off the designer's queue, so the next frame waited for is the photo.
		designer.next("chat");

		chat.findViewById(R.id.ib_chat_add).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.iv_chat_pic).performClick();
		// The first item of the picture dialog leads to the camera, whose capture intent is
		// checked below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

		// The camera app is in front; it returns its picture as the thumbnail in "data".
		controller.pause().stop();
		Bitmap picture = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xFF2E8B57);
		// The result reaches the stopped activity, which is then restarted and resumed, as on a
		// return from the camera app.
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		controller.restart().resume();

		Map<String, String> img = designer.next("img");
		// The frame carries the URL of the upload on the test server.
		assertTrue(img.get("message"), img.get("message").startsWith(TestServer.get().baseUrl() + "/files/"));
		final ChatDB db = ChatDB.getInstance(main);
		// Two rows: the greeting and the photo.
		AppRun.waitFor("the photo row", () -> ChatDevice.rows(chat).getAdapter().getCount() == 2);
		final Chat row = ChatDevice.row(chat, 1);
		assertEquals("imgMessage", row.messagetype);
		// The photo the app stored must match, byte for byte, what the upload made available.
		assertArrayEquals(Files.readAllBytes(new File(row.dataname).toPath()), download(img.get("message")));
		// The row is marked failed until the server's receipt arrives.
		AppRun.waitFor("the receipt", () -> !db.isFail(row.messagekey));
	}

	/** The designer's photos are downloaded and shown; a tap opens the album at that photo, a fling shows the next. */
	@Test
	public void designerPhotosAreDownloadedAndOpenInTheAlbum() throws Exception {
		ChatDevice.prepare();
		MainActivity main = AppRun.launchToMain();
		ChatDevice.connected();
		designer = ChatDevice.Designer.connect("h:lina");
		ActivityController<ChatActivity> controller = ChatDevice.openChat(main, "h:lina", "李娜");
		final ChatActivity chat = controller.get();
		designer.next("chat");
		String first = TestServer.get().baseUrl() + "/img/pic1.png", second = TestServer.get().baseUrl() + "/img/pic2.png";
		designer.say("img", first, "李娜");
		designer.say("img", second, "李娜");
		final ChatDB db = ChatDB.getInstance(main);
		// Three rows, the greeting and two photos, and both photo files stored for the
		// conversation of row 1.
		AppRun.waitFor("both photos downloaded", () -> ChatDevice.rows(chat).getAdapter().getCount() == 3 && downloaded(db, ChatDevice.row(chat, 1).user_key) == 2);
		List<Chat> photos = db.getImgList(ChatDevice.row(chat, 1).user_key);
		assertArrayEquals(download(first), Files.readAllBytes(new File(photos.get(0).dataname).toPath()));
		assertArrayEquals(download(second), Files.readAllBytes(new File(photos.get(1).dataname).toPath()));
		// The row's image is set only once the download is there.
		assertTrue(((ImageView) rowView(chat, 1).findViewById(R.id.mmiv_img)).getDrawable() != null);

		rowView(chat, 1).findViewById(R.id.mmiv_img).performClick();
		// Robolectric records the start without running it, so the album is built from the
		// recorded intent.
		Intent album = ChatDevice.started(ChatPicAlbumActivity.class);
		ChatPicAlbumActivity viewer = Robolectric.buildActivity(ChatPicAlbumActivity.class, album).setup().get();
		ViewFlipper flipper = (ViewFlipper) viewer.findViewById(R.id.vf_chat_pic_album);
		assertEquals(2, flipper.getChildCount());
		// Opens at the tapped photo, the first of the conversation's two.
		assertEquals(0, flipper.getDisplayedChild());
		long t = SystemClock.uptimeMillis();
		// A leftward swipe from x 300 to 50 in 50 ms, a fling that moves the flipper to the next
		// photo.
		viewer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		viewer.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 200, 0));
		viewer.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, 200, 0));
		viewer.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 200, 0));
		assertEquals(1, flipper.getDisplayedChild());

		// A message that arrives while the album hides the chat stays unread; it shows, read, on return.
		ChatDevice.front(ChatPicAlbumActivity.class);
		// With the album reported in front and the chat stopped, the designer's message is not
		// shown as read.
		controller.pause().stop();
		designer.say("chat", "您好", "李娜");
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The message comes as a notification and counts as one new message.
		AppRun.waitFor("the notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
		assertEquals(1, db.getAllNewCount());
		viewer.finish();
		ChatDevice.front(ChatActivity.class);
		// Back in front, the chat shows the message as a fourth row and the new count returns to
		// 0.
		controller.restart().resume();
		AppRun.waitFor("the message", () -> ChatDevice.rows(chat).getAdapter().getCount() == 4);
		assertEquals("您好", ChatDevice.row(chat, 3).message);
		assertEquals(0, db.getAllNewCount());
	}

	/** A held recording is uploaded and sent as a voice frame; the designer's voice is downloaded and played on a tap. */
	@Test
	public void voiceIsRecordedSentAndPlayed() throws Exception {
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Every media source is given a duration of 3000 ms, so playback can prepare whatever file
		// the app passes; each player created is collected so the latest can be checked.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowMediaPlayer.setCreateListener((MediaPlayer player, ShadowMediaPlayer shadow) -> players.add(shadow));
		ChatDevice.prepare();
		MainActivity main = AppRun.launchToMain();
		ChatDevice.connected();
		designer = ChatDevice.Designer.connect("h:wangqiang");
		final ChatActivity chat = ChatDevice.openChat(main, "h:wangqiang", "王强").get();
		designer.next("chat");

		record(chat);
		Map<String, String> voice = designer.next("voice");
		// The app's frame is "URL;size;seconds": here the uploaded recording, 2600 / 1024 = 2, and
		// at least 2 seconds.
		String[] info = voice.get("message").split(";");
		assertArrayEquals(RECORDED, download(info[0]));
		assertEquals(String.valueOf(RECORDED.length / 1024), info[1]);
		assertTrue("seconds " + info[2], Integer.parseInt(info[2]) >= 2);

		String url = designer.upload("ChatVideo", "reply.amr", RECORDED);
		// The designer uploads the same bytes and sends a frame in which 3 is the length shown, as
		// " 3''", in its row.
		designer.say("voice", url + ";2;3;0;0;;", "王强");
		AppRun.waitFor("the designer's voice", () -> ChatDevice.rows(chat).getAdapter().getCount() == 3);
		// One more idle so the new row has been laid out before its view is read.
		AppRun.idle();
		View reply = rowView(chat, 2);
		assertEquals(" 3''", ((TextView) reply.findViewById(R.id.tv_chat_list_voice_time)).getText().toString());
		reply.findViewById(R.id.ll_chat_list_voice).performClick();
		// The latest player created is the one the tap started.
		AppRun.waitFor("the playback", () -> !players.isEmpty() && players.get(players.size() - 1).getState() == ShadowMediaPlayer.State.STARTED);
		// The downloaded voice file holds the uploaded bytes and is the data source of that
		// player.
		assertArrayEquals(RECORDED, Files.readAllBytes(new File(ChatDevice.row(chat, 2).dataname).toPath()));
		assertEquals(DataSource.toDataSource(ChatDevice.row(chat, 2).dataname), players.get(players.size() - 1).getDataSource());
	}

	/** A voice message's failure mark: a recording that cannot be uploaded is marked failed and not sent. */
	@Test
	public void voiceThatCannotBeUploadedIsMarkedFailed() throws Exception {
		ChatDevice.prepare();
		MainActivity main = AppRun.launchToMain();
		ChatDevice.connected();
		final ChatActivity chat = ChatDevice.openChat(main, "h:liuyang", "刘洋").get();
		// Reset in finally so a failing recording does not leave the microphone broken for later
		// tests.
		Microphone.broken = true;
		try {
			record(chat);
		} finally {
			Microphone.broken = false;
		}
		// Two rows, the greeting and the voice message, whose view is on screen with its failure
		// mark showing.
		AppRun.waitFor("the failure mark", () -> ChatDevice.rows(chat).getAdapter().getCount() == 2
				&& rowView(chat, 1) != null && rowView(chat, 1).findViewById(R.id.iv_fail).getVisibility() == View.VISIBLE);
		assertEquals("消息发送失败，请稍后重试！", ShadowToast.getTextOfLatestToast());
		// The second stored row of the conversation is the voice message, stored with falg "2" and
		// message "fail".
		Chat stored = ChatDB.getInstance(main).getChatList(ChatDevice.row(chat, 1).user_key, Long.MAX_VALUE).get(1);
		assertEquals("2", stored.falg);
		assertEquals("fail", stored.message);
	}
}
