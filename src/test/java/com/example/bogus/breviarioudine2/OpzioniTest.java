/*
 * Checks the options screen against the shared preferences file. Saved choices must appear on its
 * check boxes and radio buttons, and clicks made there must be stored once the screen closes and
 * must change the next prayer text. The second test opens the screen from the main screen's
 * options button and then reads the preferences directly. Each missing key is read with the
 * default opposite to the expected value, so a key that was never written fails the test.
 */
package com.example.bogus.breviarioudine2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OpzioniTest {
    private static boolean selezionato(Opzioni opzioni, int id) {
        // Check boxes and radio buttons are both CompoundButton, so one cast reads either.
        return ((CompoundButton) opzioni.findViewById(id)).isChecked();
    }

    @Test
    public void mostraLeScelteSalvate() {
        Testi.preferenze().edit().putBoolean("bOpzioneInnoLatino", false).putString("sOpzioneLink", "ePrex")
                .putBoolean("bOpzioneAvvisoSeraPrima", false).commit();
        Opzioni opzioni = Robolectric.buildActivity(Opzioni.class).setup().get();
        assertFalse(selezionato(opzioni, R.id.cbInnoLatino));
        // Keys not written above keep their defaults, so Gloria and the morning reminder show as
        // chosen.
        assertTrue(selezionato(opzioni, R.id.cbGloria));
        assertFalse(selezionato(opzioni, R.id.rbLink1));
        assertTrue(selezionato(opzioni, R.id.rbLinkEPrex));
        assertFalse(selezionato(opzioni, R.id.cbAvvisoSeraPrima));
        assertTrue(selezionato(opzioni, R.id.cbAvvisoMattina));
    }

    @Test
    public void leScelteCambiateValgonoPerLaPreghieraSeguente() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ibtnOpzioni).performClick();
        ActivityController<Opzioni> controller = Robolectric.buildActivity(Opzioni.class, shadowOf(main).getNextStartedActivity()).setup();
        Opzioni opzioni = controller.get();
        opzioni.findViewById(R.id.cbInnoLatino).performClick();
        opzioni.findViewById(R.id.rbLinkIBreviary).performClick();
        opzioni.findViewById(R.id.cbAvvisoMattina).performClick();
        // Saving is checked only after pause, stop and destroy have all run.
        controller.pause().stop().destroy();

        SharedPreferences pref = Testi.preferenze();
        assertFalse(pref.getBoolean("bOpzioneInnoLatino", true));
        assertTrue(pref.getBoolean("bOpzioneGloria", false));
        assertEquals("iBreviary", pref.getString("sOpzioneLink", ""));
        assertTrue(pref.getBoolean("bOpzioneAvvisoSeraPrima", false));
        assertFalse(pref.getBoolean("bOpzioneAvvisoMattina", true));
        // The prayer texts are built by new prayer screens, so they must read the stored choices;
        // with the Latin option off, the file's Latin hymn block is absent.
        assertFalse(Testi.testoOra("ermacora_fortunato", "Lodi").contains(Testi.blocco("ermacora_fortunato", "Lodi Inno Latino")));
        String testo = Testi.testoOra("paolino", "Lodi");
        // The chosen option shows up as a JavaScript call that opens another app, in place of the
        // web link that the default choice gives.
        assertTrue(testo.contains("jsfAvviaAltraApp('iBreviary')"));
        assertFalse(testo.contains("liturgiadelleore.it"));
    }

    @Test
    public void versione() {
        Opzioni opzioni = Robolectric.buildActivity(Opzioni.class).setup().get();
        ViewGroup schermata = (ViewGroup) opzioni.findViewById(R.id.cbAvvisoMattina).getParent();
        // The last child of the layout that holds the morning reminder box is clicked, and its
        // toast must show the author line.
        schermata.getChildAt(schermata.getChildCount() - 1).performClick();
        assertEquals("autore: don Paolo Verdi", ShadowToast.getTextOfLatestToast());
    }
}
