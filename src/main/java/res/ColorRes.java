package res;

import com.solvarix.healthwatcher.R;

public final class ColorRes {
    public static final int BPM_TINT = R.color.BPM_TINT;
    public static final int bpm_high = R.color.bpm_high;
    public static final int bpm_low = R.color.bpm_low;
    public static final int bpm_normal = R.color.bpm_normal;
    public static final int chart_text = R.color.chart_text;
    public static final int waveform_line = R.color.waveform_line;
    public static final int white = R.color.white;
}
