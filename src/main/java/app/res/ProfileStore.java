package app.res;

import com.solvarix.healthwatcher.R;

public final class ProfileStore {
    public static final int[] WaveView = R.styleable.WaveView;
    public static final int WaveView_amplitude = R.styleable.WaveView_amplitude;
    public static final int WaveView_speed = R.styleable.WaveView_speed;
}
