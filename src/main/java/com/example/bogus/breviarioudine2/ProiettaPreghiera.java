/*
 * Builds one prayer hour as an HTML page and shows it in a WebView with font-size zoom buttons
 * that hide themselves after a few idle seconds. onCreate reads the saved options, loads the day's
 * raw text file and then a shared psalms file into one list of lines, and assembles the page in
 * the string sGiornoTesto by appending sections in liturgical order. The list holds blocks, each
 * opened by a line "[Name]", and every Aggiungi... helper looks blocks up by name and appends
 * formatted HTML, so the order of calls sets the order on the page. Sections with no text become
 * links to an outside website or to another installed app, which the page launches through a
 * JavaScript bridge.
 */
package com.example.bogus.breviarioudine2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;
import android.widget.ZoomControls;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class ProiettaPreghiera extends AppCompatActivity {

    /**
     * Name of the preferences file shared with the rest of the app for the option flags and the
     * saved zoom size.
     */
    private static final String PREFERENZE_NOME = "FilePreferenze";

    public static int ZOOM_TESTO_MIN = 9;
    public static int ZOOM_TESTO_MAX = 60;
    public static int ZOOM_PASSO = 1;
    /**
     * Number of one-second timer ticks the zoom buttons stay visible after the last zoom or
     * scroll.
     */
    public static int ZOOM_TASTI_DURATA = 3;

    /**
     * Current WebView default font size in pixels. It is saved on every change and reloaded on the
     * next start.
     */
    int iZoomGrandezza;

    ZoomControls zcZoomTasti;
    Timer timer;
    /**
     * Countdown of remaining ticks before the zoom buttons hide. The timer thread decrements it
     * and the UI thread resets it in AggiornaZoom.
     */
    int ZoomTasti_counter = 0;

    String sSantoFileNome;
    String sOraPreghiera;
    String sGiornoTesto;
    /**
     * Every line of the day's file followed by every line of the shared file. Blocks are found
     * with indexOf, so a block name present in both files resolves to the day's own copy.
     */
    ArrayList<String> alGiornoTesto;

    boolean bOpzioneInnoLatino;
    boolean bOpzioneGloria;
    String sOpzioneLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The option flags must be loaded before CostruisciTestoDaProiettare, which reads them to
        // pick the Latin hymn, the Gloria and the link type.
        CaricaPreferenze();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            sSantoFileNome = extras.getString("sSantoFileNome");
            sOraPreghiera = extras.getString("sOraPreghiera");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proietta_preghiera);

        // The page must be built before the WebView loads it, and the zoom setup runs last because
        // it applies the font size and starts the hide timer.
        CostruisciTestoDaProiettare();
        InizializzaFinestraPrincipale();
        InizializzaZoomTasti();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer thread is created in InizializzaZoomTasti and would keep ticking after the
        // activity is gone unless it is cancelled here.
        timer.cancel();
    }

    public void InizializzaFinestraPrincipale() {
        final WebView wvFinestraPrincipale = (WebView) findViewById(R.id.wvFinestraPrincipale);
        WebSettings mWebSettings = wvFinestraPrincipale.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        // The page's own script calls the bridge by the name "Android", as in the script that
        // AggiungiLinkEsterno writes.
        wvFinestraPrincipale.addJavascriptInterface(new WebAppInterface(this), "Android");
        // A null base URL means the generated page has no origin for relative links, so every link
        // it contains is absolute.
        wvFinestraPrincipale.loadDataWithBaseURL(null, sGiornoTesto, "text/html", "utf-8", null);
    }

    private void InizializzaZoomTasti() {
        zcZoomTasti = (ZoomControls) findViewById(R.id.zcZoomTasti);
        // The saved size may already be past a limit, so each button starts as that step left it.
        zcZoomTasti.setIsZoomInEnabled(iZoomGrandezza <= ZOOM_TESTO_MAX);
        zcZoomTasti.setIsZoomOutEnabled(iZoomGrandezza >= ZOOM_TESTO_MIN);
        // Each press moves the size by ZOOM_PASSO. The in button is turned off once the size goes
        // above ZOOM_TESTO_MAX, and the out button is turned back on because a step down is
        // possible again.
        zcZoomTasti.setOnZoomInClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                iZoomGrandezza += ZOOM_PASSO;
                if (iZoomGrandezza > ZOOM_TESTO_MAX) {
                    zcZoomTasti.setIsZoomInEnabled(false);
                }
                zcZoomTasti.setIsZoomOutEnabled(true);
                AggiornaZoom();
            }
        });
        // The same rule mirrored: the out button is turned off once the size goes below
        // ZOOM_TESTO_MIN, and the in button is re-enabled.
        zcZoomTasti.setOnZoomOutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                iZoomGrandezza -= ZOOM_PASSO;
                if (iZoomGrandezza < ZOOM_TESTO_MIN) {
                    zcZoomTasti.setIsZoomOutEnabled(false);
                }
                zcZoomTasti.setIsZoomInEnabled(true);
                AggiornaZoom();
            }
        });
        final WebView wvFinestraPrincipale = (WebView) findViewById(R.id.wvFinestraPrincipale);
        wvFinestraPrincipale.getSettings().setBuiltInZoomControls(false);
        wvFinestraPrincipale.getSettings().setUseWideViewPort(false);
        // Every drag on the page calls AggiornaZoom, which shows the buttons again and restarts
        // their countdown. Returning false leaves the WebView free to scroll.
        wvFinestraPrincipale.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent m) {
                if (m.getAction() == MotionEvent.ACTION_MOVE) {
                    AggiornaZoom();
                }
                return false;
            }
        });
        AggiornaZoom();
        timer = new Timer();
        // Ticks every 1000 ms starting at once. With ZOOM_TASTI_DURATA 3, the buttons hide about
        // three ticks after the last zoom or drag. Hiding has to go through runOnUiThread because
        // views can only be touched on the UI thread.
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
                    ZoomTasti_counter -= 1;
                    // Clamp so that a reset racing with the decrement never leaves a negative
                    // count.
                    if (ZoomTasti_counter < 0) {
                        ZoomTasti_counter = 0;
                    }
                }
            }
        }, 0, 1000);
    }

    /**
     * Applies the current size, shows the buttons and starts their countdown, then writes the size
     * with apply(), which saves without blocking the UI thread. It runs on every button press and
     * on every drag move.
     */
    public void AggiornaZoom() {
        WebView wvFinestraPrincipale = (WebView) findViewById(R.id.wvFinestraPrincipale);
        zcZoomTasti = (ZoomControls) findViewById(R.id.zcZoomTasti);
        wvFinestraPrincipale.getSettings().setDefaultFontSize(iZoomGrandezza);
        zcZoomTasti.setVisibility(View.VISIBLE);
        ZoomTasti_counter = ZOOM_TASTI_DURATA;
        // Salva nelle preferenze la Grandezza dello Zoom
        SharedPreferences spPreferenze = getSharedPreferences(PREFERENZE_NOME, MODE_PRIVATE);
        SharedPreferences.Editor spPreferenzeEditor = spPreferenze.edit();
        spPreferenzeEditor.putInt("iZoomGrandezza", iZoomGrandezza);
        spPreferenzeEditor.apply();
        // tracciamento
        Log.d("GrandezzaTesto", String.valueOf(iZoomGrandezza));
    }

    public void CaricaPreferenze() {
        SharedPreferences spPreferenze = getSharedPreferences(PREFERENZE_NOME, MODE_PRIVATE);
        bOpzioneInnoLatino = spPreferenze.getBoolean("bOpzioneInnoLatino", true);
        bOpzioneGloria = spPreferenze.getBoolean("bOpzioneGloria", true);
        sOpzioneLink = spPreferenze.getString("sOpzioneLink", "Link1");
        // With no saved size the default is 60 / 3 = 20, the same 20 px that
        // CostruisciTestoDaProiettare sets on the opening paragraph.
        iZoomGrandezza = spPreferenze.getInt("iZoomGrandezza", (ZOOM_TESTO_MAX / 3));
    }

    /**
     * Fills alGiornoTesto and then writes sGiornoTesto section by section. The branches on
     * sOraPreghiera decide which sections appear: the Invitatory or the opening call, the readings
     * or the short reading, and the canticle with intercessions and the Lord's Prayer only for
     * Lodi and both Vespri.
     */
    public void CostruisciTestoDaProiettare() {
        alGiornoTesto = new ArrayList<>();
        // The day's file goes first so that its blocks shadow the shared file's blocks of the same
        // name.
        AggiungiFileAlArrayList(sSantoFileNome);
        AggiungiFileAlArrayList("salmi_cantici_inni");

        // Opens the page and a paragraph that the closing string at the end of the other branch
        // closes.
        sGiornoTesto = "<!DOCTYPE html><html lang=\"it\"><head><meta charset=\"utf-8\" /></head><html><body><p style=\"font-size:20px\">";
        AggiungiBloccoTesto("Data", "RC", false, "");
        AggiungiBloccoTesto("Nome", "BCG", false, "");
        AggiungiBloccoTesto("Tipo", "RC", true, "");

        // For this choice the page gets only the three header blocks and a single link. The red
        // markings and the closing tags below are added only in the other branch.
        if (sOraPreghiera.equals("Tutto dal giorno")) {
            AggiungiLinkEsterno("Tutto");
        } else {
            AggiungiNomePieno();
            if (sOraPreghiera.equals("Ufficio")) {
                AggiungiInvitatorio();
            } else {
                // di default
                AggiungiODioVieniASalvarmi();
            }
            AggiungiInno();
            AggiungiSalmi();
            if (sOraPreghiera.equals("Ufficio")) {
                AggiungiLetture();
            } else {
                AggiungiLetturaBreve(sOraPreghiera);
            }
            if (sOraPreghiera.equals("Primi Vespri") || sOraPreghiera.equals("Lodi") || sOraPreghiera.equals("Vespri")) {
                AggiungiCantico();
                AggiungiInvocazioni();
                AggiungiTesto("Padre nostro.", "N", true, "");
            }
            // The Te Deum is added only for the Office of Readings, and only when the day's files
            // contain its block.
            if (sOraPreghiera.equals("Ufficio") && EsisteBlocco("Te Deum")) {
                AggiungiTesto("Inno Te Deum", "R", true, "");
                AggiungiBloccoTesto("Te Deum Inno", "N", true, "");
            }
            AggiungiOrazione();

            // inserisce il colore rosso alle parole "Oppure:"
            sGiornoTesto = sGiornoTesto.replace("Oppure:", "<span style=\"color:red;\">Oppure:</span>");
            // inserisce il colore rosso alle linee di "----------------------"
            sGiornoTesto = sGiornoTesto.replace("----------------------", "<span style=\"color:red;\">----------------------</span>");

            sGiornoTesto = sGiornoTesto + "</p><br></body></html>";
        }
    }

    /**
     * Matches a whole line equal to "[Name]", so a block name that is only part of a longer header
     * does not count.
     */
    private boolean EsisteBlocco(String sBloccoDaCercare) {
        String sBlocco = "[" + sBloccoDaCercare + "]";

        return (alGiornoTesto.indexOf(sBlocco) != -1);
    }

    /**
     * Turns the short hour key into its displayed title. Vespri is shown as "Secondi Vespri" when
     * the day also has a "Primi Vespri" block. Any other key, such as "Primi Vespri", is shown as
     * it is.
     */
    private void AggiungiNomePieno() {
        String sNomePieno = sOraPreghiera;

        if (sOraPreghiera.equals("Ufficio")) {
            sNomePieno = "Ufficio delle letture";
        }
        if (sOraPreghiera.equals("Lodi")) {
            sNomePieno = "Lodi mattutine";
        }
        if (sOraPreghiera.equals("Ora Media Terza")) {
            sNomePieno = "Ora media - Terza";
        }
        if (sOraPreghiera.equals("Ora Media Sesta")) {
            sNomePieno = "Ora media - Sesta";
        }
        if (sOraPreghiera.equals("Ora Media Nona")) {
            sNomePieno = "Ora media - Nona";
        }
        if (sOraPreghiera.equals("Vespri") && EsisteBlocco("Primi Vespri")) {
            sNomePieno = "Secondi Vespri";
        }

        AggiungiTesto(sNomePieno, "NCB", true, "");
    }

    /**
     * Reads a raw resource by its file name, line by line, into alGiornoTesto. On an IOException
     * only the trace is printed, and the lines read so far stay in the list.
     */
    private void AggiungiFileAlArrayList(String sNomeFile) {
        InputStream is = getResources().openRawResource(getResources().getIdentifier("raw/" + sNomeFile, "raw", getPackageName()));
        String unaLinea;
        try (BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
            while ((unaLinea = br.readLine()) != null) {
                alGiornoTesto.add(unaLinea);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void AggiungiInvitatorio() {
        AggiungiTesto("Invitatorio", "R", true, "");
        AggiungiTesto("Signore, apri le mie labbra.", "N", true, "");
        AggiungiBloccoSalmo("Ant.", "Invitatorio");
    }

    private void AggiungiODioVieniASalvarmi() {
        // Takes the line two below the "[Data]" header, where AggiungiBloccoTesto also starts a
        // block's text. The month name decides the Alleluia form: February or March give
        // "(Alleluia)", April gives "(T.P. alleluia)", and any other month gives a plain
        // "Alleluia".
        String sData = alGiornoTesto.get(alGiornoTesto.indexOf("[Data]") + 2);
        String sInvocazione = "O Dio, vieni a salvarmi. Gloria al Padre. Come era nel principio";
        String sAlleluia = ". Alleluia.";

        if (sData.contains("febbraio") || sData.contains("marzo")) {
            sAlleluia = ". <span style=\"color:red;\">(</span><span style=\"color:black;\">Alleluia</span><span style=\"color:red;\">)</span>.";
        } else {
            if (sData.contains("aprile")) {
                sAlleluia = " <span style=\"color:red;\">(T.P. </span><span style=\"color:black;\">alleluia</span><span style=\"color:red;\">)</span>.";
            }
        }

        AggiungiTesto(sInvocazione + sAlleluia, "N", true, "");
    }

    /**
     * Uses the hour's "<hour> Inno" block. When the Latin option is on and a "<hour> Inno Latino"
     * block exists, the Latin hymn follows after "Oppure:". With no hymn block at all, a link
     * takes its place.
     */
    private void AggiungiInno() {
        String sNomeBloccoInno = sOraPreghiera + " Inno";
        String sNomeBloccoInnoLatino = sOraPreghiera + " Inno Latino";

        if (EsisteBlocco(sNomeBloccoInno)) {
            AggiungiTesto("Inno", "R", true, "");
            AggiungiBloccoTesto(sNomeBloccoInno, "testoN", true, "");
            if (bOpzioneInnoLatino && EsisteBlocco(sNomeBloccoInnoLatino)) {
                AggiungiTesto("Oppure:", "R", true, "");
                AggiungiBloccoTesto(sNomeBloccoInnoLatino, "testoN", true, "");
            }
        } else {
            AggiungiLinkEsterno("Inno");
        }
    }

    /**
     * For example, for Lodi with a "Lodi Salmo 1 Antifona" block, three psalms are added from
     * "Lodi Salmo 1", "Lodi Salmo 2" and "Lodi Salmo 3". If only "Lodi Antifona" exists, that
     * antiphon is shown once and the psalms come from the link.
     */
    private void AggiungiSalmi() {
        // GESTIONE SALMI
        // Se NON esiste il blocco contenente l'Antifona dell'1° Salmo cerco l'antifona generale della preghiera
        if (EsisteBlocco(sOraPreghiera + " Salmo 1 Antifona")) {
            AggiungiBloccoSalmo("1 ant.", sOraPreghiera + " Salmo 1");
            // When the first psalm has an antiphon but no body, the psalm texts come from the
            // link, placed right after that antiphon.
            if (!EsisteBlocco(sOraPreghiera + " Salmo 1 Corpo")) {
                AggiungiLinkEsterno("Salmi");
            }
            AggiungiBloccoSalmo("2 ant.", sOraPreghiera + " Salmo 2");
            AggiungiBloccoSalmo("3 ant.", sOraPreghiera + " Salmo 3");
        } else {
            if (EsisteBlocco(sOraPreghiera + " Antifona")) {
                AggiungiAntifona("Ant. ", sOraPreghiera);
            }
            AggiungiLinkEsterno("Salmi");
        }
    }

    /**
     * When a "<hour> Nel Tempo di Pasqua" block exists, two versions are shown. The second uses
     * block names prefixed with "2 ", for example "2 Lodi Lettura Breve Corpo".
     */
    private void AggiungiLetturaBreve(String sNomeBloccoResponsorio) {
        String sVerificaTempoPasquale = sOraPreghiera + " Nel Tempo di Pasqua";

        if (!EsisteBlocco(sVerificaTempoPasquale)) {
            // una sola lettura breve
            AggiungiUnaLetturaBreve(sNomeBloccoResponsorio);
        } else {
            // Tempo di Pasqua/Fuori del Tempo di Pasqua
            AggiungiTesto("Nel Tempo di Pasqua:", "R", true, "");
            AggiungiUnaLetturaBreve(sNomeBloccoResponsorio);
            AggiungiTesto("Fuori del Tempo pasquale:", "R", true, "");
            AggiungiUnaLetturaBreve("2 " + sNomeBloccoResponsorio);
        }
    }

    private void AggiungiUnaLetturaBreve(String sNomeBloccoResponsorio) {
        AggiungiTesto("Lettura breve", "R", false, "");
        AggiungiBloccoTesto(sNomeBloccoResponsorio + " Lettura Breve Citazione", "R", true, "");
        AggiungiBloccoTesto(sNomeBloccoResponsorio + " Lettura Breve Corpo", "JT", true, "");

        // The middle hours get no "Responsorio breve" heading, but their responsory block is still
        // appended.
        if (!sOraPreghiera.contains("Ora Media")) {
            AggiungiTesto("Responsorio breve", "R", true, "");
        }
        AggiungiBloccoTesto(sNomeBloccoResponsorio + " Responsorio", "N", true, "");
    }

    /**
     * The first reading is used only if its body exists, and otherwise a link replaces it. The
     * second reading is always added as version 1, with versions 2 and 3 added after it when their
     * bodies exist.
     */
    private void AggiungiLetture() {
        if (EsisteBlocco("Ufficio Lettura 1 Corpo")) {
            AggiungiBloccoTesto("Ufficio Versetto", "N", true, "");
            AggiungiUnaLettura("1", "1");
        } else {
            AggiungiLinkEsterno("Prima lettura");
        }
        AggiungiUnaLettura("2", "1");
        if (EsisteBlocco("Ufficio Lettura 2 Corpo 2")) AggiungiUnaLettura("2", "2");
        if (EsisteBlocco("Ufficio Lettura 2 Corpo 3")) AggiungiUnaLettura("2", "3");
    }

    /**
     * Builds the heading and block names for one reading version. For reading 2 with three
     * versions, version 1 is headed "Seconda lettura (1/3):" and versions 2 and 3 "Altra lettura a
     * scelta (2/3):" and "(3/3):". With a single version the heading stays "Seconda lettura".
     */
    private void AggiungiUnaLettura(String sNumeroLettura, String sNumeroVersione) {
        String sNomeUfficioLettura = "Ufficio Lettura " + sNumeroLettura + " ";
        String sScrittaNomeLettura = "Prima lettura";

        if (sNumeroLettura.equals("2")) {
            sScrittaNomeLettura = "Seconda lettura";
            String sNumeroLettureMax = "1";
            if (EsisteBlocco(sNomeUfficioLettura + "Corpo 3")) {
                sNumeroLettureMax = "3";
            } else {
                if (EsisteBlocco(sNomeUfficioLettura + "Corpo 2")) {
                    sNumeroLettureMax = "2";
                }
            }
            // aggiunge lo scheletro del nome della lettura
            if (!sNumeroLettureMax.equals("1")) {
                if (!sNumeroVersione.equals("1")) {
                    sScrittaNomeLettura = "Altra lettura a scelta";
                }
                sScrittaNomeLettura = sScrittaNomeLettura + " (" + sNumeroVersione + "/" + sNumeroLettureMax + "):";
            }
        }

        // Version 1 blocks have no suffix, while version 2 uses names such as "Ufficio Lettura 2
        // Titolo 2".
        String s = sNumeroVersione.equals("1") ? "" : " " + sNumeroVersione;

        AggiungiTesto(sScrittaNomeLettura, "R", true, "");
        AggiungiBloccoTesto(sNomeUfficioLettura + "Titolo" + s, "N", true, "");
        AggiungiBloccoTesto(sNomeUfficioLettura + "Citazione" + s, "RC", true, "");
        AggiungiBloccoTesto(sNomeUfficioLettura + "Sottotitolo" + s, "RCI", true, "");
        AggiungiBloccoTesto(sNomeUfficioLettura + "Corpo" + s, "JT", true, "");

        AggiungiTesto("Responsorio", "R", false, "");
        if (!s.equals("") && EsisteBlocco(sNomeUfficioLettura + "Responsorio Corpo" + s)) {
            AggiungiBloccoTesto(sNomeUfficioLettura + "Responsorio Citazione" + s, "R", false, "");
            // solo se la lettura di ripiego ha un suo Responsorio specifico lo usa
            AggiungiTesto("", "R", true, "");
            AggiungiBloccoTesto(sNomeUfficioLettura + "Responsorio Corpo" + s, "N", true, "");
        } else {
            AggiungiBloccoTesto(sNomeUfficioLettura + "Responsorio Citazione", "R", false, "");
            // la lettura di ripiego prende il Responsorio dalla lettura originale
            AggiungiTesto("", "R", true, "");
            AggiungiBloccoTesto(sNomeUfficioLettura + "Responsorio Corpo", "N", true, "");
        }
    }

    /**
     * Lodi gets the Benedictus and both Vespri get the Magnificat. The antiphon block is tied to
     * the hour, for example "Vespri Magnificat Antifona", while the canticle text blocks are
     * shared by every hour. The antiphon is repeated after the Gloria.
     */
    private void AggiungiCantico() {
        String sNomeAntifona = "";
        String sNomeCantico = "";

        if (sOraPreghiera.equals("Lodi")) {
            sNomeAntifona = "Ant. al Ben.";
            sNomeCantico = "Benedictus";
        } else {
            if (sOraPreghiera.equals("Primi Vespri") || sOraPreghiera.equals("Vespri")) {
                sNomeAntifona = "Ant. al Magn.";
                sNomeCantico = "Magnificat";
            }
        }
        if (!sNomeCantico.equals("")) {
            String sBloccoAntifona = sOraPreghiera + " " + sNomeCantico;

            String sTitolo = sNomeCantico + " Titolo";
            String sCitazione = sNomeCantico + " Citazione";
            String sSottotitolo = sNomeCantico + " Sottotitolo";
            String sCorpo = sNomeCantico + " Corpo";

            AggiungiAntifona(sNomeAntifona, sBloccoAntifona);
            AggiungiBloccoTesto(sTitolo, "R", false, "");
            AggiungiBloccoTesto(sCitazione, "R", true, "");
            AggiungiBloccoTesto(sSottotitolo, "RC", true, "");
            AggiungiBloccoTesto(sCorpo, "N", true, "");
            AggiungiGloria();
            AggiungiAntifona(sNomeAntifona, sBloccoAntifona);
        }
    }

    /**
     * Added only when the Gloria option is on. The text has its own line breaks and the "*" pause
     * marks.
     */
    private void AggiungiGloria() {
        if (bOpzioneGloria) {
            AggiungiTesto("Gloria al Padre e al Figlio *<br>e allo Spirito Santo<br><br>" +
                    "come era nel principio, e ora e sempre *<br>nei secoli dei secoli. Amen.", "N", true, "");
        }
    }

    /**
     * Any hour whose key contains "Vespri" uses "Intercessioni" blocks, and other hours use
     * "Invocazioni". A second set follows when a "Capo 2" block exists.
     */
    private void AggiungiInvocazioni() {
        String sNomeInvocazioni = "Invocazioni";

        if (sOraPreghiera.contains("Vespri")) {
            sNomeInvocazioni = "Intercessioni";
        }
        AggiungiBloccoInvocazioni(sNomeInvocazioni, "");
        if (EsisteBlocco(sOraPreghiera + " " + sNomeInvocazioni + " Capo 2")) {
            AggiungiBloccoInvocazioni(sNomeInvocazioni, "2");
        }
    }

    /**
     * The argument "2" becomes the suffix " 2", so the names read like "Lodi Invocazioni Corpo 2".
     * The "Corpo" name is what makes AggiungiBloccoTesto add a break after every second line.
     */
    private void AggiungiBloccoInvocazioni(String sNomeInvocazioni, String sNumeroVersione) {
        if (sNumeroVersione.equals("2")) {
            AggiungiTesto("Oppure:", "R", true, "");
            sNumeroVersione = " 2";
        } else {
            AggiungiTesto(sNomeInvocazioni, "R", true, "");
        }

        String s = sOraPreghiera + " " + sNomeInvocazioni;

        AggiungiBloccoTesto(s + " Capo" + sNumeroVersione, "JT", true, "");
        AggiungiBloccoTesto(s + " Ritornello" + sNumeroVersione, "JIT", true, "");
        AggiungiBloccoTesto(s + " Corpo" + sNumeroVersione, "JT", false, "");
    }

    /**
     * After the prayer text, the last "." on the page is replaced by ". " plus the closing
     * formula. For example, "...ascolta." becomes "...ascolta. Per il nostro Signore.". The Office
     * and the middle hours use "Per Cristo nostro Signore." instead. If that dot ends "...", only
     * a space is added after it.
     */
    private void AggiungiOrazione() {
        String sLaFinale = "Per il nostro Signore.";

        AggiungiTesto("Orazione", "R", true, "");
        AggiungiBloccoTesto("Orazione", "JT", false, "");

        // aggiunta corretta de La Finale alla fine dell'orazione
        int iPosUltimaLettera = sGiornoTesto.lastIndexOf(".");
        if (sGiornoTesto.substring(iPosUltimaLettera - 2, iPosUltimaLettera + 1).contentEquals("...")) {
            sLaFinale = "";
        } else if (sOraPreghiera.equals("Ufficio") || sOraPreghiera.contains("Ora Media")) {
            sLaFinale = "Per Cristo nostro Signore.";
        }
        sGiornoTesto = sGiornoTesto.substring(0, iPosUltimaLettera) + ". " + sLaFinale + sGiornoTesto.substring(iPosUltimaLettera + 1);
    }

    /**
     * What is written depends on the link option. The two app options add a script and an anchor
     * that call the Android bridge with the app name. "Link1" adds a dated link for today's hour,
     * "Link2" adds a fixed link, and any other value adds nothing.
     */
    private void AggiungiLinkEsterno(String sNomeLink) {
        String sOraAttuale = sNomeLink + " dall'Ufficio divino del giorno";
        Calendar Calendario;
        String sGiorno, sMese, sAnno;
        String sCodiceOraPreghiera = "V";

        switch (sOpzioneLink) {
            case "ePrex":
            case "iBreviary":
                AggiungiTesto("<script type=\"text/javascript\"> " +
                        "function jsfAvviaAltraApp(AppNome) { " +
                        "Android.AvviaAltraApp(AppNome); } " +
                        "</script>", "L", false, "");
                AggiungiTesto("<a onClick=\"jsfAvviaAltraApp('" + sOpzioneLink + "')\" />" + sOraAttuale + "</a>", "L", true, "");
                break;
            case "Link1":
                Calendario = Calendar.getInstance();
                sGiorno = Integer.toString(Calendario.get(Calendar.DAY_OF_MONTH));
                // Calendar months count from 0, hence the +1. Day and month are padded to two
                // digits, so 5 March becomes "05" and "03".
                sMese = Integer.toString(Calendario.get(Calendar.MONTH) + 1);
                sAnno = Integer.toString(Calendario.get(Calendar.YEAR));
                if (sGiorno.length() == 1) sGiorno = "0" + sGiorno;
                if (sMese.length() == 1) sMese = "0" + sMese;
                // Keys not listed here, such as "Vespri" and "Primi Vespri", keep the code "V".
                switch (sOraPreghiera) {
                    case "Ora Media Terza":
                        sCodiceOraPreghiera = "OM3";
                        break;
                    case "Ora Media Sesta":
                        sCodiceOraPreghiera = "OM6";
                        break;
                    case "Ora Media Nona":
                        sCodiceOraPreghiera = "OM9";
                        break;
                    case "Ufficio":
                        sCodiceOraPreghiera = "UL";
                        break;
                    case "Lodi":
                        sCodiceOraPreghiera = "L";
                        break;
                }
                AggiungiTesto("<a href=\"http://www.liturgiadelleore.it/index.php?data="
                        + sGiorno + "/" + sMese + "/" + sAnno + "&ora=" + sCodiceOraPreghiera
                        + "&password=&conmemoriafacoltativa=0&correttorememoriafacoltativa=0?\\\">" + sOraAttuale + "</a>", "L", true, "");
                break;
            case "Link2":
                AggiungiTesto("<a href=\"http://www.liturgiadelleore.it/SoloTesto.php?\">" + sOraAttuale + "</a>", "L", true, "");
                break;
        }
    }

    // R=rosso J=justify C=centrato B=grassetto T=tabulato L=link I=corsivo N=nessuno
    public void AggiungiTesto(String sTesto, String sTestoFormato, boolean bLineaVuota, String sAntifona) {
        sGiornoTesto = sGiornoTesto + TestoFormattato(sTesto, sTestoFormato, bLineaVuota, sAntifona);
    }

    /**
     * Each format letter adds a CSS rule to a div around the text, and letters not listed, such as
     * "N", add none. For example, "RC" gives a div with "color:red;text-align:center;". With both
     * "R" and "L", the later blue color wins. The optional antiphon label is put first in red with
     * a trailing space.
     */
    public String TestoFormattato(String sTesto, String sTestoFormato, boolean bLineaVuota, String sAntifona) {
        StringBuilder sbBloccoTesto = new StringBuilder();

        sbBloccoTesto.append("<div style=\"");
        // colore rosso
        if (sTestoFormato.contains("R")) {
            sbBloccoTesto.append("color:red;");
        } else {
            sbBloccoTesto.append("color:black;");
        }
        // justify
        if (sTestoFormato.contains("J")) {
            sbBloccoTesto.append("text-align:justify;");
        }
        // centrato
        if (sTestoFormato.contains("C")) {
            sbBloccoTesto.append("text-align:center;");
        }
        // bold testo
        if (sTestoFormato.contains("B")) {
            sbBloccoTesto.append("font-weight: bold;");
        }
        // tabulato
        if (sTestoFormato.contains("T")) {
            sbBloccoTesto.append("text-indent: 6&#37;");
        }
        // link
        if (sTestoFormato.contains("L")) {
            sbBloccoTesto.append("color:blue; text-decoration: underline;");
        }
        sbBloccoTesto.append("\">");

        // corsivo
        if (sTestoFormato.contains("I")) {
            sbBloccoTesto.append("<i>");
        }
        if (!sAntifona.isEmpty()) sbBloccoTesto.append("<span style=\"color:red;\">").append(sAntifona).append(" </span>");
        // aggiunge il testo del blocco
        sbBloccoTesto.append(sTesto);
        if (sTestoFormato.contains("I")) {
            sbBloccoTesto.append("</i>");
        }
        sbBloccoTesto.append("</div>");
        if (bLineaVuota) {
            sbBloccoTesto.append("<br>");
        }

        return sbBloccoTesto.toString();
    }

    /**
     * The text starts two lines below the "[Name]" header and runs until the next line that starts
     * with "[", so a block's content must be followed by another header line. Each non-empty line
     * is wrapped by TestoFormattato, and the whole block is appended to the page. A missing block
     * adds nothing.
     */
    public void AggiungiBloccoTesto(String sNomeBlocco, String sTestoFormato, boolean bLineaVuota, String sAntifona) {
        boolean bFineBlocco;
        boolean bLineaPari;
        String sLineaTesto;
        String sBloccoTesto;

        String s = "[" + sNomeBlocco + "]";
        int posizione = alGiornoTesto.indexOf(s) + 2;

        // indexOf returns -1 for a missing header, and -1 + 2 = 1, so 1 means the block was not
        // found.
        if (posizione != 1) {
            sBloccoTesto = "";
            bLineaPari = false;
            bFineBlocco = false;
            do {
                sLineaTesto = alGiornoTesto.get(posizione++);
                if (sLineaTesto.isEmpty()) {
                    // aggiunge un ritorno a capo se la linea vuota non è l'ultima del blocco o se è richiesto
                    if (!alGiornoTesto.get(posizione).startsWith("[") || bLineaVuota) {
                        sBloccoTesto += "<br>";
                    }
                } else {
                    if (sLineaTesto.charAt(0) != '[') {
                        // nelle invocazioni e intercessioni ogni coppia di linee è seguita da un ritorno a capo
                        if (bLineaPari && (s.contains("Invocazioni Corpo") || s.contains("Intercessioni Corpo"))) {
                            sBloccoTesto += TestoFormattato(sLineaTesto, sTestoFormato, false, sAntifona);
                            sBloccoTesto += "<br>";
                        } else {
                            sBloccoTesto += TestoFormattato(sLineaTesto, sTestoFormato, false, sAntifona);
                        }
                    } else {
                        bFineBlocco = true;
                    }
                }
                // The antiphon label goes only on the first line of the block.
                sAntifona = "";
                // Toggles on every line, blank ones included, so the extra break follows the 2nd,
                // 4th and later lines of an invocations or intercessions body.
                bLineaPari = !bLineaPari;
            } while (!bFineBlocco);
            // colora di rosso le indicazioni "(T.P. Alleluia)"
            sBloccoTesto = sBloccoTesto.replace("(T.P. Alleluia)", "<span style=\"color:red;\">(T.P. </span><span style=\"color:black;\">Alleluia</span><span style=\"color:red;\">)</span>");
            sBloccoTesto = sBloccoTesto.replace("(T.P. alleluia)", "<span style=\"color:red;\">(T.P. </span><span style=\"color:black;\">alleluia</span><span style=\"color:red;\">)</span>");
            // In responsories and the versicle, the markers "R.", "V.", "*" and the season notes
            // are coloured red.
            if (s.contains("Responsorio") || s.contains("Ufficio Versetto")) {
                sBloccoTesto = sBloccoTesto.replace("R.", "<span style=\"color:red;\">R.</span>");
                sBloccoTesto = sBloccoTesto.replace("V.", "<span style=\"color:red;\">V.</span>");
                sBloccoTesto = sBloccoTesto.replace("*", "<span style=\"color:red;\">*</span>");
                sBloccoTesto = sBloccoTesto.replace("In Quaresima.", "<span style=\"color:red;\">In Quaresima.</span>");
                sBloccoTesto = sBloccoTesto.replace("Nel Tempo di Pasqua.", "<span style=\"color:red;\">Nel Tempo di Pasqua.</span>");
            }
            // Quoted passages inside reading bodies are set in italics from one quote mark to the
            // other.
            if (s.contains("Ufficio Lettura") && s.contains("Corpo")) {
                sBloccoTesto = sBloccoTesto.replace("«", "<i>«");
                sBloccoTesto = sBloccoTesto.replace("»", "»</i>");
            }
            sGiornoTesto = sGiornoTesto + sBloccoTesto;
        }
    }

    /**
     * The antiphon is always added. The citation, body, Gloria and repeated antiphon follow only
     * when the psalm body exists. The citation's first text line is checked for the one canticle
     * that ends without the Gloria, and that canticle gets a red note instead.
     */
    public void AggiungiBloccoSalmo(String sNomeAntifona, String sNomeSalmo) {
        String sNomeBloccoCitazione = sNomeSalmo + " Citazione";
        String sNomeBloccoCorpo = sNomeSalmo + " Corpo";

        AggiungiAntifona(sNomeAntifona, sNomeSalmo);
        if (EsisteBlocco(sNomeBloccoCorpo)) {
            AggiungiBloccoTesto(sNomeBloccoCitazione, "R", true, "");
            AggiungiBloccoTesto(sNomeBloccoCorpo, "N", true, "");
            String s = alGiornoTesto.get(alGiornoTesto.indexOf("[" + sNomeBloccoCitazione + "]") + 2);
            if (s.equals("CANTICO Dn 3, 57-88.56")) {
                AggiungiTesto("Alla fine di questo cantico<br>non si dice il Gloria al Padre.", "RI", true, "");
            } else {
                AggiungiGloria();
            }
            AggiungiAntifona(sNomeAntifona, sNomeSalmo);
        }
    }

    /**
     * The block name gets " Antifona" appended, and the label, such as "1 ant.", is shown in red
     * before the first line.
     */
    private void AggiungiAntifona(String sNomeAntifona, String sNomeBloccoAntifona) {
        AggiungiBloccoTesto(sNomeBloccoAntifona + " Antifona", "N", true, sNomeAntifona);
    }

    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void AvviaAltraApp(String sAppNome) {
            String sAppPacchettoNome;
            String sMessaggio;

            if (sAppNome.equals("ePrex")) {
                sAppPacchettoNome = "ePrex.Liturgia.delle.ore";
            } else {
                sAppPacchettoNome = "com.netguru.ibreviary";
            }
            Intent mIntent = getPackageManager().getLaunchIntentForPackage(sAppPacchettoNome);
            if (mIntent != null) {
                try {
                    startActivity(mIntent);
                } catch (ActivityNotFoundException err) {
                    sMessaggio = "Applicazione " + sAppNome + " non trovata!";
                    Toast.makeText(mContext, sMessaggio, Toast.LENGTH_SHORT).show();
                }
            } else {
                sMessaggio = "Applicazione " + sAppNome + " non installata!";
                Toast.makeText(mContext, sMessaggio, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
