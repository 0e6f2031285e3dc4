package res;

import com.solvarix.healthwatcher.R;

public final class FontRes {
    public static final int chart_font = R.font.chart_font;
    public static final int inter_extra_bold = R.font.inter_extra_bold;
}
