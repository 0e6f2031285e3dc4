package res;

import com.solvarix.healthwatcher.R;

public final class LayoutIds {
    public static final int ABOUT_APP = R.layout.about_app;
    public static final int ac_health_reminder = R.layout.ac_health_reminder;
    public static final int activity_blood_pressure_result = R.layout.activity_blood_pressure_result;
    public static final int activity_heart_rate_measure = R.layout.activity_heart_rate_measure;
    public static final int activity_start_vital_signs = R.layout.activity_start_vital_signs;
    public static final int activity_tutorial = R.layout.activity_tutorial;
    public static final int activity_vital_signs_process = R.layout.activity_vital_signs_process;
    public static final int activity_vital_signs_results = R.layout.activity_vital_signs_results;
    public static final int activity_web_view = R.layout.activity_web_view;
    public static final int activityHeartContentDetail = R.layout.activity_heart_content_detail;
    public static final int activityHeartMain = R.layout.activity_heart_main;
    public static final int activityViewAll = R.layout.activity_view_all;
    public static final int articleItem = R.layout.article_item;
    public static final int BLOOD_PRESSURE_PROCESS = R.layout.blood_pressure_process;
    public static final int bottomSheet = R.layout.bottom_sheet;
    public static final int bs_add_reminder = R.layout.bs_add_reminder;
    public static final int chart_marker = R.layout.chart_marker;
    public static final int dialog_age_picker = R.layout.dialog_age_picker;
    public static final int fragment_bar_chart = R.layout.fragment_bar_chart;
    public static final int fragment_feature = R.layout.fragment_feature;
    public static final int fragment_heart_rate_chart = R.layout.fragment_heart_rate_chart;
    public static final int fragment_heart_rate_menu = R.layout.fragment_heart_rate_menu;
    public static final int fragment_settings = R.layout.fragment_settings;
    public static final int fragmentHistory = R.layout.fragment_history;
    public static final int HEART_RATE_RESULT = R.layout.heart_rate_result;
    public static final int infoItem = R.layout.info_item;
    public static final int infoSheet = R.layout.info_sheet;
    public static final int item_age_spinner = R.layout.item_age_spinner;
    public static final int item_category = R.layout.item_category;
    public static final int item_history = R.layout.item_history;
    public static final int item_rate_spinner = R.layout.item_rate_spinner;
    public static final int layout_widget = R.layout.layout_widget;
    public static final int native_ad = R.layout.native_ad;
    public static final int optionsSheet = R.layout.options_sheet;
    public static final int p = R.layout.p;
    public static final int r = R.layout.r;
    public static final int rateDialog = R.layout.rate_dialog;
    public static final int s = R.layout.s;
    public static final int tutorial_slide1 = R.layout.tutorial_slide1;
    public static final int tutorial_slide2 = R.layout.tutorial_slide2;
    public static final int tutorial_slide3 = R.layout.tutorial_slide3;
    public static final int tutorial_slide4 = R.layout.tutorial_slide4;
}
