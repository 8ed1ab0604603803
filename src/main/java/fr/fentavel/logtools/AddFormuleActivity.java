/*
 * Builds a flow-rate formula from a chosen family, channel type and calculation kind plus its
 * coefficients, and saves it as its own XML file in the user folder. onCreate resets the static
 * coefficient fields, may prefill everything from the user file held in modifUserXML.xmlValues,
 * and builds three radio groups from the lists in modifXML.xmlValues. The coefficient editors are
 * opened with startActivityForResult, and onActivityResult redraws the list from the static
 * fields. Saving goes ajouteFormuleXML → addXMLFileUser → copierLesDonnees. copierLesDonnees then
 * calls lireFichier, ajouteElement and enregistreFichier, in that order, because they pass the
 * JDOM tree through the static fields document and racine.
 */
package fr.fentavel.logtools;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import java.util.Locale;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * Most of the state is static and outlives one instance: onCreate resets the coefficients on every
 * launch, but xmlValuesForm, document and racine keep whatever the last save left in them.
 */
public class AddFormuleActivity extends AppCompatActivity {
    /**
     * Filled by lireFichier, changed by ajouteElement and written by the static enregistreFichier,
     * so the parsed tree never passes through parameters.
     */
    static Document document;
    /**
     * Root element of document; ajouteElement appends the new formula under its first "form"
     * child.
     */
    static Element racine;
    //PARAMETRE DES FORMULES
    public static XmlValuesFormule xmlValuesForm = new XmlValuesFormule(
            "0", "", "", "", "", "", "", "",
            new String[5], new String[8], new String[25], new String[25]);
    /**
     * Used both as the request code for every coefficient editor and as the result code on the up
     * arrow, so onActivityResult checks only this one value.
     */
    static int RESULT_CODE = 2;
    /**
     * Coefficients of Q = K.(L+A.h).(B+h)^N. Together with the fields below they are public
     * static, and the display and the save read them directly.
     */
    public static float K = 1000, L = 1, A = 0, B = 0, N = 1;//FORMULE1
    public static float C1 = 1000, N1 = 1, C2 = 0, N2 = 1, C3 = 0, N3 = 1, C4 = 0, N4 = 1;//FORMULE2
    /**
     * Height and flow columns of the point table, 25 rows each. A row index is shared, so
     * TabPPPh[i] pairs with TabPPPq[i]; unused rows stay 0.
     */
    public static float[] TabPPPh = new float[25];
    public static float[] TabPPPq = new float[25];
    /**
     * Folder that holds one XML file per saved formula, each named after the formula.
     */
    private static String myFileUser=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)+
            "/LOGISMA_VP/UTILISATEUR_XML";

    /**
     * Shared formula file, read only by construitXMLFormule.
     */
    private static String myFile=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)+
            "/LOGISMA_VP/ISMA_Formule.xml";
    //Variables necessaires pour Dialogue
    private Handler handler = new Handler();
    /**
     * Passed to Dialogue as the context the dialogs are shown in.
     */
    private Context context = this;
    /**
     * Famille, Type and Calcul hold the current radio choices. Calcul must be "formule1",
     * "formule2" or "ppp" for the editor button and the save to act; saving needs all three
     * non-empty.
     */
    private String message="";private String Famille="";private String Type="";private String Calcul="";

    /**
     * Order matters: coefficients are reset before the optional prefill from the user file, and
     * the radio groups are built after it, so the prefill is the last value written.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Initialisation de la Barre de Navigation / Fleche de retour
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_formule);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the text "Aide" only; the "Action" button has no listener.
                Snackbar.make(view, "Aide", Snackbar.LENGTH_LONG).setAction("Action", null).show();
            }});
        // Safe only because setSupportActionBar was called just above; that is what makes
        // getSupportActionBar non-null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //Fixer l'orientation de l'écran suivant l'orientation de base du smartphone, en mode PORTRAIT par defaut
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Locks whatever orientation the activity opened in, so turning the device does not
            // recreate it. The radio groups are built only while
            // VariableGeneral.premierDemarrageAddFormuleActivity is true, and this method clears
            // that flag.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // The "id" extra selects the mode: when it contains "USER", the form is prefilled from the
        // loaded user file and the save shows a dialog instead of a toast.
        message=getIntent().getStringExtra("id");
        //REINITIALISATION DES COEFFICIENT
        K = 1000;L = 1.0f;A = 0.0f;B = 0.0f;N = 1.0f;
        // Static fields survive between launches, so without this reset a new formula would start
        // from the previous one's coefficients.
        C1 = 1000;N1 = 1.0f;C2 = 0.0f;N2 = 1.0f;C3 = 0.0f;N3 = 1.0f;C4 = 0.0f;N4 = 1.0f;
        //FORMULE PPP:
        System.out.println("TABppH size"+TabPPPh.length);
        // Clears all 25 rows so a point table loaded earlier does not leak into a new formula.
        for (int i = 0; i < 25; i++) {
            TabPPPh[i] = 0.0f;
            TabPPPq[i] = 0.0f;
        }
        //SI FORMULE MODIF
        Button BtnNouvelleFormuleModifierCoef = (Button) findViewById(R.id.BtnNouvelleFormuleModifierCoef);
        // Opens the editor that matches Calcul. With no calculation chosen, or an unknown one, the
        // button does nothing.
        BtnNouvelleFormuleModifierCoef.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (Calcul) {
                    case "formule1":
                        Intent intentF1 = new Intent(AddFormuleActivity.this, FormuleF1Activity.class);
                        // The editor's answer comes back to onActivityResult under RESULT_CODE,
                        // which redraws the coefficient list.
                        startActivityForResult(intentF1, RESULT_CODE);
                        break;
                    case "formule2":
                        Intent intentF2 = new Intent(AddFormuleActivity.this, FormuleF2Activity.class);
                        startActivityForResult(intentF2, RESULT_CODE);
                        break;
                    case "ppp":
                        Intent intentPPP = new Intent(AddFormuleActivity.this, FormulePPPActivity.class);
                        startActivityForResult(intentPPP, RESULT_CODE);
                        break;
                    default:
                        break;
                }
            }});
        Button btnAddXMLSave = (Button) findViewById(R.id.BtnNouvelleFormuleAjouterXml);
        btnAddXMLSave.setOnClickListener(new View.OnClickListener() {@Override
                                     public void onClick(View view) {
            // All three choices are required; the coefficient values and the text fields are not
            // checked here.
            if (Calcul.length() > 0 && Type.length() > 0 && Famille.length() > 0) {
                // The message below appears as soon as this call returns. If the target file
                // already exists, the write is still waiting on the overwrite confirmation in
                // addXMLFileUser.
                ajouteFormuleXML();
                if (message.contains("USER")) {
                    Dialogue.ShowSimpleDialog("Information",
                            "Fichier des formules XML mis à jour avec succès." +
                                    "\nLa nouvelle formule à été copier dans un fichier dans le dossier :" +
                                    "\nDOCUMENTS/LOGISMA_VP/UTILISATEUR_XML.",
                            R.drawable.sign_info_icon, context, handler, null, null);
                }else Toast.makeText(getApplicationContext(), "Fichier des formules XML mis à jour avec succès.", Toast.LENGTH_LONG).show();
            } else Dialogue.ShowSimpleDialog("Information",
                    "Sélectionnez 'MARQUE + TYPE DE CANAL + FORMULE DE CALCUL' avant de créer une nouvelle formule.",
                    R.drawable.sign_warning_icon, context, handler, null, null);
                                     }
                                 });
        message.contains("FORMULE");
        if (message.contains("USER")) {
            // First formula name in the loaded user file, compared below with the name of the file
            // it came from.
            String nomFichierFormule= modifUserXML.xmlValues.getFORM_NAME().get(0);
            // The loop keeps only the last path segment with ".xml" removed. Example:
            // ".../UTILISATEUR_XML/Canal A.xml" gives "Canal A".
            String[] divide=ImporterXMLActivity.nomDuFichierActuel.split("/");String NomDuFichier="";
            for (int i=0;i<divide.length;i++) {NomDuFichier=divide[i].replace(".xml","");}
            // Shows a warning only. The import goes on even when the file name and the formula
            // name differ.
            if(!NomDuFichier.equals(nomFichierFormule)){Dialogue.ShowSimpleDialog("Avertissement","Nom du fichier : '" +
                    NomDuFichier+"'"+"\n\nNom de la formule : '"+nomFichierFormule+"'",R.drawable.sign_warning_icon,
                    context,handler,null,null);}
            // Fills the text fields, Calcul and the static coefficients before the radio groups
            // are built, so the prefill below can match against them.
            ChargeFichierUserXml();
        }

        //AU PREMIER DEMARRAGE DE L'ACTIVITE
        if (VariableGeneral.premierDemarrageAddFormuleActivity) {
            //Quandla VueXml s'est chargé sans changer la valeur du calcul alors on affiche les coefficients de base
            if (!message.contains("USER")) chargeListeDesCoefs(0, 0);
            //Liste des familles déjà existantes dans le système
            final RadioGroup GroupeDeQuestion1 = (RadioGroup) findViewById(R.id.radio_group_famille);
            // The family buttons come from the system list in modifXML, not from the user file.
            // Each button's id is its index in that list.
            Integer Liste_FamilleSize = modifXML.xmlValues.sizeLISTE_FAMILLE();
            for (int t = 0; t < Liste_FamilleSize; t++) {
                System.out.println(">>>>famille:"+modifXML.xmlValues.getLISTE_FAMILLE().get(t));
                // Using the index as the id lets the listener map getCheckedRadioButtonId straight
                // back to the list entry.
                RadioButton radiob = new RadioButton(this);radiob.setId(t);
                radiob.setText(modifXML.xmlValues.getLISTE_FAMILLE().get(t));
                GroupeDeQuestion1.addView(radiob);
                //PREREMPLIR LES ELEMENTS
                if (message.contains("USER")) {
                    // Matching is by substring: a list entry "ABC" matches a user value "AB". If
                    // several entries match, Famille keeps the last one.
                    if(modifXML.xmlValues.getLISTE_FAMILLE().get(t).contains(modifUserXML.xmlValues.getFORM_FAMILLE().get(0)))
                    {radiob.setChecked(true);Famille=modifXML.xmlValues.getLISTE_FAMILLE().get(t);}
                }}
            // Attached after the buttons are added and checked, so the prefill checks do not go
            // through this listener; the prefill sets Famille itself.
            GroupeDeQuestion1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {@Override
                                                             public void onCheckedChanged(RadioGroup group, int checkedId) {
                Famille = modifXML.xmlValues.getLISTE_FAMILLE().get(GroupeDeQuestion1.getCheckedRadioButtonId());
            }});
            //Liste des types déjà existants dans le système
            final RadioGroup GroupeDeQuestion2 = (RadioGroup) findViewById(R.id.radio_group_type);
            // Same pattern as the families: button id = list index, prefilled by substring match
            // on the user file's type.
            Integer Liste_TypeSize = modifXML.xmlValues.sizeLISTE_TYPE();
            for (int t = 0; t < Liste_TypeSize; t++) {
                System.out.println(">>>>type:"+modifXML.xmlValues.getLISTE_TYPE().get(t));
                RadioButton radiob = new RadioButton(this);radiob.setId(t);radiob.setText(modifXML.xmlValues.getLISTE_TYPE().get(t));
                GroupeDeQuestion2.addView(radiob);
                //PREREMPLIR LES ELEMENTS
                if (message.contains("USER")) {
                    // If no entry contains the user file's type, Type stays empty and the warning
                    // at the end of onCreate lists it.
                    if(modifXML.xmlValues.getLISTE_TYPE().get(t).contains(modifUserXML.xmlValues.getFORM_TYPE().get(0)))
                    {radiob.setChecked(true);Type=modifXML.xmlValues.getLISTE_TYPE().get(t);}
                }}
            GroupeDeQuestion2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {@Override
                                                             public void onCheckedChanged(RadioGroup group, int checkedId) {
                Type = modifXML.xmlValues.getLISTE_TYPE().get(GroupeDeQuestion2.getCheckedRadioButtonId());
            }});
            //Liste des calculs déjà existants dans le système
            final RadioGroup GroupeDeQuestion3 = (RadioGroup) findViewById(R.id.radio_group_calcul);
            // Calculation buttons use the same index ids, but their text is a readable formula
            // rather than the raw list value.
            Integer Liste_CalculSize = modifXML.xmlValues.sizeLISTE_CALCUL();
            for (int t = 0; t < Liste_CalculSize; t++) {
                System.out.println(">>>>calcul:"+modifXML.xmlValues.getLISTE_CALCUL().get(t));
                RadioButton radiob = new RadioButton(this);
                radiob.setId(t);
                // The label is picked by a character in the list value. "formule1" has "1",
                // "formule2" has "2" and "ppp" has "p"; when several tests match, the later
                // setText wins.
                if (modifXML.xmlValues.getLISTE_CALCUL().get(t).contains("1"))
                    radiob.setText("Q = K.(L+A;H).(B+H)^N");
                if (modifXML.xmlValues.getLISTE_CALCUL().get(t).contains("2"))
                    radiob.setText("Q = C1.H^N1+C2.H^N2+C3.H^N3+C4.H^N4");
                if (modifXML.xmlValues.getLISTE_CALCUL().get(t).contains("p"))
                    radiob.setText("Q = tableau de points hauteur/débit");
                GroupeDeQuestion3.addView(radiob);
                //PREREMPLIR LES ELEMENTS
                if (message.contains("USER")) {
                    // Prefill compares against the raw list value, for example "formule1", not the
                    // label shown on the button.
                    if(modifXML.xmlValues.getLISTE_CALCUL().get(t).contains(modifUserXML.xmlValues.getFORM_CALCUL().get(0)))
                    {radiob.setChecked(true);Calcul = modifXML.xmlValues.getLISTE_CALCUL().get(t);}
                }}
            GroupeDeQuestion3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {@Override
                                                             public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Calcul gets the list value, but the display case is chosen by the button's
                // position 0, 1 or 2. The two agree only when the list is ordered formule1,
                // formule2, ppp.
                Calcul = modifXML.xmlValues.getLISTE_CALCUL().get(GroupeDeQuestion3.getCheckedRadioButtonId());
                switch (GroupeDeQuestion3.getCheckedRadioButtonId()) {
                    case 0:
                        chargeListeDesCoefs(0, 0);
                        break;
                    case 1:
                        chargeListeDesCoefs(1, 0);
                        break;
                    case 2:
                        chargeListeDesCoefs(2, 0);
                        break;
                }
            }});
            // Cleared after the groups are built. While it stays false, a later onCreate adds no
            // radio buttons.
            VariableGeneral.premierDemarrageAddFormuleActivity = false;
        }
        // Reports which of family, type and calculation found no match in the system lists after
        // the prefill.
        if (message.contains("USER")) {
            String NotifErreurFormule="";
            // The header gets a line break only when some value is missing. Example: only Type
            // empty gives "Erreur d'importation :\nTYPE DE CANAL : X", which has "\n" and is
            // shown.
            if(Famille.length()<1) NotifErreurFormule="Erreur d'importation :\nMARQUE : "+modifUserXML.xmlValues.getFORM_FAMILLE().get(0);
            else NotifErreurFormule="Erreur d'importation :";
            if(Type.length()<1) NotifErreurFormule += "\nTYPE DE CANAL : "+modifUserXML.xmlValues.getFORM_TYPE().get(0);
            if(Calcul.length()<1) NotifErreurFormule += "\nFORMULE DE CALCUL : "+modifUserXML.xmlValues.getFORM_CALCUL().get(0);
            //Uniquement si au moins une des valeurs est nulle on afiche l'erreur :
            if(NotifErreurFormule.contains("\n")) Dialogue.ShowSimpleDialog("Avertissement !",NotifErreurFormule, R.drawable.sign_warning_icon, context, handler, null, null);
        }
    }//FIN DE ONCREATE()

    /**
     * Reads the first formula of the loaded user file into the four text fields and into the
     * static coefficients that match its calculation kind, then redraws the coefficient list.
     */
    private void ChargeFichierUserXml(){//CHARGEMENT DU FICHIER USER_XML.Initialisation des éléments sous formes de Strings.
        EditText editTextNvFormNom=(EditText) findViewById(R.id.editTextNvFormNom);
        EditText editTextNvFormHplein=(EditText) findViewById(R.id.editTextNvFormHplein);
        EditText editTextNvFormHmax=(EditText) findViewById(R.id.editTextNvFormHmax);
        EditText editTextNvFormQmax=(EditText) findViewById(R.id.editTextNvFormQmax);
        // Row index into the point tables; reset to 0 after each coefficient so the heights and
        // flows both start at row 0.
        byte j=0;
        ArrayList getFORM_NAME = modifUserXML.xmlValues.getFORM_NAME();
        editTextNvFormNom.setText((String)getFORM_NAME.get(0));
        ArrayList getFORM_HPLEIN = modifUserXML.xmlValues.getFORM_HPLEIN();
        editTextNvFormHplein.setText((String)getFORM_HPLEIN.get(0));
        ArrayList getFORM_HMAX = modifUserXML.xmlValues.getFORM_HMAX();
        editTextNvFormHmax.setText((String)getFORM_HMAX.get(0));
        ArrayList getFORM_QMAX = modifUserXML.xmlValues.getFORM_QMAX();
        editTextNvFormQmax.setText((String)getFORM_QMAX.get(0));
        // 1, 2 and 3 select formule1, formule2 and ppp. Any other value leaves Calcul and the
        // coefficients unchanged, and the call after the switch gets an index with no case, which
        // leaves the list blank.
        byte indexFORM_CALCUL=modifUserXML.xmlValues.getFORM_CALCUL(0);
        switch (indexFORM_CALCUL) {
            case 1://indexOffset:-1
                Calcul = "formule1";
                // Coefficients are read by position, K, L, A, B, N. Entries past the fifth are
                // parsed but assigned to nothing.
                for (Integer val = 0; val < modifUserXML.xmlValues.sizeListCOEFFICIENT(0); val++) {
                    // The filter keeps only digits, '_', '^', ',', '.' and '-'. Example: " 1.25 m"
                    // becomes "1.25", and "1,5" becomes "1.5". A result that parseFloat rejects,
                    // such as an empty string, throws here.
                    float Coef = Float.parseFloat(XmlValuesModel.texteNombre(modifUserXML.xmlValues.lireCOEFFICIENT(0,val)));
                    System.out.println("F1.Coef:"+String.valueOf(Coef));
                    switch (val) {
                        case 0: K = Coef;break;
                        case 1: L = Coef;break;
                        case 2: A = Coef;break;
                        case 3: B = Coef;break;
                        case 4: N = Coef;break;
                    }}
                break;
            case 2://indexOffset:-1
                Calcul = "formule2";
                // Position order is C1, N1, C2, N2, C3, N3, C4, N4. Entries past the eighth are
                // parsed but ignored.
                for (Integer val = 0; val < modifUserXML.xmlValues.sizeListCOEFFICIENT(0); val++) {
                    float Coef = Float.parseFloat(XmlValuesModel.texteNombre(modifUserXML.xmlValues.lireCOEFFICIENT(0,val)));
                    System.out.println("F2.Coef:"+String.valueOf(Coef));
                    switch (val) {
                        case 0: C1 = Coef;break;
                        case 1: N1 = Coef;break;
                        case 2: C2 = Coef;break;
                        case 3: N2 = Coef;break;
                        case 4: C3 = Coef;break;
                        case 5: N3 = Coef;break;
                        case 6: C4 = Coef;break;
                        case 7: N4 = Coef;break;
                    }}
                break;
            case 3://indexOffset:-1
                Calcul = "ppp";
                // Coefficient 0 holds the heights and every later one holds flows, each as a
                // ';'-separated list. Example: "0;10;20" sets TabPPPh[0..2] to 0, 10 and 20. A
                // list longer than 25 values overruns the table and throws.
                for (Integer val = 0; val < modifUserXML.xmlValues.sizeListCOEFFICIENT(0); val++) {//PPP
                    System.out.println("PPP.Coef:"+modifUserXML.xmlValues.lireCOEFFICIENT(0,val).replaceAll("[^0-9_^,_^._^-]", ""));
                    for (String parts: modifUserXML.xmlValues.lireCOEFFICIENT(0,val).split(";")) {
                        String texteAConvertir = XmlValuesModel.texteNombre(String.valueOf(parts));
                        float value = Float.parseFloat(texteAConvertir);System.out.println("item("+j+")PPP.XML_ = "+parts+"__"+value);
                        // With more than two coefficients, each later list overwrites TabPPPq from
                        // row 0 again.
                        if (val == 0) TabPPPh[j] = value;else TabPPPq[j] = value;
                        j++;}
                    // Resets the row index so the next list (the flows) lines up with the heights.
                    j=0;}
                break;
        }chargeListeDesCoefs(indexFORM_CALCUL-1 ,1);//indexOffset:-1
    }
    //---------------------------------------------------------------------------------------------------------------------------------------
    private String contenuFichierUserXML(){
        // Builds a text summary of the loaded user formula: a header with its fields, then, for
        // formule1 and formule2, the formula and a flow table in 10 mm steps from 0 to HPLEIN.
        String nt = "";
        String[] NT={"","","","","","","","",""};
        NT[0] =modifUserXML.xmlValues.getFORM_ID().get(0);
        NT[1] =modifUserXML.xmlValues.getFORM_NAME().get(0);
        String contFichUser="\nContenu du fichier = \n";
        contFichUser=contFichUser+"\nFormule (n°"+NT[0]+"): "+NT[1];
        contFichUser=contFichUser+"\nMARQUE= "+modifUserXML.xmlValues.getFORM_FAMILLE().get(0);
        contFichUser=contFichUser+"\nTYPE= "+modifUserXML.xmlValues.getFORM_TYPE().get(0);
        contFichUser=contFichUser+"\nFORMULE= "+modifUserXML.xmlValues.getFORM_CALCUL().get(0);
        contFichUser=contFichUser+"\nHMAX= "+modifUserXML.xmlValues.getFORM_HMAX().get(0)+" mm";
        contFichUser=contFichUser+"\nQMAX= "+modifUserXML.xmlValues.getFORM_QMAX().get(0)+" m3/h";
        contFichUser=contFichUser+"\nHPLEIN= "+modifUserXML.xmlValues.getFORM_HPLEIN().get(0)+" mm";

        String[] listCOEFFICIENT = modifUserXML.xmlValues.listCOEFFICIENT(0 ,true);
        nt =  "";
        int i=0;while(i<listCOEFFICIENT.length){
            nt =nt +listCOEFFICIENT[i]+"\n";
            i=i+1;}
        String formSauvegardee="Erreur de lecture de la formule !";
        byte Calcul =modifUserXML.xmlValues.getFORM_CALCUL(0);
        // Defaults used when the height fields do not parse.
        float HMAX = 0.0f; float HPLEIN = 500.0f; //Hauteur maximale / Hauteur au plein.
        // Any parse failure sets HMAX to 500. HPLEIN stays at its default of 500 unless its own
        // parse succeeded before the failure.
        try {
            HMAX = Float.parseFloat(modifUserXML.xmlValues.getFORM_HMAX().get(0));
            HPLEIN= Float.parseFloat(modifUserXML.xmlValues.getFORM_HPLEIN().get(0));
        } catch (Exception e) {HMAX = 500.0f;}//VALEUR PAR DEFAUT SI UNE ERREUR
        // Calcul here is a local byte from the user file, 1 to 3, and it hides the activity's
        // String field of the same name.
        switch (Calcul){
            case 1://=F1 Formule:Q = k.(L+A;H).(B+H)^N;
                float Fk=0,Fl=0,Fa=0,Fb=0,Fn=0;nt="";String nt2="";
                for (Integer val = 0; val < modifUserXML.xmlValues.sizeListCOEFFICIENT(0); val++) {
                    float Coef = Float.parseFloat(XmlValuesModel.texteNombre(modifUserXML.xmlValues.lireCOEFFICIENT(0,val)));
                    System.out.println("Coef:"+String.valueOf(Coef));
                    switch (val) {
                        case 0: Fk = Coef;break;case 1: Fl = Coef;break;case 2: Fa = Coef;break;case 3: Fb = Coef;break;case 4: Fn = Coef;break;
                    }}
                // The formula line written at the top of the table, built from the coefficients
                // just read.
                formSauvegardee="Q(m3/h) = "+String.valueOf(Fk)+"x("+String.valueOf(Fl)+"+"+String.valueOf(Fa)+"xh)x("+String.valueOf(Fb)+"+h)^"+String.valueOf(Fn)+"\n";
                float H=0;nt =formSauvegardee;nt2="";
                // The cast binds to HPLEIN before the division, so integer division drops the
                // rest. Example: HPLEIN 505.7 gives 505/10 = 50, so t runs 0..50, which is 51
                // rows.
                int maxPasHauteur=(int) HPLEIN/10;//pas de hauteur = 10mm
                for (int t = 0; t <= maxPasHauteur; t++) {
                    // t counts 10 mm steps, and t/100 is that height in metres. Example: t=25
                    // means 250 mm, h=0.25; with K=1000, L=1, A=0, B=0, N=1, Q = 1000·1·0.25^1 =
                    // 250.000.
                    H = t;float HsurH1000=H/100.0f;
                    float Q = (float)Math.pow(HsurH1000+Fb,Fn)*(HsurH1000*Fa+Fl)*Fk;
                    // The label appends a literal "0" to t, so t=25 prints "250mm". Only rows
                    // whose height in mm is at most HMAX go into the returned text.
                    if(t*10<=HMAX) nt = nt +"\nH="+String.valueOf(t)+"0mm \t\tQ="+String.format(Locale.US, "%.3f",Q)+" m3/h";else nt2 = nt2 +"\nH="+String.valueOf(t)+"0mm \t\tQ="+String.format(Locale.US, "%.3f",Q)+" m3/h";
                }formSauvegardee = nt;
            break;
            case 2://Formule 2 : Ci x h^Ni + ....
                float C1=0,N1=0,C2=0,N2=0,C3=0,N3=0,C4=0,N4=0;
                for (Integer val = 0; val < modifUserXML.xmlValues.sizeListCOEFFICIENT(0); val++) {
                    float Coef = Float.parseFloat(XmlValuesModel.texteNombre(modifUserXML.xmlValues.lireCOEFFICIENT(0,val)));
                    System.out.println("Coef:"+String.valueOf(Coef));
                    switch (val) {
                        case 0: C1 = Coef;break;case 1: N1 = Coef;break;
                        case 2: C2 = Coef;break;case 3: N2 = Coef;break;
                        case 4: C3 = Coef;break;case 5: N3 = Coef;break;
                        case 6: C4 = Coef;break;case 7: N4 = Coef;break;
                    }}
                formSauvegardee="Q = "+String.valueOf(C1)+"xh^"+String.valueOf(N1)+" + "+
                        String.valueOf(C2)+"xh^"+String.valueOf(N2)+" + "+
                        String.valueOf(C3)+"xh^"+String.valueOf(N3)+" + "+
                        String.valueOf(C4)+"xh^"+String.valueOf(N4)+"\n";
                H=0;nt =formSauvegardee;nt2="";
                maxPasHauteur=(int) HPLEIN/10;//pas de hauteur = 10mm
                for (int t = 0; t <= maxPasHauteur; t++) {
                    // Height in metres for step t, as in formule1. Example: t=30 gives h=0.3.
                    H = t/100.0f;
                    // Math.pow(0, 0) is 1, so at t=0 any term whose exponent is 0 adds its full C
                    // while the others add 0.
                    float Q = C1*(float)Math.pow(H,N1) + C2*(float)Math.pow(H,N2) + C3*(float)Math.pow(H,N3) + C4*(float)Math.pow(H,N4) ;
                    if(t*10<=HMAX) nt = nt +"\nH="+String.valueOf(t)+"0mm \t\tQ="+String.format(Locale.US, "%.3f",Q)+" m3/h";else nt2 = nt2 +"\nH="+String.valueOf(t)+"0mm \t\tQ="+String.format(Locale.US, "%.3f",Q)+" m3/h";
                }formSauvegardee = nt;
            break;
            case 3://indexOffset:-1

                // Point tables get a label only, with no computed rows.
                formSauvegardee="Tableau de points Hauteur/Débit";
            break;
        }formSauvegardee=contFichUser+"\n"+formSauvegardee;
        // Header from the user file, a blank line, then the formula text or label.
        return formSauvegardee;
    }
    //---------------------------------------------------------------------------------------------------------------------------------------
    private void chargeListeDesCoefs(int Type,int ARESULTAT){
        //affiche les coefficients de la formule 0:formule1, 1:formule2 ou 2:ppp
        TextView ListeDesCoefs=(TextView) findViewById(R.id.ListeDesCoefs);
        String result="";
        String nvCoef="";
        // 0 shows the formule1 fields, 1 the formule2 fields and 2 the point tables. Any other
        // value leaves result empty, which blanks the TextView.
        switch (Type) {
            case 0:
                nvCoef = "K= " + String.valueOf(K);
                nvCoef = nvCoef + "\nL= " + String.valueOf(L);
                nvCoef = nvCoef + "\nA= " + String.valueOf(A);
                nvCoef = nvCoef + "\nB= " + String.valueOf(B);
                nvCoef = nvCoef + "\nN= " + String.valueOf(N);
                result=nvCoef;
                break;
            case 1:
                nvCoef = "C1= " + String.valueOf(C1);
                nvCoef = nvCoef + "\nN1= " + String.valueOf(N1);
                nvCoef = nvCoef + "\nC2= " + String.valueOf(C2);
                nvCoef = nvCoef + "\nN2= " + String.valueOf(N2);
                nvCoef = nvCoef + "\nC3= " + String.valueOf(C3);
                nvCoef = nvCoef + "\nN3= " + String.valueOf(N3);
                nvCoef = nvCoef + "\nC4= " + String.valueOf(C4);
                nvCoef = nvCoef + "\nN4= " + String.valueOf(N4);
                result=nvCoef;
                break;
            case 2:
                // Lists all 25 rows, zeros included, numbered from 1.
                for (int i = 0; i < TabPPPh.length; i++) {
                    nvCoef = nvCoef + "\nLigne("+String.valueOf(i+1)+")  H=" + String.valueOf(TabPPPh[i])+" \t Q="+String.valueOf(TabPPPq[i]);
                }result=nvCoef;
                break;
        }//FIN DE ChargecoefFormule
        // Reads only the static fields, so it must run after they are loaded or edited to show
        // current values.
        ListeDesCoefs.setText(result);}
    //---------------------------------------------------------------------------------------------------------------------------------------
    private void createLayoutCoef(){//AJOUT AUTOMATIQUE DE {ligne(x)(LargeurFIxe)__h=xx______q=xx}
        //DEBUT DE LA creation des layouts

        LinearLayout listePoint = (LinearLayout) findViewById(R.id.layoutListePoint);
        // Each block below creates a LinearLayout, horizontal by default, holding a label and an
        // editable field, and appends it to layoutListePoint. The two view variables are reused
        // for each block.
        LinearLayout layoutV;
        TextView TExtEntree;EditText EdTEntree;

        //LAYOUT 1-------------------------
        layoutV = new LinearLayout(this);
        TExtEntree = new TextView(this);
        TExtEntree.setText("titre_1");
        EdTEntree = new EditText(this);
        EdTEntree.setText("hello_1");
        layoutV.addView(TExtEntree);layoutV.addView(EdTEntree);
        listePoint.addView(layoutV);
        //--------------------------------

        //LAYOUT 2-------------------------
        layoutV = new LinearLayout(this);
        TExtEntree = new TextView(this);
        TExtEntree.setText("titre_2");
        EdTEntree = new EditText(this);
        EdTEntree.setText("hello_2");
        layoutV.addView(TExtEntree);layoutV.addView(EdTEntree);
        listePoint.addView(layoutV);
        //--------------------------------

        //LAYOUT 3-------------------------
        layoutV = new LinearLayout(this);
        TExtEntree = new TextView(this);
        TExtEntree.setText("titre_3");
        EdTEntree = new EditText(this);
        EdTEntree.setText("hello_3");
        layoutV.addView(TExtEntree);layoutV.addView(EdTEntree);
        listePoint.addView(layoutV);
        //--------------------------------
    }
    //---------------------------------------------------------------------------------------------------------------------------------------
    private void ajouteFormuleXML(){
        // Copies the form state into the static xmlValuesForm, then hands off to addXMLFileUser to
        // write it.
        EditText editTextNvFormNom=(EditText) findViewById(R.id.editTextNvFormNom);
        EditText editTextNvFormHplein=(EditText) findViewById(R.id.editTextNvFormHplein);
        EditText editTextNvFormHmax=(EditText) findViewById(R.id.editTextNvFormHmax);
        EditText editTextNvFormQmax=(EditText) findViewById(R.id.editTextNvFormQmax);
        // Array sizes match what ajouteElement writes: 5 for formule1, 8 for formule2 and 25 per
        // column for ppp. Only the array for Calcul gets filled.
        String[] FormuleF1,FormuleF2;FormuleF1=new String[5];FormuleF2=new String[8];
        String[] Coef_PPPH,Coef_PPPQ;Coef_PPPH=new String[25];Coef_PPPQ=new String[25];
        switch (Calcul) {
            // decimal writes each float in plain notation, so readers never see exponent forms.
            case "formule1":FormuleF1[0]=decimal(K);FormuleF1[1]=decimal(L);
                FormuleF1[2]=decimal(A);FormuleF1[3]=decimal(B);FormuleF1[4]=decimal(N);
                break;
            case "formule2":FormuleF2[0]=decimal(C1);FormuleF2[1]=decimal(N1);FormuleF2[2]=decimal(C2);
                FormuleF2[3]=decimal(N2);FormuleF2[4]=decimal(C3);FormuleF2[5]=decimal(N3);
                FormuleF2[6]=decimal(C4);FormuleF2[7]=decimal(N4);break;
            case "ppp": for(int i=0;i<25;i++){Coef_PPPH[i]=decimal(TabPPPh[i]);Coef_PPPQ[i]=decimal(TabPPPq[i]);}break;
        }//Infos Generales
        // Next id is the system list's last id plus one. Example: last id "41" gives 42.
        int new_id=Integer.valueOf(modifXML.xmlValues.getStrLastFORM_ID())+1;
        xmlValuesForm.setID(String.valueOf(new_id));
        xmlValuesForm.setFamille(Famille);xmlValuesForm.setType(Type);xmlValuesForm.setCalcul(Calcul) ;
        //add name
        xmlValuesForm.setName( editTextNvFormNom.getText().toString() );
        //add hauteur maximal
        xmlValuesForm.setHmax(editTextNvFormHmax.getText().toString() );
        //add debit maximal
        String debit = editTextNvFormQmax.getText().toString();debit=debit.replaceAll("," , "." );
        // The flow text had its commas turned into dots just above, so "12,5" is stored as "12.5".
        // Both heights are stored exactly as typed.
        xmlValuesForm.setQmax(debit );
        //add hauteur au plein
        xmlValuesForm.setHplein(editTextNvFormHplein.getText().toString() );
        //Coefficents:
        switch (Calcul) {
            // Only the arrays for the current kind are replaced. Arrays of other kinds left in the
            // static xmlValuesForm by an earlier save stay there, but ajouteElement writes only
            // the current kind.
            case "formule1":xmlValuesForm.setCoef_F1(FormuleF1);break;
            case "formule2":xmlValuesForm.setCoef_F2(FormuleF2);break;
            case "ppp":xmlValuesForm.setCoef_PPPH(Coef_PPPH);xmlValuesForm.setCoef_PPPQ(Coef_PPPQ);break;}
        // May return before anything is written, when an existing file needs confirmation first.
        addXMLFileUser();}
    // Ecriture decimale simple (0.00085 et non 8.5E-4), la seule que les lecteurs acceptent.
    static String decimal(float valeur){return new java.math.BigDecimal(String.valueOf(valeur)).toPlainString();}
    //---------------------------------------------------------------------------------------------------------------------------------------
    public void construitXMLFormule() {
        // Appends the current xmlValuesForm to the shared formula file. If that file is missing or
        // unreadable it only logs, and any exception is printed, not rethrown.
        System.out.println("--->D1");
        try {File pathRecupTmp=new File(myFile);
            if (pathRecupTmp.exists() && pathRecupTmp.canRead()) {
                String pathToRead=myFile;
                lireFichier(pathToRead);
                ajouteElement();
                enregistreFichier(pathToRead);
            } else {System.out.println("--->Fichier XML introuvable : "+myFile);}
        } catch (Exception e) {e.printStackTrace();}}
    //---------------------------------------------------------------------------------------------------------------------------------------
    public void addXMLFileUser(){
        // Makes sure the user folder exists, derives a file name from the formula name, and writes
        // the file, asking first if it exists.
        System.out.println("--->D2");
        try{
            //CREATION DU DOSSIER
            File pathExist=new File(myFileUser);if(!pathExist.exists()){
                System.out.println("CreateDir:pathExist:"+pathExist.toString());
                // mkdirs creates every missing parent folder. Its result is not checked, so a
                // failure only shows later when the file is created.
                pathExist.isDirectory();pathExist.mkdirs();
            }//NOM DU FICHIER
            // The name is trimmed, then / ' : < > | are removed. Example: " Canal: A/1 " gives
            // "Canal A1". An empty name gives a file called ".xml".
            String NomFichierForm=xmlValuesForm.getName().trim().replaceAll("/","").replaceAll("'","").replaceAll(":","").replaceAll("<","").replaceAll(">","").replaceAll("\\|","");
            System.out.println("pathToRead.getPath() = "+pathExist.getPath());final File pathToRead;pathToRead=new File(pathExist.getPath()+"/"+NomFichierForm+".xml");
            // The existing file is overwritten only from the positive button's callback, so the
            // write happens later, after this method has returned; the negative button just shows
            // a toast.
            if(pathToRead.exists()){Dialogue.ShowConfirmationDialog(String.format("Ecraser le fichier existant ?"),
                    "Un fichier '"+pathToRead+"' existe déjà dans le dossier 'UTILISATEUR_XML' " +
                            "(dossier de sauvegarde et d'importation).\nConfirmer la sauvegarde/mise à jour du fichier ?",
                    R.drawable.sign_question_icon,context,handler,
                    new DialogInterface.OnClickListener() {@Override
                        public void onClick(DialogInterface dialog, int which) {copierLesDonnees(pathToRead);}},
                    new DialogInterface.OnClickListener() {@Override
                        public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(getApplicationContext(), "Copie annulée !", Toast.LENGTH_LONG).show();}});}
            else {try {pathToRead.createNewFile();} catch (IOException e) {e.printStackTrace();
                    Toast.makeText(this, "Erreur d'enregistrement du fichier !\n" + e.getMessage(), Toast.LENGTH_LONG).show();return;}
                    // Shown before the content is written; a later write error is reported by
                    // copierLesDonnees with its own toast.
                    Toast.makeText(this, "Fichier ajouté : \n"+NomFichierForm+"'.xml'", Toast.LENGTH_LONG).show();
                    System.out.println("CreateFile:notExist:"+pathToRead.toString());
                    copierLesDonnees(pathToRead);
            }} catch (Exception e) {e.printStackTrace();}}
    //---------------------------------------------------------------------------------------------------------------------------------------
    private void copierLesDonnees(File pathToRead){try{
        // Replaces the whole file with a root holding one empty "form" element, which
        // ajouteElement needs. Each user file therefore ends up holding just this one formula.
        FileWriter fw=new FileWriter(pathToRead, false);fw.write("<login><form></form></login>");fw.flush();fw.close();
        if (pathToRead.exists() && pathToRead.canRead()) {
            String pathToRead2=String.valueOf(pathToRead);
            // Parse, append and save must run in this order, since the three share the static
            // document and racine.
            lireFichier(pathToRead2);ajouteElement();enregistreFichier(pathToRead2);
        } else {
            System.out.println("--->Fichier XML introuvable : "+pathToRead);}
    } catch (Exception e) { e.printStackTrace();
        Toast.makeText(getApplicationContext(), "Erreur d'enregistrement du fichier !\n" + e.getMessage(), Toast.LENGTH_LONG).show();
    }}
    //---------------------------------------------------------------------------------------------------------------------------------------
    void lireFichier(String PathXML) throws Exception {
        // Replaces the static document and racine with the parsed file. A parse or read error goes
        // to the caller.
        SAXBuilder sxb = new SAXBuilder();document = sxb.build(new File(PathXML));
        racine = document.getRootElement(); }
    //---------------------------------------------------------------------------------------------------------------------------------------
    void ajouteElement() {
        // First "form" child of the root. If the root has none, this is null and the addContent
        // call further down throws.
        Element xmlID = racine.getChild("form");    // On récupère le noeud form
        // Children are added in this order: id, famille, type, calcul, name, hmax, qmax, hplein,
        // then coef.
        Element formule = new Element("formule");
        // On crée un nouveau noeud et on l'ajoute à formule
        xmlValuesForm.getID();formule.addContent(new Element("id").setText(xmlValuesForm.getID()));
        // On crée un nouveau noeud et on l'ajoute à formule
        formule.addContent(new Element("famille").setText(xmlValuesForm.getFamille()));
        // On crée un nouveau noeud et on l'ajoute à formule
        formule.addContent(new Element("type").setText(xmlValuesForm.getType()));
        // On crée un nouveau noeud et on l'ajoute à formule
        formule.addContent(new Element("calcul").setText(xmlValuesForm.getCalcul()));
        // On crée un nouveau noeud et on l'ajoute à formule
        formule.addContent(new Element("name").setText(xmlValuesForm.getName()));
        // On crée un nouveau noeud et on l'ajoute à formule
        formule.addContent(new Element("hmax").setText(xmlValuesForm.getHmax()));
        // On crée un nouveau noeud et on l'ajoute à formule
        formule.addContent(new Element("qmax").setText(xmlValuesForm.getQmax()));
        // On crée un nouveau noeud et on l'ajoute à formule
        formule.addContent(new Element("hplein").setText(xmlValuesForm.getHplein()));
        // Noeud des coefficients
        Element carac = new Element("coef");
            // The coefficient children follow the activity's Calcul, which ajouteFormuleXML also
            // copied into xmlValuesForm. With any other value, coef stays empty apart from its
            // attribute.
            carac.setAttribute("open", "1");switch (Calcul) {
                case "formule1":
                    carac.addContent(new Element("k").setText(xmlValuesForm.getCoefPos_F1(0)));carac.addContent(new Element("l").setText(xmlValuesForm.getCoefPos_F1(1)));
                    carac.addContent(new Element("a").setText(xmlValuesForm.getCoefPos_F1(2)));carac.addContent(new Element("b").setText(xmlValuesForm.getCoefPos_F1(3)));
                    carac.addContent(new Element("n").setText(xmlValuesForm.getCoefPos_F1(4)));break;
                case "formule2":
                    carac.addContent(new Element("c1").setText(xmlValuesForm.getCoefPos_F2(0)));carac.addContent(new Element("n1").setText(xmlValuesForm.getCoefPos_F2(1)));
                    carac.addContent(new Element("c2").setText(xmlValuesForm.getCoefPos_F2(2)));carac.addContent(new Element("n2").setText(xmlValuesForm.getCoefPos_F2(3)));
                    carac.addContent(new Element("c3").setText(xmlValuesForm.getCoefPos_F2(4)));carac.addContent(new Element("n3").setText(xmlValuesForm.getCoefPos_F2(5)));
                    carac.addContent(new Element("c4").setText(xmlValuesForm.getCoefPos_F2(6)));carac.addContent(new Element("n4").setText(xmlValuesForm.getCoefPos_F2(7)));break;
                case "ppp"://25 points, valeurs separees par ';'
                    //hauteurs
                    String pth="";for(int i=0;i<25;i++){pth=pth+xmlValuesForm.getCoefPos_PPPH(i);if(i<24) pth=pth+";";}
                    carac.addContent(new Element("pth").setText(pth.toString()));
                    //debits
                    String ptq="";for(int i=0;i<25;i++){ptq=ptq+xmlValuesForm.getCoefPos_PPPQ(i);if(i<24) ptq=ptq+";";}
                    carac.addContent(new Element("ptq").setText(ptq.toString()));
                    break;
            }
        // coef is always the last child of formule.
        formule.addContent(carac);
        // On ajoute formule au noeud form
        xmlID.addContent(formule);
        // On remplace l'ancien document par le nouveau
        document.setContent(racine);
    }
    //---------------------------------------------------------------------------------------------------------------------------------------
    // ENREGISTREMENT DU XML
    static void enregistreFichier(String myFile2) throws Exception {
        // création de l'objet XMLOutputter
        XMLOutputter sortie = new XMLOutputter(Format.getPrettyFormat());
        // enregistrement du fichier xml
        try (FileOutputStream flux = new FileOutputStream(myFile2)) {sortie.output(document, flux);}
        // Affichage de la version console
        sortie.output(document, System.out);
        // The file stream was closed by try-with-resources before the console echo. If writing the
        // file throws, both the echo and this log line are skipped. Needs lireFichier to have
        // filled document.
        System.out.println("--->ENREGISTREMENT:"+myFile2);
    }
    //---------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {getMenuInflater().inflate(R.menu.menu_add_formule, menu);return true;}
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            // The up arrow returns MESSAGE "Annuler" with RESULT_CODE as the result code, then
            // closes through the normal back path.
            case android.R.id.home:
                Intent fb=new Intent();fb.putExtra("MESSAGE","Annuler");
                setResult(RESULT_CODE,fb);
                onBackPressed();
                return true;
        }return super.onOptionsItemSelected(item);}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked; the result code is ignored.
        if (requestCode == RESULT_CODE) {
            // Needs a returned Intent carrying a MESSAGE extra; a null Intent or a missing extra
            // throws on the contains calls below.
            String extras = data.getStringExtra("MESSAGE");
            // The three tests are independent. A message containing "F1" redraws the formule1
            // list, "F2" the formule2 list and "PPP" the point table, each from the static fields.
            if(extras.contains("F1")) chargeListeDesCoefs(0,1);if(extras.contains("F2")) chargeListeDesCoefs(1,1);if(extras.contains("PPP")) chargeListeDesCoefs(2,1);
        }
    }
}
