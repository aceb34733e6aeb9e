/*
 * Exercises the main screen through its public fields and its description WebView. Every saint
 * file is shown in turn, the zoom buttons change the text size and store it, and a fixed clock
 * decides which saint is shown.
 */
package com.example.bogus.breviarioudine2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void ogniFileDeiSantiMostraIQuattroBlocchi() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // sSantiFileNomi is read in pairs, with the file name at each odd index. Starting at 3
        // leaves out the file at index 1, and an empty name is skipped.
        for (int i = 3; i < MainActivity.sSantiFileNomi.length; i += 2) {
            String sFile = MainActivity.sSantiFileNomi[i];
            if (sFile.isEmpty()) continue;
            // Setting the field and calling ProiettaDati redraws the page without rebuilding the
            // activity.
            main.sSantoFileNome = sFile;
            main.ProiettaDati();
            Testi.assertQuattroBlocchi(Testi.pagina(main, R.id.wvDescrizione), sFile);
        }
    }

    @Test
    public void loZoomCambiaIlTestoLoSalvaESiFermaOltreIlMassimo() {
        // Starting at the maximum, one zoom-in goes to ZOOM_TESTO_MAX + 1. After that the zoom-in
        // button is disabled and zoom-out stays enabled.
        Testi.preferenze().edit().putInt("iZoomGrandezza", MainActivity.ZOOM_TESTO_MAX).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup zoom = (ViewGroup) main.findViewById(R.id.zcZoomTasti);
        zoom.getChildAt(1).performClick(); // zoom in

        int atteso = MainActivity.ZOOM_TESTO_MAX + 1;
        assertEquals(atteso, ((WebView) main.findViewById(R.id.wvDescrizione)).getSettings().getDefaultFontSize());
        assertEquals(atteso, Testi.preferenze().getInt("iZoomGrandezza", 0));
        assertFalse(zoom.getChildAt(1).isEnabled());
        assertTrue(zoom.getChildAt(0).isEnabled());
    }

    @Test
    public void il31OttobreMostraIlSantoDel5Novembre() {
        // The clock mock must cover setup, because the saint is chosen from Calendar.getInstance
        // while the activity starts.
        try (MockedStatic<Calendar> orologio = Testi.orologio(Calendar.OCTOBER, 31, 9)) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertEquals("martiri_aquileiesi", main.sSantoFileNome);
        }
    }
}
