/*
 * Mutable holder for one float azimuth, replaced and read through its accessors.
 */
package com.torverio.app.domain;

public final class AzimuthHolder {
	private float azimuth;

	public final float getAzimuth() {
		return azimuth;
	}

	public final void setAzimuth(float azimuth) {
		this.azimuth = azimuth;
	}

}
