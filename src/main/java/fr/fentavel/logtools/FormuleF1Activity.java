/*
 * Lets the user view and edit the five coefficients K, L, A, B and N of the flow formula shown in
 * the title; the values live in static fields of AddFormuleActivity rather than in this screen.
 * onCreate fills the fields from those statics. The return button writes the values back only when
 * all five parse, then finishes with result code 2 and message "F1". The Up arrow finishes with
 * message "Annuler" and Back with "F1"; neither copies what is on screen.
 */
package fr.fentavel.logtools;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class FormuleF1Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formule_f1);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Verrouille l'orientation courante
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        TextView TitreNouvelleFormule1 = (TextView) findViewById(R.id.TitreNouvelleFormule1);

        TitreNouvelleFormule1.setText("Q = K.(L+A.H).(H+B)^N\n (Q : m3/h et H : m)");

        // The variable name says save, but it is bound to the return button; this button is the
        // only control that stores the edited values.
        final Button BtnNouvelleFormule1Enregist = (Button) findViewById(R.id.BtnNouvelleFormule1Retour);

        BtnNouvelleFormule1Enregist.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                TextView ValAvalK = (TextView) findViewById(R.id.editTextNouvelleK);
                TextView ValAvalL = (TextView) findViewById(R.id.editTextNouvelleL);
                TextView ValAvalA = (TextView) findViewById(R.id.editTextNouvelleA);
                TextView ValAvalB = (TextView) findViewById(R.id.editTextNouvelleB);
                TextView ValAvalN = (TextView) findViewById(R.id.editTextNouvelleN);

                // Values are copied in order K, L, A, B, N, once all of them read as numbers.
                // Empty or non-numeric text keeps the screen and the stored values, with a toast.
                try {
                    for (TextView champ : new TextView[]{ValAvalK, ValAvalL, ValAvalA, ValAvalB, ValAvalN})
                        Float.parseFloat(champ.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(getApplicationContext(), "Erreur de saisie !", Toast.LENGTH_LONG).show();
                    return;
                }
                // This second parse cannot fail, because every field passed the check above; for
                // example "2,5" is rejected there, since parseFloat takes no comma, while "2.5" or
                // " 3 " pass.
                String VAval = ValAvalK.getText().toString();
                AddFormuleActivity.K = Float.parseFloat(VAval);

                VAval = ValAvalL.getText().toString();
                AddFormuleActivity.L = Float.parseFloat(VAval);

                VAval = ValAvalA.getText().toString();
                AddFormuleActivity.A = Float.parseFloat(VAval);

                VAval = ValAvalB.getText().toString();
                AddFormuleActivity.B = Float.parseFloat(VAval);

                VAval = ValAvalN.getText().toString();
                AddFormuleActivity.N = Float.parseFloat(VAval);

                //Retour
                // Create intent to deliver some kind of result data
                Intent result = new Intent();
                result.putExtra("MESSAGE", "F1");
                // Result code 2 is used on every exit from this screen, so only the MESSAGE extra
                // tells the exits apart.
                setResult(2, result);
                finish();
            }
        });

        // Filled after the listener is set. String.valueOf shows floats with a decimal point, so 0
        // appears as "0.0" and 12 as "12.0", text that parses back to the same value.
        TextView ValAval = (TextView) findViewById(R.id.editTextNouvelleK);
        ValAval.setText(String.valueOf(AddFormuleActivity.K));
        ValAval = (TextView) findViewById(R.id.editTextNouvelleL);
        ValAval.setText(String.valueOf(AddFormuleActivity.L));
        ValAval = (TextView) findViewById(R.id.editTextNouvelleA);
        ValAval.setText(String.valueOf(AddFormuleActivity.A));
        ValAval = (TextView) findViewById(R.id.editTextNouvelleB);
        ValAval.setText(String.valueOf(AddFormuleActivity.B));
        ValAval = (TextView) findViewById(R.id.editTextNouvelleN);
        ValAval.setText(String.valueOf(AddFormuleActivity.N));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_nouvelle_formule1, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The Up arrow in the action bar, enabled in onCreate, cancels with message "Annuler";
        // other items get the default handling.
        if (id == android.R.id.home){
            Intent result = new Intent();
            result.putExtra("MESSAGE", "Annuler");
            setResult(2, result);
            finish();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    /**
     * Back reports "F1" like the return button but skips the copy, so unsaved edits are dropped
     * and the statics keep their previous values.
     */
    public void onBackPressed() {

        // Create intent to deliver some kind of result data
        Intent result = new Intent();
        result.putExtra("MESSAGE", "F1");
        setResult(2, result);
        finish();
    }
}
