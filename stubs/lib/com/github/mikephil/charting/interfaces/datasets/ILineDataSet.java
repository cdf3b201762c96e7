// Replacement for MPAndroidChart (not served here): the type of the data sets a LineData holds (all are LineDataSets).
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {
}
