/*
 * Immutable event holding a single int action, given to the constructor and exposed by getAction.
 */
package com.solvivo.home.model;

public class MideabooksFragmentEvent {
	private int action;

	public int getAction() {
		return action;
	}

	public MideabooksFragmentEvent(int action) {
		this.action = action;
	}
}
