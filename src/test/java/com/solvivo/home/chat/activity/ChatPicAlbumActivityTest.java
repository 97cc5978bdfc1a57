/*
 * Stores image, text and other-conversation rows in a fresh ChatDB, then opens the image album on
 * one image the way the chat screen does. It checks that the album holds only the images of that
 * conversation, starts on the tapped one, and moves through them with horizontal flings without
 * wrapping at either end.
 */
package com.solvivo.home.chat.activity;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.solvivo.home.chat.db.ChatDB;
import com.solvivo.home.chat.manager.tools.Chat;
import com.solvivo.home.chat.view.MM_AlbumViewFlipper;
import com.norvevel.R;

@RunWith(RobolectricTestRunner.class)
public class ChatPicAlbumActivityTest {

	/**
	 * Stores an image message in the given conversation; insert sets the _id that the intent later
	 * carries.
	 */
	private Chat image(ChatDB db, String key, String url) {
		Chat c = new Chat();
		c.command = "img";
		c.messagetype = "imgMessage";
		c.user_key = key;
		c.message = url;
		db.insert(c);
		return c;
	}

	/**
	 * A 40 ms swipe at y 300 through a midpoint; a swipe from x 600 to x 100 moves left.
	 */
	private void fling(ChatPicAlbumActivity a, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 300, 0));
	}

	@Test
	public void opensAtTheTappedImageOfTheConversationAndFlingsThroughIt() throws Exception {
		// Clears the ChatDB singleton by reflection, so getInstance opens the database anew for
		// this test.
		Field f = ChatDB.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		ChatDB db = ChatDB.getInstance(RuntimeEnvironment.getApplication());
		image(db, "me_h:a_chat", "");
		Chat tapped = image(db, "me_h:a_chat", "");
		image(db, "me_h:b_chat", "");
		Chat text = new Chat();
		text.command = "chat";
		text.user_key = "me_h:a_chat";
		db.insert(text);
		image(db, "me_h:a_chat", "");

		// as ChatActivity's image click starts it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatPicAlbumActivity.class);
		intent.putExtra("_id", tapped._id);
		intent.putExtra("chat", tapped);
		ChatPicAlbumActivity a = Robolectric.buildActivity(ChatPicAlbumActivity.class, intent).setup().get();
		MM_AlbumViewFlipper vf = (MM_AlbumViewFlipper) a.findViewById(R.id.vf_chat_pic_album);
		// Three images belong to conversation a, so three children; the other conversation's image
		// and a's text row are left out, and the tapped image is the second, index 1.
		assertEquals(3, vf.getChildCount());
		assertEquals(1, vf.getDisplayedChild());

		// A right-to-left fling moves to the next image: 1 → 2.
		fling(a, 600, 100);
		assertEquals(2, vf.getDisplayedChild());
		// the last image: no wrap to the first
		fling(a, 600, 100);
		assertEquals(2, vf.getDisplayedChild());
		fling(a, 100, 600);
		// Two left-to-right flings go back 2 → 1 → 0.
		fling(a, 100, 600);
		assertEquals(0, vf.getDisplayedChild());
	}
}
