// Stand-in for MPAndroidChart's IBarDataSet.
package com.github.mikephil.charting.interfaces.datasets;

/**
 * Empty here, while MPAndroidChart's IBarDataSet declares bar settings such as isStacked.
 */
public interface IBarDataSet extends IDataSet {
}
