/*
 * Message carrying a single public int id, set by the constructor and writable afterwards.
 */
package com.solvivo.home.model;

public class MotionMsg {
	public int id;

	public MotionMsg(int id) {
		this.id = id;
	}

}
