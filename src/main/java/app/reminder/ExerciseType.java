/*
 * Lists the reminder categories; stored category strings are matched against these constant names.
 */
package app.reminder;

public enum ExerciseType {
    WALKING,
    MEASURE_HEART_RATE,
    CYCLING,
    EYE_EXERCISES
}
