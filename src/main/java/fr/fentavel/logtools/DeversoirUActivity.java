/*
 * Computes the discharge of a rectangular weir from four dimensions typed in millimetres, then
 * shows it, lists it by water height, shares it as text or saves it as an XML formula file. A
 * Calcul click interpolates three coefficients from parallel tables by the ratio b/B, derives the
 * K, L, A, B and N coefficients and Qmax, and stores them all in static fields. The table, share
 * and save actions read those fields instead of recomputing, so they reflect the last successful
 * Calcul in the process, or zero coefficients before any. Saving fills the static xmlValuesForm,
 * then runs lireFichier, ajouteElement and enregistreFichier in that order, all sharing the static
 * document and racine.
 */
package fr.fentavel.logtools;

import static java.lang.Math.pow;
import static java.lang.Math.sqrt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class DeversoirUActivity extends AppCompatActivity {

    /**
     * Shared holder for the formula being saved: ajouteFormuleXML fills it and ajouteElement reads
     * it, so the fill must happen before the XML is built. Being static, it keeps the values of
     * the last save while the class stays loaded.
     */
    public static XmlValuesFormule xmlValuesForm = new XmlValuesFormule("0", "", "", "", "", "", "", "", new String[5], new String[8], new String[25] , new String[25]);

    /**
     * Passed to Dialogue.ShowConfirmationDialog along with the context for the share and overwrite
     * confirmations.
     */
    private Handler handler = new Handler();
    private Context context = this;
    /**
     * Set by lireFichier and then used by ajouteElement, supprElement and enregistreFichier, which
     * work on whichever file was read last; calling them before any read finds these fields null.
     */
    static Document document;
    static Element racine;

    /**
     * Nine-entry lookup tables read in parallel: index i pairs a b/B value in mybB, descending
     * from 1 to 0, with its A, A' and Kb coefficients in myA, myAA and myKB. The bracket scan in
     * calcul_Formule depends on that descending order, and all four arrays must keep the same
     * length.
     */
    static float[] mybB = new float[]{1, 0.9f, 0.8f, 0.7f, 0.6f, 0.5f, 0.4f, 0.2f, 0};
    static float[] myA = new float[]{0.602f, 0.598f, 0.596f, 0.594f, 0.593f, 0.592f, 0.591f, 0.589f, 0.587f};
    static float[] myAA = new float[]{0.075f, 0.064f, 0.045f, 0.030f, 0.018f, 0.010f, 0.0058f, -0.0018f, -0.0023f};
    static float[] myKB = new float[]{-0.0009f, 0.0032f, 0.0042f, 0.0041f, 0.0036f, 0.0032f, 0.0027f, 0.0024f, 0.0024f};

    private static float v = 0;
    private static float Qmax = 0;
    private static final float HsurP_MAX = 2.5f;
    private static final float H_MIN = 0.030f;
    private static final float P_MIN = 0.100f;
    private static final float b_MIN = 0.150f;
    private static final float Bb_MIN = 0.100f;
    /**
     * Interpolated coefficients, starting at the first table entry until a Calcul replaces them;
     * val_KH stays fixed at 0.001 and becomes the B coefficient.
     */
    private static float val_bB = mybB[0];
    private static float val_A = myA[0];
    private static float val_AA = myAA[0];
    private static float val_KB = myKB[0];
    private static float val_KH = 0.001f;
    /**
     * Coefficients of Q = K(L + A·h)(B + h)^N with h in metres, shared by the table, share and
     * save actions; n is never reassigned in this class.
     */
    private static float k = 0;
    private static float l = 0;
    private static float a = 0;
    private static float b = 0;
    private static float n = 1.5f;

    /**
     * Ratio and conformity figures kept static so partagerTableauColonne can quote the values from
     * the last Calcul.
     */
    private static float calc_bB = 0;
    private static float conforme1 = 0;
    private static float conforme2 = 0;
    private static float conforme3 = 0;
    private static float conforme4 = 0;
    private static float conforme5 = 0;

    /**
     * myFileUser is a folder that receives one XML file per saved formula; myFile is the single
     * shared formula file that construitXMLFormule appends to. Both sit under the public Documents
     * directory.
     */
    private static String myFileUser = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/LOGISMA_VP/UTILISATEUR_XML";
    private static String myFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/LOGISMA_VP/ISMA_Formule.xml";


    /**
     * Wires the three action buttons; results appear only after Calcul, and the table and save
     * actions rely on the coefficients that Calcul left behind.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deversoir_u);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Calcul déversoir rectangulaire");
        toolbar.setSubtitle("Formule de Kindsvater-Carter");

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Déversoir rectangulaire", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        //Verrouillage de l'écran --------------------------------------
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Fixes the orientation to the one the activity opened in; any value other than
            // portrait, including an undefined one, selects landscape.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        final Button BtnDeversoirUCalcul = findViewById(R.id.BtnDeversoirUCalcul);
        final Button BtnDeversoirUAfficherTableau = findViewById(R.id.BtnDeversoirUAfficherTableau);
        final Button BtnDeversoirUAjouter = findViewById(R.id.BtnDeversoirUAjouter);

        // Any Exception is caught here, including the out-of-range index from the b/B scan. A
        // failure partway leaves the static values and TextViews set before the failing step in
        // place, so the screen can mix old and new results.
        BtnDeversoirUCalcul.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    calcul_Formule();
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Erreur de saisie !", Toast.LENGTH_LONG).show();
                }
            }
        });

        BtnDeversoirUAjouter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                afficheFragmentDAjouterXML();
            }
        });

        // Only NumberFormatException is caught; the table reads just Hmax from the screen and
        // takes every coefficient from the last Calcul, so edits made since then are not
        // reflected.
        BtnDeversoirUAfficherTableau.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    afficheTableauColonneEau();
                } catch (NumberFormatException e) {
                    Toast.makeText(getApplicationContext(), "Erreur de saisie !", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Parses the four inputs, brackets b/B in mybB, interpolates A, A' and Kb, derives K, L, A, B
     * and Qmax, then paints each constraint red or black. The constraint checks only colour the
     * text; the discharge is computed and shown whether or not they pass.
     */
    private void calcul_Formule() {

        final TextView textViewDeversoirUConformiteHP = findViewById(R.id.textViewDeversoirUConformiteHP);
        final TextView textViewDeversoirUConformiteH = findViewById(R.id.textViewDeversoirUConformiteH);
        final TextView textViewDeversoirUConformiteb = findViewById(R.id.textViewDeversoirUConformiteb);
        final TextView textViewDeversoirUConformiteP = findViewById(R.id.textViewDeversoirUConformiteP);
        final TextView textViewDeversoirUConformiteBb = findViewById(R.id.textViewDeversoirUConformiteBb);

        final TextView textViewDeversoirUResultQmax = findViewById(R.id.textViewDeversoirUResultQmax);
        final TextView textViewDeversoirUResultbB = findViewById(R.id.textViewDeversoirUResultbB);
        final TextView textViewDeversoirUResultA = findViewById(R.id.textViewDeversoirUResultA);
        final TextView textViewDeversoirUResultAA = findViewById(R.id.textViewDeversoirUResultAA);
        final TextView textViewDeversoirUResultKB = findViewById(R.id.textViewDeversoirUResultKB);
        final TextView textViewDeversoirUResultKH = findViewById(R.id.textViewDeversoirUResultKH);

        final TextView textViewDeversoirUCoefficientK = findViewById(R.id.textViewDeversoirUCoefficientK);
        final TextView textViewDeversoirUCoefficientL = findViewById(R.id.textViewDeversoirUCoefficientL);
        final TextView textViewDeversoirUCoefficientA = findViewById(R.id.textViewDeversoirUCoefficientA);
        final TextView textViewDeversoirUCoefficientB = findViewById(R.id.textViewDeversoirUCoefficientB);
        final TextView textViewDeversoirUCoefficientN = findViewById(R.id.textViewDeversoirUCoefficientN);

        final EditText editTextDeversoirUB = findViewById(R.id.editTextDeversoirUB);
        final EditText editTextDeversoirUb = findViewById(R.id.editTextDeversoirUb);
        final EditText editTextDeversoirUPelle = findViewById(R.id.editTextDeversoirUPelle);
        final EditText editTextDeversoirUHmax = findViewById(R.id.editTextDeversoirUHmax);

        // All four fields must hold text that Float.parseFloat accepts. Empty or non-numeric text
        // throws NumberFormatException, which the Calcul button reports as "Erreur de saisie !".
        // Widths are in mm, so b/B is unitless.
        calc_bB = Float.parseFloat(String.valueOf(editTextDeversoirUb.getText()));
        calc_bB = calc_bB / Float.parseFloat(String.valueOf(editTextDeversoirUB.getText()));

        System.out.println("calc_bB = " + calc_bB);

        // Starting at 1 keeps the lower bound index i - 1 at 0 or above, so a ratio of 1 or more
        // takes the first pair (1 and 0.9) and is extrapolated from them.
        int i = 1;
        float val = mybB[i];

        System.out.println("calc = " + val);

        // The first index whose b/B is below calc_bB becomes the upper bracket, so i - 1 and i
        // enclose the ratio. Example: b = 300, B = 600 gives 0.5; the scan stops at i = 6 (0.4),
        // giving bounds 0.5 and 0.4. A ratio exactly on a table value takes its lower-index
        // neighbour as the low bound. calc_bB must be above 0: at 0 or below, the scan runs past
        // mybB[8] and throws ArrayIndexOutOfBoundsException, reported like unreadable input.
        while (val >= calc_bB) {
            i = i + 1;
            val = mybB[i];
            System.out.println("INC_pos = " + i);

        }

        System.out.println("pos = " +  i);

        // Worked example with bounds 0.5 and 0.4 and calc_bB = 0.5: val_A = ((0.592 - 0.591) /
        // 0.1) · 0.1 + 0.591 = 0.592, val_AA = 0.010 and val_KB = 0.0032. A ratio between the
        // bounds lands proportionally between their coefficients.
        float mybBlow  = mybB[i - 1];
        float mybBhigh = mybB[i];

        float myAlow  = myA[i - 1];
        float myAhigh = myA[i];

        float myAAlow  = myAA[i - 1];
        float myAAhigh = myAA[i];

        float myKBlow  = myKB[i - 1];
        float myKBhigh = myKB[i];

        //Calcul formule (interpolation linéaire entre les deux bornes de b/B)
        val_A = (((myAlow - myAhigh)/(mybBlow - mybBhigh)) * (calc_bB - mybBhigh)) + myAhigh;
        System.out.println("val_A = " + val_A);

        val_AA = (((myAAlow - myAAhigh) / (mybBlow - mybBhigh)) * (calc_bB - mybBhigh)) + myAAhigh;
        System.out.println("val_A\' = " + val_AA);

        val_KB = (((myKBlow - myKBhigh) / (mybBlow - mybBhigh)) * (calc_bB - mybBhigh)) + myKBhigh;
        System.out.println("val_Kb = " + val_KB);

        System.out.println("val_Kh = " + val_KH);

        // K is built from the effective width b in metres plus Kb, times (2/3)·sqrt(2·9.81) with g
        // in m/s², and 3600 turns m3/s into m3/h. Example: b = 300 mm, Kb = 0.0032 gives 0.3032 ·
        // 4.4294 · 0.6667 · 3600 ≈ 3223.
        k = ((Float.parseFloat(String.valueOf(editTextDeversoirUb.getText())) / 1000.0f) + val_KB);
        k = k * (float)sqrt(2 * 9.81f) * (2 / 3f) * 3600;

        System.out.println("K= " + k);

        l = val_A;
        System.out.println("L= " + l);

        // Dividing A' by the pelle in mm and multiplying by 1000 is A' divided by P in metres: A'
        // = 0.010 and P = 200 mm give A = 0.05. A pelle of 0 gives an infinite A rather than an
        // exception.
        a = (val_AA / (Float.parseFloat(String.valueOf(editTextDeversoirUPelle.getText())))) * 1000.0f;
        System.out.println("A= " + a);

        b = val_KH;
        System.out.println("B= " + b);

        //AFFICHER LES RESULTATS
        textViewDeversoirUCoefficientK.setText("K = " + String.format(Locale.US, "%.4f",k));
        textViewDeversoirUCoefficientL.setText("L = " + String.format(Locale.US, "%.4f",l));
        textViewDeversoirUCoefficientA.setText("A = " + String.format(Locale.US, "%.4f",a));
        textViewDeversoirUCoefficientB.setText("B = " + String.format(Locale.US, "%.4f",b));
        textViewDeversoirUCoefficientN.setText("N = " + String.format(Locale.US, "%.4f",n));

        //Vérifier les contraintes de la formule
        conforme1 = Float.parseFloat(String.valueOf(Float.parseFloat(String.valueOf(editTextDeversoirUHmax.getText())) / Float.parseFloat(String.valueOf(editTextDeversoirUPelle.getText()))));
        // Red marks a value outside the formula's range. Example: H = 100 mm and P = 200 mm give
        // H/P = 0.5, which stays black against the 2.5 maximum.
        if (conforme1 > HsurP_MAX){
            textViewDeversoirUConformiteHP.setTextColor(Color.RED);
        } else {
            textViewDeversoirUConformiteHP.setTextColor(Color.BLACK);
        }
        textViewDeversoirUConformiteHP.setText("H/P = \t\t\t" + String.valueOf(conforme1) + "  (<= 2.5)");

        // H, b and the pelle are compared in millimetres against 30, 150 and 100.
        conforme2 = Float.parseFloat(String.valueOf(Float.parseFloat(String.valueOf(editTextDeversoirUHmax.getText()))));
        if (conforme2 < 30.0f){
            textViewDeversoirUConformiteH.setTextColor(Color.RED);
        } else {
            textViewDeversoirUConformiteH.setTextColor(Color.BLACK);
        }
        textViewDeversoirUConformiteH.setText("Hmax = \t\t" + String.valueOf(conforme2) + "  (>= 30mm)");

        conforme3 = Float.parseFloat(String.valueOf(Float.parseFloat(String.valueOf(editTextDeversoirUb.getText()))));
        if (conforme3 < 150.0f){
            textViewDeversoirUConformiteb.setTextColor(Color.RED);
        } else {
            textViewDeversoirUConformiteb.setTextColor(Color.BLACK);
        }
        textViewDeversoirUConformiteb.setText("b = \t\t\t\t\t" + String.valueOf(conforme3) + "  (>= 150m)");

        conforme4 = Float.parseFloat(String.valueOf(Float.parseFloat(String.valueOf(editTextDeversoirUPelle.getText()))));
        if (conforme4 < 100.0f){
            textViewDeversoirUConformiteP.setTextColor(Color.RED);
        } else {
            textViewDeversoirUConformiteP.setTextColor(Color.BLACK);
        }
        textViewDeversoirUConformiteP.setText("Pelle = \t\t\t" + String.valueOf(conforme4) + "  (>= 100m)");

        // Half the difference between channel width and weir width, the clearance on each side: B
        // = 600 and b = 300 give 150, which passes the 100 minimum.
        conforme5 = Float.parseFloat(String.valueOf(Float.parseFloat(String.valueOf(editTextDeversoirUB.getText())) - Float.parseFloat(String.valueOf(editTextDeversoirUb.getText())))) / 2;
        if (conforme5 < 100.0f){
            textViewDeversoirUConformiteBb.setTextColor(Color.RED);
        } else {
            textViewDeversoirUConformiteBb.setTextColor(Color.BLACK);
        }
        textViewDeversoirUConformiteBb.setText("(B-b)/2 = \t\t" + String.valueOf(conforme5) + "  (>=100m)");


        // Hmax is typed in mm and converted to metres, because the coefficients above assume h in
        // metres.
        float hmax = Float.parseFloat(String.valueOf(Float.parseFloat(String.valueOf(editTextDeversoirUHmax.getText()))));
        float hm = hmax / 1000;

        // With the running example (K ≈ 3223, L = 0.592, A = 0.05, B = 0.001, N = 1.5) and H = 100
        // mm: (0.101)^1.5 · 0.597 · 3223 ≈ 61.8 m3/h.
        Qmax = (float)pow((b + hm),n) * (l + a * hm) * k;
        textViewDeversoirUResultQmax.setText("Qmax = \t\t" + String.format(Locale.US, "%.3f m3/h",Qmax));

        textViewDeversoirUResultbB.setText("b/B = \t\t\t" + String.format(Locale.US, "%.4f",calc_bB));
        textViewDeversoirUResultA.setText("A = \t\t\t\t" + String.format(Locale.US, "%.4f",val_A));
        textViewDeversoirUResultAA.setText("A\' = \t\t\t\t" + String.format(Locale.US, "%.4f",val_AA));
        textViewDeversoirUResultKB.setText("Kb = \t\t\t\t" + String.format(Locale.US, "%.4f",val_KB));
        textViewDeversoirUResultKH.setText("Kh = \t\t\t\t" + String.format(Locale.US, "%.4f",val_KH));


    }

    //Affichage de la boite de dialogue d'ajout du calcul
    private void afficheFragmentDAjouterXML() {
        // Asks for a family and a name for the formula; only the OK button triggers
        // ajouteFormuleXML, which saves the coefficients from the last Calcul.
        AlertDialog.Builder alertDialogBuilder =  new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("AJOUTER FORMULE AU XML");

        final AutoCompleteTextView inputNom;
        final Spinner spinner;

        final View item = LayoutInflater.from(context).inflate(R.layout.fragment_ajout_deversoir_v,
                null);
        spinner = (Spinner) item.findViewById(R.id.spinner);
        inputNom = (AutoCompleteTextView) item.findViewById(R.id.inputNom);
        List<String> spinnerArray =  new ArrayList<String>();
        // Families are reloaded from modifXML.xmlValues each time the dialog opens, in the order
        // that list holds them.
        for (int i = 0; i < modifXML.xmlValues.sizeLISTE_FAMILLE(); i ++) {
            spinnerArray.add(modifXML.xmlValues.getStrLISTE_FAMILLE(i));
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, spinnerArray);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        alertDialogBuilder.setView(item);
        alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    // The dialog closes before saving, so any failure is reported by toast only.
                    dialog.dismiss();

                    // getSelectedItem returns null when the family list is empty; the resulting
                    // NullPointerException is caught below and shown as an input error, as is a
                    // non-numeric last formula id.
                    String famille = spinner.getSelectedItem().toString();
                    String name = inputNom.getText().toString();

                    ajouteFormuleXML(famille, name);

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Erreur de saisie !", Toast.LENGTH_LONG).show();
                }
            }
        });
        alertDialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        alertDialogBuilder.show(); //Affiche la boite de dialogue
    }

    /**
     * Builds one row per 10 mm of water height, from 0 up to Hmax rounded down to a multiple of
     * 10, using the stored coefficients, and offers to share the rows.
     */
    private void afficheTableauColonneEau(){
        //Affichage de la boite de dialogue du tableau de colonne d'eau
        AlertDialog.Builder alertDialogBuilder =  new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("Tableau de colonne d\'eau");
        final ListView listView;

        final View item = LayoutInflater.from(context).inflate(R.layout.fragment_list_calcul, null);
        listView = (ListView) item.findViewById(R.id.listeCalcul);

        EditText editTextDeversoirUHmax = findViewById(R.id.editTextDeversoirUHmax);
        float hmax = Float.parseFloat(String.valueOf(Float.parseFloat(String.valueOf(editTextDeversoirUHmax.getText()))));

        // The cast applies to hmax before the division, so this is integer division: Hmax = 125.7
        // gives 125 / 10 = 12, hence 13 rows for 0 to 120 mm.
        int TCE = (int)hmax/10; //Division entière
        // Used only for column padding: 125.7 prints as "125.7", whose length 5 gives e = 3.
        int e = String.valueOf(hmax).length() -2; //Déterminer la taille de chaine H
        System.out.println("TCE:" + TCE);
        final String[] myList = new String[TCE + 1];

        // Padding starts with a space below row 10 and a tab from row 10 on, then adds one tab for
        // each digit the height text lacks against e. With e = 3, row 0 ("0") gets two extra tabs,
        // row 5 ("50") one and row 10 ("100") none.
        for(int j = 0; j < TCE+1; j++){
            String sp = "";
            if (j < 10){
                sp = " ";
            } else {
                sp = "\t";
            }
            int sp1 = String.valueOf(j*10).length();

            // This loop variable k hides the coefficient field only inside this inner loop; the
            // flow line below uses the static k.
            for (int k = sp1; k < e; k++){
                sp = sp + "\t";
            }

            // j / 100 metres is j · 10 mm, matching the 10 mm step that TCE counts.
            float hm = (float)j/100;
            float Qj = (float)pow((b + hm),n) * (l + a * hm) * k;

            myList[j] = " H = " + String.format(Locale.US, "%.0f",hm*1000) + " mm" + sp + "Q = " + String.format(Locale.US, "%.3f",Qj) + " m3/h";
        }

        // The array is captured final so the share callback below sends exactly the rows shown.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.infoslistviewer, android.R.id.text1, myList);
        listView.setAdapter(adapter);

        //RECUPERER LA DIMENSION DE L'ECRAN DU GSM
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The screen size is read only for the log line below and does not size the dialog.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        Log.i("MY", "Actual Screen Height = " + height + " Width = " + width);

        alertDialogBuilder.setView(item);
        // The empty listener still closes the dialog, since AlertDialog dismisses itself after any
        // button click.
        alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        alertDialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        // Closes the table first, then asks for confirmation; the first listener passed shares the
        // captured rows and the second does nothing.
        alertDialogBuilder.setNeutralButton("Partager", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                Dialogue.ShowConfirmationDialog("Partager la formule ?",
                        "Déversoir rectangulaire",R.drawable.sign_question_icon, context,handler,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                partagerTableauColonne(myList);
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }
                );
            }
        });

        alertDialogBuilder.show(); //Affiche la boite de dialogue
    }

    //Fonction de partage du tableau de colonne d'eau
    private void partagerTableauColonne(String[] lvTCE) {

        // Assembles a plain-text report and hands it to the system chooser. Dimensions are read
        // from the fields as typed now, while conformity figures and coefficient texts come from
        // the last Calcul, so they can disagree if the fields were edited since.
        final TextView textViewDeversoirUCoefficientK = findViewById(R.id.textViewDeversoirUCoefficientK);
        final TextView textViewDeversoirUCoefficientL = findViewById(R.id.textViewDeversoirUCoefficientL);
        final TextView textViewDeversoirUCoefficientA = findViewById(R.id.textViewDeversoirUCoefficientA);
        final TextView textViewDeversoirUCoefficientB = findViewById(R.id.textViewDeversoirUCoefficientB);
        final TextView textViewDeversoirUCoefficientN = findViewById(R.id.textViewDeversoirUCoefficientN);

        final EditText editTextDeversoirUB = findViewById(R.id.editTextDeversoirUB);
        final EditText editTextDeversoirUb = findViewById(R.id.editTextDeversoirUb);
        final EditText editTextDeversoirUPelle = findViewById(R.id.editTextDeversoirUPelle);
        final EditText editTextDeversoirUHmax = findViewById(R.id.editTextDeversoirUHmax);

        // ACTION_SEND with text/plain lets the user pick any app that accepts shared text.
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(android.content.Intent.EXTRA_EMAIL,
                new String[] { "votre adresse" });

        i.putExtra(android.content.Intent.EXTRA_SUBJECT,
                new String("LOGTOOLS-Tableau de colonne d\'eau"));

        String corps = "";
        corps = "\nTitre = " + "\n" + "\nFormule : déversoir rectangulaire.";
        corps = corps + "\nB= " + editTextDeversoirUB.getText() + " mm";
        corps = corps + "\nb= " + editTextDeversoirUb.getText() + " mm";
        corps = corps + "\nPelle= " + editTextDeversoirUPelle.getText() + " mm";
        corps = corps + "\nHmax= " + editTextDeversoirUHmax.getText() + " mm";
        corps = corps + "\n";
        corps = corps + "\nLimites de la formule :";
        // These are the static figures from the last Calcul, 0 if none ran in this process.
        corps = corps + "\nh/p= " + String.valueOf(conforme1) + " (maxi=" + String.valueOf(HsurP_MAX) + ")";
        corps = corps + "\nh=   " + String.valueOf(conforme2) + " (mini=30mm)";
        corps = corps + "\nb=   " + String.valueOf(conforme3) + " (mini=150mm)";
        corps = corps + "\np= " + String.valueOf(conforme4) + " (mini=100mm)";
        corps = corps + "\n(B-b)/2= " + String.valueOf(conforme5) + " (mini=100mm)";
        corps = corps + "\n";
        corps = corps + "\nQ = K(L+Ah)(b+h)^N";
        corps = corps + "\n (avec h en m, et Q en m3/h)";
        corps = corps + "\n" + textViewDeversoirUCoefficientK.getText();
        corps = corps + "\n" + textViewDeversoirUCoefficientL.getText();
        corps = corps + "\n" + textViewDeversoirUCoefficientA.getText();
        corps = corps + "\n" + textViewDeversoirUCoefficientB.getText();
        corps = corps + "\n" + textViewDeversoirUCoefficientN.getText();
        corps = corps + "\n\n";

        // Each table row follows the coefficients on its own line.
        for(int j = 0; j < lvTCE.length; j++){
            corps = corps + lvTCE[j] + "\n";
        }

        i.putExtra(android.content.Intent.EXTRA_TEXT, corps);
        startActivity(Intent.createChooser(i,"Partage en cours..."));
    }

    /**
     * Packs the last computed coefficients, a new id and the dimensions into xmlValuesForm, then
     * starts the save.
     */
    private void ajouteFormuleXML(final String famille, final String name) {

        final TextView textViewDeversoirUCoefficientK = findViewById(R.id.textViewDeversoirUCoefficientK);
        final TextView textViewDeversoirUCoefficientL = findViewById(R.id.textViewDeversoirUCoefficientL);
        final TextView textViewDeversoirUCoefficientA = findViewById(R.id.textViewDeversoirUCoefficientA);
        final TextView textViewDeversoirUCoefficientB = findViewById(R.id.textViewDeversoirUCoefficientB);
        final TextView textViewDeversoirUCoefficientN = findViewById(R.id.textViewDeversoirUCoefficientN);

        final EditText editTextDeversoirUB = findViewById(R.id.editTextDeversoirUB);
        final EditText editTextDeversoirUPelle = findViewById(R.id.editTextDeversoirUPelle);
        final EditText editTextDeversoirUHmax = findViewById(R.id.editTextDeversoirUHmax);
        final EditText editTextDeversoirUb = findViewById(R.id.editTextDeversoirUb);

        // Locale.US forces a point as decimal separator whatever the device language, so the
        // stored numbers read back the same way.
        String kplus = String.format(Locale.US, "%.4f",k).replaceAll(",", ".");
        String lplus = String.format(Locale.US, "%.4f",l).replaceAll(",", ".");
        String aplus = String.format(Locale.US, "%.4f",a).replaceAll(",", ".");
        String bplus = String.format(Locale.US, "%.4f",b).replaceAll(",", ".");
        String nplus = String.format(Locale.US, "%.4f",n).replaceAll(",", ".");

        //Tableau des coefficients de la formule
        String[] k_l_a_b_n = new String[]{kplus, lplus, aplus, bplus, nplus};

        // The new id is the last stored id plus one: "7" gives 8. A last id that is not an integer
        // throws NumberFormatException, caught by the dialog's handler.
        Integer id = Integer.parseInt(modifXML.xmlValues.getStrLastFORM_ID()) + 1;
        String type = modifXML.xmlValues.getStrLISTE_TYPE(4);
        String calcul = modifXML.xmlValues.getStrLISTE_CALCUL(0);
        // A decimal comma typed by the user becomes a point; hmax and hplein both receive this
        // same text.
        String hPleine = editTextDeversoirUHmax.getText().toString().replaceAll(",", ".");

        String qmaxdeverse = String.format(Locale.US, "%.3f",Qmax).replaceAll(",", ".");

        //Remplissage de la class XMLValuesFormule
        xmlValuesForm.setID(String.valueOf(id));
        xmlValuesForm.setFamille(famille);
        xmlValuesForm.setType(type);
        xmlValuesForm.setCalcul(calcul);
        xmlValuesForm.setName(name);
        xmlValuesForm.setHmax(editTextDeversoirUHmax.getText().toString().replaceAll(",", "."));
        xmlValuesForm.setQmax(qmaxdeverse);
        xmlValuesForm.setHplein(hPleine);
        // The coefficient order k, l, a, b, n must match positions 0 to 4 read back by
        // ajouteElement.
        xmlValuesForm.setCoef_F1(k_l_a_b_n);

        //Sauvegarde des données
        addXMLFileUser();
    }

    /**
     * Appends the current xmlValuesForm as one formule to the shared file myFile, keeping its
     * earlier entries. A missing or unreadable file is only logged, and any exception is printed
     * without telling the user.
     */
    public void construitXMLFormule() {

        try
        {
            File file = new File(myFile);

            if (file.exists() && file.canRead()) {

                //Lire le fichier XML
                lireFichier(myFile);

                //Ajoute les données XML programmées
                ajouteElement();

                //Ecrit le fichier XML et enregistrement
                enregistreFichier(myFile);
            }

            else{
                System.out.println("--->Fichier XML introuvable");
            }

        }

        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the current formula as its own file in the user folder, named after the formula; a new
     * name is written at once, an existing one only after the user confirms the overwrite.
     */
    public void addXMLFileUser(){

        System.out.println("--->D2");
        try {

            File pathToRead = new File(myFileUser);

            // mkdirs also creates any missing parent folders on the way.
            if (!pathToRead.exists()) {
                System.out.println("CreateDir:pathExist:" + pathToRead.toString());
                pathToRead.isDirectory();
                pathToRead.mkdirs();
            }

            // Slashes, apostrophes, colons, angle brackets and pipes are stripped so the name
            // forms one file in this folder: "Canal A/B" becomes "Canal AB.xml".
            String nomFichier = xmlValuesForm.getName().trim();

            //Supprime les caractères interdit du nom du fichier
            nomFichier = nomFichier.replaceAll("/", "");
            nomFichier = nomFichier.replaceAll("'", "");
            nomFichier = nomFichier.replaceAll(":", "");
            nomFichier = nomFichier.replaceAll("<", "");
            nomFichier = nomFichier.replaceAll(">", "");
            // replaceAll takes a regular expression, so the pipe must be escaped to be matched
            // literally.
            nomFichier = nomFichier.replaceAll("\\|", "");

            System.out.println("pathToRead.getPath() = " + pathToRead.getPath());
            final File fichier = new File(pathToRead.getPath() + "/" + nomFichier + ".xml");

            //Fichier inexistant
            if (!fichier.exists()) {

                try {
                    // A file that cannot be created is reported, and nothing is copied.
                    fichier.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Erreur d'enregistrement du fichier !\n" + e.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }
                Toast.makeText(this, "Fichier ajouté : \n" + nomFichier + "\'.xml\'", Toast.LENGTH_LONG).show();
                System.out.println("CreateFile:notExist:" + fichier.toString());

                //Copie les données
                copierLesDonnees(fichier);
            }

            //Fichier existant
            else { //Fichier du même nom déjà existant

                // Nothing is written until the user confirms; cancelling only shows a toast and
                // leaves the old file unchanged.
                Dialogue.ShowConfirmationDialog(
                        String.format("Ecraser le fichier existant ?"),
                        "Un fichier \'" + fichier + "\' existe déjà dans le dossier 'UTILISATEUR_XML' (dossier de sauvegarde et d'importation).\n" +
                                "Confirmer la sauvegarde/mise à jour du fichier ?",
                        R.drawable.sign_question_icon, context, handler,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                //Copie les données
                                copierLesDonnees(fichier);

                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Toast.makeText(getApplicationContext(), "Copie annulée !", Toast.LENGTH_LONG).show();
                            }
                        }
                );

            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the whole file with an empty login/form skeleton, then reads it back and adds the
     * formula, so each user file ends up holding just one formule.
     */
    private void copierLesDonnees(File fichier){
        try{
            // false opens the file for overwriting rather than appending.
            FileWriter fw = new FileWriter(fichier, false);
            String txt = "<login>" + "<form>" + "</form>" + "</login>";
            fw.write(txt);
            fw.flush();
            fw.close();

            if (fichier.exists() && fichier.canRead()) {

                //Lire le fichier XML
                lireFichier(String.valueOf(fichier));

                //Ajoute les données XML programmées
                ajouteElement();

                //Ecrit le fichier XML et enregistrement
                enregistreFichier(String.valueOf(fichier));
                // The activity closes only after a successful write; on any error it stays open
                // and the toast reports the message.
                finish(); //Ferme la page une fois le fichier écrit
            }

            else{
                System.out.println("--->Fichier XML introuvable : " + fichier);
            }

        }catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Erreur d'enregistrement du fichier !\n" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    //Lire le fichier XML
    void lireFichier(String chemin) throws Exception
    {
        // Parses the file at chemin with JDOM and stores the result in the static document and
        // racine; parse or I/O errors propagate to the caller.
        SAXBuilder sxb = new SAXBuilder();
        //Les entités externes ne sont pas chargées
        sxb.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                // Any DTD or external entity reference resolves to empty content, so parsing never
                // loads another file or URL.
                return new InputSource(new StringReader(""));
            }
        });
        //document est une variable globale
        //racine est une variable globale
        document = sxb.build(new File(chemin));
        racine = document.getRootElement();
    }

    //Ecrit et ajoute les élèments
    static void ajouteElement()
    {

        //FILS : PERE
        Element form = racine.getChild("form");

        //Formule -----------------------------------------------------------------------
        //FILS GFILS : Formule
        Element xmlForm = new Element("formule");

        // Requires lireFichier to have run first, and the root must contain a form child; without
        // one getChild returns null and addContent throws NullPointerException. One formule
        // element with eight value children is added per call, so repeated calls add duplicates.
        xmlValuesForm.getID();

        //FILS FILS : ADD
        xmlForm.addContent(new Element("id").setText(xmlValuesForm.getID()));
        xmlForm.addContent(new Element("famille").setText(xmlValuesForm.getFamille()));
        xmlForm.addContent(new Element("type").setText(xmlValuesForm.getType()));
        xmlForm.addContent(new Element("calcul").setText(xmlValuesForm.getCalcul()));
        xmlForm.addContent(new Element("name").setText(xmlValuesForm.getName()));
        xmlForm.addContent(new Element("hmax").setText(xmlValuesForm.getHmax()));
        xmlForm.addContent(new Element("qmax").setText(xmlValuesForm.getQmax()));
        xmlForm.addContent(new Element("hplein").setText(xmlValuesForm.getHplein()));

        //FILS : Coeficient
        Element coeffi = new Element("coef");
        // The coef element carries open="1" and holds the five coefficients as k, l, a, b and n
        // children.
        coeffi.setAttribute("open", "1");
        coeffi.addContent(new Element("k").setText(xmlValuesForm.getCoefPos_F1(0)));
        coeffi.addContent(new Element("l").setText(xmlValuesForm.getCoefPos_F1(1)));
        coeffi.addContent(new Element("a").setText(xmlValuesForm.getCoefPos_F1(2)));
        coeffi.addContent(new Element("b").setText(xmlValuesForm.getCoefPos_F1(3)));
        coeffi.addContent(new Element("n").setText(xmlValuesForm.getCoefPos_F1(4)));

        xmlForm.addContent(coeffi);

        //AJOUTE formule
        form.addContent(xmlForm);


        //Mise à jour
        document.setContent(racine);

    }

    //Supprimer Element
    static void supprElement(String tagToken)
    {

        // For each etudiant child of the root that has a tagToken child, the first such child is
        // removed and the element is renamed etudiant_modifie, so it no longer matches etudiant on
        // a later call.
        List<Element> LocalList = racine.getChildren("etudiant");

        for (Element EL : LocalList) {

            if (EL.getChild(tagToken) != null)
            { // s'il n'y a pas, il retourne null
                EL.removeChild(tagToken); // on supprime
                EL.setName("etudiant_modifie");
            }
        }

    }

    /*Ecriture du fichier-------------------------------------------------------*/
    static void enregistreFichier(String chemin) throws Exception
    {

        // Writes the static document pretty-printed to chemin, replacing the file;
        // try-with-resources closes the stream even if output fails, and the same XML is then
        // echoed to standard output.
        XMLOutputter sortie = new XMLOutputter(Format.getPrettyFormat());
        try (FileOutputStream fichier = new FileOutputStream(chemin)) {
            sortie.output(document, fichier);
        }

        // Affiche le contenu XML sur le terminal-------------------
        sortie.output(document, System.out);
        System.out.println("--->ENREGISTREMENT:" + chemin);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) { //AJOUT : bouton ALLER A PARENT sur la toolbar
        // The toolbar's up arrow behaves like the back button; other items go to the default
        // handling.
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
