/*
 * Immutable event carrying one int action code, set at construction and read through getAction.
 */
package com.solvivo.home.model;

public class IndexFragmentEvent {
	private int action;

	public int getAction() {
		return action;
	}

	public IndexFragmentEvent(int action) {
		this.action = action;
	}
}
