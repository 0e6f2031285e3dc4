/*
 * A plain holder, filled by the caller before DatabaseHelper.insert or by DatabaseHelper.query
 * after a read. The three texts are set under one set of names and read under another:
 * setPrimaryValue pairs with getTrend, setSecondaryValue with getLevel, and setConfidence with
 * getNote. The label methods format the timestamp in the default locale and time zone, and
 * getLabel picks its pattern from the flag the query sets.
 */
package model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One saved measurement. The primary option text is stored as mood (the trend), the secondary
 * as status (the level) and the confidence as label (the note).
 */
public class MeasurementRecord {
    private int id;
    private int bpm;
    private String primaryValue;
    private String secondaryValue;
    private String confidence;
    private long timestamp;
    /**
     * False unless set, so a record built by hand labels by date.
     */
    private boolean timeLabels;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBpm() {
        return bpm;
    }

    public void setBpm(int bpm) {
        this.bpm = bpm;
    }

    public String getTrend() {
        return primaryValue;
    }

    public void setPrimaryValue(String primaryValue) {
        this.primaryValue = primaryValue;
    }

    public String getLevel() {
        return secondaryValue;
    }

    public void setSecondaryValue(String secondaryValue) {
        this.secondaryValue = secondaryValue;
    }

    public String getNote() {
        return confidence;
    }

    public void setConfidence(String confidence) {
        this.confidence = confidence;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTimeLabels(boolean timeLabels) {
        this.timeLabels = timeLabels;
    }

    /**
     * The chart's bar label: the time of day for a day's query, the date otherwise.
     */
    public String getLabel() {
        // 24-hour hour and minute when the flag is set, otherwise the day and short month name.
        return timeLabels ? format("HH:mm") : format("dd MMM");
    }

    public String getDateLabel() {
        return format("dd MMM yyyy");
    }

    public String getDateTime() {
        return format("dd MMM yyyy, HH:mm");
    }

    private String format(String pattern) {
        // A new formatter per call, so no SimpleDateFormat instance is shared between threads;
        // month names follow the default locale.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timestamp));
    }
}
