/*
 * Fills four number fields from ProfileStore for the user named by the "Usr" extra. When either
 * measurement button is tapped, it checks that every field holds digits, saves the trimmed values
 * for that user, and starts the chosen measurement with the same "Usr" extra. Invalid input stays
 * on this screen and saves nothing.
 */
package com.solvarix.healthwatcher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import profile.ProfileStore;
import com.solvarix.healthwatcher.R;

/**
 * The start of the vital-signs and blood-pressure measurements: shows the user's profile from
 * ProfileStore, and stores it before either measurement starts with the user name "Usr".
 */
public class StartVitalSigns extends Activity {
    /**
     * Built in a field initializer, before the activity has a context attached; this works only
     * because ProfileStore uses the context inside its calls.
     */
    private final ProfileStore profileStore = new ProfileStore(this);
    private String userName;
    private EditText heightField, weightField, ageField, genderField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_vital_signs);
        // Null when the intent has no "Usr" extra; ProfileStore then keys the entries with the
        // text "null".
        userName = getIntent().getStringExtra("Usr");
        heightField = findViewById(R.id.edit_height);
        weightField = findViewById(R.id.edit_weight);
        ageField = findViewById(R.id.edit_age);
        genderField = findViewById(R.id.edit_gender);
        // A field never saved reads back as an empty string, so a new user sees blank fields.
        heightField.setText(profileStore.getHeight(userName));
        weightField.setText(profileStore.getWeight(userName));
        ageField.setText(profileStore.getAge(userName));
        genderField.setText(profileStore.getGender(userName));
        findViewById(R.id.btn_vital_signs).setOnClickListener(v -> start(VitalSignsProcess.class));
        findViewById(R.id.btn_blood_pressure).setOnClickListener(v -> start(BloodPressureProcess.class));
    }

    /**
     * Starts nothing, and says why, while a field is empty or not a whole number.
     */
    private void start(Class<?> measurement) {
        for (EditText field : new EditText[]{heightField, weightField, ageField, genderField}) {
            // Java's \d matches ASCII digits only, so "72" and " 72 " pass while "", "-5", "1.5"
            // and "72 kg" fail; the first failing field, in order, is named.
            if (!field.getText().toString().trim().matches("\\d+")) {
                Toast.makeText(this, "Enter " + field.getHint() + " as a whole number", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Saved only after all four fields pass, and before the measurement starts, so the next
        // screen can read the new values.
        profileStore.save(userName, heightField.getText().toString().trim(), weightField.getText().toString().trim(),
                ageField.getText().toString().trim(), genderField.getText().toString().trim());
        Intent intent = new Intent(this, measurement);
        intent.putExtra("Usr", userName);
        startActivity(intent);
    }
}
