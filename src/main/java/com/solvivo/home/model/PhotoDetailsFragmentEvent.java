/*
 * Immutable event that wraps one int action code, fixed in the constructor.
 */
package com.solvivo.home.model;

public class PhotoDetailsFragmentEvent {
	private int action;

	public int getAction() {
		return action;
	}

	public PhotoDetailsFragmentEvent(int action) {
		this.action = action;
	}
}
