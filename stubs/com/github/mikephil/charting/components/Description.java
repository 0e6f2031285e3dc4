// Stand-in for MPAndroidChart's Description.
package com.github.mikephil.charting.components;

/**
 * This Description has no text, unlike MPAndroidChart's.
 */
public class Description extends ComponentBase {
}
