/*
 * Empty Serializable type with no fields or methods.
 */
package com.solvivo.home.model;

import java.io.Serializable;

@SuppressWarnings("serial")
public class PictureInfo implements Serializable {
}
