/*
 * Options screen that mirrors five values in the shared preferences file. onCreate, through
 * Inizializza, loads them into the bOpzioneInnoLatino and bOpzioneGloria checkboxes, a radio group
 * for the link choice and two notice checkboxes. onPause reads the widgets back and writes all
 * five. The two notice keys and their true defaults are the ones the alarm receiver reads, so
 * changes take effect at its next run.
 */
package com.example.bogus.breviarioudine2;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Toast;

public class Opzioni extends AppCompatActivity {
    private static final String PREFERENZE_NOME = "FilePreferenze";
    boolean bOpzioneInnoLatino;
    boolean bOpzioneGloria;
    String sOpzioneLink;
    /**
     * Parallel to rbLinkiIDs: index i pairs a stored link name with its radio button, so both
     * arrays must keep the same order and length.
     */
    String[] sOpzioniLinkiNomi = { "Link1", "Link2", "ePrex", "iBreviary" };
    int[] rbLinkiIDs = { R.id.rbLink1, R.id.rbLink2, R.id.rbLinkEPrex, R.id.rbLinkIBreviary };
    boolean bOpzioneAvvisoSeraPrima;
    boolean bOpzioneAvvisoMattina;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opzioni);
        Log.d( "Opzioni", "onCreate" );
        Inizializza();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void Inizializza() {
        SharedPreferences spPreferenze = getSharedPreferences( PREFERENZE_NOME, MODE_PRIVATE );
        bOpzioneInnoLatino = spPreferenze.getBoolean( "bOpzioneInnoLatino", true );
        bOpzioneGloria = spPreferenze.getBoolean( "bOpzioneGloria", true );
        // The default "Link1" selects the first radio button when nothing has been stored yet.
        sOpzioneLink = spPreferenze.getString( "sOpzioneLink", "Link1" );
        bOpzioneAvvisoSeraPrima = spPreferenze.getBoolean( "bOpzioneAvvisoSeraPrima", true );
        bOpzioneAvvisoMattina = spPreferenze.getBoolean( "bOpzioneAvvisoMattina", true );

        CheckBox cb = (CheckBox) findViewById(R.id.cbInnoLatino);
        cb.setChecked(bOpzioneInnoLatino);
        cb = (CheckBox) findViewById(R.id.cbGloria);
        cb.setChecked(bOpzioneGloria);
        RadioButton rb;
        // Every button is set explicitly; a stored name not in the list leaves none checked.
        for(int i = 0; i < rbLinkiIDs.length; i++) {
            rb = (RadioButton) findViewById( rbLinkiIDs[i] );
            if( sOpzioneLink.equals(sOpzioniLinkiNomi[i]) ) {
                rb.setChecked(true);
            } else {
                rb.setChecked(false);
            }
        }
        cb = (CheckBox) findViewById(R.id.cbAvvisoSeraPrima);
        cb.setChecked(bOpzioneAvvisoSeraPrima);
        cb = (CheckBox) findViewById(R.id.cbAvvisoMattina);
        cb.setChecked(bOpzioneAvvisoMattina);
    } // Inizializza()

    @Override
    public void onPause() {
        super.onPause();
        CheckBox cb = (CheckBox) findViewById(R.id.cbInnoLatino);
        bOpzioneInnoLatino = cb.isChecked();
        cb = (CheckBox) findViewById(R.id.cbGloria);
        bOpzioneGloria = cb.isChecked();
        RadioButton rb;
        // Stops at the first checked button. If none is checked, sOpzioneLink keeps the value
        // loaded in Inizializza, so an unknown stored name is written back unchanged.
        for(int i = 0; i < rbLinkiIDs.length; i++) {
            rb = (RadioButton) findViewById(rbLinkiIDs[i]);
            if( rb.isChecked() ) {
                sOpzioneLink = sOpzioniLinkiNomi[i];
                break;
            }
        }
        cb = (CheckBox) findViewById(R.id.cbAvvisoSeraPrima);
        bOpzioneAvvisoSeraPrima = cb.isChecked();
        cb = (CheckBox) findViewById(R.id.cbAvvisoMattina);
        bOpzioneAvvisoMattina = cb.isChecked();
        SharedPreferences spPreferenze = getSharedPreferences( PREFERENZE_NOME, MODE_PRIVATE );
        SharedPreferences.Editor spPreferenzeEditor = spPreferenze.edit();
        spPreferenzeEditor.putBoolean("bOpzioneInnoLatino", bOpzioneInnoLatino);
        spPreferenzeEditor.putBoolean("bOpzioneGloria", bOpzioneGloria );
        spPreferenzeEditor.putString("sOpzioneLink", sOpzioneLink );
        spPreferenzeEditor.putBoolean("bOpzioneAvvisoSeraPrima", bOpzioneAvvisoSeraPrima );
        spPreferenzeEditor.putBoolean("bOpzioneAvvisoMattina", bOpzioneAvvisoMattina );
        // apply writes asynchronously; saving in onPause stores the choices whenever the screen
        // leaves the foreground.
        spPreferenzeEditor.apply();
    } // onPause()

    /**
     * Click handler that shows the credit text as a short toast.
     */
    public void ocVersione( View view ) {
        Toast.makeText( this, "autore: don Paolo Verdi",Toast.LENGTH_SHORT ).show();
    } // ocVersione()
}
