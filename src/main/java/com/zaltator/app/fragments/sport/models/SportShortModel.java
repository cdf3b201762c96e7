/*
 * Carries the figures for one chart slot, either a day or a whole month when the year query fills
 * it. The valid flag separates slots with data from padded ones.
 */
package com.zaltator.app.fragments.sport.models;

public class SportShortModel {

	public int 	steps;
	public int 	calories;
	public float 	distanceInKm;
	public float 	calorieCR = 0;

	public int monthStepsReachTargetDays = 0;
	public int calorieAchievedDays = 0;

	/**
	 * Only the year query sets totalDays and passedDays. Day-level models keep the defaults of 1.
	 */
	public int totalDays = 1;
	public int passedDays = 1;

	private boolean mValid;		// 是否有效

	public SportShortModel(boolean valid) {
		mValid = valid;
	}

	public boolean isValid() {
		return mValid;
	}
}
