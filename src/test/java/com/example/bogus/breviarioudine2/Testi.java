package com.example.bogus.breviarioudine2;

import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.webkit.WebView;

import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

// Helpers of the tests: the page that a WebView shows, a block's first line in a text file,
// the main screen's four blocks, the stored preferences, the text of an hour of prayer, the
// clock and a stopped timer.
final class Testi {
    private Testi() {
    }

    // The page is loaded with a base URL, so that a '#' or '%' in it stays text.
    static String pagina(Activity activity, int idWebView) {
        return shadowOf((WebView) activity.findViewById(idWebView)).getLastLoadDataWithBaseURL().data;
    }

    static String blocco(String sFile, String sBlocco) throws IOException {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // Resolves the raw file by name, so any file under res/raw can be read.
        int id = res.getIdentifier("raw/" + sFile, "raw", RuntimeEnvironment.getApplication().getPackageName());
        List<String> righe = new ArrayList<>();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(res.openRawResource(id), "UTF-8"))) {
            for (String r; (r = br.readLine()) != null; ) righe.add(r);
        }
        int i = righe.indexOf("[" + sBlocco + "]");
        // A block's first line sits two lines below its header. A missing block gives null, and
        // contains(null) then throws instead of failing the assertion.
        return i < 0 ? null : righe.get(i + 2);
    }

    // The page shows the four blocks of the saint's file that the main screen reads.
    static void assertQuattroBlocchi(String pagina, String sFile) throws IOException {
        for (String sBlocco : new String[] { "Data", "Nome", "Tipo", "Descrizione" }) {
            org.junit.Assert.assertTrue(sFile + " " + sBlocco, pagina.contains(blocco(sFile, sBlocco)));
        }
    }

    static android.content.SharedPreferences preferenze() {
        // The tests write options here before building a screen, so the screen starts from those
        // values.
        return RuntimeEnvironment.getApplication().getSharedPreferences("FilePreferenze", Context.MODE_PRIVATE);
    }

    static ProiettaPreghiera preghiera(String sFile, String sOra) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProiettaPreghiera.class)
                .putExtra("sSantoFileNome", sFile).putExtra("sOraPreghiera", sOra);
        return Robolectric.buildActivity(ProiettaPreghiera.class, intent).setup().get();
    }

    static String testoOra(String sFile, String sOra) {
        return pagina(preghiera(sFile, sOra), R.id.wvFinestraPrincipale);
    }

    // Calendar.getInstance() gives this day of 2026 at this hour, until close().
    static MockedStatic<Calendar> orologio(int mese, int giorno, int ora) {
        // Only getInstance is replaced. Other static methods of Calendar keep their real
        // behaviour, and the mock holds only on the calling thread.
        MockedStatic<Calendar> orologio = Mockito.mockStatic(Calendar.class, Mockito.CALLS_REAL_METHODS);
        // Each call builds a new calendar at minute 0, so a caller that changes its copy leaves
        // the next call unaffected.
        orologio.when(Calendar::getInstance).thenAnswer(i -> new GregorianCalendar(2026, mese, giorno, ora, 0));
        return orologio;
    }

    // A cancelled timer takes no more tasks.
    static void assertFermo(Timer timer) {
        // A cancelled Timer throws IllegalStateException on schedule. A running one would accept
        // this empty task, and the assertion would fail.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }
}
