package res;

import com.solvarix.healthwatcher.R;

public final class DrawableIds {
    public static final int SELECTED_BACKGROUND = R.drawable.selected_background;
    public static final int UNSELECTED_BACKGROUND = R.drawable.unselected_background;
    public static final int bg_card = R.drawable.bg_card;
    public static final int bpmHigh = R.drawable.bpm_high;
    public static final int bpmLow = R.drawable.bpm_low;
    public static final int bpmNormal = R.drawable.bpm_normal;
    public static final int chart_fill = R.drawable.chart_fill;
    public static final int eighthLabelIcon = R.drawable.eighth_label_icon;
    public static final int fifthLabelIcon = R.drawable.fifth_label_icon;
    public static final int firstLabelIcon = R.drawable.first_label_icon;
    public static final int fourthLabelIcon = R.drawable.fourth_label_icon;
    public static final int ic_delete = R.drawable.ic_delete;
    public static final int ic_flash_off = R.drawable.ic_flash_off;
    public static final int ic_flash_on = R.drawable.ic_flash_on;
    public static final int image_background = R.drawable.image_background;
    public static final int image_background_green = R.drawable.image_background_green;
    public static final int image_background_green_border = R.drawable.image_background_green_border;
    public static final int secondLabelIcon = R.drawable.second_label_icon;
    public static final int seventhLabelIcon = R.drawable.seventh_label_icon;
    public static final int sixthLabelIcon = R.drawable.sixth_label_icon;
    public static final int thirdLabelIcon = R.drawable.third_label_icon;
    public static final int toggleOff = R.drawable.toggle_off;
    public static final int toggleOn = R.drawable.toggle_on;
}
