/*
 * Shows the text for today's local saint or feast in a WebView and, when the activity is
 * destroyed, schedules the next reminder alarm. On creation it loads stored preferences, picks
 * from the month/day table the file name of the first listed celebration on or after today, then
 * reads that raw text resource and builds HTML from its bracketed blocks. Text size is held in a
 * field, saved to shared preferences on every change and applied to the WebView. A one-second
 * timer hides the zoom buttons after a few idle ticks. The day chooser screen returns a new file
 * name through onActivityResult, which redraws the text.
 */
package com.example.bogus.breviarioudine2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ZoomControls;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {

    // Costanti globali
    private static final String PREFERENZE_NOME = "FilePreferenze";

    /**
     * Text sizes are the WebView default font size in pixels. ZOOM_TASTI_DURATA counts timer ticks
     * of one second, so the zoom buttons stay visible about three seconds after the last change.
     */
    public static int ZOOM_TESTO_MIN = 9; public static int ZOOM_TESTO_MAX = 60; public static int ZOOM_PASSO = 1; public static int ZOOM_TASTI_DURATA = 3;
    /**
     * Hours of the day, on a 24-hour clock, used when the next reminder alarm is scheduled in
     * onDestroy.
     */
    public static int NOTIFICA_SERA_PRIMA_ORE = 18; public static int NOTIFICA_MATTINA_ORE = 6;

    // Costante dei mesi dell'anno
    public static String[] sMesiDellAnno = { "GENNAIO", "FEBBRAIO", "MARZO", "APRILE", "MAGGIO", "GIUGNO", "LUGLIO", "AGOSTO", "SETTEMBRE", "OTTOBRE", "NOVEMBRE", "DICEMBRE" };

    // Costanti globale dei santi(secondo lo scema mese-giorno-nome del nome per la griglia dei santi su FileSystem)
    public static String[] sSantiFileNomi = { "GENNAIO",       "",  "11",                               "paolino",
            "14",				"odorico_pordenone",
            "FEBBRAIO",		"",  "13",                          	"anselmo_nonantola",
            "MARZO",			"",  "16",                          	"ilario_taziano",
            "25",				"annunciazione",
            "APRILE",			"",  "18",                          	"dedicazione_cattedrale",
            "23",				"elena_valentinis",
            "MAGGIO",			"",  "30",                          	"canzio_canziano_canzianilla",
            "GIUGNO",			"",  "6",                           	"bertrando",
            "15",				"proto",
            "22",				"niceta",
            "LUGLIO",			"",  "4",                           	"eliodoro",
            "10",				"pio_i",
            "12",				"ermacora_fortunato",
            "13",				"dedicazione_aquileia",
            "AGOSTO",			"",  "13",                          	"felice_fortunato",
            "OTTOBRE",			"",  "5",                           	"luigi_scrosoppi",
            "Quarto sabato di ottobre",				"maria_grazie",
            "30",				"benvenuta_boiani",
            "NOVEMBRE",		"",  "5",                           	"martiri_aquileiesi",
            "16",				"dedicazione_propria_chiesa",
            "24",				"crisogono",
            "27",				"valeriano",
            "DICEMBRE",		"",  "2",                           	"cromazio",
    };

    // Variabili globali
    AlarmManager MioAlarmManager; public PendingIntent pendingIntent;
    /**
     * sSantoFileNome is the raw resource name of the chosen celebration, and it is also passed to
     * the prayer screen. sGiornoTesto accumulates the HTML page built by ProiettaDati.
     */
    String sSantoFileNome, sGiornoTesto;
    /**
     * Lines of the current raw file. AggiungiBloccoTesto searches this list for block headers.
     */
    ArrayList<String> alGiornoTesto;
    /**
     * ZoomTasti_counter is written on the UI thread by AggiornaZoom and decremented on the timer
     * thread; it is the number of ticks left before the zoom buttons are hidden.
     */
    int iZoomGrandezza; ZoomControls zcZoomTasti; Timer timer; int ZoomTasti_counter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Preferences load first so that the zoom size is known before InizializzaZoomTasti
        // applies it. The stored file name read here is replaced by TrovaSantoOggi two lines
        // later.
        CaricaPreferenze();
        RidimensionaTasti();

        TrovaSantoOggi();
        ProiettaDati();

        InizializzaZoomTasti();
    }

    /**
     * Walks sSantiFileNomi in pairs. A month name paired with "" starts each month's run of
     * day/name pairs. Example: on 20 March the search starts at MARZO (index 10), skips "16"
     * because it is less than 20, and stops at "25", which gives annunciazione.
     */
    public void TrovaSantoOggi() {
        Calendar calendarioOggi = Calendar.getInstance();
        int iOggiMese = calendarioOggi.get(Calendar.MONTH), iOggiGiorno = calendarioOggi.get(Calendar.DAY_OF_MONTH);
        // The table has no SEPTEMBER entry, so the month search at the next step would never match
        // it. September therefore maps to 1 October, which resolves to luigi_scrosoppi.
        if (iOggiMese == Calendar.SEPTEMBER) {
            iOggiMese = Calendar.OCTOBER; iOggiGiorno = 1;
        }
        String sNomeMese = sMesiDellAnno[iOggiMese];
        int posizione = 0;
        // Month names sit only at even indices, so stepping by two is enough. The loop overshoots
        // by one pair, and the subtraction puts posizione back on the month name.
        do { posizione += 2; } while (!sSantiFileNomi[posizione-2].equals(sNomeMese)); posizione -= 2;
        // Between 6 and 29 October the entry four slots after OTTOBRE, "Quarto sabato di ottobre"
        // with maria_grazie, is taken directly, without comparing days.
        if (iOggiMese == Calendar.OCTOBER && iOggiGiorno > 5 && iOggiGiorno < 30) { posizione += 4; }
        else {
            boolean bGiornoTrovato = false;
            do {
                posizione += 2;
                // Running past the last pair (after 2 December) wraps around to the first January
                // entry. For example, on 5 December the search skips "2" and lands on paolino.
                if (posizione == sSantiFileNomi.length) {
                    posizione = 2; // Ricomincia dal primo santo di gennaio
                    bGiornoTrovato = true;
                }
                else {
                    try {
                        int iGiornoTrovato = Integer.parseInt(sSantiFileNomi[posizione]);
                        if (iGiornoTrovato >= iOggiGiorno) { bGiornoTrovato = true; }
                    } catch (NumberFormatException e) {
                        // A month name, whose partner is empty, is followed by that month's first
                        // day. Another label, such as "Quarto sabato di ottobre", is stepped over.
                        if (sSantiFileNomi[posizione+1].isEmpty()) {
                            posizione += 2;
                            bGiornoTrovato = true;
                        }
                    }
                }
            } while (!bGiornoTrovato);
        }
        // posizione always points at a day label, so its partner at posizione+1 is the file name.
        sSantoFileNome = sSantiFileNomi[posizione+1];
        Log.d("SANTO", sNomeMese);
        Log.d("SANTO", sSantoFileNome);
    }

    /**
     * Wires the zoom buttons, the WebView touch handling and the idle timer. It must run after
     * CaricaPreferenze has set iZoomGrandezza.
     */
    private void InizializzaZoomTasti() {
        zcZoomTasti = (ZoomControls) findViewById(R.id.zcZoomTasti);
        // The saved size may already be past a limit, so each button starts as that step left it.
        zcZoomTasti.setIsZoomInEnabled(iZoomGrandezza <= ZOOM_TESTO_MAX);
        zcZoomTasti.setIsZoomOutEnabled(iZoomGrandezza >= ZOOM_TESTO_MIN);
        zcZoomTasti.setOnZoomInClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iZoomGrandezza += ZOOM_PASSO;
                // A button is disabled only after the size has passed the limit. For example,
                // pressing + at 60 gives 61 and then disables zoom in.
                if (iZoomGrandezza > ZOOM_TESTO_MAX) { zcZoomTasti.setIsZoomInEnabled(false); }
                zcZoomTasti.setIsZoomOutEnabled(true); AggiornaZoom();
            }
        });
        zcZoomTasti.setOnZoomOutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iZoomGrandezza -= ZOOM_PASSO;
                if (iZoomGrandezza < ZOOM_TESTO_MIN) { zcZoomTasti.setIsZoomOutEnabled(false); }
                zcZoomTasti.setIsZoomInEnabled(true); AggiornaZoom();
            }
        });
        WebView wvDescrizione = (WebView) findViewById(R.id.wvDescrizione);
        wvDescrizione.getSettings().setBuiltInZoomControls(false);
        wvDescrizione.getSettings().setUseWideViewPort(false);
        // A drag on the text counts as activity: it shows the buttons again and restarts their
        // countdown. Returning false leaves the touch to the WebView, so scrolling still works.
        wvDescrizione.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent m) {
                if (m.getAction() == MotionEvent.ACTION_MOVE) {
                    AggiornaZoom();
                }
                return false;
            }
        });
        AggiornaZoom();
        // The task runs immediately and then every second on a background thread. View changes are
        // therefore posted to the UI thread, and the task only hides the buttons once the counter
        // has reached zero.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (ZoomTasti_counter == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            zcZoomTasti = (ZoomControls) findViewById(R.id.zcZoomTasti);
                            zcZoomTasti.setVisibility(View.INVISIBLE);
                        }
                    });
                } else {
                    ZoomTasti_counter--;
                    if (ZoomTasti_counter < 0) { ZoomTasti_counter = 0; }
                }
            }
        }, 0L, 1000L);
    }

    public void CaricaPreferenze() {
        SharedPreferences spPreferenze = getSharedPreferences(PREFERENZE_NOME, Context.MODE_PRIVATE);
        sSantoFileNome = spPreferenze.getString("sSantoFileNome", "ermacora_fortunato");
        // The default size is ZOOM_TESTO_MAX / 3 = 20.
        iZoomGrandezza = spPreferenze.getInt("iZoomGrandezza", (ZOOM_TESTO_MAX / 3));
        SharedPreferences.Editor spPreferenzeEditor = spPreferenze.edit();
        // bAppAttiva stays true while the activity exists and is set back to false at the end of
        // onDestroy.
        spPreferenzeEditor.putBoolean("bAppAttiva", true); spPreferenzeEditor.apply();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences spPreferenze = getSharedPreferences(PREFERENZE_NOME, Context.MODE_PRIVATE);
        WebView wvDescrizione = (WebView) findViewById(R.id.wvDescrizione);
        // The stored size is read again on each return to the foreground, so the WebView matches
        // the last value saved by AggiornaZoom.
        iZoomGrandezza = spPreferenze.getInt("iZoomGrandezza", (ZOOM_TESTO_MAX / 3));
        wvDescrizione.getSettings().setDefaultFontSize(iZoomGrandezza);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SharedPreferences spPreferenze = getSharedPreferences(PREFERENZE_NOME, Context.MODE_PRIVATE);
        SharedPreferences.Editor spPreferenzeEditor = spPreferenze.edit();
        // Stores the celebration shown when the screen stops.
        spPreferenzeEditor.putString("sSantoFileNome", sSantoFileNome);
        spPreferenzeEditor.apply();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer thread would otherwise keep posting work to a destroyed activity.
        timer.cancel();
        SharedPreferences spPreferenze = getSharedPreferences(PREFERENZE_NOME, Context.MODE_PRIVATE);
        SharedPreferences.Editor spPreferenzeEditor = spPreferenze.edit();
        boolean  bOpzioneAvvisoSeraPrima = spPreferenze.getBoolean("bOpzioneAvvisoSeraPrima", true), bOpzioneAvvisoMattina = spPreferenze.getBoolean("bOpzioneAvvisoMattina", true);
        Intent mioIntent = new Intent(this, MioReceiver.class);
        // Request code 1 with the same target intent yields a PendingIntent matching any earlier
        // one, so the cancel below removes a previously scheduled alarm before a new one is set.
        pendingIntent = PendingIntent.getBroadcast(this, 1, mioIntent, 0);
        MioAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        MioAlarmManager.cancel(pendingIntent);
        // A single alarm is set for the next slot if either option is on. Examples: at 03:00 it
        // fires at 06:00 today, at 14:30 at 18:00 today, and at 20:00 at 06:00 tomorrow.
        if (bOpzioneAvvisoSeraPrima || bOpzioneAvvisoMattina) {
            Calendar calendarioOggi = Calendar.getInstance();
            int iOra = calendarioOggi.get(Calendar.HOUR_OF_DAY);
            if (iOra < NOTIFICA_MATTINA_ORE) {
                calendarioOggi.set(Calendar.HOUR_OF_DAY, NOTIFICA_MATTINA_ORE);
            } else {
                if (iOra < NOTIFICA_SERA_PRIMA_ORE) {
                    calendarioOggi.set(Calendar.HOUR_OF_DAY, NOTIFICA_SERA_PRIMA_ORE);
                } else {
                    calendarioOggi.add(Calendar.DAY_OF_MONTH, 1);
                    calendarioOggi.set(Calendar.HOUR_OF_DAY, NOTIFICA_MATTINA_ORE);
                }
            }
            calendarioOggi.set(Calendar.MINUTE, 0); calendarioOggi.set(Calendar.SECOND, 0);
            // AlarmManager.RTC does not wake a sleeping device, so delivery waits until the device
            // is awake.
            MioAlarmManager.set(AlarmManager.RTC, calendarioOggi.getTimeInMillis(), pendingIntent);
        }
        spPreferenzeEditor.putBoolean("bAppAttiva", false); spPreferenzeEditor.apply();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the one used by ocScegliGiorno. The chooser must return the file
        // name under the "sSantoFileNome" extra.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            sSantoFileNome = data.getStringExtra("sSantoFileNome");
            ProiettaDati();
        }
    }

    public void RidimensionaTasti() {
        // measure(0, 0) measures the button with unspecified bounds, giving its natural height
        // before layout. The options button then gets that size as a square minimum.
        Button btnPrega = (Button) findViewById(R.id.btnPrega); btnPrega.measure(0, 0); int altezza = btnPrega.getMeasuredHeight();
        ImageButton ibtnOpzioni = (ImageButton) findViewById(R.id.ibtnOpzioni); ibtnOpzioni.setMinimumHeight(altezza); ibtnOpzioni.setMinimumWidth(altezza);
    }

    /**
     * Blocks are appended in a fixed order. Only Tipo keeps its trailing line break, and a block
     * whose header is missing is left out.
     */
    public void ProiettaDati() {
        alGiornoTesto = new ArrayList<>();
        AggiungiFileAlArrayList(sSantoFileNome);
        sGiornoTesto = "<!DOCTYPE html><html lang=\"it\"><head><meta charset=\"utf-8\" /></head><html><body><p style=\"font-size:20px\">";
        AggiungiBloccoTesto("Data", "RC", false);
        AggiungiBloccoTesto("Nome", "BCG", false);
        AggiungiBloccoTesto("Tipo", "RC", true);
        AggiungiBloccoTesto("Descrizione", "JT", false);
        sGiornoTesto += "</p><br></body></html>";
        WebView wvDescrizione = (WebView) findViewById(R.id.wvDescrizione);
        // A null base URL means the page is built entirely from the string.
        wvDescrizione.loadDataWithBaseURL(null, sGiornoTesto, "text/html", "utf-8", null);
    }

    public void AggiornaZoom() {
        WebView wvDescrizione = (WebView) findViewById(R.id.wvDescrizione); zcZoomTasti = (ZoomControls) findViewById(R.id.zcZoomTasti);
        wvDescrizione.getSettings().setDefaultFontSize(iZoomGrandezza);
        zcZoomTasti.setVisibility(View.VISIBLE);
        ZoomTasti_counter = ZOOM_TASTI_DURATA;
        SharedPreferences spPreferenze = getSharedPreferences(PREFERENZE_NOME, Context.MODE_PRIVATE);
        SharedPreferences.Editor spPreferenzeEditor = spPreferenze.edit();
        spPreferenzeEditor.putInt("iZoomGrandezza", iZoomGrandezza); spPreferenzeEditor.apply();
        Log.d("GrandezzaTesto", String.valueOf(iZoomGrandezza));
    }

    public void ocScegliGiorno(View view) {
        Intent intent = new Intent(this, ScegliGiorno.class);
        startActivityForResult(intent, 1);
    }

    public void ocPrega(View view) {
        Intent intent = new Intent(this, ScegliOraPreghiera.class); // Procedo alla preghiera
        intent.putExtra("sSantoFileNome", sSantoFileNome);
        startActivity(intent);
    }

    public void ocOpzioni(View view) {
        Intent intent = new Intent(this, Opzioni.class);
        startActivity(intent);
    }

    private void AggiungiFileAlArrayList(String sNomeFile) {
        // The name is resolved to a raw resource id at run time, so it must match a file in
        // res/raw exactly.
        InputStream is = getResources().openRawResource(getResources().getIdentifier("raw/"+sNomeFile, "raw", getPackageName()));
        String unaLinea;
        try (BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
            while ((unaLinea = br.readLine()) != null) {
                alGiornoTesto.add(unaLinea);
            }
        } catch (IOException e) { e.printStackTrace(); }
    }

    public void AggiungiBloccoTesto(String sNomeBlocco, String sTestoFormato, boolean bLineaVuota) {
        String sIntestazioneBlocco = "["+sNomeBlocco+"]";
        // indexOf returns -1 when the header is absent, so posizione 1 means not found. Otherwise
        // reading starts two lines below the header, skipping the line right after it.
        int posizione = alGiornoTesto.indexOf(sIntestazioneBlocco)+2;
        if (posizione != 1) {
            char chPrimaLettera;
            StringBuilder sbBloccoTesto = new StringBuilder();
            do {
                sbBloccoTesto.append("<div style=\"");
                if (sTestoFormato.contains("R")) { sbBloccoTesto.append("color:red;");} else { sbBloccoTesto.append("color:black;"); }
                if (sTestoFormato.contains("J")) { sbBloccoTesto.append("text-align:justify;"); }
                if (sTestoFormato.contains("C")) { sbBloccoTesto.append("text-align:center;"); }
                if (sTestoFormato.contains("B")) { sbBloccoTesto.append("font-weight: bold;"); }
                // &#37; is the HTML entity for '%', so the indent is 4 percent.
                if (sTestoFormato.contains("T")) { sbBloccoTesto.append("text-indent: 4&#37;"); }
                sbBloccoTesto.append("\">");
                if (sTestoFormato.contains("I")) { sbBloccoTesto.append("<i>"); }
                sbBloccoTesto.append(alGiornoTesto.get(posizione++));
                if (sTestoFormato.contains("I")) { sbBloccoTesto.append("</i>"); }
                sbBloccoTesto.append("</div>");
                String sLinea = alGiornoTesto.get(posizione);
                // An empty following line adds a line break and is itself emitted as an empty div
                // on the next pass. The loop ends only at a line that starts with '[', so every
                // block needs another header after it.
                if (!sLinea.isEmpty()) { chPrimaLettera = sLinea.charAt(0); } else { chPrimaLettera = '0'; sbBloccoTesto.append("<br>"); sbBloccoTesto.append("\n"); }
            }
            while (chPrimaLettera != '[');
            // "<br>" is four characters long. This removes the last break so the block does not
            // end with a gap.
            if (!bLineaVuota) { sbBloccoTesto.delete(sbBloccoTesto.lastIndexOf("<br>"), sbBloccoTesto.lastIndexOf("<br>")+4); }
            String sBloccoTesto = sbBloccoTesto.toString();
            sGiornoTesto += sBloccoTesto;
            if (sIntestazioneBlocco.contains("Ufficio Lettura") && sIntestazioneBlocco.contains("Corpo")) {
                sBloccoTesto.replace("«", "<i>«").replace("»", "»</i>");
            }
        }
    }
}
