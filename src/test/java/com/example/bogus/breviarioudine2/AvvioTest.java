package com.example.bogus.breviarioudine2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The app's start, as Android runs it: the launcher intent opens the splash screen, a tap opens
// the main screen, whose page (today's saint) is printed. Run alone with -Dtest=AvvioTest.
@RunWith(RobolectricTestRunner.class)
public class AvvioTest {
    @Test
    public void dallaSchermataInizialeAllaPaginaDelSantoDiOggi() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent avvio = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SchermataIniziale schermata = Robolectric.buildActivity(SchermataIniziale.class, avvio).setup().get();
        ((ViewGroup) schermata.findViewById(android.R.id.content)).getChildAt(0).performClick();

        Intent tocco = shadowOf(schermata).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tocco.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tocco).setup().get();
        String pagina = shadowOf((WebView) main.findViewById(R.id.wvDescrizione)).getLastLoadData().data;
        System.out.println(pagina);
        for (String sBlocco : new String[] { "Data", "Nome", "Tipo", "Descrizione" }) {
            assertTrue(sBlocco, pagina.contains(Testi.blocco(main.sSantoFileNome, sBlocco)));
        }
    }
}
