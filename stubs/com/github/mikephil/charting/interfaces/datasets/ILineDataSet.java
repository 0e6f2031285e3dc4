// Stand-in for MPAndroidChart's ILineDataSet.
package com.github.mikephil.charting.interfaces.datasets;

/**
 * Empty here, while MPAndroidChart's ILineDataSet declares line settings such as getMode.
 */
public interface ILineDataSet extends IDataSet {
}
