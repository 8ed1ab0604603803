/*
 * Screen with two actions: opening UpdateActivity, and filling a RecyclerView table from a scale
 * typed in two fields. convertir runs once at creation and again on each Convertir press. It
 * rebuilds the three column arrays, one per table column, and hands them to a new adapter, so the
 * table follows the last successful parse. When parsing fails it only shows a toast, and any table
 * already shown stays.
 */
package fr.fentavel.logtools;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Locale;

/**
 * OUTILS: starts the update screen, and converts a 4-20 mA signal into the value of a scale
 * given by its low (4 mA) and high (20 mA) ends, one row per mA.
 */
public class ToolsActivity extends AppCompatActivity {

    /**
     * The application context is given to the layout manager and to the adapter built in
     * convertir.
     */
    Context context;
    RecyclerView recyclerView;

    // En-tête seule tant que le calcul n'a pas abouti
    String subjectsL1[] = {"Signal mA"};
    String subjectsL2[] = {"%"};
    String subjectsL3[] = {"Echelle"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The subtitle comes from the static MainActivity.NamePDF, so it shows whatever that field
        // holds when the screen opens.
        toolbar.setSubtitle(MainActivity.NamePDF);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // retour au menu parent

        context = getApplicationContext();

        Button btnMiseAJour = findViewById(R.id.BtnMiseAJour);
        btnMiseAJour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ToolsActivity.this, UpdateActivity.class));
            }
        });

        Button btnConvertir = findViewById(R.id.BtnConvertir);
        btnConvertir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                convertir();
            }
        });

        // Converts whatever the fields hold at creation; if they cannot be parsed, the toast
        // appears and no adapter is set yet.
        convertir();
    }

    private void convertir() {
        EditText eValEchelleMin = findViewById(R.id.ValEchelleMin);
        EditText eValEchelleMax = findViewById(R.id.ValEchelleMax);
        float min, max;
        try {
            // Float.parseFloat throws on empty or non-numeric text, and the broad catch turns that
            // into the toast.
            min = Float.parseFloat(String.valueOf(eValEchelleMin.getText()));
            max = Float.parseFloat(String.valueOf(eValEchelleMax.getText()));
        } catch (Exception e) {
            Toast.makeText(this, "Erreur de conversion des données lues !", Toast.LENGTH_LONG).show();
            return;
        }

        // Ligne 0 : en-tête, puis une ligne par mA de 4 à 20 mA
        subjectsL1 = new String[18];
        subjectsL2 = new String[18];
        subjectsL3 = new String[18];
        subjectsL1[0] = "Signal mA"; subjectsL2[0] = "%"; subjectsL3[0] = "Echelle";
        for (int mA = 4; mA <= 20; mA++) {
            // The 16 mA span from 4 to 20 gives 100 / 16 = 6.25 % per mA; for example, 12 mA gives
            // 8 × 6.25 = 50.00.
            float pourcent = (mA - 4) * 6.25f;
            // The index mA - 3 puts 4 mA on row 1, just under the header, and 20 mA on row 17.
            subjectsL1[mA - 3] = String.format(Locale.US, "%d mA", mA);
            subjectsL2[mA - 3] = String.format(Locale.US, "%.2f", pourcent);
            // Linear interpolation on the scale; with min 0 and max 10, 12 mA gives 0 + 10 × 50 /
            // 100 = 5.00. If min is above max, the values fall as the current rises. Locale.US
            // keeps a decimal point whatever the device language.
            subjectsL3[mA - 3] = String.format(Locale.US, "%.2f", min + (max - min) * pourcent / 100);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recyclerviewEchelle);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new RecyclerViewAdapterUtilConvertisseurEchelle(context, subjectsL1, subjectsL2, subjectsL3));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) { // Retour au menu parent
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
