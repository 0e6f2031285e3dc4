/*
 * Redraws every placed HeartRateWidgetProvider widget, leaving a widget's earlier content in place
 * when there is no measurement to show.
 */
package com.solvarix.healthwatcher.util;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

public abstract class WidgetUpdater {

    public static void updateAllWidgets(Context context) {
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
                    new ComponentName(context.getApplicationContext(), HeartRateWidgetProvider.class)
            );

            // The views and the database read are rebuilt for each id; with no widget placed, the
            // loop does nothing.
            for (int appWidgetId : appWidgetIds) {
                RemoteViews remoteViews = HeartRateWidgetProvider.buildRemoteViews(context);

                if (remoteViews != null) {
                    appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
