package dimens;

import com.solvarix.healthwatcher.R;

public final class ResDimen {
    public static final int THUMB_HEIGHT = R.dimen.THUMB_HEIGHT;
    public static final int gauge_size = R.dimen.gauge_size;
}
