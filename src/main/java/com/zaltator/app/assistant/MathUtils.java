/*
 * Random int in [min, max), e.g. min 2, max 5 gives 2, 3 or 4.
 */
package com.zaltator.app.assistant;

public class MathUtils {
    public static int random(int min, int max) {
        return (int)(Math.random() * (max - min) + min);
    }
}
