/*
 * Immutable event carrying one int action code for the foreman index screen, fixed at
 * construction.
 */
package com.solvivo.home.model;

public class ForemanIndexFragmentEvent {
	private int action;


	public ForemanIndexFragmentEvent(int action) {
		super();
		this.action = action;
	}

	public int getAction() {
		return action;
	}
}
