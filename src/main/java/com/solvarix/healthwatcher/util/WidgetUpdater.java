package com.solvarix.healthwatcher.util;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

public abstract class WidgetUpdater {

    /**
     * Refreshes every placed instance of HeartRateWidgetProvider. Errors are printed and do not
     * propagate.
     */
    public static void updateAllWidgets(Context context) {
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] iDmesAllWidget = appWidgetManager.getAppWidgetIds(
                    new ComponentName(context.getApplicationContext(), HeartRateWidgetProvider.class)
            );

            for (int j : iDmesAllWidget) {
                // Views are built once per widget id, so the database is queried once per widget.
                // A null result leaves that widget showing its previous content.
                RemoteViews notesRemoteView = HeartRateWidgetProvider.buildRemoteViews(context);

                if (notesRemoteView != null) {
                    appWidgetManager.updateAppWidget(j, notesRemoteView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
