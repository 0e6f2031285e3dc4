package res;

import com.solvarix.healthwatcher.R;

public final class StyleRes {
    public static final int ALERT_DIALOG = R.style.ALERT_DIALOG;
    public static final int AppBottomSheetDialogTheme = R.style.AppBottomSheetDialogTheme;
    public static final int b = R.style.b;
    public static final int dialogTheme = R.style.dialogTheme;
    public static final int picker_dialog = R.style.picker_dialog;
}
