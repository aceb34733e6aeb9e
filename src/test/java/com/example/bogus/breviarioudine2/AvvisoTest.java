/*
 * Checks the prayer reminders: the alarm that is set when the main screen closes or the receiver
 * runs, and the notification text the receiver posts at a given moment. The fields reach the
 * shadow alarm and notification managers of the test application. avvisoAlle fixes
 * Calendar.getInstance with a static mock, sends a broadcast straight to the receiver, and drains
 * the main looper, so the receiver has run before the notification is read.
 */
package com.example.bogus.breviarioudine2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AvvisoTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager sveglie = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final NotificationManager avvisi = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    // The next 6:00 or 18:00 after the given moment.
    private static long prossimoAvviso(Calendar c) {
        // Hours 6 to 17 map to 18:00 the same day, hours 18 to 23 to 6:00 the next day, and hours
        // 0 to 5 to 6:00 the same day. For example, 19:40 adds a day and sets 6:00:00, while 5:59
        // keeps the day and sets 6:00:00.
        int iOra = c.get(Calendar.HOUR_OF_DAY);
        if (iOra >= 18) c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, iOra >= 6 && iOra < 18 ? 18 : 6);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        // Milliseconds are not reset by set(), so dividing by 1000 makes the comparison in whole
        // seconds.
        return c.getTimeInMillis() / 1000;
    }

    private void assertAvvisoAlProssimoOrario(Calendar prima) {
        ShadowAlarmManager.ScheduledAlarm sveglia = sveglie.getNextScheduledAlarm();
        assertNotNull(sveglia);
        // Exactly one alarm must be pending: getNextScheduledAlarm removed the first one, so the
        // peek must find nothing.
        assertNull(sveglie.peekNextScheduledAlarm());
        assertEquals(AlarmManager.RTC, sveglia.getType());
        long secondi = sveglia.getTriggerAtMs() / 1000;
        // The moment before and the moment after the code under test are both accepted, since a
        // 6:00 or 18:00 boundary may pass while it runs.
        assertTrue(secondi == prossimoAvviso(prima) || secondi == prossimoAvviso(Calendar.getInstance()));
        // The alarm's PendingIntent must target the receiver, which both posts the notification
        // and sets the next alarm.
        assertEquals(MioReceiver.class.getName(), shadowOf(sveglia.operation).getSavedIntent().getComponent().getClassName());
    }

    private int notifiche() {
        return shadowOf(avvisi).size();
    }

    // The alarm reaches the receiver on this day of 2026 at this hour; the text of the
    // notification, or null when there is none.
    private String avvisoAlle(int mese, int giorno, int ora) {
        // Cleared first so that a notification left by an earlier call under the same id 1 is not
        // read as this one's.
        avvisi.cancelAll();
        try (MockedStatic<Calendar> orologio = Testi.orologio(mese, giorno, ora)) {
            app.sendBroadcast(new Intent(app, MioReceiver.class));
            // The broadcast is delivered on the main looper; idling the looper runs the receiver
            // while the clock mock is still open.
            shadowOf(Looper.getMainLooper()).idle();
        }
        Notification notifica = shadowOf(avvisi).getNotification(1);
        // Only the text line is compared; it starts with Domani for the evening before and with
        // Oggi for the morning itself.
        return notifica == null ? null : notifica.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void laBeataBenvenutaSiAvvisaLaSeraPrimaEIlMattino() {
        assertEquals("Domani: BEATA BENVENUTA BOIANI - memoria", avvisoAlle(Calendar.OCTOBER, 29, 19));
        assertEquals("Oggi: BEATA BENVENUTA BOIANI - memoria", avvisoAlle(Calendar.OCTOBER, 30, 6));
        // The day after, the morning alarm posts nothing.
        assertNull(avvisoAlle(Calendar.OCTOBER, 31, 6));
    }

    @Test
    public void senzaLAvvisoDellaSeraPrimaSoloQuelloDelMattino() {
        // Turning off the evening option leaves the morning one, which is on unless it is stored
        // as false.
        Testi.preferenze().edit().putBoolean("bOpzioneAvvisoSeraPrima", false).commit();
        assertNull(avvisoAlle(Calendar.JULY, 11, 19));
        assertEquals("Oggi: SANTI ERMACORA E FORTUNATO - Solennità", avvisoAlle(Calendar.JULY, 12, 6));
    }

    @Test
    public void chiudendoLaSchermataPrincipaleSiFissaLAvviso() throws Exception {
        Calendar prima = Calendar.getInstance();
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        assertAvvisoAlProssimoOrario(prima);

        // the alarm reaches the receiver, which sets the next one
        prima = Calendar.getInstance();
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        // Sending the alarm's PendingIntent stands for the alarm firing; the receiver must then
        // set the next alarm in its place.
        sveglie.getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertAvvisoAlProssimoOrario(prima);
    }

    @Test
    public void senzaAvvisiNessunaSveglia() {
        Testi.preferenze().edit().putBoolean("bOpzioneAvvisoSeraPrima", false).putBoolean("bOpzioneAvvisoMattina", false).commit();
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        assertNull(sveglie.peekNextScheduledAlarm());
    }

    @Test
    public void nessunaNotificaAllAvvioDiAndroidNeConLAppAttiva() {
        Calendar prima = Calendar.getInstance();
        // At boot the receiver only sets the alarm and posts no notification.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertAvvisoAlProssimoOrario(prima);
        assertEquals(0, notifiche());

        // With bAppAttiva stored as true, the receiver still sets the next alarm but posts no
        // notification.
        Testi.preferenze().edit().putBoolean("bAppAttiva", true).commit();
        app.sendBroadcast(new Intent(app, MioReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertAvvisoAlProssimoOrario(prima);
        assertEquals(0, notifiche());
    }
}
