/*
 * Checks under Robolectric that launching the app schedules a repeating alarm that starts
 * AlarmService. It also checks that firing that alarm on a Sunday posts one notification carrying
 * a phrase from the service's own list and stores a long under DATA_HORA_NOTIFICACAO, while other
 * days post and store nothing. The weekday is forced by swapping the default time zone, which is
 * put back after each test. AppRunner's helpers do the launching and firing, and fire needs the
 * alarm that launch returns, so launch comes first.
 */
package com.welvotec.bastos.catecismo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.preference.PreferenceManager;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPendingIntent;

@RunWith(RobolectricTestRunner.class)
public class CatecismoTest {
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final TimeZone original = TimeZone.getDefault();

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(original);
    }

    /** Moves today's date, as the app's clock reads it, to the given day of the week. */
    private static void today(int dayOfWeek) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // This gives the days to move forward from the UTC weekday. For example, UTC Friday (6) to
        // Sunday (1) gives (1 - 6 + 7) % 7 = 2, so a zone two days ahead of UTC makes the local
        // date a Sunday. The largest shift, 6 days, still fits in the int offset.
        int days = (dayOfWeek - utc.get(Calendar.DAY_OF_WEEK) + 7) % 7;
        TimeZone.setDefault(new SimpleTimeZone((int) (days * DAY), "day" + dayOfWeek));
    }

    @Test
    public void launchSchedulesRepeatingAlarmThatStartsAlarmService() throws Exception {
        ScheduledAlarm alarm = AppRunner.launch();

        assertEquals(AlarmService.INTERVALO_NOTIFICACAO, alarm.interval);
        ShadowPendingIntent operation = shadowOf(alarm.operation);
        assertTrue(operation.isServiceIntent());
        assertEquals(AlarmService.class.getName(), operation.getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void sundayPostsPhraseThatOpensMainActivityAndReplacesTheLastOne() throws Exception {
        today(Calendar.SUNDAY);
        ScheduledAlarm alarm = AppRunner.launch();

        List<Notification> posted = AppRunner.fire(alarm);

        assertEquals(1, posted.size());
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The service posts under id 11, so the notification is read back by that id.
        Notification notification = shadowOf(manager).getNotification(11);
        String title = notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
        String text = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertEquals("Catecismo", title);
        assertTrue(phrases().contains(text));
        assertEquals("Catecismo - " + text, notification.tickerText.toString());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        ShadowPendingIntent contentIntent = shadowOf(notification.contentIntent);
        assertTrue(contentIntent.isActivityIntent());
        assertEquals(MainActivity.class.getName(), contentIntent.getSavedIntent().getComponent().getClassName());

        Calendar now = Calendar.getInstance();
        // The expected value joins the year, the day of year plus one, and the hour as unpadded
        // decimal strings. For example, day 45 at hour 9 appends "46" then "9" after the year
        // digits.
        long expected = Long.valueOf("" + now.get(Calendar.YEAR) + (now.get(Calendar.DAY_OF_YEAR) + 1) + now.get(Calendar.HOUR_OF_DAY));
        assertEquals(expected, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getLong("DATA_HORA_NOTIFICACAO", 0));

        // A second firing still leaves one notification, but a different object under id 11, so it
        // replaces the earlier one instead of adding to it.
        assertEquals(1, AppRunner.fire(alarm).size());
        assertNotEquals(notification, shadowOf(manager).getNotification(11));
    }

    @Test
    public void otherDaysPostAndStoreNothing() throws Exception {
        today(Calendar.MONDAY);

        assertTrue(AppRunner.fire(AppRunner.launch()).isEmpty());
        // On any other day the preference must not be written at all, not even with a default.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).contains("DATA_HORA_NOTIFICACAO"));
    }

    @Test
    public void randomNumberCoversBothBoundsAndNothingOutside() {
        AlarmService service = new AlarmService();
        Set<Integer> drawn = new HashSet<>();
        // A thousand draws make it very unlikely that either bound of the inclusive range goes
        // unseen.
        for (int i = 0; i < 1000; i++) {
            drawn.add(service.getRandomNumberFrom(3, 5));
        }
        assertEquals(Set.of(3, 4, 5), drawn);
    }

    @SuppressWarnings("unchecked")
    private static List<String> phrases() throws Exception {
        // The list method is private, so it is reached through reflection. Element 1 of each entry
        // holds the phrase text that the notification shows.
        Method lista = AlarmService.class.getDeclaredMethod("getListaConteudo");
        lista.setAccessible(true);
        List<String> phrases = new ArrayList<>();
        for (String[] entry : (ArrayList<String[]>) lista.invoke(new AlarmService())) {
            phrases.add(entry[1]);
        }
        return phrases;
    }
}
