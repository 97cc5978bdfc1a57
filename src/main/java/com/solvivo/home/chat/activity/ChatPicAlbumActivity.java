/*
 * Shows every image message of one conversation in a flipper, starting at the tapped one, and
 * turns pages on horizontal flings. onCreate loads the images by the conversation key of the
 * passed chat and finds the start index by the passed _id. The fling listener and the flipper move
 * through the same position index, which stays within the list bounds.
 */
package com.solvivo.home.chat.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.solvivo.home.chat.db.ChatDB;
import com.solvivo.home.chat.manager.tools.Chat;
import com.solvivo.home.chat.view.MM_AlbumViewFlipper;
import com.norvevel.R;

import java.util.ArrayList;

/**
 * 聊天图片浏览：显示会话中的全部图片，从点击的那张开始，左右滑动翻页
 */
public class ChatPicAlbumActivity extends Activity {
	private MM_AlbumViewFlipper vf_chat_pic_album;
	private GestureDetector mGestureDetector;
	private ArrayList<Chat> list;
	/** 当前显示的图片在 list 中的位置 */
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_pic_album_layout);
		vf_chat_pic_album = (MM_AlbumViewFlipper) findViewById(R.id.vf_chat_pic_album);
		long _id = getIntent().getLongExtra("_id", 0);
		Chat chat = (Chat) getIntent().getSerializableExtra("chat");
		list = ChatDB.getInstance(this).getImgList(chat.user_key);
		// If no image has the passed _id, or the extra is missing and defaults to 0, the album
		// opens at the first image.
		position = 0;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i)._id == _id) {
				position = i;
			}
		}
		vf_chat_pic_album.setValues(list, position);
		mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null || e2 == null) {
					return false;
				}
				// A fling counts only when its horizontal distance is larger than its vertical
				// one; for example dx -120 with dy 40 is a left swipe, which shows the next image.
				float dx = e2.getX() - e1.getX();
				// 横向滑动：向左看下一张，向右看上一张
				if (Math.abs(dx) <= Math.abs(e2.getY() - e1.getY())) {
					return false;
				}
				// The bounds checks stop position at 0 and at size - 1, so a fling past either end
				// returns false and the flipper does not move.
				if (dx < 0 && position < list.size() - 1) {
					position++;
					vf_chat_pic_album.showNext();
					return true;
				} else if (dx > 0 && position > 0) {
					position--;
					vf_chat_pic_album.showPrevious();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 两指缩放交给图片，单指的手势用来翻页
		if (ev.getPointerCount() == 1) {
			// Multi-pointer events never reach the detector, so a pinch cannot be read as a fling;
			// every event still goes on to the views through super.
			mGestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
}
