// Stand-in for MPAndroidChart's Utils.
package com.github.mikephil.charting.utils;

import android.os.Build;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class Utils {
    private Utils() {
    }

    public static int getSDKInt() {
        return Build.VERSION.SDK_INT;
    }

    // digitCount decimals, rounded half up; thousands separated by separateChar when asked.
    public static String formatNumber(float number, int digitCount, boolean separateThousands, char separateChar) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        symbols.setGroupingSeparator(separateChar);
        symbols.setDecimalSeparator(separateChar == '.' ? ',' : '.');
        // Zero still gets digitCount decimals here; MPAndroidChart's formatNumber returns a bare
        // "0" for zero.
        String pattern = digitCount > 0 ? "#,##0." + "0".repeat(digitCount) : "#,##0";
        DecimalFormat format = new DecimalFormat(pattern, symbols);
        format.setGroupingUsed(separateThousands);
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(number);
    }
}
