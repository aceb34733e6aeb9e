/*
 * Day picker that shows the local feasts as a sectioned list and returns the chosen feast's raw
 * text name to its caller. onCreate turns the label of every pair in sSantiGiorni into one adapter
 * row, with month names becoming section headers. A click maps the row position back to its pair
 * and finishes with that pair's second element as the result extra.
 */
package com.example.bogus.breviarioudine2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class ScegliGiorno extends AppCompatActivity {

    private CustomListAdapter mAdapter;

    public static String[] sMesiDellAnno = {"GENNAIO", "FEBBRAIO", "MARZO", "APRILE", "MAGGIO", "GIUGNO",
                                            "LUGLIO", "AGOSTO", "SETTEMBRE", "OTTOBRE", "NOVEMBRE", "DICEMBRE"};

    /**
     * Pairs of a label and a raw resource name; a month header pair has an empty second element.
     * Day and feast share one label here, and the order of the pairs is the order of the rows.
     */
    public static String[] sSantiGiorni = {
            "GENNAIO", "", "11 - SAN PAOLINO D'AQUILEIA - memoria", "paolino",               // GENNAIO
                    "14 - BEATO ODORICO DA PORDENONE - memoria", "odorico_pordenone",
            "FEBBRAIO", "", "13 - SANT'ANSELMO DI NONANTOLA - memoria", "anselmo_nonantola", // FEBBRAIO
            "MARZO", "", "16 - SANTI ILARIO E TAZIANO - memoria", "ilario_taziano",          // MARZO
                    "25 - ANNUNCIAZIONE DEL SIGNORE - Solennità", "annunciazione",
            "APRILE", "", "18 - ANNIVERSARIO DELLA DEDICAZIONE DELLA CHIESA CATTEDRALE - " + // APRILE
                    "Solennità nella chiesa cattedrale, Festa nelle altre chiese",
                    "dedicazione_cattedrale",
                    "23 - BEATA ELENA VALENTINIS - memoria", "elena_valentinis",
            "MAGGIO", "", "30 - SANTI CANZIO, CANZIANO E CANZIANILLA - memoria",              // MAGGIO
                "canzio_canziano_canzianilla",
            "GIUGNO", "", "6 - BEATO BERTRANDO - memoria", "bertrando",                      // GIUGNO
                    "15 - SAN PROTO - memoria", "proto",
                    "22 - SAN NICETA - memoria", "niceta",
            "LUGLIO", "", "4 - SANT'ELIODORO - memoria", "eliodoro",                         // LUGLIO
                    "10 - SAN PIO I - memoria", "pio_i",
                    "12 - SANTI ERMACORA E FORTUNATO - Solennità", "ermacora_fortunato",
                    "13 - ANNIVERSARIO DELLA DEDICAZIONE DELLA BASILICA DI S.MARIA ASSUNTA " +
                            "DI AQUILEIA - memoria", "dedicazione_aquileia",
            "AGOSTO", "", "13 - SANTI FELICE E FORTUNATO - memoria", "felice_fortunato",     // AGOSTO
            "OTTOBRE", "", "5 - SAN LUIGI SCROSOPPI - memoria", "luigi_scrosoppi",           // OTTOBRE
                    "Quarto sabato di ottobre - BEATA VERGINE MARIA DELLE GRAZIE - memoria", "maria_grazie",
                    "30 - BEATA BENVENUTA BOIANI - memoria", "benvenuta_boiani",
            "NOVEMBRE", "", "5 - SANTI MARTIRI AQUILEIESI - memoria", "martiri_aquileiesi", // NOVEMBRE
                    "16 - DEDICAZIONE DELLA PROPRIA CHIESA - Solennità", "dedicazione_propria_chiesa",
                    "24 - SAN CRISOGONO", "crisogono",
                    "27 - SAN VALERIANO", "valeriano",
            "DICEMBRE", "", "2 - SAN CROMAZIO - memoria", "cromazio",                        // DICEMBRE
    };

    ListView lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scegli_giorno);

        mAdapter = new CustomListAdapter(this);

        // Steps over labels only (even indices), so each pair yields exactly one row and row n
        // corresponds to pair n.
        for(int i = 0; i < sSantiGiorni.length; i+=2) {
            String sGiorno = sSantiGiorni[i];
            boolean bScrittaMese = false;
            // Case-insensitive match against the twelve month names; any other label, including
            // the fourth-Saturday one, becomes an ordinary item.
            for (String sMese : sMesiDellAnno) {
                if (sGiorno.equalsIgnoreCase(sMese)) {
                    bScrittaMese = true;
                    break;
                }
            }
            if( bScrittaMese )
                mAdapter.addSectionHeaderItem(sGiorno);
            else
                mAdapter.addItem(sGiorno);
        }
        lv = (ListView) findViewById(R.id.listView);
        lv.setAdapter(mAdapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int posizione, long id) {
                // posizione * 2 + 1 is the resource name of the clicked row's pair: row 4 is pair
                // 4, index 9, "anselmo_nonantola". This relies on the adapter counting header rows
                // as positions; a header row yields the empty string.
                String sSantoFileNome = sSantiGiorni[posizione*2 + 1];
                Intent returnIntent = new Intent();
                returnIntent.putExtra("sSantoFileNome",sSantoFileNome);
                // RESULT_OK and the extra reach the activity that started this one for a result
                // once finish runs.
                setResult(RESULT_OK,returnIntent);
                finish();
            }
        });

    }
}
