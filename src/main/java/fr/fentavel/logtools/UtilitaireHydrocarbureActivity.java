/*
 * Turns six typed readings into 4–20 mA output figures: blank, water and oil calibration values,
 * two error-level percentages and an instantaneous value. rafraichir parses the fields, fits a
 * line that sends blank to 4 mA and water to 10.4 mA, writes each result view, and fills three
 * parallel string arrays with a level-to-mA table. chargeRecycler rebuilds the list from those
 * arrays. partager reads the fields, result views and arrays back into a plain-text share message.
 * Editing any field paints it and the refresh button red until the next rafraichir resets the
 * colours.
 */
package fr.fentavel.logtools;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.Locale;

public class UtilitaireHydrocarbureActivity extends AppCompatActivity {

    /**
     * Application context set in onCreate before the first chargeRecycler call; the layout manager
     * and adapter are built from it.
     */
    Context context;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager recylerViewLayoutManager;
    RecyclerView.Adapter recyclerViewAdapter;
    RelativeLayout relativeLayout;

    // tableaux temporaires à surcharger selon variables de calcul dans toutes les méthodes qui les modifient
    // ce sont les assignations de base et en cas d'erreur de conversion des EditText
    String subjectsL1[] = {"Level","0"};
    /**
     * subjectsL1, subjectsL2 and subjectsL3 are parallel columns of the same length, with index 0
     * as the header row. These defaults (header plus one row) stay in place until a refresh
     * succeeds, and a failed refresh leaves the previous arrays untouched.
     */
    String subjectsL2[] = {"Sortie mA","4.00"};
    String subjectsL3[] = {"Sortie %","0"};

    private Handler handler = new Handler();

    /**
     * Last values parsed by rafraichir; valCalTest holds the instantaneous reading, and the two
     * error-level fields are percentages of the gap between blank and the matching calibration
     * value.
     */
    float valCalBlank=0, valCalWater=0,valCalOil=0, valCalTest=0, valErrorLevelWater=0, valErrorLevelOil=0; // valeur des mesures


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_utilitaire_hydrocarbure);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The subtitle shows a static value read from MainActivity.
        toolbar.setSubtitle(MainActivity.NamePDF);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The floating button only shows a snackbar; no calculation runs from it.
                Snackbar.make(view, "Calcul des signaux 4..20mA", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // retour au menu parent

        // Locks the activity to the orientation it was opened in, so turning the device does not
        // rotate the screen.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        context = getApplicationContext();

        // The list is first built from the default arrays, then rafraichir parses the layout's
        // initial field text. If that text is not numeric, the error dialog appears at launch and
        // the defaults stay in the list.
        chargeRecycler();
        rafraichir();

        Button BtnRafraichir = findViewById(R.id.BtnRafraichir);
        BtnRafraichir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rafraichir();
            }
        });

        Button BtnPartager = findViewById(R.id.BtnPartager);
        BtnPartager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                partager();
            }
        });

        final EditText eValCalBlank = findViewById(R.id.ValCalBlank);
        final Button bRafraichir;
        // Final alias so the anonymous watchers below can capture the refresh button.
        bRafraichir = BtnRafraichir;
        // Each of the six watchers marks its own field and the refresh button red after any
        // change, flagging results as stale. Only rafraichir turns them back.
        eValCalBlank.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                eValCalBlank.setTextColor(Color.RED);
                bRafraichir.setTextColor(Color.RED);
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });

        final EditText eValCalWater = findViewById(R.id.ValCalWater);
        eValCalWater.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                eValCalWater.setTextColor(Color.RED);
                bRafraichir.setTextColor(Color.RED);
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });

        final EditText eValCalOil = findViewById(R.id.ValCalOil);
        eValCalOil.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                eValCalOil.setTextColor(Color.RED);
                bRafraichir.setTextColor(Color.RED);
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });

        final EditText eValErrorLevelWater = findViewById(R.id.ValErrorLevelWater);
        eValErrorLevelWater.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                eValErrorLevelWater.setTextColor(Color.RED);
                bRafraichir.setTextColor(Color.RED);
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });

        final EditText eValErrorLevelOil = findViewById(R.id.ValErrorLevelOil);
        eValErrorLevelOil.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                eValErrorLevelOil.setTextColor(Color.RED);
                bRafraichir.setTextColor(Color.RED);
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });

        final EditText eValInstantannee = findViewById(R.id.ValInstantannee);
        eValInstantannee.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                eValInstantannee.setTextColor(Color.RED);
                bRafraichir.setTextColor(Color.RED);
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });


        // on met le Focus sur le titre de calibration
        final TextView etv = (TextView) findViewById(R.id.TitreCalibration);
        etv.setFocusable(true);
        etv.setFocusableInTouchMode(true);
        // Gives focus to the calibration title so that no input field holds focus when the screen
        // opens.
        etv.requestFocus();
    }



    /**
     * Recomputes every result from the six fields. It runs once from onCreate and again on each
     * tap of the refresh button. On success it rewrites the result views and table arrays and
     * rebuilds the list; on failure it only shows a dialog. In both cases it resets the field and
     * button colours at the end.
     */
    private void rafraichir() {

        EditText eValCalBlank = findViewById(R.id.ValCalBlank);
        EditText eValCalWater = findViewById(R.id.ValCalWater);
        EditText eValCalOil = findViewById(R.id.ValCalOil);
        EditText eValErrorLevelWater = findViewById(R.id.ValErrorLevelWater);
        EditText eValErrorLevelOil = findViewById(R.id.ValErrorLevelOil);
        EditText eValInstantannee = findViewById(R.id.ValInstantannee);

        final TextView eValResultCalBlank = findViewById(R.id.ValCalBlankResultat);
        final TextView eValResultCalWater = findViewById(R.id.ValCalWaterResultat);
        final TextView eValResultCalOil = findViewById(R.id.ValCalOilResultat);
        final TextView eValResultatInstantannee = findViewById(R.id.TextResultInstantannee);
        final TextView eValResultErrorLevelWater = findViewById(R.id.ValErrorLevelWaterResultat);
        final TextView eValResultErrorLevelOil = findViewById(R.id.ValErrorLevelOilResultat);
        final TextView eValResult4mA = findViewById(R.id.TextResultat4mA);
        final TextView eValResult20mA = findViewById(R.id.TextResultat20mA);

        boolean error;

        // données saisies en EditText, passage en float :
        error = false;
        // Fields are parsed in order, so a failure at, say, the oil field leaves the blank and
        // water fields already updated while later fields keep their old values. Empty or
        // non-numeric text throws NumberFormatException, which the catch below handles.
        try {
            valCalBlank = Float.parseFloat(String.valueOf(eValCalBlank.getText()));
            valCalWater = Float.parseFloat(String.valueOf(eValCalWater.getText()));
            valCalOil = Float.parseFloat(String.valueOf(eValCalOil.getText()));
            valErrorLevelWater = Float.parseFloat(String.valueOf(eValErrorLevelWater.getText()));
            valErrorLevelOil = Float.parseFloat(String.valueOf(eValErrorLevelOil.getText()));
            valCalTest = Float.parseFloat(String.valueOf(eValInstantannee.getText()));
            // Equal blank and water give the 4/20 mA line no slope; reported like an unreadable entry.
            if (valCalWater == valCalBlank) throw new ArithmeticException();
        } catch (Exception e) {
            // The dialog cannot be cancelled by tapping outside it, and its ok button does nothing
            // beyond closing it.
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("Lecture des données")
                    .setMessage("Erreur de conversion des données lues !")
                    .setCancelable(false)
                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) { }});
            dialog.show();
            error = true;
        }

        if (error == false) {

            float mABlank,mAWater, mAOil, mATest, mAErrorLevelWater, mAErrorLevelOil, a, b;

            // droite pour sortie 4 / 20mA
            a = 6.4f / (valCalWater - valCalBlank); //pente
            // The line maps blank to 4 mA and water to 10.4 mA (blank plus 6.4). For example,
            // blank 100 and water 900 give a = 6.4/800 = 0.008 and b = 4 - 0.8 = 3.2. Equal blank
            // and water were reported above.
            b = 4 - a * valCalBlank;

            // By construction mABlank comes out as 4 and mAWater as 10.4, up to float rounding.
            // With blank 100, water 900 and oil 500 (a = 0.008, b = 3.2), oil gives 0.008*500 +
            // 3.2 = 7.2 mA.
            mABlank = a*valCalBlank+b;
            mAWater = a*valCalWater+b;
            mAOil = a*valCalOil+b;
            mATest = a*valCalTest+b;

            // The percentage is (mA - 4) * 6.25, since 6.25 = 100/16 maps the 16 mA span onto
            // 0–100 %. Blank shows 0.0 %, water 40.0 %, and the oil example 7.2 mA shows 20.0 %.
            eValResultCalBlank.setText(String.format(Locale.US,"%.2f", mABlank)+"mA" +
                    " ("+String.format(Locale.US,"%.1f",(mABlank-4)*6.25f)+" %)");
            eValResultCalWater.setText(String.format(Locale.US,"%.2f", mAWater)+"mA" +
                    " ("+String.format(Locale.US,"%.1f",(mAWater-4)*6.25f)+" %)");
            eValResultCalOil.setText(String.format(Locale.US,"%.2f", mAOil)+"mA" +
                    " ("+String.format(Locale.US,"%.1f",(mAOil-4)*6.25f)+" %)");
            eValResultatInstantannee.setText(String.format(Locale.US,"%.2f", mATest)+"mA" +
                    " ("+String.format(Locale.US,"%.1f",(mATest-4)*6.25f)+" %)");

            // niveau d'erreur en % de l'écart entre blank et calibration
            float valErrorLevelWater = valCalBlank + (valCalWater - valCalBlank) * (this.valErrorLevelWater/100);
            // These locals shadow the fields, so the percentages are read through this. With blank
            // 100, water 900 and a 50 % water error level, the level is 100 + 800*0.5 = 500, which
            // gives 7.20 mA (20.0 %).
            float valErrorLevelOil = valCalBlank + (valCalOil - valCalBlank) * (this.valErrorLevelOil/100);

            mAErrorLevelWater = a*valErrorLevelWater+b;
            mAErrorLevelOil = a*valErrorLevelOil+b;

            // The level and its mA reading are split by a newline here; partager swaps that
            // newline for spaces.
            eValResultErrorLevelWater.setText(String.format(Locale.US,"%.0f", valErrorLevelWater)+"\n" +
                    String.format(Locale.US,"%.2f",mAErrorLevelWater)+"mA" +
                    " ("+String.format(Locale.US,"%.1f",(mAErrorLevelWater-4)*6.25f)+" %)");
            eValResultErrorLevelOil.setText(String.format(Locale.US,"%.0f", valErrorLevelOil)+"\n"+
                    String.format(Locale.US,"%.2f",mAErrorLevelOil)+"mA" +
                    " ("+String.format(Locale.US,"%.1f",(mAErrorLevelOil-4)*6.25f)+" %)");


            // sortie mA inverse : niveau correspondant à 4mA et à 20mA
            eValResult4mA.setText(String.format(Locale.US,"%.0f", ((4 - b) * (1 / a))));
            eValResult20mA.setText(String.format(Locale.US,"%.0f", ((20 - b) * (1 / a))));


            int nbvalues = 1;

            float j; float mA;
            float y,Pas;

            // Counts 100-unit steps from 0 until j reaches the level at 20 mA, and nbvalues
            // includes the header row. For a 20 mA level of 2100 the loop runs 21 times, so
            // nbvalues = 22. If water is below blank, a is negative and that level can fall below
            // 0 (blank 900, water 100 gives -1100). The loop then never runs, and the table holds
            // only its header.
            j=0; Pas=100; // on calcul le nombre N de valeurs à afficher
            while ((j<((20 - b) * (1 / a)))) {  // tant que mA < 20.00 on incrémente Level
                j = j + Pas;
                nbvalues++;
            }

            // on peut alors créer les tableaux temporaires
            subjectsL1 = new String[nbvalues];
            subjectsL2 = new String[nbvalues];
            subjectsL3 = new String[nbvalues];

            // remplir le tableau avec les données temporaires (variables de calcul)
            subjectsL1[0] = "DetectLevel"; subjectsL2[0] = "mA"; subjectsL3[0] = "% de mA";
            Pas=100;
            for (int jj=1; jj<nbvalues; ++jj) {
                // Rows list levels 100, 200 … nbvalues-1 times 100; level 0 is not a row. The last
                // row is the first multiple of 100 at or past the 20 mA level, so its mA can
                // slightly exceed 20 and no value is clipped.
                y = jj * Pas;
                subjectsL1[jj] = String.format(Locale.US,"%.0f", y);
                mA = a * y + b;
                subjectsL2[jj] = String.format(Locale.US,"%.2f", mA);
                subjectsL3[jj] = String.format(Locale.US,"%.2f", ((mA-4)*6.25f));
            }
            chargeRecycler();

        }


        // mise à jour des imputs
        Button BtnRafraichir = findViewById(R.id.BtnRafraichir);
        // Runs whether or not parsing failed, so after an error the inputs lose their red stale
        // mark even though the results were not recomputed.
        BtnRafraichir.setTextColor(Color.WHITE);
        eValCalBlank.setTextColor(getResources().getColor(R.color.colorPrimary));
        eValCalOil.setTextColor(getResources().getColor(R.color.colorPrimary));
        eValCalWater.setTextColor(getResources().getColor(R.color.colorPrimary));
        eValErrorLevelOil.setTextColor(getResources().getColor(R.color.colorPrimary));
        eValErrorLevelWater.setTextColor(getResources().getColor(R.color.colorPrimary));
        eValInstantannee.setTextColor(getResources().getColor(R.color.colorPrimary));

    }


    /**
     * Builds a plain-text ACTION_SEND intent. Inputs come from the fields as currently typed,
     * while results and table rows are whatever the last successful rafraichir left. The message
     * has labelled sections for calibration, error levels, 4/20 mA levels and then the table.
     */
    private void partager() {

        EditText eValCalBlank,eValCalWater,eValCalOil,eValErrorLevelWater,eValErrorLevelOil,eValInstantannee;
        TextView eValResultCalBlank,eValResultCalWater,eValResultCalOil,eValResultatInstantannee,eValResultErrorLevelWater,eValResultErrorLevelOil,eValResult4mA,eValResult20mA;

        eValCalBlank = findViewById(R.id.ValCalBlank);
        eValCalWater = findViewById(R.id.ValCalWater);
        eValCalOil = findViewById(R.id.ValCalOil);
        eValErrorLevelWater = findViewById(R.id.ValErrorLevelWater);
        eValErrorLevelOil = findViewById(R.id.ValErrorLevelOil);
        eValInstantannee = findViewById(R.id.ValInstantannee);

        eValResultCalBlank = findViewById(R.id.ValCalBlankResultat);
        eValResultCalWater = findViewById(R.id.ValCalWaterResultat);
        eValResultCalOil = findViewById(R.id.ValCalOilResultat);
        eValResultatInstantannee = findViewById(R.id.TextResultInstantannee);
        eValResultErrorLevelWater = findViewById(R.id.ValErrorLevelWaterResultat);
        eValResultErrorLevelOil = findViewById(R.id.ValErrorLevelOilResultat);
        eValResult4mA = findViewById(R.id.TextResultat4mA);
        eValResult20mA = findViewById(R.id.TextResultat20mA);

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        String message;

        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"votre destinataire"});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, new String("LogTools - Signal -mA- ODL1600"));

        message = "";
        message = message + "Site : \n\n";
        message = message + "ODL1600 n° "+"\n";
        message = message + "\n";
        message = message + "CALIBRATION :\n";

        message = message + "BLANK= "+ eValCalBlank.getText()+"  "+eValResultCalBlank.getText()+"\n";
        message = message + "WATER= "+ eValCalWater.getText()+"  "+eValResultCalWater.getText()+"\n";
        message = message + "OIL  = "+ eValCalOil.getText()+"  "+eValResultCalOil.getText()+"\n";
        message = message + "\n";
        message = message + "ERROR LEVEL :";
        message = message + "\n";
        // Newlines inside the error-level result are replaced by two spaces so each entry stays on
        // one message line.
        message = message + "WATER= "+ eValErrorLevelWater.getText()+"%  "+eValResultErrorLevelWater.getText().toString().replace("\n", "  ")+"";
        message = message + "\n";
        message = message + "OIL  = "+ eValErrorLevelOil.getText()+"%  "+eValResultErrorLevelOil.getText().toString().replace("\n", "  ")+"";
        message = message + "\n";
        message = message + "\n";
        message = message + "SORTIE 4/20mA :";
        message = message + "\n";
        message = message + "4mA  = "+eValResult4mA.getText()+"";
        message = message + "\n";
        message = message + "20mA = "+eValResult20mA.getText()+"";
        message = message + "\n";
        message = message + "\n";

        // Appends every table row, header included. With the default arrays this gives "Level /
        // Sortie mA / Sortie %" followed by "0 / 4.00 / 0".
        for (int ii=0; ii<subjectsL1.length; ++ii) {
            message = message + subjectsL1[ii] + "  /  " + subjectsL2[ii] + "  /  " + subjectsL3[ii] + "\n";
        }

        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);

        // The chooser lets the user pick any app that accepts plain text, not only email clients.
        startActivity(Intent.createChooser(emailIntent, "Partager avec"));

    }


    /**
     * Looks up the views again on each call and sets a fresh LinearLayoutManager and a new adapter
     * over the current three arrays. It must run after any reassignment of subjectsL1–L3 for the
     * list to change.
     */
    private void chargeRecycler() {

        relativeLayout = (RelativeLayout) findViewById(R.id.relativelayout1);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview1);
        recylerViewLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(recylerViewLayoutManager);
        recyclerViewAdapter = new RecyclerViewAdapterUtilHyd(context, subjectsL1, subjectsL2, subjectsL3);
        recyclerView.setAdapter(recyclerViewAdapter);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow enabled in onCreate acts like the back button.
        if (id == android.R.id.home) { // Retour au menu parent
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


}
