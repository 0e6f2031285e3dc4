/*
 * Lets the user list, add, switch on or off and delete timed health reminders. onCreate loads the
 * stored reminders from ReminderDatabase into the shared reminders list and shows either that list
 * or an empty state. The add button first checks exact-alarm permission, then opens a two-page
 * bottom sheet: the first page picks a category and a time, the second picks repeat days.
 * Confirming the second page saves the reminder, appends it to the list the adapter shows and
 * schedules it through ReminderScheduler. Switch and delete actions from the adapter come back
 * through a listener that updates the database, the list and the alarm together.
 */
package com.solvarix.healthwatcher.reminder;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.shawnlin.numberpicker.NumberPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import com.solvarix.healthwatcher.R;

import app.heartrate.DialogUtils;
import app.reminder.ExerciseType;
import app.reminder.PreferenceStore;
import app.reminder.Reminder;
import app.reminder.ReminderActionListener;
import app.reminder.ReminderAdapter;
import app.reminder.ReminderDatabase;
import app.reminder.ReminderScheduler;

/**
 * The activity is the one click listener for the screen and for every control in the bottom sheet,
 * and onClick routes each tap by view id.
 */
public class AddHealthRemindersActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout addReminderButton, repeatDaysLayout, timePickerLayout, reminderListLayout,emptyStateLayout;
    private ImageView backButton, walkingIcon, heartRateIcon, cyclingIcon, eyeExerciseIcon;
    private TextView confirmText, titleText;
    private RecyclerView reminderRecyclerView;
    private LinearLayout walkingCategoryLayout,heartRateCategoryLayout,cyclingCategoryLayout,eyeExerciseCategoryLayout;
    /**
     * Category given to the next reminder. onCreate sets it to WALKING and only category taps
     * change it, so it carries over from one sheet to the next.
     */
    private ExerciseType selectedCategory;
    private BottomSheetDialog bottomSheetDialog;
    private ReminderDatabase reminderDatabase;
    /**
     * The same list instance is handed to ReminderAdapter in setupRecyclerView. Every add or
     * remove here must therefore be followed by an adapter notify call, or the rows and positions
     * drift out of step.
     */
    private ArrayList reminders;
    private ReminderAdapter reminderAdapter;
    private NumberPicker hourPicker, minutePicker;
    private ImageView hourDecreaseButton, hourIncreaseButton, minuteDecreaseButton, minuteIncreaseButton;
    private LinearLayout dayOneRow,dayTwoRow,dayThreeRow,dayFourRow,daySixRow,dayFiveRow,daySevenRow;
    private RadioButton dayOneRadio,dayTwoRadio,dayThreeRadio,dayFourRadio,dayFiveRadio,daySixRadio,daySevenRadio;
    /**
     * Hour 0-23 and minute 0-59 currently shown in the pickers. Both the picker listeners and the
     * plus/minus buttons in onClick keep them in sync.
     */
    private int selectedHour,selectedMinute;
    private AlarmManager alarmManager;
    /**
     * False while the sheet shows the time page. True once the first confirm has moved it to the
     * repeat-days page, after which the next confirm saves.
     */
    private boolean isTimeConfirmed=false;
    private PreferenceStore preferences;
    /**
     * Created on demand by scheduleAlarm or by the adapter listener. removeReminder depends on one
     * of these having run first.
     */
    private ReminderScheduler reminderScheduler;


    /**
     * Builds a new scheduler on each call and leaves it in the field for later cancel calls.
     * scheduleIfEnabled decides from the reminder itself whether an alarm is set.
     */
    private void scheduleAlarm(Reminder reminder) {
        reminderScheduler = new ReminderScheduler(this);
        reminderScheduler.scheduleIfEnabled(reminder);
    }


    /**
     * Inflates and shows a new sheet on every call, then rebinds all sheet view fields to it,
     * replacing views from any earlier sheet. Every view found here except dismiss is used without
     * a null check, so the layout must contain all of them.
     */
    private void setupBottomSheet() {
        // Each new sheet starts on the time page.
        isTimeConfirmed=false;

        bottomSheetDialog = createBottomSheet(AddHealthRemindersActivity.this, R.layout.bs_add_reminder);
        bottomSheetDialog.show();

        ImageView dismiss = bottomSheetDialog.findViewById(R.id.dismiss);
        walkingCategoryLayout = bottomSheetDialog.findViewById(R.id.walkingCategoryLayout);
        heartRateCategoryLayout = bottomSheetDialog.findViewById(R.id.heartRateCategoryLayout);
        cyclingCategoryLayout = bottomSheetDialog.findViewById(R.id.cyclingCategoryLayout);
        eyeExerciseCategoryLayout = bottomSheetDialog.findViewById(R.id.eyeExerciseCategoryLayout);
        walkingIcon = bottomSheetDialog.findViewById(R.id.walkingIcon);
        heartRateIcon = bottomSheetDialog.findViewById(R.id.heartRateIcon);
        cyclingIcon = bottomSheetDialog.findViewById(R.id.cyclingIcon);
        eyeExerciseIcon = bottomSheetDialog.findViewById(R.id.eyeExerciseIcon);
        confirmText = bottomSheetDialog.findViewById(R.id.confirmText);
        timePickerLayout = bottomSheetDialog.findViewById(R.id.timePickerLayout);
        repeatDaysLayout = bottomSheetDialog.findViewById(R.id.repeatDaysLayout);
        hourDecreaseButton = bottomSheetDialog.findViewById(R.id.hourDecreaseButton);
        hourIncreaseButton = bottomSheetDialog.findViewById(R.id.hourIncreaseButton);
        minuteDecreaseButton = bottomSheetDialog.findViewById(R.id.minuteDecreaseButton);
        minuteIncreaseButton = bottomSheetDialog.findViewById(R.id.minuteIncreaseButton);
        // The plus/minus buttons, the day rows, the category cards and confirm all route to
        // onClick.
        hourDecreaseButton.setOnClickListener(this);
        hourIncreaseButton.setOnClickListener(this);
        minuteDecreaseButton.setOnClickListener(this);
        minuteIncreaseButton.setOnClickListener(this);

        dayOneRow = bottomSheetDialog.findViewById(R.id.dayOneRow);
        dayTwoRow = bottomSheetDialog.findViewById(R.id.dayTwoRow);
        dayThreeRow = bottomSheetDialog.findViewById(R.id.dayThreeRow);
        dayFourRow = bottomSheetDialog.findViewById(R.id.dayFourRow);
        dayFiveRow = bottomSheetDialog.findViewById(R.id.dayFiveRow);
        daySixRow = bottomSheetDialog.findViewById(R.id.daySixRow);
        daySevenRow = bottomSheetDialog.findViewById(R.id.daySevenRow);
        dayOneRow.setOnClickListener(this);
        dayTwoRow.setOnClickListener(this);
        dayThreeRow.setOnClickListener(this);
        dayFourRow.setOnClickListener(this);
        daySixRow.setOnClickListener(this);
        dayFiveRow.setOnClickListener(this);
        daySevenRow.setOnClickListener(this);

        dayOneRadio = bottomSheetDialog.findViewById(R.id.dayOneRadio);
        dayTwoRadio = bottomSheetDialog.findViewById(R.id.dayTwoRadio);
        dayThreeRadio = bottomSheetDialog.findViewById(R.id.dayThreeRadio);
        dayFourRadio = bottomSheetDialog.findViewById(R.id.dayFourRadio);
        dayFiveRadio = bottomSheetDialog.findViewById(R.id.dayFiveRadio);
        daySixRadio = bottomSheetDialog.findViewById(R.id.daySixRadio);
        daySevenRadio = bottomSheetDialog.findViewById(R.id.daySevenRadio);

        // The time page is visible and the repeat-days page stays hidden until the first confirm.
        timePickerLayout.setVisibility(View.VISIBLE);
        repeatDaysLayout.setVisibility(View.GONE);

        hourPicker = bottomSheetDialog.findViewById(R.id.hourPicker);
        minutePicker = bottomSheetDialog.findViewById(R.id.minutePicker);

        hourPicker.setFadingEdgeEnabled(false);
// Resources.getFont exists only from API 26. Below that, the pickers keep their default font and
// wrap setting.
if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    Typeface typeface = getResources().getFont(R.font.inter_extra_bold);

    hourPicker.setTypeface(typeface);
    hourPicker.setSelectedTypeface(typeface);
    hourPicker.setScrollerEnabled(true);
    hourPicker.setWrapSelectorWheel(true);
    minutePicker.setTypeface(typeface);
    minutePicker.setSelectedTypeface(typeface);
}

        // The pickers open at the current local time, so 14:05 gives hour 14 and minute 5. The
        // fields start from the same values, so the plus/minus buttons step from there.
        Calendar calendar = Calendar.getInstance();
        selectedHour = calendar.get(Calendar.HOUR_OF_DAY);
        selectedMinute = calendar.get(Calendar.MINUTE);

        hourPicker.setValue(selectedHour);
        minutePicker.setValue(selectedMinute);

        // Keeps selectedHour and selectedMinute current when the user scrolls a picker instead of
        // using the buttons.
        hourPicker.setOnValueChangedListener(this::onHourChanged);
        minutePicker.setOnValueChangedListener(this::onMinuteChanged);

        walkingCategoryLayout.setOnClickListener(this);
        heartRateCategoryLayout.setOnClickListener(this);
        cyclingCategoryLayout.setOnClickListener(this);
        eyeExerciseCategoryLayout.setOnClickListener(this);
        confirmText.setOnClickListener(this);
        // Only the close icon is null-checked; without it the sheet still closes by other means.
        if (dismiss != null) {
            dismiss.setOnClickListener(this::dismissBottomSheet);
        }
    }

    /**
     * Resets all four cards and icons to their unselected drawables, then marks the given pair
     * green. Resetting first ensures only one card looks selected. This changes appearance only;
     * the caller sets selectedCategory.
     */
    private void selectCategory(LinearLayout categoryLayout, ImageView categoryIcon) {
        walkingCategoryLayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_card, null));
        heartRateCategoryLayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_card, null));
        cyclingCategoryLayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_card, null));
        eyeExerciseCategoryLayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_card, null));

        walkingIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.image_background, null));
        heartRateIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.image_background, null));
        cyclingIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.image_background, null));
        eyeExerciseIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.image_background, null));

        categoryLayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.image_background_green_border, null));
        categoryIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.image_background_green, null));
    }
    /**
     * Paints the status bar white and adds the light-status-bar flag so system icons draw dark on
     * it. The flag is OR-ed into the existing visibility bits, so other flags stay set.
     */
    private void makeStatusBarLight() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int color = getResources().getColor(R.color.white);
        window.setStatusBarColor(color);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }

    /**
     * Only Yes calls removeReminder, with the adapter position captured when the dialog was built.
     * Cancel just closes the dialog.
     */
    private void confirmDelete(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.delete_reminder));
        builder.setMessage(R.string.do_you_want_to_delete_this_reminder);

        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeReminder(position);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Saves a reminder, shows it and schedules it.
     */
    private void addReminder(String category, String time, String days, boolean isNotificationEnabled) {
        Log.d("reminder", "selectedCategory : " + category);

        // Increments the stored counter and reads it back, so a stored 4 becomes 5. The value 5 is
        // then the id for both the database row and the alarm below, and each add uses up one id.
        preferences.saveInt("reminderId", preferences.readInt("reminderId") + 1);
        if (reminders == null) {
            reminders = new ArrayList<>();
        }

        Reminder reminder = new Reminder(preferences.readInt("reminderId"), category, time, days, isNotificationEnabled);
        reminderDatabase.saveReminder(reminder);
        reminders.add(reminder);

        // A size of 1 means the list was empty before this add, and onCreate built no adapter in
        // that case. So the RecyclerView is set up now and the empty state is swapped for the
        // list. Otherwise the existing adapter is refreshed.
        if (reminders.size() == 1) {
            setupRecyclerView(reminders);
            if (reminderListLayout.getVisibility() != View.VISIBLE) {
                reminderListLayout.setVisibility(View.VISIBLE);
                emptyStateLayout.setVisibility(View.GONE);
            }
        } else {
            if (reminderAdapter != null) {
                reminderAdapter.notifyDataSetChanged();
            }
        }
        // Schedules a separate Reminder object with the same id and fields as the saved one, so
        // the alarm matches the stored row.
        scheduleAlarm(new Reminder(preferences.readInt("reminderId"), category, time, days, isNotificationEnabled));
        DialogUtils.requestWidgetIfNotConfigured(this);
    }

    /**
     * From API 31, exact alarms need the user's grant. Without it, the sheet does not open and the
     * user is offered the system settings screen, so adding must be retried after granting. Older
     * versions open the sheet directly.
     */
    private void checkExactAlarmPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!alarmManager.canScheduleExactAlarms()) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.permission_required)
                        .setMessage(R.string.exact_alarm_permission_required_message)
                        .setPositiveButton(R.string.go_to_settings, (dialog, which) -> onExactAlarmPermissionConfirmed(dialog, which))
                        .setNegativeButton(R.string.not_now, null)
                        .show();
            } else {
                setupBottomSheet();
            }
        } else {
            setupBottomSheet();
        }
    }

    /**
     * Needs initViews to have run, since it uses the fields that method assigns.
     */
    private void setClickListeners() {
        backButton.setOnClickListener(this);
        addReminderButton.setOnClickListener(this);
    }

    /**
     * The alarm is cancelled and the row deleted before the list entry is removed, because both
     * steps read the reminder at position. notifyItemRangeChanged then rebinds the rows from
     * position onward, so the positions they report back match the shortened list again.
     */
    private void removeReminder(int position) {
        reminderScheduler.cancelReminder((Reminder) reminders.get(position));
        reminderDatabase.deleteReminder(((Reminder) reminders.get(position)).getReminderId());
        reminders.remove(position);
        reminderAdapter.notifyItemRemoved(position);
        reminderAdapter.notifyItemRangeChanged(position, reminders.size());
    }
    /**
     * Collects the localized names of the checked days, in the fixed order of the checks below. It
     * joins them with commas and no spaces, so two checked days give the two names with a single
     * comma between them. With nothing checked it returns an empty string, which onClick rejects.
     */
    private String buildSelectedDays() {
        ArrayList<String> selectedDays = new ArrayList<>();

        if(dayOneRadio.isChecked()) {
            selectedDays.add(getResources().getString(R.string.sunday));
        }
        if(dayTwoRadio.isChecked()) {
            selectedDays.add(getResources().getString(R.string.monday));
        }
        if(dayThreeRadio.isChecked()) {
            selectedDays.add(getResources().getString(R.string.tuesday));
        }
        if(dayFourRadio.isChecked()) {
            selectedDays.add(getResources().getString(R.string.wednesday));
        }
        if(dayFiveRadio.isChecked()) {
            selectedDays.add(getResources().getString(R.string.thursday));
        }
        if(daySixRadio.isChecked()) {
            selectedDays.add(getResources().getString(R.string.saturday));
        }
        if(daySevenRadio.isChecked()) {
            selectedDays.add(getResources().getString(R.string.friday));
        }

        StringBuilder daysBuilder = new StringBuilder();
        // Adds a comma only between items, never a trailing one.
        for (int i = 0; i < selectedDays.size(); i++) {
            daysBuilder.append(selectedDays.get(i));
            if (i < selectedDays.size() - 1) {
                daysBuilder.append(",");
            }
        }
        return daysBuilder.toString();
    }

    /**
     * Binds the activity layout's views. timePickerLayout and repeatDaysLayout are found here in
     * the activity layout and later rebound to the sheet's own views by setupBottomSheet.
     */
    private void initViews() {
        backButton = findViewById(R.id.backButton);
        backButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.b, null));

        titleText = findViewById(R.id.titleText);
        titleText.setText(getResources().getString(R.string.add_reminder));

        addReminderButton = findViewById(R.id.addReminderButton);
        timePickerLayout = findViewById(R.id.timePickerLayout);
        repeatDaysLayout = findViewById(R.id.repeatDaysLayout);
        emptyStateLayout = findViewById(R.id.emptyStateLayout);
        reminderListLayout = findViewById(R.id.reminderListLayout);
        reminderRecyclerView = findViewById(R.id.reminderRecyclerView);
    }

    /**
     * Callback for the permission prompt's positive button; the dialog and button arguments are
     * not used.
     */
    private void onExactAlarmPermissionConfirmed(DialogInterface dialog, int which) {
        openExactAlarmSettings(this);
    }

    /**
     * Formatting to two digits and parsing back gives newVal unchanged: 7 becomes "07" and then 7.
     * The zero-padding is applied again when onClick builds the time string.
     */
    private void onHourChanged(NumberPicker picker, int oldVal, int newVal) {
        String formattedHour = String.format(Locale.ENGLISH, "%02d", newVal);
        selectedHour = Integer.parseInt(formattedHour);
    }

    /**
     * Same round trip as for hours, so 5 is stored as 5.
     */
    private void onMinuteChanged(NumberPicker picker, int oldVal, int newVal) {
        String formattedMinute = String.format(Locale.ENGLISH, "%02d", newVal);
        selectedMinute = Integer.parseInt(formattedMinute);
    }

    /**
     * Dismisses only when a sheet exists and is showing, so a second tap does nothing.
     */
    private void dismissBottomSheet(View v) {
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        }
    }

    /**
     * Inflates the layout with no parent, wraps it in a themed BottomSheetDialog and forces the
     * expanded state so the sheet opens at full height. setContentView must come first, because
     * the view's parent, which BottomSheetBehavior is read from, exists only after it.
     */
    public static BottomSheetDialog createBottomSheet(Activity activity, int layoutId) {
        View view = LayoutInflater.from(activity).inflate(layoutId, null);
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity, R.style.AppBottomSheetDialogTheme);
        bottomSheetDialog.setContentView(view);
        BottomSheetBehavior.from((View) view.getParent()).setState(BottomSheetBehavior.STATE_EXPANDED);
        return bottomSheetDialog;
    }

    /**
     * Opens the system screen that grants exact alarms to this app, addressed with a package: URI.
     * Below API 31 it does nothing.
     */
    public void openExactAlarmSettings(Context context) {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            intent.setAction(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            context.startActivity(intent);
        }
    }

    /**
     * The action string is either "clickDelete" or the text of a boolean for the row's switch.
     * Boolean.parseBoolean returns true only for "true" in any letter case, so any other string
     * disables the reminder.
     */
    public void setupRecyclerView(ArrayList reminders) {
        reminderAdapter = new ReminderAdapter(this, reminders, new ReminderActionListener() {
            @Override
            public void onAction(int position, String action) {
                // Makes sure a scheduler exists before any cancel, including the one
                // removeReminder makes after the delete dialog.
                if(reminderScheduler == null){
                    reminderScheduler = new ReminderScheduler(AddHealthRemindersActivity.this);
                }

                if (action.equals("clickDelete")) {
                    confirmDelete(position);
                } else {
                    ((Reminder) reminders.get(position)).setEnabled(Boolean.parseBoolean(action));
                    reminderDatabase.saveReminder((Reminder) reminders.get(position));
                    if (!Boolean.parseBoolean(action)) {
                        reminderScheduler.cancelReminder((Reminder) reminders.get(position));
                    } else {
                        scheduleAlarm((Reminder) reminders.get(position));
                    }
                }
            }
        });
        reminderRecyclerView.setAdapter(reminderAdapter);
        reminderRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }
    @Override
    public void onClick(View view) {
        if(view.getId()== R.id.backButton) {
            onBackPressed();
        } else if (view.getId()== R.id.addReminderButton) {
            checkExactAlarmPermission();
        }  else if (view.getId() == R.id.walkingCategoryLayout) {
            selectedCategory = ExerciseType.WALKING;
            selectCategory(walkingCategoryLayout, walkingIcon);
        } else if (view.getId() == R.id.heartRateCategoryLayout) {
            selectedCategory = ExerciseType.MEASURE_HEART_RATE;
            selectCategory(heartRateCategoryLayout, heartRateIcon);
        } else if (view.getId() == R.id.cyclingCategoryLayout) {
            selectedCategory = ExerciseType.CYCLING;
            selectCategory(cyclingCategoryLayout, cyclingIcon);
        }else if (view.getId() == R.id.eyeExerciseCategoryLayout) {
            selectedCategory = ExerciseType.EYE_EXERCISES;
            selectCategory(eyeExerciseCategoryLayout, eyeExerciseIcon);
        } else if (view.getId() == R.id.dayOneRow) {
            // Each day row toggles its radio button, so tapping a checked day unchecks it. A
            // RadioButton tapped directly only ever checks itself.
            if(dayOneRadio.isChecked()){
                dayOneRadio.setChecked(false);
            } else{
                dayOneRadio.setChecked(true);
            }
        } else if (view.getId() == R.id.dayTwoRow) {
            if(dayTwoRadio.isChecked()){
                dayTwoRadio.setChecked(false);
            } else{
                dayTwoRadio.setChecked(true);
            }
        } else if (view.getId() == R.id.dayThreeRow) {
            if(dayThreeRadio.isChecked()){
                dayThreeRadio.setChecked(false);
            } else{
                dayThreeRadio.setChecked(true);
            }
        } else if (view.getId() == R.id.dayFourRow) {
            if(dayFourRadio.isChecked()){
                dayFourRadio.setChecked(false);
            } else{
                dayFourRadio.setChecked(true);
            }
        } else if (view.getId() == R.id.daySixRow) {
            if(daySixRadio.isChecked()){
                daySixRadio.setChecked(false);
            } else{
                daySixRadio.setChecked(true);
            }
        } else if (view.getId() == R.id.dayFiveRow) {
            if(dayFiveRadio.isChecked()){
                dayFiveRadio.setChecked(false);
            } else{
                dayFiveRadio.setChecked(true);
            }
        } else if (view.getId() == R.id.daySevenRow) {
            if(daySevenRadio.isChecked()){
                daySevenRadio.setChecked(false);
            } else{
                daySevenRadio.setChecked(true);
            }
        } else if (view.getId() == R.id.hourDecreaseButton) {
            // Wraps around: minus at 0 gives 23, and plus at 23 below gives 0. The field changes
            // before the picker, so both show the same value.
            if (selectedHour > 0)
                hourPicker.setValue(--selectedHour);
            else {
                selectedHour = 23;
                hourPicker.setValue(23);
            }
        } else if (view.getId() == R.id.hourIncreaseButton) {
            if (selectedHour < 23)
                hourPicker.setValue(++selectedHour);
            else {
                selectedHour = 0;
                hourPicker.setValue(0);
            }
        }else if (view.getId() == R.id.minuteDecreaseButton) {
            // Same wrap for minutes over 0-59, so minus at 0 gives 59 and plus at 59 gives 0.
            if (selectedMinute > 0)
                minutePicker.setValue(--selectedMinute);
            else {
                selectedMinute = 59;
                minutePicker.setValue(59);
            }
        } else if (view.getId() == R.id.minuteIncreaseButton) {
            if (selectedMinute < 59)
                minutePicker.setValue(++selectedMinute);
            else {
                selectedMinute = 0;
                minutePicker.setValue(0);
            }
        } else if (view.getId() == R.id.confirmText) {
            // The first confirm only switches pages; the second builds the reminder.
            if (!isTimeConfirmed) {
                isTimeConfirmed = true;
                timePickerLayout.setVisibility(View.GONE);
                repeatDaysLayout.setVisibility(View.VISIBLE);
            } else {
                // The time is the zero-padded hour and minute joined by " : ", so 7 and 5 give "07
                // : 05".
                String time = String.format(Locale.ENGLISH, "%02d", selectedHour) + " : "
                        + String.format(Locale.ENGLISH, "%02d", selectedMinute);
                String selectedDays = buildSelectedDays();
                // With no day checked, the sheet stays open and nothing is saved.
                if(selectedDays.equals("")){
                    Toast.makeText(AddHealthRemindersActivity.this, getResources().getString(R.string.days_selection_warning), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                    bottomSheetDialog.dismiss();
                }
                // The sheet is closed before saving, and new reminders always start enabled.
                addReminder(selectedCategory.toString(), time, selectedDays, true);
            }
        }
    }

    /**
     * Order matters here. Views must be bound before listeners are set and before the list or
     * empty state is shown. Preferences must exist before any add reads the id counter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_health_reminder);
        initViews();
        selectedCategory = ExerciseType.WALKING; //set walk as default
        preferences = new PreferenceStore(this);
        makeStatusBarLight();
        setClickListeners();
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        reminderDatabase = new ReminderDatabase(this);
        // When stored reminders exist, the adapter is built now. Otherwise it stays unset until
        // addReminder builds it for the first reminder.
        reminders = reminderDatabase.getAllReminders();
        if (!reminders.isEmpty()) {
            setupRecyclerView(reminders);
            emptyStateLayout.setVisibility(View.GONE);
            reminderListLayout.setVisibility(View.VISIBLE);
        } else {
            emptyStateLayout.setVisibility(View.VISIBLE);
            reminderListLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the database opened in onCreate; the null check covers a destroy before it was
     * created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (reminderDatabase != null) {
            reminderDatabase.close();
        }
    }


}
