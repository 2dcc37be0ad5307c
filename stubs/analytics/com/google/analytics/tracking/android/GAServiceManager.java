// Local stand-in for Google Analytics v3: records hits in memory and sends nothing.
package com.google.analytics.tracking.android;

public class GAServiceManager {

	private static final GAServiceManager instance = new GAServiceManager();

	private int dispatchPeriod;

	public static GAServiceManager getInstance() {
		return instance;
	}

	/** Kept only as a value: there is no dispatch. */
	public void setLocalDispatchPeriod(int seconds) {
		dispatchPeriod = seconds;
	}
}
