/*
 * Builds ColorStateLists: either one color for every state, or a selected color plus a normal
 * color.
 */
package com.zaltator.app.assistant;

import android.content.res.ColorStateList;

public class ColorUtils {

    public static ColorStateList colors(int color) {
        int[][] states = new int[1][0];
        states[0] = new int[]{0};
        int[] colors = new int[1];
        colors[0] = color;
        return new ColorStateList(states, colors);
    }

    public static ColorStateList colors(int normalColor, int selectedColor) {
        int[][] states = new int[2][0];
        // The selected entry must come first because ColorStateList uses the first spec that
        // matches the view's state; the second entry covers the rest.
        states[0] = new int[]{android.R.attr.state_selected};
        states[1] = new int[]{0};
        int[] colors = new int[2];
        colors[0] = selectedColor;
        colors[1] = normalColor;
        return new ColorStateList(states, colors);
    }
}
