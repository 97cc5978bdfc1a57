package com.torverio.app.utils;

/**
 * Reposts itself every 50 ms. stop removes the pending run; after release nulls handler, the next
 * post throws, the catch swallows it, and the loop ends.
 */
final class SensorUpdateTask implements Runnable {
	final AccelSenor owner;
	private AccelSenor sensor;
	SensorUpdateTask(AccelSenor owner,AccelSenor sensor){
		this.owner = owner;
		this.sensor = sensor;
	}
	@Override
	public final void run() {
		try {
			sensor.updateHeading();

			sensor.handler.postDelayed(sensor.updateTask, 50);
		} catch (Exception e) {
			 
		}
	}
}
