/*
 * Edits the eight values C1 to C4 and N1 to N4 of the four-term flow formula shown in the title,
 * keeping them in static fields of AddFormuleActivity. The fields are filled from the statics when
 * the screen is created. The return button checks every field before storing any of them. Both the
 * return button and Back finish with result code 2 and message "F2", while the Up arrow finishes
 * with code 2 and "Annuler".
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

public class FormuleF2Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formule_f2);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Verrouille l'orientation courante
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        TextView TitreNouvelleFormule2 = (TextView) findViewById(R.id.TitreNouvelleFormule2);

        // Title only; this screen does not evaluate the formula.
        TitreNouvelleFormule2.setText("Q = C1.H^N1+C2.H^N2+C3.H^N3+C4.H^N4\n (Q : m3/h et H : m)");

        // Despite its name, this variable holds the return button, the only path that writes the
        // eight values back.
        final Button BtnNouvelleFormule2Enregist = (Button) findViewById(R.id.BtnNouvelleFormule2Retour);

        BtnNouvelleFormule2Enregist.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                TextView ValAvalC1 = (TextView) findViewById(R.id.editTextNouvelleC1);
                TextView ValAvalN1 = (TextView) findViewById(R.id.editTextNouvelleN1);
                TextView ValAvalC2 = (TextView) findViewById(R.id.editTextNouvelleC2);
                TextView ValAvalN2 = (TextView) findViewById(R.id.editTextNouvelleN2);
                TextView ValAvalC3 = (TextView) findViewById(R.id.editTextNouvelleC3);
                TextView ValAvalN3 = (TextView) findViewById(R.id.editTextNouvelleN3);
                TextView ValAvalC4 = (TextView) findViewById(R.id.editTextNouvelleC4);
                TextView ValAvalN4 = (TextView) findViewById(R.id.editTextNouvelleN4);

                // Values are copied in order C1, N1, C2, N2, C3, N3, C4, N4, once all of them read
                // as numbers. Empty or non-numeric text keeps the screen and the stored values,
                // with a toast.
                try {
                    for (TextView champ : new TextView[]{ValAvalC1, ValAvalN1, ValAvalC2, ValAvalN2,
                            ValAvalC3, ValAvalN3, ValAvalC4, ValAvalN4}) Float.parseFloat(champ.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(getApplicationContext(), "Erreur de saisie !", Toast.LENGTH_LONG).show();
                    return;
                }
                // Each value is parsed a second time here, and that parse cannot throw because the
                // loop above already accepted the same text. Values are stored in pairs matching
                // the title, coefficient then exponent: for example C1=0.5 and N1=1.5 give the
                // first term 0.5.H^1.5.
                String VAval = ValAvalC1.getText().toString();
                AddFormuleActivity.C1 = Float.parseFloat(VAval);

                VAval = ValAvalN1.getText().toString();
                AddFormuleActivity.N1 = Float.parseFloat(VAval);

                VAval = ValAvalC2.getText().toString();
                AddFormuleActivity.C2 = Float.parseFloat(VAval);

                VAval = ValAvalN2.getText().toString();
                AddFormuleActivity.N2 = Float.parseFloat(VAval);

                VAval = ValAvalC3.getText().toString();
                AddFormuleActivity.C3 = Float.parseFloat(VAval);

                VAval = ValAvalN3.getText().toString();
                AddFormuleActivity.N3 = Float.parseFloat(VAval);

                VAval = ValAvalC4.getText().toString();
                AddFormuleActivity.C4 = Float.parseFloat(VAval);

                VAval = ValAvalN4.getText().toString();
                AddFormuleActivity.N4 = Float.parseFloat(VAval);

                //Retour
                Intent result = new Intent();
                result.putExtra("MESSAGE", "F2");
                // Result code 2 is shared with the cancel paths, so only the MESSAGE extra, here
                // "F2", tells them apart.
                setResult(2, result);
                finish();
            }
        });

        // Fields are filled from the statics after the listener is attached. A stored 0 shows as
        // "0.0", so no field is empty on opening, and the check above passes unless the user
        // changes the text.
        TextView ValAval = (TextView) findViewById(R.id.editTextNouvelleC1);
        ValAval.setText(String.valueOf(AddFormuleActivity.C1));
        ValAval = (TextView) findViewById(R.id.editTextNouvelleN1);
        ValAval.setText(String.valueOf(AddFormuleActivity.N1));
        ValAval = (TextView) findViewById(R.id.editTextNouvelleC2);
        ValAval.setText(String.valueOf(AddFormuleActivity.C2));
        ValAval = (TextView) findViewById(R.id.editTextNouvelleN2);
        ValAval.setText(String.valueOf(AddFormuleActivity.N2));
        ValAval = (TextView) findViewById(R.id.editTextNouvelleC3);
        ValAval.setText(String.valueOf(AddFormuleActivity.C3));
        ValAval = (TextView) findViewById(R.id.editTextNouvelleN3);
        ValAval.setText(String.valueOf(AddFormuleActivity.N3));
        ValAval = (TextView) findViewById(R.id.editTextNouvelleC4);
        ValAval.setText(String.valueOf(AddFormuleActivity.C4));
        ValAval = (TextView) findViewById(R.id.editTextNouvelleN4);
        ValAval.setText(String.valueOf(AddFormuleActivity.N4));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_nouvelle_formule2, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Up arrow: reports "Annuler" and finishes without reading the fields.
        if (id == android.R.id.home){
            Intent result = new Intent();
            result.putExtra("MESSAGE", "Annuler");
            setResult(2, result);
            finish();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back reports the same "F2" as a save yet copies nothing, so edits made on screen are lost
     * and the stored values stay unchanged.
     */
    public void onBackPressed() {
        // Create intent to deliver some kind of result data
        Intent result = new Intent();
        result.putExtra("MESSAGE", "F2");
        setResult(2, result);
        finish();
    }
}
