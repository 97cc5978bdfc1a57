/*
 * Immutable event with a single int action, set once and read via getAction.
 */
package com.solvivo.home.model;

public class PhotoFragmentEvent {
	private int action;

	public int getAction() {
		return action;
	}

	public PhotoFragmentEvent(int action) {
		this.action = action;
	}
}
