// Stand-in for MPAndroidChart's IDataSet.
package com.github.mikephil.charting.interfaces.datasets;

/**
 * Only notifyDataSetChanged here, while MPAndroidChart's IDataSet declares many more methods.
 */
public interface IDataSet {
    void notifyDataSetChanged();
}
