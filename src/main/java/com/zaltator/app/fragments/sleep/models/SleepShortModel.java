/*
 * Sums sleep, deep, light and wake minutes over totalDays days, passedDays of them already passed;
 * validity is fixed at construction.
 */
package com.zaltator.app.fragments.sleep.models;

public class SleepShortModel {

	public int totalSleepMinutes;
	public int totalDeepMinutes;
	public int totalLightMinutes;
	public int totalWakeMinutes;

	public int totalDays = 1;
	public int passedDays = 1;

	private boolean mValid;		// 是否有效

	public SleepShortModel(boolean valid) {
		mValid = valid;
	}

	public boolean isValid() {
		return mValid;
	}
}
