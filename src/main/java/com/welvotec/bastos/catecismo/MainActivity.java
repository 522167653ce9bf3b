/*
 * Schedules AlarmService to start repeatedly through AlarmManager each time this activity is
 * created; the activity sets no layout.
 */
package com.welvotec.bastos.catecismo;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Agenda o AlarmService para repetir a cada INTERVALO_NOTIFICACAO
        AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getApplicationContext(), AlarmService.class);
        // Request code 0 with FLAG_UPDATE_CURRENT gives an equal PendingIntent on every launch, so
        // setRepeating replaces the earlier alarm instead of stacking another.
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmService.INTERVALO_NOTIFICACAO, pendingIntent);
    }
}
