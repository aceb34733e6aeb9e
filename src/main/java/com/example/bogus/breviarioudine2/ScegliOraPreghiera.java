/*
 * Prayer-hour chooser for one feast. onCreate loads the raw text named by the incoming
 * sSantoFileNome extra line by line and shows only the buttons whose bracketed hour marker appears
 * as a whole line. onClickScegliOra starts ProiettaPreghiera with the chosen hour and the same
 * file name.
 */
package com.example.bogus.breviarioudine2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class ScegliOraPreghiera extends AppCompatActivity {
    Context context = this;
    String[] sOreDiPreghiera = { "Primi Vespri", "Ufficio", "Lodi", "Ora Media Terza", "Ora Media Sesta",
            "Ora Media Nona", "Vespri" };
        ArrayList<String> alGiornoTesto;
    /**
     * Parallel to sOreDiPreghiera: button i stands for hour i, so both arrays must stay aligned.
     */
    int[] btnIDs = { R.id.btnPrimiVespri, R.id.btnUfficio, R.id.btnLodi, R.id.btnOraMediaTerza, R.id.btnOraMediaSesta,
                     R.id.btnOraMediaNona, R.id.btnVespri };

    String sSantoFileNome;
    String sOraPreghiera;
    String sGiornoTesto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String ss = getIntent().getExtras().getString("sSantoFileNome");
        if( ss != null ) {
            sSantoFileNome = ss;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scegli_ora_preghiera);
        alGiornoTesto = new ArrayList<>();
        // The name must match a raw resource; otherwise getIdentifier returns 0 and
        // openRawResource then throws.
        InputStream is = getResources().openRawResource(getResources().getIdentifier("raw/"+sSantoFileNome,"raw",getPackageName()));
        // try-with-resources closes the reader and the raw stream even when reading fails; a
        // failed read keeps the lines collected so far.
        try (BufferedReader br = new BufferedReader( new InputStreamReader(is ) )) {
            while(true) {
                String unaLinea = br.readLine();
                if(unaLinea == null) break;
                alGiornoTesto.add(unaLinea);
            }
        } catch (IOException exp) {
            exp.printStackTrace();
        }

        // A first-vespers section relabels the plain evening button; its click still passes
        // "Vespri".
        if( alGiornoTesto.contains("[Primi Vespri]" ) ) {
            TextView tv = (TextView) findViewById( R.id.btnVespri );
            tv.setText("Secondi Vespri");
        }

        LinearLayout llScegliOraPreghiera = (LinearLayout) findViewById( R.id.llScegliOraPreghiera );
        Button btn;
        boolean bEsistonoPreghiere = false;
        for(int i = 0; i < sOreDiPreghiera.length; i++ ) {
            btn = (Button) findViewById( btnIDs[i] );
            // contains compares whole lines, so a marker with extra spaces or text on its line
            // does not count.
            if( ! alGiornoTesto.contains( "[" + sOreDiPreghiera[i] + "]" ) ) {
                llScegliOraPreghiera.removeView( btn );
            } else
                bEsistonoPreghiere = true;
        }
        // The whole-day button is kept only when no hour marker was found.
        if( bEsistonoPreghiere ) {
            btn = (Button) findViewById( R.id.btnTuttoDalGiorno );
            llScegliOraPreghiera.removeView( btn );
        }
    }

    public void onClickScegliOra( View v ) {
        Intent intent = new Intent( this, ProiettaPreghiera.class );
        int i = -1;
        if( v.getId() == R.id.btnTuttoDalGiorno ) {
            intent.putExtra("sOraPreghiera", "Tutto dal giorno" );
        } else {
            // Linear search for the clicked id in btnIDs; i becomes the index of the hour name
            // sent.
            do {
                i++;
            } while( v.getId() != btnIDs[i]  );
            intent.putExtra("sOraPreghiera", sOreDiPreghiera[i]);
        }
        intent.putExtra("sSantoFileNome",sSantoFileNome);
        startActivity(intent);
    }
}
