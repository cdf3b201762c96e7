// Replacement for MPAndroidChart (not served here): the type of the data sets a BarData holds (all are BarDataSets).
package com.github.mikephil.charting.interfaces.datasets;

public interface IBarDataSet {
}
