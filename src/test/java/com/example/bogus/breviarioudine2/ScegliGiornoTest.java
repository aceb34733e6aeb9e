/*
 * Checks the day-choice list. ScegliGiorno.sSantiGiorni holds pairs of a label and a file name,
 * each pair making one row, and an empty file name marks a month header that can't be chosen. The
 * second test opens the list from the main screen with request code 1 and clicks a row. It then
 * feeds the result back to the main screen and checks that the chosen saint's name appears on its
 * page.
 */
package com.example.bogus.breviarioudine2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ScegliGiornoTest {
    @Test
    public void laListaHaUnaRigaPerCoppiaEIMesiNonSiScelgono() {
        ScegliGiorno scegli = Robolectric.buildActivity(ScegliGiorno.class).setup().get();
        ListAdapter adapter = ((ListView) scegli.findViewById(R.id.listView)).getAdapter();
        // Pairs become rows, so an array of 2n strings gives n rows.
        assertEquals(ScegliGiorno.sSantiGiorni.length / 2, adapter.getCount());
        for (int i = 0; i < adapter.getCount(); i++) {
            assertEquals(ScegliGiorno.sSantiGiorni[i * 2], adapter.getItem(i));
            // A row is enabled exactly when its file name is not empty.
            assertEquals(!ScegliGiorno.sSantiGiorni[i * 2 + 1].isEmpty(), adapter.isEnabled(i));
        }
    }

    @Test
    public void ilSantoSceltoTornaAllaSchermataPrincipale() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.btnPrega).getParent()).getChildAt(0).performClick();
        ShadowActivity.IntentForResult richiesta = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, richiesta.requestCode);

        ScegliGiorno scegli = Robolectric.buildActivity(ScegliGiorno.class, richiesta.intent).setup().get();
        // Row 1 is chosen when cromazio is on show, otherwise the last row; the file is the second
        // string of that row's pair, at index riga*2+1.
        int riga = main.sSantoFileNome.equals("cromazio") ? 1 : ScegliGiorno.sSantiGiorni.length / 2 - 1;
        String sFile = ScegliGiorno.sSantiGiorni[riga * 2 + 1];
        shadowOf((ListView) scegli.findViewById(R.id.listView)).performItemClick(riga);
        assertEquals(Activity.RESULT_OK, shadowOf(scegli).getResultCode());
        assertEquals(sFile, shadowOf(scegli).getResultIntent().getStringExtra("sSantoFileNome"));

        // Robolectric does not deliver results by itself, so the result is handed to the main
        // screen by hand, with the original request intent.
        shadowOf(main).receiveResult(richiesta.intent, Activity.RESULT_OK, shadowOf(scegli).getResultIntent());
        assertTrue(Testi.pagina(main, R.id.wvDescrizione).contains(Testi.blocco(sFile, "Nome")));
    }
}
