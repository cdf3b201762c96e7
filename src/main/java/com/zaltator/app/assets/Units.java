/*
 * Supplies localized unit labels from string resources for heart rate, calories, distance, time,
 * speed and steps, plus a Celsius-to-Fahrenheit formatter and fixed degree symbols. Compound
 * labels such as speeds are built by joining the simpler labels with a slash, so changing a base
 * string changes every label built from it. Every method except the temperature helpers needs a
 * Context to read resources.
 */
package com.zaltator.app.assets;

import android.content.Context;
import android.text.TextUtils;

import com.shirajo.ctfit.R;

import java.util.Locale;

public class Units
{

	public static CharSequence bpm(Context context) {
		return context.getText(R.string.unit_bpm);
	}

	public static CharSequence kCal(Context context) {
		return context.getText(R.string.unit_calorie);
	}

	public static class Distance {

		public static boolean isImperial;

		public static CharSequence m(Context context) {
			return context.getText(R.string.unit_m);
		}
		public static CharSequence km(Context context) {
			return context.getText(R.string.unit_km);
		}
		public static CharSequence mile(Context context) { return context.getText(R.string.unit_mile); }

		public static CharSequence kph(Context context) {
			return context.getText(R.string.unit_km_h);
		}
		public static CharSequence mph(Context context) {
			return context.getText(R.string.unit_mile_h);
		}
	}

	/**
	 * Converts whole Celsius degrees with F = 1.8 × C + 32 and formats one decimal, e.g. 37 gives
	 * 98.6 and -40 gives -40.0.
	 */
	public static CharSequence tempturnFahren(int temp){
		double fahrenValue = 1.8 * temp + 32;
		// The default locale picks the decimal separator, so 98.6 may appear as 98,6.
		return String.format(Locale.getDefault(), "%.1f", fahrenValue);
	}

	public static CharSequence fahrenheit(){
		return "°F";
	}

	public static CharSequence temperature(){
		return "°C";
	}

	public static class Time {

		public static CharSequence s(Context context) {
			return context.getString(R.string.unit_time_s);
		}

		public static CharSequence seconds(Context context) {
			return context.getString(R.string.unit_time_seconds);
		}

		public static CharSequence m(Context context) {
			return context.getText(R.string.unit_minutes);
		}

		public static CharSequence minutes(Context context) {
			return context.getText(R.string.unit_minutes_long);
		}

		public static CharSequence h(Context context) {
			return context.getText(R.string.unit_hours);
		}

		public static CharSequence hours(Context context) {
			return context.getText(R.string.unit_hours_long);
		}

		/**
		 * TextUtils.concat keeps styling spans the labels carry, while the + joins in Speed and
		 * steps_p_m turn their result into a plain String.
		 */
		public static CharSequence h_m_s(Context context) {
			return TextUtils.concat(
					h(context),
					"/",
					m(context),
					"/",
					s(context)
			);
		}
	}

	public static class Speed {
		public static CharSequence m_p_s(Context context) {
			return Distance.m(context) + "/" + Time.s(context);
		}

		public static CharSequence km_p_h(Context context) {
			return Distance.km(context) + "/" + Time.h(context);
		}

		public static CharSequence min_p_km(Context context) {
			return Time.m(context) + "/" + Distance.km(context);
		}
	}

	public static CharSequence steps(Context context) {
		return context.getText(R.string.unit_steps);
	}

	public static CharSequence steps_p_m(Context context) {
		return steps(context) + "/" + Time.m(context);
	}

}
