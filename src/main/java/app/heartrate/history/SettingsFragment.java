/*
 * Builds the settings screen: the age and measuring-time spinners, a sound switch, a reminder
 * counter and buttons for feedback, rating, sharing, terms, export, the widget prompt and adding
 * reminders. onCreateView wires every control and restores saved values from the "heart"
 * preferences through PrefsHelper. Each control writes its own key back when it changes. Age is
 * stored as age minus one, which matches the spinner position; the measuring time is stored as an
 * index into MEASURE_TIME_OPTIONS. showAgePicker is a static alternative for picking the age,
 * which writes to whatever SharedPreferences the caller passes in.
 */
package app.heartrate.history;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.solvarix.healthwatcher.HeartMainActivity;
import com.solvarix.healthwatcher.activity.WebViewActivity;
import com.solvarix.healthwatcher.reminder.AddHealthRemindersActivity;

import java.util.ArrayList;
import java.util.List;

import ads.AdHelper;
import app.heartrate.DialogUtils;
import app.heartrate.PrefsHelper;
import app.reminder.Reminder;
import app.reminder.ReminderDatabase;
import database.DatabaseHelper;
import com.solvarix.healthwatcher.R;

public class SettingsFragment extends Fragment {
    /**
     * These values are what the rate spinner shows; the "msrt" preference stores the chosen index,
     * not the value.
     */
    public static int[] MEASURE_TIME_OPTIONS = new int[]{25, 30, 35, 40};
    /**
     * Stored as 24, because age preferences hold the age minus one.
     */
    public static int DEFAULT_AGE = 25;
    private Spinner ageSpinner, rateSpinner;

    private void openAddReminders(View v) {
        Activity activity = getActivity();
        // From API 33 onward, posting notifications needs a runtime permission, so the reminders
        // screen opens directly only when it is already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                // When the permission is missing, it is requested with code 1005 and the reminders
                // screen is not started during this call.
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1005);
            } else {
                activity.startActivity(new Intent(activity, AddHealthRemindersActivity.class));
            }
        } else {
            activity.startActivity(new Intent(activity, AddHealthRemindersActivity.class));
        }
    }

    private void setupSwitch(SwitchCompat switchCompat, String key, boolean defaultValue) {
        // defaultValue selects which getter runs, and so what an unset key reads as.
        boolean flag = defaultValue
                ? PrefsHelper.getBooleanOrTrue(getActivity(), "heart", key)
                : PrefsHelper.getBooleanOrFalse(getActivity(), "heart", key);
        if (flag) {
            switchCompat.setChecked(true);
        } else {
            switchCompat.setChecked(false);
        }
        // The listener is attached after setChecked, so restoring the saved state does not write
        // it back through onSwitchChanged.
        switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onSwitchChanged(key, buttonView, isChecked);
        });
    }

    private void bindWidgetClick(View rootView) {
        rootView.findViewById(R.id.btn_widget).setOnClickListener(v -> {
            openWidgetPrompt(v);
        });
    }

    private static void saveAge(NumberPicker np, Button view, SharedPreferences sharedPreferences, final DialogInterface dialogInterface, int i) {
        try {
            // Clearing focus makes the NumberPicker accept any typed text before getValue is read.
            np.clearFocus();
            if (view != null)
                view.setText(DialogUtils.numberFormat.format(np.getValue()));
            // A picker value of 30 is stored as 29, the same scale as the age spinner position.
            sharedPreferences.edit().putInt("age", np.getValue() - 1).apply();
            // Reached only if the earlier steps succeed; an exception leaves the dialog open and
            // is only printed.
            dialogInterface.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateReminderCount(View rootView) {
        ReminderDatabase db = new ReminderDatabase(getActivity());
        List<Reminder> reminders = db.getAllReminders();
        int count = 0;
        // A null or empty list leaves the count at 0; only enabled reminders are counted.
        if (reminders != null && !reminders.isEmpty()) {
            for (int i = 0; i < reminders.size(); i++) {
                if (reminders.get(i).isEnabled()) count++;
            }
        }
        TextView txtCount = rootView.findViewById(R.id.txt_reminder_count);
        txtCount.setText(String.valueOf(count));
    }

    /**
     * Static so any activity can show it; the chosen age goes to the passed preferences and, if
     * the button is not null, to the button's text.
     */
    public static void showAgePicker(final Activity activity, final SharedPreferences sharedPreferences, final Button agePickerButton) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.picker_dialog);
        LayoutInflater inflater = activity.getLayoutInflater();
        final View dialogLayout = inflater.inflate(R.layout.dialog_age_picker, null);
        final NumberPicker picker = dialogLayout.findViewById(R.id.age_picker);

        picker.setMinValue(1);
        picker.setMaxValue(120);
        // Adds one to the stored value; with no saved age, 24 + 1 opens the picker at 25.
        picker.setValue(sharedPreferences.getInt("age", DEFAULT_AGE - 1) + 1);

        builder.setView(dialogLayout);
        builder.setTitle(R.string.select_age);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            saveAge(picker, agePickerButton, sharedPreferences, dialog, which);
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        Dialog dialog = builder.create();
        // The window is requested with the soft keyboard visible, so the age can be typed into the
        // picker.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
    }

    private void bindExportClick(View rootView) {
        rootView.findViewById(R.id.btn_export).setOnClickListener(v -> {
            exportRecords(v);
        });
    }

    public static Fragment newInstance() {
        return new SettingsFragment();
    }

    private void openWidgetPrompt(View v) {
        DialogUtils.showWidgetPrompt(getActivity());
    }

    private void exportRecords(View v) {
        HeartMainActivity activity = (HeartMainActivity) getActivity();
        // The activity is null once the fragment is detached; the cast means the host must be a
        // HeartMainActivity.
        if (activity != null) {
            activity.exportData(getString(R.string.export_data), new DatabaseHelper(activity));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters come from whatever container later holds
        // the view.
        View rootView = inflater.inflate(R.layout.fragment_settings, null);
        // The ad container belongs to the host activity's layout and is hidden before the banner
        // load is started.
        LinearLayout adContainer = getActivity().findViewById(R.id.ad_container);
        adContainer.setVisibility(View.GONE);
        AdHelper.loadNativeBanner(getActivity(), adContainer);

        rootView.findViewById(R.id.btn_privacy).setOnClickListener(view -> openPrivacyPolicy(view));
        rootView.findViewById(R.id.btn_web).setOnClickListener(view -> openWebView(view));

        ageSpinner = rootView.findViewById(R.id.spinner_age);

        List<String> ageList = new ArrayList<>();
        // Produces 119 entries for ages 1 to 119, so spinner position p stands for age p + 1.
        for (int i = 1; i < 120; i++) {
            ageList.add("  " + DialogUtils.numberFormat.format(i) + "  ");
        }

        ArrayAdapter<String> ageAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_age_spinner, R.id.txt_age_item, ageList);
        ageSpinner.setAdapter(ageAdapter);

        ageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is saved as is; choosing age 30 (position 29) stores 29.
                PrefsHelper.putInt(getActivity(), "heart", "age", position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        int savedAge = PrefsHelper.getIntOrDefault(getActivity(), "heart", "age", DEFAULT_AGE - 1);
        // With nothing saved, position 24 is selected, which shows age 25.
        ageSpinner.setSelection(savedAge);

        rateSpinner = rootView.findViewById(R.id.spinner_rate);

        List<String> ratesList = new ArrayList<>();
        for (int i = 0; i < MEASURE_TIME_OPTIONS.length; i++) {
            ratesList.add(" " + MEASURE_TIME_OPTIONS[i] + " " + getString(R.string.measure_unit));
        }

        ArrayAdapter<String> rateAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_rate_spinner, R.id.txt_rate_item, ratesList);
        rateSpinner.setAdapter(rateAdapter);

        rateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PrefsHelper.putInt(getActivity(), "heart", "msrt", position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Index 1 selects the second MEASURE_TIME_OPTIONS entry, 30.
        int savedMsrt = PrefsHelper.getIntOrDefault(getActivity(), "heart", "msrt", 1);
        // The saved index must stay below MEASURE_TIME_OPTIONS.length, because it is used directly
        // as a spinner position.
        rateSpinner.setSelection(savedMsrt);

        SwitchCompat soundSwitch = rootView.findViewById(R.id.switch_sound);
        // Sound reads as on until the user turns it off.
        setupSwitch(soundSwitch, "sound", true);

        // The feedback and contact buttons share a single handler.
        View.OnClickListener emailListener = this::sendFeedbackEmail;
        rootView.findViewById(R.id.btn_feedback).setOnClickListener(emailListener);
        rootView.findViewById(R.id.btn_contact).setOnClickListener(emailListener);
        rootView.findViewById(R.id.btn_rate_app).setOnClickListener(v -> {
            openStoreRating(v);
        });

        rootView.findViewById(R.id.btn_share).setOnClickListener(v -> {
            shareApp(v);
        });

        rootView.findViewById(R.id.btn_terms).setOnClickListener(v -> {
            openTerms(v);
        });

        rootView.findViewById(R.id.btn_add_reminder).setOnClickListener(v -> {
            openAddReminders(v);
        });

        // The enabled count is computed once per view creation.
        updateReminderCount(rootView);
        bindWidgetClick(rootView);
        bindExportClick(rootView);

        return rootView;
    }

    private void openPrivacyPolicy(View v) {
        DialogUtils.showBottomSheet(getActivity());
    }

    private void openWebView(View v) {
        Intent i = new Intent(getActivity(), WebViewActivity.class);
        // Starts the web view activity in a new task.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    private void sendFeedbackEmail(View v) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", "support@app.example", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject));
        startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
    }

    private void openStoreRating(View v) {
        // If no installed app handles the market scheme, startActivity throws, and the exception
        // is only printed.
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("market://details?id=com.example.heartmonitor"));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void shareApp(View v) {
        // The store link is appended straight after the shared text string, with no separator
        // added here.
        String shareText = getString(R.string.share_text) + "https://play.google.com/store/apps/details?id=com.example.heartmonitor";
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_via)));
    }

    private void openTerms(View v) {
        DialogUtils.showInfoSheet(getActivity());
    }

    /**
     * Writes to the same "heart" key that setupSwitch read when the view was built.
     */
    private void onSwitchChanged(String key, CompoundButton compoundButton, boolean flag) {
        if (flag) {
            PrefsHelper.putBoolean(getActivity(), "heart", key, true);
        } else {
            PrefsHelper.putBoolean(getActivity(), "heart", key, false);
        }
    }
}
