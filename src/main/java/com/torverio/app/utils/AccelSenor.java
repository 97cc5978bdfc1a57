/*
 * Estimates a heading from the accelerometer's gravity direction plus horizontal touch velocity,
 * smoothed by a damped velocity loop. onSensorChanged only stores the raw x, y and z readings. A
 * SensorUpdateTask posted on the handler calls updateHeading every 50 ms, which filters the
 * readings, pulls angularVelocity toward a target angle, integrates heading, and publishes degrees
 * into azimuthHolder for getHeading. initSensor must run before start, stop or release, and the
 * context must be an Activity.
 */
package com.torverio.app.utils;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.VelocityTracker;

import com.torverio.app.domain.AzimuthHolder;

public class AccelSenor implements SensorEventListener {
	private Context context;
	private SensorManager sensorManager;
	private Sensor accelerometer;
	private float rawX;
	private float rawY;
	private float rawZ;
	/**
	 * Degrees added to the published azimuth; set per display rotation in updateHeading.
	 */
	private float rotationOffset;
	/**
	 * Radians, advanced by angularVelocity on each tick.
	 */
	private double heading;
	private double angularVelocity;
	/**
	 * Exponentially smoothed copies of the raw readings, zeroed by start.
	 */
	private double filteredX;
	private double filteredY;
	private double filteredZ;
	private VelocityTracker velocityTracker;

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	public AccelSenor(Context context) {
		super();
		this.context = context;
		velocityTracker = VelocityTracker.obtain();
	}

	Handler handler;
	/**
	 * The same instance is reposted by each tick, so removeCallbacks in stop can find the pending
	 * run.
	 */
	Runnable updateTask = new SensorUpdateTask(this, this);

	/**
	 * speed of the iteration algorithm. <br/>
	 * speed 的迭代算法 的
	 */
	private void boostAngularVelocity() {
		final float factor = 0.1f; // speed factor
		angularVelocity += factor;
	}

	public final void initSensor() {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	/**
	 * iteration algorithms for angle projection 角度 预计 的 迭代 算法
	 */
	public final void updateHeading() {
		// If context is not an Activity, this throws; SensorUpdateTask's catch then skips the
		// repost, ending the loop.
		int rotation = ((Activity) context).getWindowManager().getDefaultDisplay().getRotation();
		int displayRotation = context.getResources().getConfiguration().orientation;
		final float filterFactor = 0.6f;

		// With filteredX at 0 and rawX at 10, successive ticks give 6, then 8.4, then 9.36.
		filteredX = rawX * filterFactor + (1 - filterFactor) * filteredX;
		filteredY = rawY * filterFactor + (1 - filterFactor) * filteredY;
		filteredZ = rawZ * filterFactor + (1 - filterFactor) * filteredZ;

		double projectedHor;
		// Any value outside the four cases leaves rotationOffset at its previous value.
		switch (rotation) {

		case Surface.ROTATION_90:
			projectedHor = Math.PI / 2;
			rotationOffset = 90;
			break;
		case Surface.ROTATION_180:
			projectedHor = 0;
			rotationOffset = 0;
			break;
		case Surface.ROTATION_270:
			projectedHor = -Math.PI / 2;
			rotationOffset = 270;
			break;
		case Surface.ROTATION_0:
			projectedHor = Math.PI;
			rotationOffset = 180;
			break;

		default:
			projectedHor = 0;
			break;
		}

		double heading90Offset;
		// Gravity mostly along z means the device lies flat; for example z=9.8, x=1, y=2 takes
		// this branch, and heading then settles at -projectedHor.
		if (Math.abs(filteredZ) > 3.5 * Math.abs(filteredX) && Math.abs(filteredZ) > 3.5 * Math.abs(filteredY)) {
			heading90Offset = projectedHor;
			heading90Offset += heading;

		} else {
			// atan2 lies in [-π, π]; the offset is wrapped on both sides here.
			heading90Offset = heading - Math.atan2(-filteredX, -filteredY);
			while (heading90Offset < -Math.PI) {
				// keep the angle within range
				heading90Offset +=2 * Math.PI;
			}
			// For example, heading 4 with atan2 giving -π/2 yields 5.571, which wraps to -0.712.
			while (heading90Offset > Math.PI) {
				heading90Offset -= 2 * Math.PI;
			}
		}
		
		// A spring toward the target with 10% damping per tick: an offset of 0.5 with velocity 0
		// gives velocity -0.05, moving heading back toward the target.
		angularVelocity += (heading90Offset * -0.1) - (angularVelocity * 0.1);

		heading += angularVelocity;
		// For example, heading 0.5 rad is about 28.6°, and under ROTATION_90 the published azimuth
		// is about 118.6.
		azimuthHolder.setAzimuth((float) Math.toDegrees(heading) + rotationOffset);

	}

	/**
	 * Returns 0 until the first tick has run.
	 */
	public final float getHeading() {
		return azimuthHolder.getAzimuth();
	}

	public final void stop() {
		SensorManager sensorManager = this.sensorManager;
		sensorManager.unregisterListener(this);

		// a start() before the next tick would otherwise leave two update loops running
		this.handler.removeCallbacks(updateTask);
		this.handler = null;
	}

	/**
	 * Zeroing the filters makes the first tick's filtered value 0.6 times the raw reading.
	 */
	public final void start() {
		this.sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
		this.filteredX = 0;
		this.filteredY = 0;
		this.filteredZ = 0;
		this.handler = new Handler();
		handler.postDelayed(updateTask, 50);
	}

	/**
	 * The pending tick is not removed here; after handler is nulled, its repost throws and the
	 * loop stops.
	 */
	public final void release() {
		sensorManager.unregisterListener(this);
		handler = null;
		context = null;
		if (velocityTracker != null){
			velocityTracker.recycle();
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// For an accelerometer, values 0 to 2 are acceleration in m/s² along x, y and z.
		rawX = event.values[0];
		rawY = event.values[1];
		rawZ = event.values[2];
	}

	AzimuthHolder azimuthHolder = new AzimuthHolder();

	public void onScroll(MotionEvent motionEvent) {
		velocityTracker.addMovement(motionEvent);
		// Velocity in pixels per second, capped at 100000; for example, 800 px/s adds 0.01 rad to
		// angularVelocity.
		velocityTracker.computeCurrentVelocity(1000, 100000.0f);
		angularVelocity += velocityTracker.getXVelocity() / 80000.0f;
	}

	/**
	 * Half a degree in radians, about 0.0087.
	 */
	private final double halfDegree = Math.toRadians(0.5);
}
