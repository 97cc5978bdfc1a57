/*
 * Serializable pair of a room type id and its display name.
 */
package com.solvivo.home.model;

import java.io.Serializable;

public class RoomType implements Serializable {
	private static final long serialVersionUID = -5685637482826888813L;

	public String RoomTypeID;
	public String RoomTypeName;
}
