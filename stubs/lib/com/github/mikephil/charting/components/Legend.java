// Replacement for MPAndroidChart (not served here): the chart's legend; every caller here switches it off, so it is not drawn.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
