/*
 * Maps progress from 0 to 1 through the viscous-fluid curve, scaled by NORMALIZE so the output
 * also ends at 1.
 */
package app.ralnovan.assistant.refreshlayout;

import android.view.animation.Interpolator;

/** The "viscous fluid" curve of android.widget.Scroller: accelerates, then decays exponentially. */
public class ViscousFluidInterpolator implements Interpolator {
    private static final float VISCOUS_FLUID_SCALE = 8.0f;
    private static final float VISCOUS_FLUID_NORMALIZE = 1.0f / viscousFluid(1.0f);
    private static final float VISCOUS_FLUID_OFFSET = 1.0f - VISCOUS_FLUID_NORMALIZE * viscousFluid(1.0f);

    private static float viscousFluid(float x) {
        x *= VISCOUS_FLUID_SCALE;
        // For inputs under 1/8 the curve is x − (1 − e^−x), which grows slowly. Otherwise it rises
        // exponentially from 1/e toward 1, so both pieces meet at 1/e when the scaled x is 1.
        if (x < 1.0f) {
            x -= (1.0f - (float) Math.exp(-x));
        } else {
            float start = 0.36787944117f;   // 1/e == exp(-1)
            x = 1.0f - (float) Math.exp(1.0f - x);
            x = start + x * (1.0f - start);
        }
        return x;
    }

    @Override
    public float getInterpolation(float input) {
        float interpolated = VISCOUS_FLUID_NORMALIZE * viscousFluid(input);
        // OFFSET is the float rounding left after normalising. It is added only to positive
        // results, so an input of 1 lands on 1 and an input of 0 stays 0.
        if (interpolated > 0) {
            return interpolated + VISCOUS_FLUID_OFFSET;
        }
        return interpolated;
    }
}
