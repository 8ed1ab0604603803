/*
 * Shows and edits a table of 25 height and flow points kept in the static arrays TabPPPh and
 * TabPPPq of AddFormuleActivity. chargeTableau turns the arrays into a flat list of cells, three
 * header cells followed by three cells per line, and binds that list to the grid. A tap on any
 * data cell is mapped to its line and opens an input dialog for that line. Confirming the dialog
 * stores both values straight into the arrays and rebuilds the grid, with no separate save step;
 * the Up arrow and Back both finish with result code 2 and message "PPP".
 */
package fr.fentavel.logtools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class FormulePPPActivity extends AppCompatActivity {

    GridView gridView;
    /**
     * Passed to Dialogue.ShowSimpleDialog when the help text is shown.
     */
    private Handler handler = new Handler();
    /**
     * The activity itself, used as the context for the edit dialog and its inflated layout.
     */
    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formule_ppp);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Verrouille l'orientation courante
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        gridView = (GridView) findViewById(R.id.gridView1);
        chargeTableau();

        gridView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int i, long l) {
                int tabId =0;
                // Les 3 premieres cellules sont les en-tetes
                if(i>2){
                    int x = i%3;
                    // Each line has 3 cells after the 3 headers, so cells 3 to 5 open line 1
                    // (index 0) and the last cell (i=77) opens index 24.
                    int idRow = i/3-1;

                    // Any exception while building or showing the dialog is reported in a toast
                    // with its message instead of stopping the activity.
                    try {
                        tabId = idRow;
                        BtnChangeValue(tabId);
                    }
                    catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Catch_ChangeValue:"+e.getMessage(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }

            }
        });

    }

    private void chargeTableau(){

        gridView = (GridView) findViewById(R.id.gridView1);

        ArrayList<String> cellule = new ArrayList<String>();

        cellule.add("Ligne");
        cellule.add("H(mm)");
        cellule.add("Q(m3/h)");

        // The char counter is promoted to int in j+1, so the labels read 1 to 25; both arrays must
        // hold at least 25 entries or an ArrayIndexOutOfBoundsException is thrown here.
        for (char j = 0; j < 25; j++) {
            cellule.add(String.valueOf(j+1));
            cellule.add(String.valueOf(AddFormuleActivity.TabPPPh[j]));
            cellule.add(String.valueOf(AddFormuleActivity.TabPPPq[j]));
        }

        String[] tableauCellules = cellule.toArray(new String[cellule.size()]);

        // A new adapter is built on each call, so after an edit the whole grid is redrawn from the
        // arrays.
        ArrayAdapter adapter = new ArrayAdapter(this,
                android.R.layout.simple_list_item_1, tableauCellules);
        gridView.setAdapter(adapter);

    }

    private void BtnChangeValue(final int pos) {

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        // pos is the zero-based array index; the title shows pos plus one to match the Ligne
        // column.
        builder.setTitle("Hauteur et débit" + "\n" + "Ligne n°" + String.valueOf(pos + 1));

        View view = LayoutInflater.from(context).inflate(R.layout.fragment_double_float, null);

        final EditText AvalH = view.findViewById(R.id.inputNumber1);
        final EditText AvalQ = view.findViewById(R.id.inputNumber2);

            // A value at or below 0.01 leaves its field empty, so an unset line holding 0 opens
            // blank rather than showing "0.0"; 0.005 also opens empty while 0.5 is shown. The
            // cursor is then placed after the text.
            if (AddFormuleActivity.TabPPPh[pos] > 0.01f) {

                AvalH.setText(String.valueOf(AddFormuleActivity.TabPPPh[pos]));
                int position = AvalH.getText().length();
                Selection.setSelection(AvalH.getText(), position);
            }
            if (AddFormuleActivity.TabPPPq[pos] > 0.01f) {

                AvalQ.setText(String.valueOf(AddFormuleActivity.TabPPPq[pos]));

                int position = AvalQ.getText().length();
                Selection.setSelection(AvalQ.getText(), position);
            }

        builder.setView(view);

        // Set up the buttons
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {

                    // Both values are parsed before either is stored, so an invalid H or Q
                    // leaves the line as it was.
                    float hauteur = Float.parseFloat(AvalH.getText().toString());
                    AddFormuleActivity.TabPPPq[pos] = Float.parseFloat(AvalQ.getText().toString());
                    AddFormuleActivity.TabPPPh[pos] = hauteur;

                    chargeTableau();

                } catch (Exception e) {
                    e.printStackTrace();
                    // Empty or non-numeric input, including a dialog that opened blank and was
                    // confirmed without typing, lands here and changes nothing.
                    Toast.makeText(getApplicationContext(), "Erreur de saisie !", Toast.LENGTH_LONG).show();
                }
                // The dialog closes after a failed entry too; the user must tap the cell again to
                // retry.
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_nouvelle_formuleppp, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The help item shows a fixed explanation of the table in a dialog with an info icon.
        if (id == R.id.action_aide){

            Dialogue.ShowSimpleDialog("Aide Tableau de points", "Le tableau de points permet de calculer un débit à partir d'une mesure de hauteur d'eau.\nCe tableau est utilisées pour les canaux de mesure et les lames déversantes.\nAppuyer sur les valeurs pour les entrer/modifier.\n", R.drawable.sign_info_icon, context, handler, null, null);
            return true;
        }
        else if (id == android.R.id.home){
            // onBackPressed sets this same result again and then finishes, so the Up arrow and
            // Back end the same way.
            Intent result = new Intent();
            result.putExtra("MESSAGE", "PPP");
            setResult(2, result);
            onBackPressed();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * There is nothing to copy on leaving, because each confirmed dialog has already written to
     * the arrays; the result only signals the return with message "PPP".
     */
    public void onBackPressed() {
        // Create intent to deliver some kind of result data
        Intent result = new Intent();
        result.putExtra("MESSAGE", "PPP");
        setResult(2, result);
        finish();
    }



}
