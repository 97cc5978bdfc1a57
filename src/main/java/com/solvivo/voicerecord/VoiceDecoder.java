/*
 * Plays one audio file through a MediaPlayer created on each start and released on stop, so
 * startPlay can be called again to replay from the beginning.
 */
package com.solvivo.voicerecord;

import android.media.MediaPlayer;
import android.util.Log;

/**
 * 播放语音文件
 */
public class VoiceDecoder {
	private final String TAG = "VoiceDecoder";
	private String mPath;
	private MediaPlayer mPlayer;

	/**
	 * @param path
	 *            语音文件的路径
	 */
	public VoiceDecoder(String path) {
		mPath = path;
	}

	/**
	 * 开始播放；文件无法播放时只记日志
	 */
	public void startPlay() {
		// Releases any earlier player first, so two starts never leave two players.
		stopPlay();
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(mPath);
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			Log.e(TAG, "播放失败=" + e.toString());
			// After a failed setDataSource or prepare the player is unusable, so it is released at
			// once and isPlaying reads false.
			stopPlay();
		}
	}

	/**
	 * 停止播放并释放播放器
	 */
	public void stopPlay() {
		if (mPlayer == null) {
			return;
		}
		try {
			// stop throws on a player in the error state; the catch lets release still run.
			if (mPlayer.isPlaying()) {
				mPlayer.stop();
			}
		} catch (IllegalStateException e) {
		}
		mPlayer.release();
		mPlayer = null;
	}

	public boolean isPlaying() {
		return mPlayer != null && mPlayer.isPlaying();
	}
}
