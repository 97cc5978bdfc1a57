package com.torverio.app.base;

import android.app.Activity;

import com.torverio.app.utils.AccelSenor;

/**
 * Owns the one AccelSenor that swings the photo tags. MainActivity creates it; each section
 * activity resumes, pauses and destroys it from its own lifecycle, so every call here may come
 * several times in a row and only changes the sensor when its state really changes.
 */
public class TagImageApp {
	private Activity activity;
	public AccelSenor accelSenor;
	private boolean running = false;
	private boolean released = false;

	public TagImageApp(Activity activity) {
		this.activity = activity;
	}

	public void init() {
		accelSenor = new AccelSenor(activity);
		accelSenor.initSensor();
	}

	public void resumeAccelSenor() {
		if (running || released) {
			return;
		}
		accelSenor.start();
		running = true;
	}

	public void pauseAccelSenor() {
		if (!running) {
			return;
		}
		accelSenor.stop();
		running = false;
	}

	public void destroyAccelSenor() {
		if (released) {
			return;
		}
		pauseAccelSenor();
		accelSenor.release();
		released = true;
	}
}
