/*
 * Shows each Reminder of a shared list as a row with an icon, a title, the time, the days, an
 * on/off switch and a delete button. onCreateViewHolder inflates the row layout, and
 * ReminderViewHolder looks up its child views once. onBindViewHolder hands each row to
 * bindReminder, which fills the views and wires the controls. User actions are not applied here:
 * they go to the ReminderActionListener as a row index and an action string, so any change to the
 * list or its data is left to the listener.
 */
package app.reminder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import com.solvarix.healthwatcher.R;

public class ReminderAdapter extends RecyclerView.Adapter {

    private final Activity activity;
    /**
     * Raw list whose elements are cast to Reminder on each read; the adapter keeps the caller's
     * reference, so getItemCount reflects whatever the caller adds or removes.
     */
    private final ArrayList reminders;
    private final ReminderActionListener listener;

    public ReminderAdapter(Activity activity, ArrayList reminders, ReminderActionListener listener) {
        this.activity = activity;
        this.reminders = reminders;
        this.listener = listener;
    }

    /**
     * Picks the drawable by matching the category to an ExerciseType name without regard to case,
     * so "walking" gives the walking icon; a category that matches nothing gets the heart-rate
     * icon.
     */
    private int iconFor(String category) {
        if (category.equalsIgnoreCase(ExerciseType.WALKING.toString())) {
            return R.drawable.ic_walking;
        } else if (category.equalsIgnoreCase(ExerciseType.MEASURE_HEART_RATE.toString())) {
            return R.drawable.ic_heart_rate;
        } else if (category.equalsIgnoreCase(ExerciseType.CYCLING.toString())) {
            return R.drawable.ic_cycling;
        } else if (category.equalsIgnoreCase(ExerciseType.EYE_EXERCISES.toString())) {
            return R.drawable.ic_eye_exercises;
        }
        return R.drawable.ic_heart_rate;
    }

    /**
     * Uses the same case-insensitive matching as iconFor, but a category that matches nothing gets
     * the walking title string.
     */
    private String titleFor(String category) {
        if (category.equalsIgnoreCase(ExerciseType.WALKING.toString())) {
            return activity.getResources().getString(R.string.walking);
        } else if (category.equalsIgnoreCase(ExerciseType.MEASURE_HEART_RATE.toString())) {
            return activity.getResources().getString(R.string.measure_heart_rate);
        } else if (category.equalsIgnoreCase(ExerciseType.CYCLING.toString())) {
            return activity.getResources().getString(R.string.cycling);
        } else if (category.equalsIgnoreCase(ExerciseType.EYE_EXERCISES.toString())) {
            return activity.getResources().getString(R.string.eye_exercises);
        }
        return activity.getResources().getString(R.string.walking);
    }

    /**
     * Reports the new switch state as the text "true" or "false".
     */
    private void onToggle(int index, CompoundButton buttonView, boolean isChecked) {
        listener.onAction(index, String.valueOf(isChecked));
    }

    /**
     * Reports a tap on delete as the action "clickDelete".
     */
    private void onDelete(int index, View v) {
        listener.onAction(index, "clickDelete");
    }

    /**
     * Reads the holder's current adapter position instead of the i argument, and both listeners
     * capture that position, so each callback names the row index as it was when bound.
     */
    public void bindReminder(ReminderViewHolder vh, int i) {
        int position = vh.getAdapterPosition();
        vh.iconView.setImageResource(iconFor(((Reminder) reminders.get(position)).getCategory()));
        vh.titleView.setText(titleFor(((Reminder) reminders.get(position)).getCategory()));
        vh.timeView.setText(String.valueOf(((Reminder) reminders.get(position)).getTime()));
        vh.daysView.setText(String.valueOf(((Reminder) reminders.get(position)).getDaysName()));
        // Set both ways because recycled rows keep the previous row's switch state; the previous
        // row's listener is removed first so that setting it reports no toggle.
        vh.enabledSwitch.setOnCheckedChangeListener(null);
        if (((Reminder) reminders.get(position)).isEnabled()) {
            vh.enabledSwitch.setChecked(true);
        } else {
            vh.enabledSwitch.setChecked(false);
        }
        vh.enabledSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onToggle(position, buttonView, isChecked));
        vh.deleteButton.setOnClickListener(view -> onDelete(position, view));
    }

    @Override
    public ReminderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ReminderViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_reminder, parent, false));
    }

    @Override
    public int getItemCount() {
        return reminders.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindReminder((ReminderViewHolder) holder, position);
    }

    /**
     * Caches the row's child views so that each bind skips findViewById.
     */
    class ReminderViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iconView;
        private final TextView titleView;
        private final TextView timeView;
        private final TextView daysView;
        private final Switch enabledSwitch;
        private final ImageView deleteButton;

        public ReminderViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.reminder_icon);
            titleView = view.findViewById(R.id.reminder_title);
            timeView = view.findViewById(R.id.reminder_time);
            daysView = view.findViewById(R.id.reminder_days);
            enabledSwitch = view.findViewById(R.id.reminder_switch);
            deleteButton = view.findViewById(R.id.reminder_delete);
        }
    }
}
