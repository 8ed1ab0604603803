/*
 * Android screen that computes a flow formula for a triangular (V-shaped) weir. The user enters
 * the angle, the channel width B, the weir height P and Hmax. The coefficients KH and CE are
 * interpolated from angle tables, then k and Qmax are derived, five limits are checked and shown,
 * and a width warning may appear. The results are kept in static fields that the later actions
 * read: the flow table, the plain-text share, and the save to an XML file. The calculation should
 * therefore run first; until it does, k is 0 and every flow in the table is 0. Saving goes through
 * ajouteFormuleXML, addXMLFileUser, copierLesDonnees, then lireFichier, ajouteElement and
 * enregistreFichier in that order, and closes the activity once the file is written.
 */
package fr.fentavel.logtools;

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
import android.text.Selection;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class DeversoirVActivity extends AppCompatActivity {

    /**
     * Parsed XML tree shared by lireFichier, ajouteElement and enregistreFichier. The three calls
     * must run in that order on the same path, because the later two act on whatever lireFichier
     * last loaded.
     */
    static Document document;
    static Element racine;
    /**
     * Holder for the formula being saved. ajouteFormuleXML fills it and ajouteElement reads it. It
     * is static, so it outlives the activity and each save overwrites its fields.
     */
    public static XmlValuesFormule xmlValuesForm = new XmlValuesFormule("0", "", "", "", "","",  "",  "",  new String[5], new String[8], new String[25], new String[25]);
    /**
     * Parallel tables: index i of myKH and myCE holds the value at myALPHA[i] degrees.
     * Interpolation in calcul_KH_CE pairs neighbouring entries, so all three arrays must keep the
     * same length and myALPHA must stay ascending.
     */
    static float myKH[] = {0.00290f, 0.00230f, 0.001750f, 0.00140f, 0.00120f, 0.00095f, 0.00085f, 0.00085f, 0.00085f};
    static float myCE[] = {0.5930f, 0.5870f, 0.5820f, 0.5785f, 0.5770f, 0.5760f, 0.5770f, 0.5780f, 0.5810f};
    float myALPHA[] = {20,30,40,50,60,70,80,90,100};
    /**
     * Results of the last calculation. They are static, so a new instance of the activity starts
     * with the previous values. The table, the share text and the save all read them.
     */
    private static float Qmax = 0;  // débit maximum
    private static float val_KH = myKH[0];
    private static float val_CE = myCE[0];
    private static float val_K = 0, k=0;
    /**
     * Each holds the checked quantity exactly as displayed: angle, Hmax/P, P/B, Hmax and P.
     * partagerTableauColonne prints them again.
     */
    private static float conforme1=0, conforme2=0, conforme3=0, conforme4=0, conforme5=0; // conformité pour la formule

    /**
     * Heights are entered in mm and the ratios have no unit. The labels show the two height limits
     * as 0.06 m and 0.09 m, which equal H_MIN and P_MIN in mm.
     */
    private static final float ALPHA_MIN = 20;
    private static final float ALPHA_MAX = 100;
    private static final float HsurP_MAX = 0.35f;
    private static final float PsurB_MIN = 0.1f;
    private static final float PsurB_MAX = 1.5f;
    private static final float H_MIN = 60f; // mm, comme les saisies
    private static final float P_MIN = 90f;

    /**
     * Both paths are built once, when the class loads. myFileUser is a folder holding one XML per
     * saved formula; myFile is the single shared file that construitXMLFormule appends to.
     */
    private static String myFileUser = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/" + "LOGISMA_VP" + "/UTILISATEUR_XML";
    private static String myFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/" + "LOGISMA_VP" + "/" + "ISMA_Formule.xml";

    private Handler handler = new Handler(); // pour les dialogues modaux
    private Context context = this;

    /**
     * Wires the toolbar, the three buttons and the tappable angle label. No calculation runs until
     * the calculation button is pressed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deversoir_v);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Calcul déversoir triangulaire");
        toolbar.setSubtitle("Formule de Kindsvater-Shen");

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Snackbar.make(view, "Déversoir triangulaire", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // afficher le bouton retour

        // vérifier si l'écran est en mode paysage ou portrait
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Requesting the current orientation locks the activity to it, so turning the device
            // does not switch layouts while values are being entered.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        final Button btnCalcul = (Button) findViewById(R.id.BtnDeversoirVCalcul);
        final Button btnAfficheTableau = (Button) findViewById(R.id.BtnDeversoirVAfficherTableau);
        final Button btnAjouter = (Button) findViewById(R.id.BtnDeversoirVAjouter);
        ((EditText) findViewById(R.id.editTextDeversoirVHmax)).setText("100"); // Donner une valeur par défaut de Hmax

        btnCalcul.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any failure of the calculation lands here, such as an empty field that
                // Float.parseFloat cannot read or an angle above 100. It is shown in a dialog
                // whose two buttons only close it.
                try {
                    calcul_KH_CE();
                } catch (Exception e) {
                    Dialogue.ShowConfirmationDialog("Calcul de la formule", "Erreur de calcul : " + e.getMessage(), R.drawable.sign_question_icon, context, handler, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                }

            }
        });

        btnAjouter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                afficheFragmentDAjouterXML();
            }
        });

        btnAfficheTableau.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only NumberFormatException is caught, which covers an empty or non-numeric Hmax
                // field.
                try {
                    afficheTableauColonneEau();
                } catch (NumberFormatException e) {
                    Toast.makeText(getApplicationContext(), "Erreur de saisie !", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Tapping the angle legend opens a helper that derives the angle from the V's height and
        // width and writes it into the angle field.
        TextView txtAngle = (TextView) findViewById(R.id.textView4);
        txtAngle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calculAngle();
            }
        });

    }
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////


    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    private void afficheFragmentDAjouterXML() {
        // Dialog for saving the current formula: a spinner of families and a free-text name. OK
        // passes both to ajouteFormuleXML.
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle("AJOUTER FORMULE AU XML");

        LayoutInflater inflater = LayoutInflater.from(context);
        final View fragmentView = inflater.inflate(R.layout.fragment_ajout_deversoir_v, null);
        final Spinner spListe = (Spinner) fragmentView.findViewById(R.id.spinner);
        final AutoCompleteTextView inputNom = (AutoCompleteTextView) fragmentView.findViewById(R.id.inputNom);

        List valList = new ArrayList();

        // The families come from modifXML.xmlValues in their stored order, so the spinner shows
        // the same list each time.
        for (int i = 0; i < modifXML.xmlValues.sizeLISTE_FAMILLE(); i++) {
            valList.add(modifXML.xmlValues.getStrLISTE_FAMILLE(i));
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, valList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spListe.setAdapter(dataAdapter);

        alert.setView(fragmentView);

        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // If the family list is empty, getSelectedItem returns null and toString throws.
                // The catch then shows the input error toast, after the dialog has already been
                // dismissed.
                try {
                    dialog.dismiss();

                    // envoyer modif dans le fichier XML

                    ajouteFormuleXML(spListe.getSelectedItem().toString(), inputNom.getText().toString());


                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Erreur de saisie !", Toast.LENGTH_LONG).show();
                }
            }
        });

        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        alert.show();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    private void calculAngle() {
        // Two-field dialog that turns the height and top width of the V, both in mm, into the apex
        // angle.
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle("CALCUL D'ANGLE");

        LayoutInflater inflater = LayoutInflater.from(context);
        final View fragmentView = inflater.inflate(R.layout.fragment_doubletext, null);
        final EditText inpuText1 = (EditText) fragmentView.findViewById(R.id.inputNumber1);
        final EditText inpuText2 = (EditText) fragmentView.findViewById(R.id.inputNumber2);
        final TextView txtText1 = (TextView) fragmentView.findViewById(R.id.legendeNumber1);
        final TextView txtText2 = (TextView) fragmentView.findViewById(R.id.legendeNumber2);


        txtText1.setText("Hauteur du V en mm");
        txtText2.setText("Largeur du V en mm");

        inpuText2.setText("");
        final int longueur2 = inpuText2.getText().length();
        Selection.setSelection(inpuText2.getText(), longueur2);


        inpuText1.setText("");
        final int longueur1 = inpuText1.getText().length();
        Selection.setSelection(inpuText1.getText(), longueur1);

        alert.setView(fragmentView);

        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                float angle = 0;
                float v1 = 0;
                float v2 = 0;

                try {
                    // Height goes from mm to m. Width is divided by 2000 to give half the width in
                    // m, since atan(half width / height) is half the apex angle. Example: height
                    // 100 and width 200 give v1 0.1 and v2 0.1; atan(1) is 45°, so the angle is
                    // 90.
                    v1 =  Float.parseFloat(String.valueOf(inpuText1.getText())) / 1000f;
                    v2 =  Float.parseFloat(String.valueOf(inpuText2.getText())) / 2000f;

                    // If either dimension is 1 mm or less, the angle is set to 0 instead of
                    // dividing by a height near zero.
                    if (v1>0.001f && v2 >0.001f)
                        angle = (float) java.lang.Math.toDegrees(2 * java.lang.Math.atan(v2 / v1));
                    else
                        angle = 0;

                    // Locale.US keeps a dot as the decimal mark, so Float.parseFloat in
                    // calcul_KH_CE can read the written angle back.
                    Toast.makeText(getApplicationContext(), String.format(Locale.US,"Angle = %.1f°", angle), Toast.LENGTH_LONG).show();
                    ((EditText) findViewById(R.id.editTextDeversoirVAngle)).setText(String.format(Locale.US,"%.1f", angle));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Erreur de saisie !", Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });

        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        alert.show();

    }

    /**
     * Reads the angle, B, P and Hmax from the screen. It stores val_KH, val_CE, k, Qmax and the
     * five conforme values, and updates the coefficient, limit and result labels. Any unreadable
     * field throws before later values are updated.
     */
    private void calcul_KH_CE() {

        final TextView textViewConf1 = (TextView) findViewById(R.id.textViewDeversoirVConformiteAngle);
        final TextView textViewConf2 = (TextView) findViewById(R.id.textViewDeversoirVConformiteHP);
        final TextView textViewConf3 = (TextView) findViewById(R.id.textViewDeversoirVConformitePB);
        final TextView textViewConf4 = (TextView) findViewById(R.id.textViewDeversoirVConformiteH);
        final TextView textViewConf5 = (TextView) findViewById(R.id.textViewDeversoirVConformiteP);

        final TextView textViewResultQmax = (TextView) findViewById(R.id.textViewDeversoirVResultQmax);
        final TextView textViewResultKH = (TextView) findViewById(R.id.textViewDeversoirVResultKH);
        final TextView textViewResultCE = (TextView) findViewById(R.id.textViewDeversoirVResultCE);

        final TextView textViewK = (TextView) findViewById(R.id.textViewDeversoirVCoefficientK);
        final TextView textViewL = (TextView) findViewById(R.id.textViewDeversoirVCoefficientL);
        final TextView textViewA = (TextView) findViewById(R.id.textViewDeversoirVCoefficientA);
        final TextView textViewB = (TextView) findViewById(R.id.textViewDeversoirVCoefficientB);
        final TextView textViewN = (TextView) findViewById(R.id.textViewDeversoirVCoefficientN);

        final EditText editTextB = (EditText) findViewById(R.id.editTextDeversoirVB);
        final EditText editTextP = (EditText) findViewById(R.id.editTextDeversoirVPelle);
        final EditText editTextHmax = (EditText) findViewById(R.id.editTextDeversoirVHmax);

        float angle = Float.parseFloat(String.valueOf(((EditText) findViewById(R.id.editTextDeversoirVAngle)).getText()));

        // Interpolation linéaire
        float alpha1 = myALPHA[0];
        float alpha2 = myALPHA[1];
        // The loop advances i until myALPHA[i] >= angle, so the angle falls in (myALPHA[i-1],
        // myALPHA[i]]. An angle of 30 or less stops at i = 1 and extrapolates the 20–30 line below
        // 20. An angle above 100 runs past index 8 and throws ArrayIndexOutOfBoundsException.
        int i = 1;
        while (alpha2 < angle) {
            i++;
            alpha2 = myALPHA[i];
        }
        float kh1 = myKH[i - 1];
        float kh2 = myKH[i];
        float ce1 = myCE[i - 1];
        float ce2 = myCE[i];
        alpha1 = myALPHA[i - 1];
        alpha2 = myALPHA[i];

        // Example for an angle of 45: the bracket is i = 3, from 40 to 50. val_KH = (0.00175 −
        // 0.0014)/(−10)·(−5) + 0.0014 = 0.001575, and val_CE = (0.582 − 0.5785)/(−10)·(−5) +
        // 0.5785 = 0.58025.
        val_KH = (kh1 - kh2) / (alpha1 - alpha2) * (angle - alpha2) + kh2;
        val_CE = (ce1 - ce2) / (alpha1 - alpha2) * (angle - alpha2) + ce2;

        // With g = 9.81 m/s² this k gives m3/s for h in m. Example for 90°: val_CE is 0.578 and
        // tan 45° is 1, so k ≈ 0.30827 · 4.4294 ≈ 1.3654. The print lines below only echo these
        // factors to the console.
        k = (float) (((val_CE * 8) / 15) * Math.tan(angle*Math.PI/180/2) * Math.sqrt(2 * 9.81f)); // K = (8/15)*CE*Racine(2*g)*tg(alpha/2)
        System.out.println(">>> " + ((double) val_CE * 8 / 15));
        System.out.println(">>> " + (Math.tan(angle*Math.PI/180/2)));
        System.out.println(">>> " + (Math.sqrt(2 * 9.81f)));
        System.out.println(">>> " + ((double) val_CE * 8 / 15)* (Math.tan(angle*Math.PI/180/2)) * (Math.sqrt(2 * 9.81f)));
        System.out.println(">>> " + ((val_CE * 8) / 15)* (Math.tan(angle*Math.PI/180/2))* (Math.sqrt(2 * 9.81f)) * 3600);
        // Scales k by 3600, so every later Q with h in m is in m3/h. The 90° example becomes about
        // 4915.
        k = k*3600; // débit en m3/h

        val_K = (float) (k * Math.pow(val_KH+0.1f,2.5)); // K = (8/15)*CE*Racine(2*g)*tg(alpha/2)*(KH+0.1)^2.5

        // The labels are the coefficients of Q = K(L+Ah)(B+h)^N. With L = 1, A = 0 and N = 2.5
        // this reduces to k(h+KH)^2.5, the same form used for Qmax and the table. The share text
        // and ajouteFormuleXML reuse these values.
        textViewK.setText("K = " + String.format(Locale.US,"%.4f",k));
        textViewL.setText("L = 1");
        textViewA.setText("A = 0");
        textViewB.setText("B = " + String.format(Locale.US,"%.4f",val_KH));
        textViewN.setText("N = 2.5");

        // Tests de conformités
        // Conforme 1 (angle entre 20 et 100°)
        conforme1 = angle;
        // Each limit check only colours its label red or black; the calculation carries on either
        // way.
        if (angle > ALPHA_MAX || angle < ALPHA_MIN) {
            textViewConf1.setTextColor(Color.RED);
        } else {
            textViewConf1.setTextColor(Color.BLACK);
        }
        textViewConf1.setText("Angle = \t\t" + String.valueOf(angle) + "  (20°...100°)");


        // Conforme 2 (H/P<=0.35)
        conforme2 = Float.parseFloat(String.valueOf(Float.parseFloat(String.valueOf(editTextHmax.getText())) / Float.parseFloat(String.valueOf(editTextP.getText()))));
        // Both fields are in mm, so the ratio has no unit. A P of 0 gives Infinity through float
        // division, which shows in red rather than throwing.
        if (conforme2 > HsurP_MAX) {
            textViewConf2.setTextColor(Color.RED);
        } else {
            textViewConf2.setTextColor(Color.BLACK);
        }
        textViewConf2.setText("Hmax/P = \t" + String.valueOf(conforme2) + "  (<= 0.35)");


        // Conforme 3 (0.1<P/B<1.5)
        conforme3 = Float.parseFloat(String.valueOf(Float.parseFloat(String.valueOf(editTextP.getText())) / Float.parseFloat(String.valueOf(editTextB.getText()))));
        // Same float division; a B of 0 gives Infinity and shows red.
        if (conforme3 < PsurB_MIN || conforme3 > PsurB_MAX) {
            textViewConf3.setTextColor(Color.RED);
        } else {
            textViewConf3.setTextColor(Color.BLACK);
        }
        textViewConf3.setText("P/B = \t\t\t" + String.valueOf(conforme3) + "  (0.1...1.5)");

        // Conforme 4 (H>=60mm)
        conforme4 = Float.parseFloat(String.valueOf(Float.parseFloat(String.valueOf(editTextHmax.getText()))));
        if (conforme4 < H_MIN) {
            textViewConf4.setTextColor(Color.RED);
        } else {
            textViewConf4.setTextColor(Color.BLACK);
        }
        textViewConf4.setText("Hmax = \t\t" + String.valueOf(conforme4) + "  (>= 0.06m)");

        // Conforme 5 (P>=90mm)
        conforme5 = Float.parseFloat(String.valueOf(Float.parseFloat(String.valueOf(editTextP.getText()))));
        if (conforme5 < P_MIN) {
            textViewConf5.setTextColor(Color.RED);
        } else {
            textViewConf5.setTextColor(Color.BLACK);
        }
        textViewConf5.setText("Pelle = \t\t\t" + String.valueOf(conforme5) + "  (>= 0.09m)");

        // Hmax is converted from mm to m before adding val_KH. Example for 90° and Hmax 100: 4915
        // · (0.1 + 0.00085)^2.5 ≈ 4915 · 0.00323 ≈ 15.9 m3/h.
        Qmax = (float) (k * Math.pow(Float.parseFloat(String.valueOf(editTextHmax.getText()))/1000f + val_KH,2.5));
        textViewConf5.setText("Pelle = \t\t\t" + String.valueOf(conforme5) + "  (>= 0.09m)");
        textViewResultQmax.setText("Qmax = \t\t"+ String.format(Locale.US,"%.3f m3/h",Qmax));
        textViewResultKH.setText("KH = \t\t\t\t"+ String.valueOf(val_KH));
        textViewResultCE.setText("CE = \t\t\t\t"+ String.valueOf(val_CE));

        // Contrôle de la largeur du B par rapport à la largeur du V
        float largeurV = (float) Math.tan(java.lang.Math.toRadians(angle/2f)) * Float.parseFloat(String.valueOf(editTextHmax.getText())) * 2f;

        // largeurV is the top width of the V at Hmax, 2·Hmax·tan(angle/2), in mm. A warning
        // appears when B is less than 20 mm wider. Example: 90° and Hmax 100 give 200 mm; B = 210
        // gives the "close" message, and B ≤ 200 gives the "wider than the channel" message.
        // Results are already stored, so the dialogs only inform.
        if ( (20f+largeurV) > Float.parseFloat(String.valueOf(editTextB.getText()))) {
            if (largeurV >= Float.parseFloat(String.valueOf(editTextB.getText()))) {
                Dialogue.ShowSimpleDialog("Contrôle de la largeur du déversoir :", "Attention !\nLa largeur du 'V' est supérieure à la largeur du canal.\nLargeur du déversoir = " + String.format(Locale.US,"%.1f",largeurV) + " mm" + "\nB = " + String.format(Locale.US,"%.1f",Float.parseFloat(String.valueOf(editTextB.getText()))) + " mm", R.drawable.sign_info_icon, context, handler, null, null);
            } else {
                // dialogue d'informations
                Dialogue.ShowSimpleDialog("Contrôle de la largeur du déversoir :", "Attention !\nLa largeur du 'V' est proche de la largeur du canal.\nLargeur du déversoir = " + String.format(Locale.US,"%.1f",largeurV) + " mm" + "\nB = " + String.format(Locale.US,"%.1f",Float.parseFloat(String.valueOf(editTextB.getText()))) + " mm", R.drawable.sign_info_icon, context, handler, null, null);
            }
        }

        // This toast appears even when a width warning was shown.
        Toast.makeText(getApplicationContext(), "Nouvelle formule calculée", Toast.LENGTH_SHORT).show();

    }


    private void afficheTableauColonneEau() {
// affiche une boite de dialogue listant les débits calculés tous les 10 mm de hauteur d'eau jusqu'à Hmax

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle("Tableau de colonne d'eau");

        LayoutInflater inflater = LayoutInflater.from(context);
        final View fragmentView = inflater.inflate(R.layout.fragment_list_calcul, null);
        final ListView listeCalcul = (ListView) fragmentView.findViewById(R.id.listeCalcul);

        // Hmax is read again from the field, while k and val_KH come from the last calculation.
        // Editing Hmax without recalculating changes only the number of rows.
        float vHmax = Float.parseFloat(String.valueOf(Float.parseFloat(String.valueOf(((EditText) findViewById(R.id.editTextDeversoirVHmax)).getText()))));

        // The cast binds before the division: (int)vHmax, then integer division by 10. So 105
        // gives 10 and 11 rows from 0 to 100 mm, and any Hmax from 0 to below 10 gives one row at
        // 0.
        int max = (int) vHmax / 10;
        String valHmax = String.valueOf(vHmax);
        // ecartD is the length of the Hmax text minus 2, e.g. "100.0" gives 3. Rows whose H value
        // has fewer digits get extra tabs so the Q column lines up.
        int ecartD = valHmax.length() - 2;

        System.out.println("TCE:" + max);
// list adapter
        String[] myList = new String[max + 1];

        for (int i = 0; i < max + 1; i++) {
            String separateur = "";
            if (i < 10)
                separateur = " ";
            else
                separateur = "\t";

            String valI = String.valueOf(i * 10);
            for (int j = valI.length(); j < ecartD; j++)
                separateur = separateur + "\t";

            // Row i uses h = i/100 m (i·10 mm) and Q = k·(val_KH + h)^2.5, the same expression as
            // Qmax.
            myList[i] = " H = " + String.format(Locale.US, "%.0f", (float) i / 100 * 1000) + " mm" + separateur + "Q = " + String.format(Locale.US, "%.3f", (float) (k * Math.pow(val_KH + (float) i / 100, 2.5))) + " m3/h";
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.infoslistviewer,
                android.R.id.text1,
                myList

        );

        listeCalcul.setAdapter(adapter);

        // The screen size is only written to the log; it does not affect the layout.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.i("MY", "Actual Screen Height = " + displayMetrics.heightPixels + " Width = " + displayMetrics.widthPixels);


        alert.setView(fragmentView);

        // The OK listener is empty because AlertDialog closes itself when any of its buttons is
        // pressed.
        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });


        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        // "Partager" closes the table and asks for confirmation. The captured myList is shared
        // only on the positive answer.
        alert.setNeutralButton("Partager", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog_1, int which) {

                dialog_1.dismiss();

                Dialogue.ShowConfirmationDialog("Partager la formule ?", "Déversoir triangulaire", R.drawable.sign_question_icon, context, handler, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        partagerTableauColonne(myList);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            }
        });

        alert.show();
    }

    /**
     * Builds a plain-text report and hands it to the system chooser. Field values are read now,
     * while the limits and coefficient labels date from the last calculation, so they can differ
     * if fields were edited since.
     */
    private void partagerTableauColonne(String [] myList) {

        final TextView textViewK = (TextView) findViewById(R.id.textViewDeversoirVCoefficientK);
        final TextView textViewL = (TextView) findViewById(R.id.textViewDeversoirVCoefficientL);
        final TextView textViewA = (TextView) findViewById(R.id.textViewDeversoirVCoefficientA);
        final TextView textViewB = (TextView) findViewById(R.id.textViewDeversoirVCoefficientB);
        final TextView textViewN = (TextView) findViewById(R.id.textViewDeversoirVCoefficientN);

        final EditText editTextB = (EditText) findViewById(R.id.editTextDeversoirVB);
        final EditText editTextP = (EditText) findViewById(R.id.editTextDeversoirVPelle);
        final EditText editTextHmax = (EditText) findViewById(R.id.editTextDeversoirVHmax);
        final EditText editTextAngle = (EditText) findViewById(R.id.editTextDeversoirVAngle);

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_EMAIL,
                new String[]{"votre adresse"});
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                new String("LOGTOOLS-Tableau de colonne d'eau"));
        String maCHaine = "";


        maCHaine += "\nTitre = " + "";
        maCHaine += "\n";
        maCHaine += "\nFormule : déversoir triangulaire.";
        maCHaine += "\nB= " + editTextB.getText() + " mm";
        maCHaine += "\nPelle= " + editTextP.getText() + " mm";
        maCHaine += "\nHmax= " + editTextHmax.getText() + " mm";
        maCHaine += "\nAngle= " + editTextAngle.getText() + "°";
        maCHaine += "\n";
        maCHaine += "\nLimites de la formule :";
        maCHaine += "\nAngle = " + String.valueOf(conforme1) + " (mini=20° et maxi=100°)";
        maCHaine += "\nh/p= " + String.valueOf(conforme2) + " (maxi=0.35)";
        maCHaine += "\np/B= " + String.valueOf(conforme3) + " (mini=0.1 et maxi=1.5)";
        maCHaine += "\nh=   " + String.valueOf(conforme4) + " (mini=60mm)";
        maCHaine += "\np=   " + String.valueOf(conforme5) + " (mini=90mm)";
        maCHaine += "\n";

        // States the general formula; the coefficient labels appended below supply its numbers in
        // m and m3/h.
        maCHaine += "\nQ = K(L+Ah)(b+h)^N\n (avec h en m, et Q en m3/h)";
        maCHaine += "\n" + textViewK.getText();
        maCHaine += "\n" + textViewL.getText();
        maCHaine += "\n" + textViewA.getText();
        maCHaine += "\n" + textViewB.getText();
        maCHaine += "\n" + textViewN.getText();

        maCHaine += "\n\n";
        int i = 0;
        while (i < myList.length) {
            maCHaine += myList[i] + "\n";
            i++;
        }

        intent.putExtra(android.content.Intent.EXTRA_TEXT, maCHaine);
        startActivity(Intent.createChooser(intent, "Partage en cours..."));
    }

    /**
     * Copies the last calculation and the chosen family and name into xmlValuesForm, then starts
     * the file save.
     */
    private void ajouteFormuleXML(String familleFormule, String titreFormule) {

        final TextView textViewK = (TextView) findViewById(R.id.textViewDeversoirVCoefficientK);
        final TextView textViewL = (TextView) findViewById(R.id.textViewDeversoirVCoefficientL);
        final TextView textViewA = (TextView) findViewById(R.id.textViewDeversoirVCoefficientA);
        final TextView textViewB = (TextView) findViewById(R.id.textViewDeversoirVCoefficientB);
        final TextView textViewN = (TextView) findViewById(R.id.textViewDeversoirVCoefficientN);

        final EditText editTextB = (EditText) findViewById(R.id.editTextDeversoirVB);
        final EditText editTextP = (EditText) findViewById(R.id.editTextDeversoirVPelle);
        final EditText editTextHmax = (EditText) findViewById(R.id.editTextDeversoirVHmax);
        final EditText editTextAngle = (EditText) findViewById(R.id.editTextDeversoirVAngle);

        final String[] myCoef = new String[5];

        // Coefficients are stored as text with four decimals and a dot, in the K, L, A, B, N order
        // that ajouteElement writes as k, l, a, b, n.
        myCoef[0] = String.format(Locale.US, "%.4f", k).replaceAll(",", ".");
        myCoef[1] = "1";
        myCoef[2] = "0";
        myCoef[3] = String.format(Locale.US, "%.4f", val_KH).replaceAll(",", ".");
        myCoef[4] = String.format(Locale.US, "%.4f", 2.5f).replaceAll(",", ".");

        // The new ID is the last formula ID from modifXML.xmlValues plus one. A non-numeric value
        // throws NumberFormatException, which the save dialog's catch turns into the input error
        // toast.
        Integer nb = Integer.parseInt(modifXML.xmlValues.getStrLastFORM_ID());
        Integer nbSuivant = nb + 1;

        xmlValuesForm.setID(String.valueOf(nbSuivant));
        xmlValuesForm.setFamille(familleFormule);
        // Type and calculation take fixed list positions. Hplein is set equal to Hmax, and commas
        // typed in Hmax become dots.
        xmlValuesForm.setType(modifXML.xmlValues.getStrLISTE_TYPE(3));
        xmlValuesForm.setCalcul(modifXML.xmlValues.getStrLISTE_CALCUL(0));
        xmlValuesForm.setName(titreFormule);
        xmlValuesForm.setHmax(editTextHmax.getText().toString().replaceAll(",", "."));
        xmlValuesForm.setQmax(String.format(Locale.US, "%.4f", Qmax).replaceAll(",", "."));
        xmlValuesForm.setHplein(editTextHmax.getText().toString().replaceAll(",", "."));
        xmlValuesForm.setCoef_F1(myCoef);

        addXMLFileUser();
    }


    /**
     * Appends the current formula to the shared ISMA_Formule.xml and writes it back in place. If
     * that file is missing or unreadable it only prints a message, and errors are printed rather
     * than shown.
     */
    public void construitXMLFormule() {
        try {
            // lecture du XML existant dans le dossier du téléphone/tablette
            File fileToRead = new File(myFile);   // récuperation du chemin dans le réertoire racine du XML

            if (fileToRead.exists() && fileToRead.canRead()) {
                lireFichier(myFile);    // chemin du fichier XML
                ajouteElement();           // ajout des données entrées sur l'écran

                enregistreFichier(myFile);

            } else {
// erreur d'accès au fichier XML dans le dossier racine du téléphone/tablette
                System.out.println("--->Fichier XML introuvable");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
// ajout du fichier XML créé dans le dossier 'UTILISATEUR_XML'
    public void addXMLFileUser() {

        System.out.println("--->D2");
        // Creates the user folder when absent, then derives the file name from the formula name. A
        // new file is written straight away; an existing one is overwritten only after
        // confirmation.
        try {
            File pathToRead = new File(myFileUser);
            if (!pathToRead.exists()) {
                System.out.println("CreateDir:pathExist:" + pathToRead.toString());
                pathToRead.isDirectory();
                pathToRead.mkdirs();
            }

            // Strips / ' : < > | so the name cannot leave the folder or break the path; "a/b:c"
            // becomes "abc". A name left empty gives a file named ".xml".
            String inputNom = xmlValuesForm.getName().trim().replaceAll("/", "").replaceAll("'", "").replaceAll(":", "").replaceAll("<", "").replaceAll(">", "").replaceAll("\\|", "");
            System.out.println("pathToRead.getPath() = " + pathToRead.getPath());
            final File fileUser = new File(pathToRead.getPath() + "/" + inputNom + ".xml");

            // The "file added" toast shows once the empty file exists, before copierLesDonnees
            // writes the content.
            if (!fileUser.exists()) {


                try {
                    fileUser.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Erreur d'enregistrement du fichier !\n" + e.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }
                Toast.makeText(this, "Fichier ajouté : \n" + inputNom + "'.xml'", Toast.LENGTH_LONG).show();
                System.out.println("CreateFile:notExist:" + fileUser.toString());
                // enregistrement du fichier modifié et ajout de la formule dans le XML


                copierLesDonnees(fileUser);


            } else {
                // ouvre une boite de dialogue pour confirmer la sauvegarde
                Dialogue.ShowConfirmationDialog(String.format("Ecraser le fichier existant ?"), "Un fichier '" + fileUser + "' existe déjà dans le dossier 'UTILISATEUR_XML' (dossier de sauvegarde et d'importation).\nConfirmer la sauvegarde/mise à jour du fichier ?", R.drawable.sign_question_icon, context, handler, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        copierLesDonnees(fileUser);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining leaves the existing file untouched and the activity open.
                        Toast.makeText(getApplicationContext(), "Copie annulée !", Toast.LENGTH_LONG).show();
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void copierLesDonnees(File fileUser) {

        try {
            // Truncating to this skeleton replaces any earlier content and provides the form child
            // that ajouteElement requires, so each user file ends up holding exactly one formule.
            FileWriter fw = new FileWriter(fileUser, false);
            fw.write("<login><form></form></login>");
            fw.flush();
            fw.close();
            if (fileUser.exists() && fileUser.canRead()) {
                lireFichier(String.valueOf(fileUser));
                ajouteElement();           // ajout des données entrées sur l'écran
                enregistreFichier(String.valueOf(fileUser));
                // The activity closes only after the file has been written. Any exception above
                // leaves it open and is shown in a toast.
                finish();
            } else {
// erreur d'accès au fichier XML
                System.out.println("--->Fichier XML introuvable : " + fileUser);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Erreur d'enregistrement du fichier !\n" + e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

///////////////////////////////////////////////////////////////////////////////

    void lireFichier(String monFichierXML) throws Exception {
        // Parse and I/O errors propagate to the caller, and document and racine keep their
        // previous values in that case.
        SAXBuilder sxb = new SAXBuilder();
        document = sxb.build(new File(monFichierXML));
        racine = document.getRootElement();
    }

    /**
     * Appends one formule element, with the fields of xmlValuesForm, under the root's form child.
     * If the root has no form child, getChild returns null and the call throws
     * NullPointerException.
     */
    static void ajouteElement() {

        Element form = racine.getChild("form");

        Element forms = new Element("formule");
        xmlValuesForm.getID();
        forms.addContent(new Element("id").setText(xmlValuesForm.getID()));
        forms.addContent(new Element("famille").setText(xmlValuesForm.getFamille()));
        forms.addContent(new Element("type").setText(xmlValuesForm.getType()));
        forms.addContent(new Element("calcul").setText(xmlValuesForm.getCalcul()));
        forms.addContent(new Element("name").setText(xmlValuesForm.getName()));

        forms.addContent(new Element("hmax").setText(xmlValuesForm.getHmax()));
        forms.addContent(new Element("qmax").setText(xmlValuesForm.getQmax()));
        forms.addContent(new Element("hplein").setText(xmlValuesForm.getHplein()));

        Element coef = new Element("coef");
        coef.setAttribute("open", "1");

        coef.addContent(new Element("k").setText(xmlValuesForm.getCoefPos_F1(0).toString()));
        coef.addContent(new Element("l").setText(xmlValuesForm.getCoefPos_F1(1)));
        coef.addContent(new Element("a").setText(xmlValuesForm.getCoefPos_F1(2)));
        coef.addContent(new Element("b").setText(xmlValuesForm.getCoefPos_F1(3)));
        coef.addContent(new Element("n").setText(xmlValuesForm.getCoefPos_F1(4)));
        forms.addContent(coef);

        form.addContent(forms);


        // Resets the document content to the root just modified, so the appended formule is part
        // of what enregistreFichier writes.
        document.setContent(racine);
    }

    /**
     * For every etudiant child of the root that has a child named nom, removes that child and
     * renames the element etudiant_modifie.
     */
    static void supprElement(String nom) {

        for (Element courant : racine.getChildren("etudiant")) {
// teste si l'élément a un enfant nommé nom
            if (courant.getChild(nom) != null) {
// on supprime le nom
                courant.removeChild(nom);
// on le renomme
                courant.setName("etudiant_modifie");
            }
        }
    }

    /**
     * Writes the tree indented through Format.getPrettyFormat. The try-with-resources closes the
     * stream even when output fails, and the copy sent to the console follows only a successful
     * write.
     */
    static void enregistreFichier(String monFichierXML) throws Exception {
        XMLOutputter sortie = new XMLOutputter(Format.getPrettyFormat());
        try (FileOutputStream fichier = new FileOutputStream(monFichierXML)) {
            sortie.output(document, fichier);
        }
// pour afficher dans la console
        sortie.output(document, System.out);
        System.out.println("--->ENREGISTREMENT:" + monFichierXML);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow behaves like the back key and closes this screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();    // boutton retour sur la toolbar pour fermer la forme
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    //////////////////////////////////////////////////////////////////////////////////////////////////////////

}
