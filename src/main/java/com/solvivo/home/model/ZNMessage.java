package com.solvivo.home.model;

import java.io.Serializable;

/**
 * Serializable holder of one public string field, retrun_result.
 */
public class ZNMessage implements Serializable{

	private static final long serialVersionUID = -1885637482826888813L;
	public String retrun_result;
	}
