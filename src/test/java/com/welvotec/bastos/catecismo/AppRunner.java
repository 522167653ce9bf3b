package com.welvotec.bastos.catecismo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * The app's start, with Robolectric as its host: launches MainActivity as the launcher would,
 * fires the alarm that it scheduled as AlarmManager would, and prints what came of it.
 * Run by the README's start command; the test command does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

    /** Launches the manifest's launcher activity and returns the alarm that it scheduled. */
    static ScheduledAlarm launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class is read from the manifest's launch intent rather than named here;
        // setup() takes it through create, start and resume, so onCreate schedules the alarm.
        Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup();
        // Only the earliest pending alarm is returned, which is the one that onCreate just set.
        return shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
    }

    /** Starts the service that the alarm's intent names, with that intent, and returns what was posted. */
    static List<Notification> fire(ScheduledAlarm alarm) throws Exception {
        // The service is built from the intent saved in the alarm's PendingIntent, so it receives
        // exactly what AlarmManager would deliver.
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        // Flags 0 and start id 1 stand for a first, plain start.
        Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create().startCommand(0, 1);
        // Every notification still posted is returned. A second fire that reuses the same id
        // replaces the first, so the list does not grow.
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void run() throws Exception {
        ScheduledAlarm alarm = launch();
        System.out.println("Alarm scheduled, repeating every " + alarm.interval + " ms");
        List<Notification> posted = fire(alarm);
        if (posted.isEmpty()) {
            System.out.println("No notification posted (today is not Sunday)");
        }
        for (Notification notification : posted) {
            System.out.println("Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " - " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }
}
