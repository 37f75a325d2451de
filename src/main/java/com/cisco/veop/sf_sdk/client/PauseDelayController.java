package com.cisco.veop.sf_sdk.client;

import com.cisco.veop.client.ClientFlags;
import com.cisco.veop.sf_sdk.appserver.json.ProximityMonitor;
import com.cisco.veop.sf_sdk.log.TaskRunner;

/**
 * An extension to {@link ProximityMonitor} that passes true requests through at once and
 * delays false ones, after which the monitor's current state is passed on if it differs.
 * Enabling and sensitivity come from {@link ClientFlags}.
 */
public class PauseDelayController extends ProximityMonitor {
	
	/**
	 * Interval in milliseconds to wait before handling a false request.
	 */
	private static final long delayedPauseMs = 10 * 1000;
	
	/**
	 * The last value passed on to the base class.
	 */
	private boolean pauseRequested = paused;

	/**
	 * Whether the base monitoring was started and not yet stopped.
	 */
	private boolean monitoringStarted = false;

	/**
	 * Passes true at once; handles false after {@link #delayedPauseMs}.
	 */
	@Override
	protected void requestPause(final boolean shouldPause) {
		// Every raw request is reported, including false ones that may never be passed on.
		Analytics.reportPauseSensing(host, port, shouldPause);

		if (shouldPause) {

			synchronized (this) {
				// Replace whatever previous value by a pause request.
				pauseRequested = shouldPause;

				// A true request is always passed on at once, even when it repeats the last value.
				super.requestPause(pauseRequested);
			}

		} else {
			// A false request is never passed on directly. After 10 s the monitor's current state
			// is compared with the last value passed on. Example: false at 0 s, then true at 4 s
			// passed on at once; at 10 s the state is still true, so the short false is never
			// passed on. Each false request schedules its own check.
			TaskRunner.runOnWorker(new TaskRunner.Task() {
				@Override
				public void execute() {
					synchronized (PauseDelayController.this) {
						// Pass on the monitor's current state if it differs from the last value.
						if (pauseRequested != paused) {
							pauseRequested = paused;
							
							PauseDelayController.super.requestPause(pauseRequested);
						}
					}
				}
			}, delayedPauseMs);

		}
	}
	
	@Override
	public boolean isEnabled() {
		// Enabled only when ClientFlags allow it and the base class reports the sensor as available.
		if (ClientFlags.pauseSensingEnabled) {
			// When this returns false, the monitoring calls below do nothing, except the stop
			// of a monitoring that was started.
			return isSensorAvailable();
		}
		else {
			return false;
		}
	}

	@Override
	protected int getSensitivity() {
		// The sensitivity comes from ClientFlags.
		return ClientFlags.pauseSensingSensitivity;
	}

	@Override
	protected void startMonitoring() {
		// Only when enabled.
		if (isEnabled()) {
			super.startMonitoring();
			monitoringStarted = true;
		}
	}

	@Override
	protected void stopMonitoring() {
		// Only when started.
		if (monitoringStarted) {
			monitoringStarted = false;
			super.stopMonitoring();
		}
	}
	@Override
	protected void resumeMonitoring() {
		// Only when enabled.
		if (isEnabled()) {
			super.resumeMonitoring();
		}
	}

	@Override
	protected void pauseMonitoring() {
		// Only when enabled.
		if (isEnabled()) {
			super.pauseMonitoring();
		}
	}
}
