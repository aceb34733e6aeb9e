/*
 * Splash screen whose prompt text pulses in colour. A Timer fires every 100 ms on a background
 * thread, CambiaColoreTesto posts the colour step to the UI thread, and a tap opens MainActivity.
 * onPause finishes the screen so it is not returned to, and onDestroy stops the timer.
 */
package com.example.bogus.breviarioudine2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class SchermataIniziale extends Activity {
    public static int COLORE_MIN = 0;
    public static int COLORE_MAX = 11184810;                       // AAAAAA

    Timer timer;
    /**
     * Starts one step below COLORE_MAX, which is exactly 10 steps of 1118481. The value reaches
     * the max on the first tick, falls to 0 in 10 ticks and climbs back, a full cycle of 20 ticks
     * or 2 seconds. The == checks rely on this, because bounds that are not exact multiples of the
     * step from the start would never flip the direction.
     */
    int iTestoColore = COLORE_MAX - 1118481;            // 999999
    boolean bCambioColoreDirezione = true;       // true schiarisco, false scurisco

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schermata_iniziale);

        timer = new Timer();
        timer.schedule( new TimerTask() {
                            @Override
                            public void run() {
                                CambiaColoreTesto();
                            }
                        }, 0L, 100L
        );
    }

    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }

    public void ocSchermataIniziale(View view) {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    public void CambiaColoreTesto() {
        // Timer callbacks run off the UI thread, so the view update is posted with runOnUiThread.
        runOnUiThread( new Runnable() {
            @Override
            public void run() {
                if (bCambioColoreDirezione) {      // schiarisco
                    iTestoColore += 1118481;
                    if( iTestoColore == COLORE_MAX )
                        bCambioColoreDirezione = ! bCambioColoreDirezione;
                } else {        // scurisco
                    iTestoColore -= 1118481;
                    if( iTestoColore == COLORE_MIN )
                        bCambioColoreDirezione = ! bCambioColoreDirezione;
                }
                TextView tvToccaPerContinuare = (TextView) findViewById(R.id.tvToocaPerContinuare);
                tvToccaPerContinuare.setTextColor(iTestoColore - 16777216);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks, which would otherwise keep posting updates after the
        // activity is destroyed.
        timer.cancel();
    }
}
