/*
 * Immutable event carrying one int action code for the album screen, fixed at construction.
 */
package com.solvivo.home.model;

public class IdeabookFragmentEvent {
	private int action;

	public IdeabookFragmentEvent(int action) {
		super();
		this.action = action;
	}

	public int getAction() {
		return action;
	}
}
