/*
 * Checks the prayer screens: which hour buttons the choice screen offers for a saint's file, and
 * the HTML that ProiettaPreghiera builds for each hour. Most tests build the page through
 * Testi.testoOra and compare it with whole lines read from the raw text files, so the expected
 * text comes from the same data the screen reads. One test feeds a hand-made block to
 * AggiungiBloccoTesto. The last test calls the JavaScript bridge registered on the WebView and
 * registers a package with the package manager to see the launch succeed.
 */
package com.example.bogus.breviarioudine2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PreghieraTest {
    /**
     * The opening of the doxology, counted to see where it is said and where it is left out.
     */
    private static final String GLORIA = "Gloria al Padre e al Figlio";
    /**
     * The order of the hour buttons; assertOreOfferte writes one character per entry, in this
     * order.
     */
    private static final int[] ORE = { R.id.btnPrimiVespri, R.id.btnUfficio, R.id.btnLodi, R.id.btnOraMediaTerza,
            R.id.btnOraMediaSesta, R.id.btnOraMediaNona, R.id.btnVespri, R.id.btnTuttoDalGiorno };

    private static ScegliOraPreghiera scegliOra(String sFile) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScegliOraPreghiera.class).putExtra("sSantoFileNome", sFile);
        return Robolectric.buildActivity(ScegliOraPreghiera.class, intent).setup().get();
    }

    private static void assertOreOfferte(String sFile, String sOre) {
        ScegliOraPreghiera scegli = scegliOra(sFile);
        StringBuilder sb = new StringBuilder();
        // A button missing from the layout gives 0 and a present one gives 1; for example,
        // 01100010 means only Ufficio, Lodi and Vespri.
        for (int id : ORE) sb.append(scegli.findViewById(id) != null ? "1" : "0");
        // The file name is the assertion message, so a failure shows which file it was.
        assertEquals(sFile, sOre, sb.toString());
    }

    private static int conta(String testo, String parte) {
        // Quoting makes characters such as '.' match literally, and limit -1 keeps trailing empty
        // pieces, so a match at the end is counted; for example, "aXbX" split on "X" gives three
        // pieces, hence two matches.
        return testo.split(java.util.regex.Pattern.quote(parte), -1).length - 1;
    }

    @Test
    public void lOraSceltaSiApreDallaSchermataPrincipale() {
        Testi.preferenze().edit().putString("sSantoFileNome", "ermacora_fortunato").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnPrega).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ScegliOraPreghiera scegli = Robolectric.buildActivity(ScegliOraPreghiera.class, intent).setup().get();
        scegli.findViewById(R.id.btnLodi).performClick();

        Intent ora = shadowOf(scegli).getNextStartedActivity();
        assertEquals(ProiettaPreghiera.class.getName(), ora.getComponent().getClassName());
        assertEquals("Lodi", ora.getStringExtra("sOraPreghiera"));
        // The choice screen passes on the saint it got from the main screen, together with the
        // chosen hour.
        assertEquals(main.sSantoFileNome, ora.getStringExtra("sSantoFileNome"));
        ProiettaPreghiera preghiera = Robolectric.buildActivity(ProiettaPreghiera.class, ora).setup().get();
        assertTrue(Testi.pagina(preghiera, R.id.wvFinestraPrincipale).contains("Lodi mattutine"));
    }

    @Test
    public void siOffronoLeOreCheIlFileHa() {
        assertOreOfferte("ermacora_fortunato", "11111110");
        // ermacora_fortunato, which also offers first Vespers, labels this button Secondi Vespri,
        // while paolino, which does not, shows plain Vespri.
        assertEquals("Secondi Vespri", ((Button) scegliOra("ermacora_fortunato").findViewById(R.id.btnVespri)).getText().toString());
        assertOreOfferte("paolino", "01100010");
        assertEquals("Vespri", ((Button) scegliOra("paolino").findViewById(R.id.btnVespri)).getText().toString());
        // A file with only the whole-day entry offers just that button, and clicking it passes the
        // button's label as the hour.
        assertOreOfferte("annunciazione", "00000001");

        ScegliOraPreghiera scegli = scegliOra("annunciazione");
        scegli.findViewById(R.id.btnTuttoDalGiorno).performClick();
        assertEquals("Tutto dal giorno", shadowOf(scegli).getNextStartedActivity().getStringExtra("sOraPreghiera"));
    }

    @Test
    public void lodi() throws Exception {
        String testo = Testi.testoOra("ermacora_fortunato", "Lodi");
        assertTrue(testo.contains("Lodi mattutine"));
        assertTrue(testo.contains(Testi.blocco("ermacora_fortunato", "Lodi Inno")));
        assertTrue(testo.contains(Testi.blocco("ermacora_fortunato", "Lodi Inno Latino")));
        assertTrue(testo.contains("CANTICO Dn 3, 57-88.56"));
        // The Daniel canticle carries this note in place of the doxology.
        assertTrue(testo.contains("Alla fine di questo cantico<br>non si dice il Gloria al Padre."));
        assertEquals(3, conta(testo, GLORIA)); // salmi 1 e 3, Benedictus
        assertTrue(testo.contains(Testi.blocco("salmi_cantici_inni", "Benedictus Corpo")));
        assertTrue(testo.contains("Ant. al Ben."));
        assertTrue(testo.contains(Testi.blocco("ermacora_fortunato", "Lodi Invocazioni Corpo 2")));
        assertEquals(2, conta(testo, ">Oppure:</span>")); // inno latino, seconde invocazioni
        assertTrue(testo.contains("Padre nostro."));
        // The page must close with the prayer's ending and the closing body and html tags, with
        // nothing after them.
        assertTrue(testo.endsWith("trasmesso. Per il nostro Signore.</div></p><br></body></html>"));
    }

    @Test
    public void ufficio() throws Exception {
        String testo = Testi.testoOra("ermacora_fortunato", "Ufficio");
        assertTrue(testo.contains("Ufficio delle letture"));
        assertTrue(testo.contains("Signore, apri le mie labbra."));
        assertTrue(testo.contains(Testi.blocco("salmi_cantici_inni", "Invitatorio Corpo")));
        assertTrue(testo.contains(Testi.blocco("ermacora_fortunato", "Ufficio Lettura 1 Titolo")));
        // This file's second reading comes with an alternative, numbered 1/2 and 2/2.
        assertTrue(testo.contains("Seconda lettura (1/2):"));
        assertTrue(testo.contains("Altra lettura a scelta (2/2):"));
        assertTrue(testo.contains(Testi.blocco("ermacora_fortunato", "Ufficio Lettura 2 Corpo 2")));
        assertTrue(testo.contains("Inno Te Deum"));
        assertTrue(testo.contains(Testi.blocco("salmi_cantici_inni", "Te Deum Inno")));
        assertTrue(testo.contains("Per Cristo nostro Signore."));

        // a memoria: no first reading (a link instead), one second reading, no Te Deum
        testo = Testi.testoOra("paolino", "Ufficio");
        assertTrue(testo.contains("Prima lettura dall'Ufficio divino del giorno"));
        assertTrue(testo.contains(">Seconda lettura<"));
        assertFalse(testo.contains("Te Deum"));
    }

    @Test
    public void oraMedia() throws Exception {
        String testo = Testi.testoOra("ermacora_fortunato", "Ora Media Sesta");
        assertTrue(testo.contains("Ora media - Sesta"));
        assertTrue(testo.contains(">Ant. "));
        assertTrue(testo.contains(Testi.blocco("ermacora_fortunato", "Ora Media Sesta Antifona")));
        assertTrue(testo.contains("Inno dall'Ufficio divino del giorno"));
        assertTrue(testo.contains("Salmi dall'Ufficio divino del giorno"));
        assertTrue(testo.contains(Testi.blocco("ermacora_fortunato", "Ora Media Sesta Lettura Breve Corpo")));
        // This middle hour has no short responsory.
        assertFalse(testo.contains("Responsorio breve"));
        assertTrue(testo.contains("Per Cristo nostro Signore."));
    }

    @Test
    public void vespri() throws Exception {
        String testo = Testi.testoOra("ermacora_fortunato", "Vespri");
        assertTrue(testo.contains("Secondi Vespri"));
        assertTrue(testo.contains("Ant. al Magn."));
        assertTrue(testo.contains(Testi.blocco("salmi_cantici_inni", "Magnificat Corpo")));
        assertTrue(testo.contains(">Intercessioni<"));
        assertTrue(testo.contains("Per il nostro Signore."));
        // paolino has no first Vespers, so its evening hour is titled plain Vespri.
        assertTrue(Testi.testoOra("paolino", "Vespri").contains(">Vespri<"));
    }

    @Test
    public void dueLineeVuoteDiSeguitoInUnBlocco() {
        ProiettaPreghiera preghiera = Testi.preghiera("paolino", "Lodi");
        // A block's text lines sit between its bracketed name line and the next bracketed line;
        // here two empty lines come between uno and due.
        preghiera.alGiornoTesto = new ArrayList<>(Arrays.asList("[Prova]", "", "uno", "", "", "due", "", "[Fine]"));
        // Emptied so the result holds only this block.
        preghiera.sGiornoTesto = "";
        preghiera.AggiungiBloccoTesto("Prova", "N", false, "");
        // The two empty lines between uno and due give exactly two <br>, and the empty lines
        // before uno and after due add nothing.
        assertEquals(preghiera.TestoFormattato("uno", "N", false, "") + "<br><br>"
                + preghiera.TestoFormattato("due", "N", false, ""), preghiera.sGiornoTesto);
    }

    @Test
    public void tuttoDalGiorno() {
        String testo = Testi.testoOra("annunciazione", "Tutto dal giorno");
        assertTrue(testo.contains("Tutto dall'Ufficio divino del giorno</a>"));
        // When everything is taken from the day's office, the opening verse is not printed.
        assertFalse(testo.contains("O Dio, vieni a salvarmi"));
    }

    @Test
    public void leLodiDiUnaMemoriaRimandanoAInnoESalmi() throws Exception {
        String testo = Testi.testoOra("paolino", "Lodi");
        assertTrue(testo.contains("Inno dall'Ufficio divino del giorno"));
        assertTrue(testo.contains("Salmi dall'Ufficio divino del giorno"));
        assertTrue(testo.contains(Testi.blocco("paolino", "Lodi Benedictus Antifona")));
        assertTrue(testo.contains("Per il nostro Signore."));
    }

    @Test
    public void lAlleluiaSecondoIlMese() {
        // The three files give three forms of the Alleluia after the doxology: plain, inside red
        // brackets, or marked T.P. in red.
        assertTrue(Testi.testoOra("paolino", "Lodi").contains("Come era nel principio. Alleluia."));
        assertTrue(Testi.testoOra("anselmo_nonantola", "Lodi").contains("principio. <span style=\"color:red;\">(</span>"));
        assertTrue(Testi.testoOra("dedicazione_cattedrale", "Lodi").contains("principio <span style=\"color:red;\">(T.P. </span>"));
    }

    @Test
    public void senzaInnoLatinoNeGloria() throws Exception {
        Testi.preferenze().edit().putBoolean("bOpzioneInnoLatino", false).putBoolean("bOpzioneGloria", false).commit();
        String testo = Testi.testoOra("ermacora_fortunato", "Lodi");
        assertFalse(testo.contains(Testi.blocco("ermacora_fortunato", "Lodi Inno Latino")));
        assertFalse(testo.contains(GLORIA));
        // The canticle's note stays even when the doxology is turned off.
        assertTrue(testo.contains("non si dice il Gloria al Padre."));
    }

    @Test
    public void ilLink1PortaLaDataDiOggiEIlCodiceDellOra() {
        String testo = Testi.testoOra("ermacora_fortunato", "Ora Media Terza");
        Calendar oggi = Calendar.getInstance();
        // Calendar months start at 0, hence the +1: day 5 of month index 2 gives 05/03.
        // Locale.ROOT keeps the digits ASCII, and OM3 is the hour code the link must carry for
        // Terza.
        String sData = String.format(Locale.ROOT, "data=%02d/%02d/%d&ora=OM3&", oggi.get(Calendar.DAY_OF_MONTH),
                oggi.get(Calendar.MONTH) + 1, oggi.get(Calendar.YEAR));
        assertTrue(testo.contains("http://www.liturgiadelleore.it/index.php?" + sData));
    }

    @Test
    public void avviaAltraAppSeInstallata() {
        Testi.preferenze().edit().putString("sOpzioneLink", "ePrex").commit();
        ProiettaPreghiera preghiera = Testi.preghiera("paolino", "Lodi");
        // With the other-app option chosen, the link calls the bridge named Android from
        // JavaScript.
        assertTrue(Testi.pagina(preghiera, R.id.wvFinestraPrincipale).contains("jsfAvviaAltraApp('ePrex')"));
        // The bridge object is taken from the WebView's shadow and called directly, standing in
        // for the page's JavaScript call.
        ProiettaPreghiera.WebAppInterface ponte = (ProiettaPreghiera.WebAppInterface)
                shadowOf((WebView) preghiera.findViewById(R.id.wvFinestraPrincipale)).getJavascriptInterface("Android");

        ponte.AvviaAltraApp("ePrex");
        // With no such package, nothing starts and a toast says the app is not installed.
        assertNull(shadowOf(preghiera).getNextStartedActivity());
        assertEquals("Applicazione ePrex non installata!", ShadowToast.getTextOfLatestToast());

        String sPacchetto = "ePrex.Liturgia.delle.ore";
        ShadowPackageManager pm = shadowOf(preghiera.getPackageManager());
        // The package is given an activity with a MAIN and LAUNCHER filter, so it can be launched
        // like an installed app.
        PackageInfo info = new PackageInfo();
        info.packageName = sPacchetto;
        pm.installPackage(info);
        ComponentName attivita = new ComponentName(sPacchetto, sPacchetto + ".Main");
        pm.addActivityIfNotPresent(attivita);
        IntentFilter filtro = new IntentFilter(Intent.ACTION_MAIN);
        filtro.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(attivita, filtro);

        ponte.AvviaAltraApp("ePrex");
        Intent avviato = shadowOf(preghiera).getNextStartedActivity();
        assertNotNull(avviato);
        // The started intent must point at the registered activity.
        assertEquals(attivita, avviato.getComponent());
    }
}
