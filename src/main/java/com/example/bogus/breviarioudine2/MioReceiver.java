/*
 * Broadcast receiver that, on each broadcast, finds the next local feast from today in a flat
 * day/name table. It posts a notification when that feast is today (early morning) or tomorrow
 * (evening), then re-arms a single alarm for the next 6:00 or 18:00. It reads the two notice
 * options from the same shared preferences file the options screen writes. When the stored
 * bAppAttiva flag is set, or the broadcast is the boot-completed one, it skips the lookup and only
 * reschedules. Each run cancels and replaces its own pending alarm, so the chain alternates
 * between the morning and the evening hour.
 */
package com.example.bogus.breviarioudine2;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class MioReceiver extends BroadcastReceiver {
    private static final String PREFERENZE_NOME = "FilePreferenze";
    /**
     * Evening hour: a "Domani" notice is shown only at or after this hour, and it is one of the
     * two alarm times set at the end of onReceive.
     */
    public static int NOTIFICA_SERA_PRIMA_ORE = 18;
    /**
     * Morning hour: an "Oggi" notice is accepted up to one hour past it (hour <= 7 with the value
     * 6), and it is the other alarm time.
     */
    public static int NOTIFICA_MATTINA_ORE = 6;
    public static String[] sMesiDellAnno = {"GENNAIO", "FEBBRAIO", "MARZO", "APRILE", "MAGGIO", "GIUGNO",
                                            "LUGLIO", "AGOSTO", "SETTEMBRE", "OTTOBRE", "NOVEMBRE", "DICEMBRE"};

    /**
     * Flat list of pairs: a month header is the month name followed by an empty string, and every
     * other pair is a day number as text followed by the feast name. The one non-numeric day is
     * the fourth-Saturday entry, which the generic search skips and the October branch reaches by
     * position. Months must appear in calendar order so that the search stops at the next header,
     * and September has no header.
     */
    public static String[] sSantiGiorni = {"GENNAIO", "", "11", "SAN PAOLINO D'AQUILEIA - memoria", "14", "BEATO ODORICO DA " +
            "PORDENONE - memoria","FEBBRAIO", "", "13", "SANT'ANSELMO DI NONANTOLA - memoria", "MARZO", "", "16", "SANTI ILARIO " +
            "E TAZIANO - memoria", "25", "ANNUNCIAZIONE DEL SIGNORE - Solennità", "APRILE", "", "18", "ANNIVERSARIO DELLA DEDICAZIONE " +
            "DELLA CHIESA CATTEDRALE - Solennità nella chiesa cattedrale, Festa nelle altre chiese",
            "23", "BEATA ELENA VALENTINIS - memoria", "MAGGIO", "", "30", "SANTI CANZIO, CANZIANO E CANZIANILLA - memoria",
            "GIUGNO", "", "6", "BEATO BERTRANDO - memoria", "15", "SAN PROTO - memoria", "22", "SAN NICETA - memoria",
            "LUGLIO", "", "4", "SANT'ELIODORO - memoria", "10", "SAN PIO I - memoria", "12", "SANTI ERMACORA E FORTUNATO -" +
            " Solennità", "13", "ANNIVERSARIO DELLA DEDICAZIONE DELLA BASILICA DI S.MARIA ASSUNTA DI AQUILEIA - memoria",
            "AGOSTO", "", "13", "SANTI FELICE E FORTUNATO - memoria", "OTTOBRE", "", "5", "SAN LUIGI SCROSOPPI - memoria",
            "Quarto sabato di ottobre", "BEATA VERGINE MARIA DELLE GRAZIE - memoria", "30", "BEATA BENVENUTA BOIANI - memoria",
            "NOVEMBRE", "", "5", "SANTI MARTIRI AQUILEIESI - memoria", "16", "DEDICAZIONE DELLA PROPRIA CHIESA - Solennità",
            "24", "SAN CRISOGONO", "27", "SAN VALERIANO", "DICEMBRE", "", "2", "SAN CROMAZIO - memoria"
    };


    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences spPreferenze = context.getSharedPreferences( PREFERENZE_NOME, Context.MODE_PRIVATE );
        // Defaults to false, so with no stored value the lookup runs.
        boolean bAppAttiva = spPreferenze.getBoolean( "bAppAttiva", false );
        boolean bOpzioneAvvisoSeraPrima = spPreferenze.getBoolean( "bOpzioneAvvisoSeraPrima", true);
        boolean bOpzioneAvvisoMattina = spPreferenze.getBoolean( "bOpzioneAvvisoMattina", true );
        boolean bAndroidAppenaAvviato = false;
        // A boot broadcast only re-arms the alarm below, since alarms set with AlarmManager do not
        // survive a restart.
        if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
            bAndroidAppenaAvviato = true;
        }


        Calendar calendarioOggi = Calendar.getInstance();

        // Ricevo ora e data
        int iOggiMese = calendarioOggi.get(Calendar.MONTH);
        int iOggiGiorno = calendarioOggi.get(Calendar.DAY_OF_MONTH);
        int iOggiOra = calendarioOggi.get(Calendar.HOUR_OF_DAY);

        // Settembre non ha santi nella lista: si parte dal primo ottobre
        if( iOggiMese == Calendar.SEPTEMBER ) {
            // Without this remap the header search below would never find a September header and
            // would index past the end of the array. With day 1 the October search stops at the
            // 5th, which never matches, so September produces no notice.
            iOggiMese = Calendar.OCTOBER;
            iOggiGiorno = 1;
        }

        // Controllo solo se l'app non e` attiva e Android non e` appena avviato
        if( ! bAppAttiva && !bAndroidAppenaAvviato ) {
            // Controllo il mese nella lista dei mesi per trovare il suo numero
            String sSantoNomeMese = sMesiDellAnno[iOggiMese];

            // After the loop i points to the first day entry of the current month: for GENNAIO i
            // becomes 2 on the first pass, because index 0 holds the header.
            int i = 0;
            // Trovo il numero nella lista dei santi del mese corrispondente
            do {
                i += 2;
            } while (!sSantiGiorni[i - 2].equals(sSantoNomeMese));

            // (se non si e` tra il 21 e il 28 ottobre) trovo il primo santo con data da oggi in poi
            // altrimenti cerco il quarto sabato di ottobre
            int iSantoGiornoNumero = 0;
            // Between the 21st and the 28th the fourth Saturday, which always falls on the 22nd to
            // the 28th, decides the result instead of the day numbers. A Friday before the 28th
            // sets tomorrow, and a Saturday after the 21st sets today; any other weekday leaves 0,
            // which matches neither case below.
            if (iOggiMese == Calendar.OCTOBER && iOggiGiorno >= 21 && iOggiGiorno <= 28) {
                String sGiornoDellaSettimana;
                // The English locale keeps the day names comparable with the case labels whatever
                // the device language.
                SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", Locale.ENGLISH);
                sGiornoDellaSettimana = dayFormat.format(calendarioOggi.getTime());
                switch (sGiornoDellaSettimana) {
                    case "Friday":
                        if (iOggiGiorno < 28)
                            iSantoGiornoNumero = iOggiGiorno + 1;
                        break;
                    case "Saturday":
                        if (iOggiGiorno > 21)
                            iSantoGiornoNumero = iOggiGiorno;
                        break;
                }
                // October's first day entry is the 5th, so stepping one pair lands on the
                // fourth-Saturday entry, whose name is read below.
                i += 2;
            } else {
                // Walks forward from the month's first entry until a day on or after today; on 11
                // July the scan passes 4 and 10 and stops at 12. A month header sets i to 0, which
                // after the final += 2 and -= 2 points to the first header pair, whose name is
                // empty.
                boolean bFineRicerca = false;
                do {
                    if (i < sSantiGiorni.length) {
                        // Reset so that stopping on a header leaves 0, which never equals today or
                        // today + 1.
                        iSantoGiornoNumero = 0;
                        try {
                            iSantoGiornoNumero = Integer.parseInt(sSantiGiorni[i]);
                            if (iSantoGiornoNumero >= iOggiGiorno)
                                bFineRicerca = true;
                        } catch (NumberFormatException nfe) {
                            // un nome di mese chiude la ricerca, "Quarto sabato di ottobre" si salta
                            if (sSantiGiorni[i + 1].isEmpty()) {
                                i = 0;
                                bFineRicerca = true;
                            }
                        }
                    } else {
                        // At the end of the array the last parsed day is below today, so it
                        // matches neither "Oggi" nor "Domani".
                        i = 0;
                        bFineRicerca = true;
                    }
                    i += 2;
                } while (!bFineRicerca);
                // Undoes the step taken after the stopping entry so that i points at it.
                i -= 2;
            }

            // Dalla lista trovo il nome del santo di quella data
            String sSantoNome = sSantiGiorni[i + 1];

            // Only the first entry on or after today is tested: on 12 July it gives "Oggi", and on
            // 11 July it gives "Domani" for the 12th.
            String sOggi_o_Domani = "";

            // Se oggi == giorno trovato
            if (iOggiGiorno == iSantoGiornoNumero) {
                sOggi_o_Domani = "Oggi: ";
            } else if (iOggiGiorno == iSantoGiornoNumero - 1) {
                sOggi_o_Domani = "Domani: ";
            }

            // An "Oggi" notice needs hour <= NOTIFICA_MATTINA_ORE + 1 and the morning option; a
            // "Domani" notice needs hour >= NOTIFICA_SERA_PRIMA_ORE and the evening option. An
            // "Oggi" found in the evening, or a "Domani" found in the morning, is therefore
            // dropped.
            if(   !sOggi_o_Domani.equals("")
                    && (sOggi_o_Domani.equals("Oggi: ")   && iOggiOra <= (NOTIFICA_MATTINA_ORE + 1) && bOpzioneAvvisoMattina
                    ||  sOggi_o_Domani.equals("Domani: ") && iOggiOra >= NOTIFICA_SERA_PRIMA_ORE && bOpzioneAvvisoSeraPrima) ) {
                // notifica
                int NOTIFICA_ID = 1;

                String sNotificaTesto = sOggi_o_Domani + sSantoNome;

                // intent notifica
                Intent notificaIntent = new Intent(context, MainActivity.class);
                PendingIntent pendingIntentMainActivity = PendingIntent.getActivity(
                        context, 0, notificaIntent, 0 );

                NotificationCompat.Builder ncBuilder = new NotificationCompat.Builder( context );
                ncBuilder.setContentIntent(pendingIntentMainActivity);
                // The notice is dismissed when tapped, which opens MainActivity through the
                // pending intent above.
                ncBuilder.setAutoCancel(true);
                ncBuilder.setSmallIcon(R.drawable.breviario_udine_logo115x115);
                ncBuilder.setContentTitle("Breviario Udine");
                ncBuilder.setContentText(sNotificaTesto);


                NotificationManager NotificheManager = (NotificationManager)
                        context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The fixed id means a new notice replaces any earlier one still shown.
                NotificheManager.notify(NOTIFICA_ID, ncBuilder.build());

            }
        } // if( ... )

        Intent mioIntent = new Intent(context, MioReceiver.class);
        // The same component, request code 1 and no extras each time let getBroadcast match the
        // alarm set on the previous run, so cancel removes it before a new one is set. This runs
        // on every broadcast, including boot and runs where the lookup was skipped.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, mioIntent, 0 );
        AlarmManager MioAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        MioAlarmManager.cancel(pendingIntent);
        // With both options off no alarm is set, and the chain stops until another broadcast
        // reaches this receiver.
        if( bOpzioneAvvisoSeraPrima || bOpzioneAvvisoMattina ) { // Se almeno uno degli avvisi e` attivo
            // Next slot: before 6 gives today at 6:00, from 6 to 17 gives today at 18:00, and 18
            // or later gives tomorrow at 6:00; an alarm delivered at 18:00 therefore schedules
            // 6:00 the next day.
            if( iOggiOra < NOTIFICA_MATTINA_ORE ) {
                calendarioOggi.set(Calendar.HOUR_OF_DAY, NOTIFICA_MATTINA_ORE);
            } else {
                if( iOggiOra < NOTIFICA_SERA_PRIMA_ORE ) {
                    calendarioOggi.set(Calendar.HOUR_OF_DAY, NOTIFICA_SERA_PRIMA_ORE);
                } else {
                    calendarioOggi.add( Calendar.DAY_OF_MONTH, 1 );
                    calendarioOggi.set(Calendar.HOUR_OF_DAY, NOTIFICA_MATTINA_ORE);
                }
            }
            calendarioOggi.set(Calendar.MINUTE, 0 );
            calendarioOggi.set(Calendar.SECOND, 0 );
            // RTC alarms do not wake a sleeping device, so delivery can be late.
            MioAlarmManager.set( AlarmManager.RTC, calendarioOggi.getTimeInMillis(), pendingIntent );
        }
    } // onReceive(..)

}
