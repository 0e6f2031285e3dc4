// Stand-in for MPAndroidChart's LineDataProvider.
package com.github.mikephil.charting.interfaces.dataprovider;

/**
 * Empty here, while MPAndroidChart's LineDataProvider declares getLineData.
 */
public interface LineDataProvider {
}
