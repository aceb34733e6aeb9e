/*
 * Drives the app through Robolectric activity controllers and checks each screen by the intents it
 * starts and the HTML its WebView last loaded. The first test follows the start-up path. The
 * second builds each timed screen, takes it to destroy, and checks that the timer it holds takes
 * no more tasks.
 */
package com.example.bogus.breviarioudine2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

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
        // The launcher intent carries the action and category that Android sends when the app
        // starts.
        Intent avvio = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SchermataIniziale schermata = Robolectric.buildActivity(SchermataIniziale.class, avvio).setup().get();
        ((ViewGroup) schermata.findViewById(android.R.id.content)).getChildAt(0).performClick();

        // Robolectric does not start the next activity by itself, so the started intent is read
        // from the shadow and built by hand.
        Intent tocco = shadowOf(schermata).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tocco.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tocco).setup().get();
        String pagina = Testi.pagina(main, R.id.wvDescrizione);
        // Printed so the page can be read in the test output.
        System.out.println(pagina);
        Testi.assertQuattroBlocchi(pagina, main.sSantoFileNome);
    }

    @Test
    public void chiudendoLeSchermateIlLoroTimerSiFerma() {
        // The splash screen passes through pause and stop before destroy, as in a normal close.
        // Each controller returns the activity, so its timer field can be checked.
        Testi.assertFermo(Robolectric.buildActivity(SchermataIniziale.class).setup().pause().stop().destroy().get().timer);
        Testi.assertFermo(Robolectric.buildActivity(MainActivity.class).setup().destroy().get().timer);
        Intent ora = new Intent(RuntimeEnvironment.getApplication(), ProiettaPreghiera.class)
                .putExtra("sSantoFileNome", "paolino").putExtra("sOraPreghiera", "Lodi");
        Testi.assertFermo(Robolectric.buildActivity(ProiettaPreghiera.class, ora).setup().destroy().get().timer);
    }
}
