/*
 * Records microphone audio to an AMR narrowband file at the given path. startRecord must come
 * before stopRecord; the recorder exists only between the two, and stopRecord releases it even
 * when stop throws.
 */
package com.solvivo.voicerecord;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * 录音：用麦克风录成 AMR 文件
 */
public class VoiceEncoder {
	private String mPath;
	private MediaRecorder mRecorder;

	/**
	 * @param path
	 *            录音文件的路径
	 */
	public VoiceEncoder(String path) {
		mPath = path;
	}

	/**
	 * 开始录音；设备不可用时抛出异常
	 */
	public void startRecord() throws IOException {
		mRecorder = new MediaRecorder();
		try {
			// MediaRecorder requires this order: source, format, encoder, output file, then
			// prepare and start; any other order throws IllegalStateException.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mPath);
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException e) {
			// On failure the recorder is released before rethrowing, so a later stopRecord returns
			// at once.
			release();
			throw e;
		} catch (RuntimeException e) {
			release();
			throw e;
		}
	}

	/**
	 * 停止录音并释放录音机；可重复调用。录音过短时 stop 会抛出 RuntimeException
	 */
	public void stopRecord() {
		// Nothing to stop when startRecord failed or stopRecord already ran.
		if (mRecorder == null) {
			return;
		}
		try {
			mRecorder.stop();
		} finally {
			release();
		}
	}

	private void release() {
		mRecorder.release();
		mRecorder = null;
	}
}
