/*
 * Shows, in one grid, the user formulas and then the built-in formulas, and lets the user filter,
 * inspect, share and manage them. The built-in formulas live in modifXML.xmlValues. The user
 * formulas live in separate files, and readUserXmlFile loads one file at a time into
 * modifUserXML.xmlValues, so any code reading that model must first load the file it needs.
 * chargeGridViewFormule fills the grid through either the three-field filter (getDataFormule) or
 * the name search (getDataFormuleFiltrer). A tap opens an info dialog and stores the formula's
 * index in the static positionFormule, which the share methods read to build a text body, a
 * height/flow table and, through the Generate methods, an XML attachment whose path is kept in the
 * static myFileXmlPartager. The header dialogs pass chosen or typed entries to
 * modifXML.ajouteMarque, ajouteType, supprMarque and supprType.
 */
package fr.fentavel.logtools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class FormuleActivity extends AppCompatActivity {

    /**
     * Index of the last formula opened from the grid, shared with the share and export methods.
     * For a built-in formula it indexes the modifXML.xmlValues lists; for a user formula it is the
     * file index that readUserXmlFile(2, i) takes. It stays 1 until a tap changes it.
     */
    public static int positionFormule = 1;
    /**
     * Path of the XML file to attach when sharing. It starts as the public Downloads directory
     * followed by '/'. GenerateXMLPartager and GenerateXMLUserPartager replace it with the full
     * path of the file they write, just before sendEmail or sendEmailUser turn it into a URI.
     */
    private static String myFileXmlPartager = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
    /**
     * Looked up again in chargeGridViewFormule and onResume. gridAdapterFormule is replaced on
     * every rebuild, and the click listener reads the field when the tap happens, so a tap always
     * resolves against the adapter currently shown.
     */
    private GridView gridViewFormule;
    private GridViewFormuleAdapter gridAdapterFormule;
    /**
     * Handed, together with context, to every Dialogue.ShowSimpleDialog and ShowConfirmationDialog
     * call in this class.
     */
    private Handler handler = new Handler();
    /**
     * The activity itself, kept in a field so the anonymous listeners can build dialogs and
     * adapters without writing FormuleActivity.this.
     */
    private Context context = this;
    /**
     * Adapter of the coefficient list in the most recent info dialog; each call to
     * fragmentInfosFormule or fragmentInfosFormuleUser replaces it.
     */
    private ArrayAdapter<String> myadapter = null;
    List<XmlValuesModel> myData = null ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formule);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Mes formules");
        setSupportActionBar(toolbar);

        // Shows the up arrow. Its android.R.id.home item is handled in onOptionsItemSelected,
        // where it acts as Back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //ORIENTATION FIGEE SELON L'ORIENTATION ACTUELLE
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else{
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setIgnoringElementContentWhitespace(true);
        // Two separate try blocks: a failure in modifXML.main still lets readerXML run. Each
        // failure only prints and shows a toast, so the activity goes on to build the grid from
        // whatever modifXML.xmlValues holds.
        try {
            modifXML test = new modifXML();
            test.main(null);
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this,"Erreur de chargement des formules :" + e.getMessage(),Toast.LENGTH_SHORT).show();
        }
        try {
            //LECTURE DU FICHIER XML
            modifXML  pouet = new modifXML ();
            pouet.readerXML();
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this,"Erreur de chargement des formules :" + e.getMessage(),Toast.LENGTH_SHORT).show();
        }


        /**
         * BOUTON FLOTTANT
         */
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fabFormule);
        // Shows a fixed label in a long Snackbar, anchored to the tapped button.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "LogTools v1.127", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });


        /**
         * GRIDVIEW FORMULE
         */
        chargeGridViewFormule(false, "","","");
    }

    /**
     * Rebuilds the grid adapter from scratch on each call. With filtre true, only
     * filtreNomOuFamille is used, as the search text for getDataFormuleFiltrer, and the type and
     * calcul arguments are ignored. With filtre false, the three values go to getDataFormule and
     * the search field is cleared. The item click listener and the query listener are registered
     * again on each call, replacing the earlier ones.
     */
    private void chargeGridViewFormule(Boolean filtre, String filtreNomOuFamille, String filtreType, String filtreCalcul){
        SearchView   searchView      = (SearchView)findViewById(R.id.inputSearch);
        gridViewFormule = (GridView) findViewById(R.id.gridViewFormule);
        //FILTRE DES FORMULES SELON ENTRER CLAVIER DANS LE SEARCHBOX
        if(filtre){
            gridAdapterFormule = new GridViewFormuleAdapter(this, R.layout.formule_item_layout, getDataFormuleFiltrer(filtreNomOuFamille));
            //FILTRE DES FORMULES SELON CONDITION FILTRE TROIS OBJETS SPINNER
        }else{
            // Clears the search text without submitting it, so the field is empty whenever the
            // grid shows a spinner-filtered or full list. setIconified(false) keeps the field
            // expanded.
            searchView.setQuery("", false);
            searchView.setIconified(false);
            gridAdapterFormule = new GridViewFormuleAdapter(this, R.layout.formule_item_layout, getDataFormule(filtreNomOuFamille, filtreType, filtreCalcul));
        }
        gridViewFormule.setAdapter(gridAdapterFormule);
        gridViewFormule.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                //FORMULES UTILISATEUR (NOM SANS '*')
                if(!gridAdapterFormule.getItem(position).getNom().toString().contains("*")){
                    // readUserXmlFile(0,0) returns the number of XML files as text, which is
                    // parsed back to an int. That call also loads every file once.
                    int nbUserFormule =  Integer.valueOf(readUserXmlFile(0,0));
                    for(int i=0; i<nbUserFormule; i++){
                        FormuleActivity.readUserXmlFile(2,i);
                        // The contains tests on name and calcul pre-select candidates. The equals
                        // test below keeps only an exact name match, so tapping 'ABC' does not
                        // open a file named 'ABC 2'.
                        if(modifUserXML.xmlValues.getFORM_NAME().get(0).contains(gridAdapterFormule.getItem(position).getNom().toString())
                                && modifUserXML.xmlValues.getFORM_CALCUL().get(0).contains(gridAdapterFormule.getItem(position).getCalcul().toString())){
                            if(gridAdapterFormule.getItem(position).getNom().toString().equals(modifUserXML.xmlValues.getFORM_NAME().get(0))){
                                // The dialog reads all its values while it is built, so it shows
                                // this file even though the loop goes on to reload later files.
                                // positionFormule keeps the file index i so sendEmailUser can load
                                // this file again.
                                fragmentInfosFormuleUser(0);
                                positionFormule = i;
                            }
                        }

                    }
                }

                // The built-in search runs on every tap, including taps on user formulas. Equal
                // length together with contains means the two names are identical: for item 'Q1',
                // the names 'Q1 bis' then 'Q1' fail at index 0 (length 2 against 6) and match at
                // index 1. Setting i to itemCount ends the loop at the first match, so a duplicate
                // name later in the list is never opened.
                Integer itemCount = modifXML.xmlValues.sizeFORM_ID();
                for(int i=0; i<itemCount; i++){
                    if(modifXML.xmlValues.getFORM_NAME().get(i).contains(gridAdapterFormule.getItem(position).getNom().toString())
                            && modifXML.xmlValues.getFORM_CALCUL().get(i).contains(gridAdapterFormule.getItem(position).getCalcul().toString())){
                        if(gridAdapterFormule.getItem(position).getNom().length() == modifXML.xmlValues.getFORM_NAME().get(i).length()){
                            // positionFormule is set right after the dialog is shown but before
                            // any of its buttons can be tapped, so Partager's sendEmail reads the
                            // same index i that the dialog displays.
                            fragmentInfosFormule(i);
                            positionFormule = i;
                            i = itemCount;
                        }
                    }
                }

            }
        });


        if (searchView != null) {
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false leaves submit to the SearchView's default handling;
                    // filtering already happens on every change below.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // On change la liste
                    chargeGridViewFormule(true, newText.toUpperCase(Locale.FRANCE),"","");
                    return false;
                }
            });

        }
    }

    //LECTURE DES FICHIERS XML UTILISATEUR (0: NOMBRE DE FICHIERS, 1/2: NOM DE LA FORMULE LUE)
    public static String readUserXmlFile(int num, int select){
        // Scans a fixed folder under the public Documents directory, creating it first when
        // missing. XML files are counted in listing order, and that running count is the index
        // that select is compared with. num 0 or 1 loads every XML file into modifUserXML in turn;
        // num 2 loads only the file at index select. num 0 returns the count as text; num 1 and 2
        // return the name at index 0 of file select, or "" when no file has that index; any other
        // num returns "".
        String cheminDossier = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/LOGISMA_VP/UTILISATEUR_XML";
        String nomFormule = "";
        File pathExist = new File(cheminDossier);
        if (!pathExist.exists()){
            System.out.println("CreateDir:pathExist:" + pathExist.toString());
            pathExist.isDirectory();
            pathExist.mkdirs();
        }
        // File.listFiles makes no promise about order, so a file index only means the same file
        // while consecutive calls list the folder the same way.
        File[] listOfFiles = new File(cheminDossier).listFiles();
        // Counts the XML files seen so far, so inside the loop it is also the index of the current
        // file.
        int sizeOfFiles = 0;

        for (File file : listOfFiles) {
            // The test is contains, not endsWith, on the lowercased name: 'Data.XML' and
            // 'a.xml.bak' both count. A folder whose name contains '.xml' does not count, because
            // isFile is checked first.
            if (file.isFile() && file.getName().toLowerCase().contains(".xml")) {
                System.out.println("--->Fichier liste XML : "+ file);
                // Updated for every XML file met, whether it is loaded or not, so after the scan
                // it names the last XML file listed, not necessarily the file at index select.
                VariableGeneral.fileXML = file;
                // && binds tighter than ||, so this reads (num == 2 && select == sizeOfFiles) ||
                // num != 2. Example with a.xml, notes.txt and b.xml: num 0 loads a.xml and b.xml
                // and returns '2'; num 2 with select 1 skips a.xml, loads b.xml and returns its
                // name.
                if(num == 2 && select == sizeOfFiles || num!=2) {
                    // main and readerXML each run on a fresh modifUserXML in separate try blocks,
                    // so a failure in one is printed and the other still runs.
                    try {
                        modifUserXML m = new modifUserXML();
                        m.main(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        modifUserXML m = new modifUserXML();
                        m.readerXML();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // sizeOfFiles still holds the current file's index here, because it is
                    // incremented only after this block.
                    if(select == sizeOfFiles) {
                        nomFormule = modifUserXML.xmlValues.getFORM_NAME().get(0);
                    }
                }
                sizeOfFiles ++;
            }
            file.isDirectory();
        }
        if(num == 0){
            return String.valueOf(sizeOfFiles);
        }else if(num == 1 || num == 2) {
            return nomFormule;
        }
        return "";
    }

    /**
     * Lists the user formulas first, through readUserXmlFile, then the built-in ones from
     * modifXML.xmlValues. A formula is kept when each non-empty filter is a substring of the
     * matching field (famille, type, calcul). The seven else-if branches cover each combination of
     * non-empty filters, and the separate test at the end keeps everything when all three are
     * empty. Example: famille 'X', type '' and calcul '2' take the famille+calcul branch and keep
     * a formula with famille 'XY' and calcul '2'.
     */
    private ArrayList<FormuleItem> getDataFormule(String filtreFamille, String filtreType, String filtreCalcul) {
        final ArrayList<FormuleItem> imageItems = new ArrayList<>();

        // Counting with num 0 already loads every file, and readUserXmlFile(2, i) loads each one
        // again, so each user file is read twice per call.
        int nbUserFormule =  Integer.valueOf(readUserXmlFile(0,0)); //0 FOR COUNT NUM FILE
        for(int i=0; i<nbUserFormule; i++){
            // Only index 0 of modifUserXML.xmlValues is read, since after this call it holds the
            // single formula of file i.
            readUserXmlFile(2,i); //2 FOR READ FILE
            if(filtreFamille.length()>0 && filtreType.length()>0 && filtreCalcul.length()>0){
                if(modifUserXML.xmlValues.getFORM_FAMILLE().get(0).contains(filtreFamille) && modifUserXML.xmlValues.getFORM_TYPE().get(0).contains(filtreType) && modifUserXML.xmlValues.getFORM_CALCUL().get(0).contains(filtreCalcul)){
                    imageItems.add(new FormuleItem(modifUserXML.xmlValues.getFORM_FAMILLE().get(0), modifUserXML.xmlValues.getFORM_TYPE().get(0), modifUserXML.xmlValues.getFORM_CALCUL().get(0), modifUserXML.xmlValues.getFORM_NAME().get(0)));
                }
            }else if(filtreFamille.length()>0 && filtreType.length()>0){
                if(modifUserXML.xmlValues.getFORM_FAMILLE().get(0).contains(filtreFamille) && modifUserXML.xmlValues.getFORM_TYPE().get(0).contains(filtreType)){
                    imageItems.add(new FormuleItem(modifUserXML.xmlValues.getFORM_FAMILLE().get(0), modifUserXML.xmlValues.getFORM_TYPE().get(0), modifUserXML.xmlValues.getFORM_CALCUL().get(0), modifUserXML.xmlValues.getFORM_NAME().get(0)));
                }
            }else if(filtreFamille.length()>0 && filtreCalcul.length()>0){
                if(modifUserXML.xmlValues.getFORM_FAMILLE().get(0).contains(filtreFamille) && modifUserXML.xmlValues.getFORM_CALCUL().get(0).contains(filtreCalcul)){
                    imageItems.add(new FormuleItem(modifUserXML.xmlValues.getFORM_FAMILLE().get(0), modifUserXML.xmlValues.getFORM_TYPE().get(0), modifUserXML.xmlValues.getFORM_CALCUL().get(0), modifUserXML.xmlValues.getFORM_NAME().get(0)));
                }
            }else if(filtreType.length()>0 && filtreCalcul.length()>0){
                if(modifUserXML.xmlValues.getFORM_TYPE().get(0).contains(filtreType) && modifUserXML.xmlValues.getFORM_CALCUL().get(0).contains(filtreCalcul)){
                    imageItems.add(new FormuleItem(modifUserXML.xmlValues.getFORM_FAMILLE().get(0), modifUserXML.xmlValues.getFORM_TYPE().get(0), modifUserXML.xmlValues.getFORM_CALCUL().get(0), modifUserXML.xmlValues.getFORM_NAME().get(0)));
                }
            }else if(filtreFamille.length()>0){
                if(modifUserXML.xmlValues.getFORM_FAMILLE().get(0).contains(filtreFamille)){
                    imageItems.add(new FormuleItem(modifUserXML.xmlValues.getFORM_FAMILLE().get(0), modifUserXML.xmlValues.getFORM_TYPE().get(0), modifUserXML.xmlValues.getFORM_CALCUL().get(0), modifUserXML.xmlValues.getFORM_NAME().get(0)));
                }
            }else if(filtreType.length()>0){
                if(modifUserXML.xmlValues.getFORM_TYPE().get(0).contains(filtreType)){
                    imageItems.add(new FormuleItem(modifUserXML.xmlValues.getFORM_FAMILLE().get(0), modifUserXML.xmlValues.getFORM_TYPE().get(0), modifUserXML.xmlValues.getFORM_CALCUL().get(0), modifUserXML.xmlValues.getFORM_NAME().get(0)));
                }
            }else if(filtreCalcul.length()>0){
                if(modifUserXML.xmlValues.getFORM_CALCUL().get(0).contains(filtreCalcul)){
                    imageItems.add(new FormuleItem(modifUserXML.xmlValues.getFORM_FAMILLE().get(0), modifUserXML.xmlValues.getFORM_TYPE().get(0), modifUserXML.xmlValues.getFORM_CALCUL().get(0), modifUserXML.xmlValues.getFORM_NAME().get(0)));
                }
            }
            // This test is not part of the else-if chain. With all three filters empty, no branch
            // above matched, and this line adds the formula once.
            if(filtreFamille.length()==0 && filtreType.length()==0 && filtreCalcul.length()==0){
                imageItems.add(new FormuleItem(modifUserXML.xmlValues.getFORM_FAMILLE().get(0), modifUserXML.xmlValues.getFORM_TYPE().get(0), modifUserXML.xmlValues.getFORM_CALCUL().get(0), modifUserXML.xmlValues.getFORM_NAME().get(0)));
            }
        }

        // The built-in count comes from sizeCOEFFICIENT, while the fields are read from the FORM_*
        // lists at the same index, so those lists must be at least that long.
        Integer nbFormule = modifXML.xmlValues.sizeCOEFFICIENT();
        for(int i=0; i<nbFormule; i++){
            if(filtreFamille.length()>0 && filtreType.length()>0 && filtreCalcul.length()>0){
                if(modifXML.xmlValues.getFORM_FAMILLE().get(i).contains(filtreFamille) && modifXML.xmlValues.getFORM_TYPE().get(i).contains(filtreType) && modifXML.xmlValues.getFORM_CALCUL().get(i).contains(filtreCalcul)){
                    imageItems.add(new FormuleItem(modifXML.xmlValues.getFORM_FAMILLE().get(i), modifXML.xmlValues.getFORM_TYPE().get(i), modifXML.xmlValues.getFORM_CALCUL().get(i), modifXML.xmlValues.getFORM_NAME().get(i)));
                }
            }else if(filtreFamille.length()>0 && filtreType.length()>0){
                if(modifXML.xmlValues.getFORM_FAMILLE().get(i).contains(filtreFamille) && modifXML.xmlValues.getFORM_TYPE().get(i).contains(filtreType)){
                    imageItems.add(new FormuleItem(modifXML.xmlValues.getFORM_FAMILLE().get(i), modifXML.xmlValues.getFORM_TYPE().get(i), modifXML.xmlValues.getFORM_CALCUL().get(i), modifXML.xmlValues.getFORM_NAME().get(i)));
                }
            }else if(filtreFamille.length()>0 && filtreCalcul.length()>0){
                if(modifXML.xmlValues.getFORM_FAMILLE().get(i).contains(filtreFamille) && modifXML.xmlValues.getFORM_CALCUL().get(i).contains(filtreCalcul)){
                    imageItems.add(new FormuleItem(modifXML.xmlValues.getFORM_FAMILLE().get(i), modifXML.xmlValues.getFORM_TYPE().get(i), modifXML.xmlValues.getFORM_CALCUL().get(i), modifXML.xmlValues.getFORM_NAME().get(i)));
                }
            }else if(filtreType.length()>0 && filtreCalcul.length()>0){
                if(modifXML.xmlValues.getFORM_TYPE().get(i).contains(filtreType) && modifXML.xmlValues.getFORM_CALCUL().get(i).contains(filtreCalcul)){
                    imageItems.add(new FormuleItem(modifXML.xmlValues.getFORM_FAMILLE().get(i), modifXML.xmlValues.getFORM_TYPE().get(i), modifXML.xmlValues.getFORM_CALCUL().get(i), modifXML.xmlValues.getFORM_NAME().get(i)));
                }
            }else if(filtreFamille.length()>0){
                if(modifXML.xmlValues.getFORM_FAMILLE().get(i).contains(filtreFamille)){
                    imageItems.add(new FormuleItem(modifXML.xmlValues.getFORM_FAMILLE().get(i), modifXML.xmlValues.getFORM_TYPE().get(i), modifXML.xmlValues.getFORM_CALCUL().get(i), modifXML.xmlValues.getFORM_NAME().get(i)));
                }
            }else if(filtreType.length()>0){
                if(modifXML.xmlValues.getFORM_TYPE().get(i).contains(filtreType)){
                    imageItems.add(new FormuleItem(modifXML.xmlValues.getFORM_FAMILLE().get(i), modifXML.xmlValues.getFORM_TYPE().get(i), modifXML.xmlValues.getFORM_CALCUL().get(i), modifXML.xmlValues.getFORM_NAME().get(i)));
                }
            }else if(filtreCalcul.length()>0){
                if(modifXML.xmlValues.getFORM_CALCUL().get(i).contains(filtreCalcul)){
                    imageItems.add(new FormuleItem(modifXML.xmlValues.getFORM_FAMILLE().get(i), modifXML.xmlValues.getFORM_TYPE().get(i), modifXML.xmlValues.getFORM_CALCUL().get(i), modifXML.xmlValues.getFORM_NAME().get(i)));
                }
            }
            if(filtreFamille.length()==0 && filtreType.length()==0 && filtreCalcul.length()==0){
                imageItems.add(new FormuleItem(modifXML.xmlValues.getFORM_FAMILLE().get(i), modifXML.xmlValues.getFORM_TYPE().get(i), modifXML.xmlValues.getFORM_CALCUL().get(i), modifXML.xmlValues.getFORM_NAME().get(i)));
            }
        }

        // The list order is the grid order: user files in listing order, then built-ins in list
        // order.
        return imageItems;
    }


    /**
     * Opens a dialog with three buttons over the header lists. The MARQUE and TYPE buttons open
     * the editable list dialogs. The calcul button only shows the LISTE_CALCUL entries in an info
     * dialog, one per line. Those dialogs open on top of this one.
     */
    private void diplayEntete(){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("MODIFIER LES ENTETES XML");

        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.fragment_entetes, null);

        final Button marqueBtn = (Button) dialogView.findViewById(R.id.button1);
        final Button typeBtn= (Button) dialogView.findViewById(R.id.button2);
        final Button formuleBtn = (Button) dialogView.findViewById(R.id.button3);

        final TextView sousTitre = (TextView) dialogView.findViewById(R.id.sousTitre);
        sousTitre.setText("Entêtes du fichier XML");
        marqueBtn.setText("MARQUE");
        typeBtn.setText("TYPE DE CANAUX");
        formuleBtn.setText("FORMULE DE CALCUL");

        marqueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                afficheListeFamille();
            }
        });
        typeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                afficheListeType();
            }
        });
        formuleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each entry is appended on its own line after the notice; an empty list shows the
                // notice alone.
                Integer size = modifXML.xmlValues.sizeLISTE_CALCUL();
                String message = "La liste des formules de calcul n'est pas modifiables !\n";
                for(int i=0; i<size; i++){
                    message += "\n" + modifXML.xmlValues.getLISTE_CALCUL().get(i);
                }
                Dialogue.ShowSimpleDialog("Formule de calcul", message, R.drawable.sign_info_icon, context, handler, null, null);
            }
        });

        builder.setView(dialogView);
        builder.setNegativeButton("Fermer", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });


        builder.show();
    }
    /**
     * Lists LISTE_FAMILLE in a dialog where a tap only records the row. Ajouter opens
     * AjouteMarqueDialog. Supprimer asks for confirmation, then calls modifXML.supprMarque with
     * the recorded entry and reloads everything through rechargeListeDesFormules.
     */
    private void afficheListeFamille(){
        // A one-element array, because the anonymous listeners can capture only effectively final
        // locals but must write the tapped row. It starts at 0, so Supprimer with no row tapped
        // targets the first entry.
        final int[] viewPosition = new int[1];

        final AlertDialog.Builder lstBuilder = new AlertDialog.Builder(context);
        lstBuilder.setTitle("LISTE DES MARQUES");

        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.fragment_list_calcul, null);
        ListView lst = (ListView) dialogView.findViewById(R.id.listeCalcul);
        //LISTE FAMILLE TABLEAU DE STRING
        Integer size = modifXML.xmlValues.sizeLISTE_FAMILLE();
        String[] myStringArray1 = new String[size];
        for(int i=0; i<size; i++){
            myStringArray1[i] = modifXML.xmlValues.getLISTE_FAMILLE().get(i);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.infoslistviewer, android.R.id.text1, myStringArray1);
        lst.setAdapter(adapter);
        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String item = String.valueOf(position);
                viewPosition[0] = position;

            }
        });
        lstBuilder.setView(dialogView);
        // Ajouter opens the add dialog, then closes this list; Cancel only closes it.
        lstBuilder.setPositiveButton("Ajouter", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AjouteMarqueDialog();
                dialog.dismiss();
            }
        });
        lstBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        lstBuilder.setNeutralButton("Supprimer", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This dialog closes first, so only the confirmation remains. The entry named in
                // the confirmation text is read from viewPosition[0] when the confirmation is
                // built.
                dialog.dismiss();
                Dialogue.ShowConfirmationDialog("Supprimer ?", "Confirmer la suppression de " + modifXML.xmlValues.getLISTE_FAMILLE().get(viewPosition[0]), R.drawable.sign_question_icon, context, handler,
//                    Positive Action
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            modifXML.supprMarque(modifXML.xmlValues.getLISTE_FAMILLE().get(viewPosition[0]));
                            Dialogue.ShowSimpleDialog("Information", "Marque : '" + modifXML.xmlValues.getLISTE_FAMILLE().get(viewPosition[0]) + "' supprimée.", R.drawable.sign_info_icon, context, handler, null, null);
                            // Deletion reloads the lists and rebuilds the grid right away, whereas
                            // the add dialogs only ask the user to reopen the screen.
                            rechargeListeDesFormules();
                            }
                        },
//                    Negative Action
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                        }}
                        );
            }
        });
        lstBuilder.show();

    }
    /**
     * Same flow as afficheListeFamille, over LISTE_TYPE, with AjouteTypeDialog for Ajouter and
     * modifXML.supprType for Supprimer.
     */
    private void afficheListeType(){
        final int[] viewPosition = new int[1];

        final AlertDialog.Builder lstBuilder = new AlertDialog.Builder(context);
        lstBuilder.setTitle("LISTE DES TYPES");

        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.fragment_list_calcul, null);
        ListView lst = (ListView) dialogView.findViewById(R.id.listeCalcul);
        //LISTE TYPE TABLEAU DE STRING
        Integer size = modifXML.xmlValues.sizeLISTE_TYPE();
        String[] myStringArray1 = new String[size];
        for(int i=0; i<size; i++){
            myStringArray1[i] = modifXML.xmlValues.getLISTE_TYPE().get(i);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.infoslistviewer, android.R.id.text1, myStringArray1);
        lst.setAdapter(adapter);
        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String item = String.valueOf(position);
                viewPosition[0] = position;

            }
        });
        lstBuilder.setView(dialogView);
        lstBuilder.setPositiveButton("Ajouter", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AjouteTypeDialog();
                dialog.dismiss();
            }
        });
        lstBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        lstBuilder.setNeutralButton("Supprimer", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Dialogue.ShowConfirmationDialog("Supprimer ?", "Confirmer la suppression de " + modifXML.xmlValues.getLISTE_TYPE().get(viewPosition[0]), R.drawable.sign_question_icon, context, handler,
//                    Positive Action
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            modifXML.supprType(modifXML.xmlValues.getLISTE_TYPE().get(viewPosition[0]));
                            Dialogue.ShowSimpleDialog("Information", "TYPE : '" + modifXML.xmlValues.getLISTE_TYPE().get(viewPosition[0])+ "' supprimé.", R.drawable.sign_info_icon, context, handler, null, null);
                            rechargeListeDesFormules();
                            }
                        },
//                    Negative Action
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }}
                        );
            }
        });
        lstBuilder.show();
    }
    /**
     * Builds its input layout in code: a label above a single-line EditText, stacked vertically.
     * Valider uppercases the typed text with the default locale, for example 'abc' to 'ABC', and
     * passes it to modifXML.ajouteMarque. No reload follows; the confirmation text asks the user
     * to leave and reopen the formulas instead.
     */
    private void AjouteMarqueDialog(){
        AlertDialog.Builder smsBuilder = new AlertDialog.Builder(this);
        LinearLayout layout = new LinearLayout(this);
        final TextView sms   = new TextView(this);
        final EditText editInput      = new EditText(this);

        sms.setText("Entrer un nom de marque:\n(En majuscule !)");
        editInput.setSingleLine();
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(sms);
        layout.addView(editInput);
        smsBuilder.setTitle("Ajouter une marque");
        smsBuilder.setView(layout);
        //!ACTION ANNULER
        smsBuilder.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        //!ACTION VALIDER
        smsBuilder.setPositiveButton("Valider", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String smsenvoi = editInput.getText().toString().toUpperCase();
                //AJOUTE LA MARQUE DANS LA LISTE
                modifXML.ajouteMarque(smsenvoi);
                Dialogue.ShowSimpleDialog("Information", "Marque : '" + smsenvoi + "' ajoutée.\nPour actualiser la liste fermer les FORMULES puis redémarrer.", R.drawable.sign_info_icon, context, handler, null, null);
            }
        });
        smsBuilder.show();
    }
    /**
     * Same layout and flow as AjouteMarqueDialog, but the text is lowercased with the default
     * locale and passed to modifXML.ajouteType.
     */
    private void AjouteTypeDialog(){

        AlertDialog.Builder smsBuilder = new AlertDialog.Builder(this);
        LinearLayout layout = new LinearLayout(this);
        final TextView sms   = new TextView(this);
        final EditText editInput      = new EditText(this);

        sms.setText("Entrer un nouveau type:\n(En minuscule !)");
        editInput.setSingleLine();
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(sms);
        layout.addView(editInput);
        smsBuilder.setTitle("Ajouter un type");
        smsBuilder.setView(layout);
        //!ACTION ANNULER
        smsBuilder.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        //!ACTION VALIDER
        smsBuilder.setPositiveButton("Valider", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String smsenvoi = editInput.getText().toString().toLowerCase();
                //AJOUTE LE TYPE DANS LA LISTE
                modifXML.ajouteType(smsenvoi);
                Dialogue.ShowSimpleDialog("Information", "Type : '" + smsenvoi + "' ajouté.\nPour actualiser la liste fermer les FORMULES puis redémarrer.", R.drawable.sign_info_icon, context, handler, null, null);
            }
        });
        smsBuilder.show();
    }
    /**
     * Offers four choices as radio buttons. OK sets the VariableGeneral first-start flag of each
     * checked button and starts that button's activity; with none checked, OK only closes the
     * dialog.
     */
    private void fragmentNouvelleFormule() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Ajouter/Calculer une nouvelle formule");

        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.addformule_fragment, null);
        final RadioButton radio_formule = (RadioButton) dialogView.findViewById(R.id.radio_formule);
        final RadioButton radio_deversoirU = (RadioButton) dialogView.findViewById(R.id.radio_deversoir_U);
        final RadioButton radio_deversoirV = (RadioButton) dialogView.findViewById(R.id.radio_deversoir_V);
        final RadioButton radio_importerXML = (RadioButton) dialogView.findViewById(R.id.radio_importer);
        final TextView sousTitre = (TextView) dialogView.findViewById(R.id.sousTitre);
        sousTitre.setText("...");

        builder.setView(dialogView);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //ONGLET CALCULER FORMULE
                try {
                    dialog.dismiss();
                    // These are independent ifs, not an else-if chain, so each checked button
                    // launches its own activity.
                    if (radio_formule.isChecked()) {
                        VariableGeneral.premierDemarrageAddFormuleActivity = true;
                        Intent intent = new Intent(FormuleActivity.this, AddFormuleActivity.class);
                        // Only AddFormuleActivity receives an extra: 'id' set to 'FORMULE'.
                        intent.putExtra("id","FORMULE");
                        startActivity(intent);
                    }
                    //ONGLETS DEVERSOIRS
                    if (radio_deversoirU.isChecked()) {
                        VariableGeneral.premierDemarrageDeversoirU = true;
                        Intent intent = new Intent(FormuleActivity.this, DeversoirUActivity.class);
                        startActivity(intent);
                    }
                    if (radio_deversoirV.isChecked()) {
                        VariableGeneral.premierDemarrageDeversoirV = true;
                        Intent intent = new Intent(FormuleActivity.this, DeversoirVActivity.class);
                        startActivity(intent);
                    }
                    //ONGLET IMPORTER XML
                    if (radio_importerXML.isChecked()) {
                        VariableGeneral.premierDemarrageImporterXML = true;
                        Intent intent = new Intent(FormuleActivity.this, ImporterXMLActivity.class);
                        startActivity(intent);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Erreur de saisie !", Toast.LENGTH_LONG).show();
                }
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
    /**
     * Shows the built-in formula at position in modifXML.xmlValues: heights in mm, flow in m3/h,
     * family, type, a readable form of the calcul code and the coefficient lines. Simuler opens
     * SimulationActivity. Partager passes the same coefficient lines to sendEmail, which reads the
     * formula through positionFormule rather than through position.
     */
    private void fragmentInfosFormule(final int position){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("FORMULE = " + modifXML.xmlValues.getFORM_NAME().get(position));

        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.infoformule_fragment, null);
        final TextView hmax = (TextView) dialogView.findViewById(R.id.ValInfosHMAX);
        final TextView hplein = (TextView) dialogView.findViewById(R.id.ValInfosHPLEIN);
        final TextView qmax = (TextView) dialogView.findViewById(R.id.ValInfosQMAX);
        final TextView marque = (TextView) dialogView.findViewById(R.id.ValInfosFAMILLE);
        final TextView type = (TextView) dialogView.findViewById(R.id.ValInfosTYPE);
        final TextView calcul = (TextView) dialogView.findViewById(R.id.ValInfosCALCUL);

        final ListView lst = (ListView) dialogView.findViewById(R.id.infosList);

        final TextView sousTitre = (TextView) dialogView.findViewById(R.id.infosSousTitre);
        final Button simulerBtn = (Button) dialogView.findViewById(R.id.BtnSimulerCalcul);

        sousTitre.setText("");
        // Values are shown as stored text with a unit suffix. Nothing is parsed here, so a
        // non-numeric hmax still displays.
        hmax.setText(modifXML.xmlValues.getFORM_HMAX().get(position) + " mm");
        hplein.setText(modifXML.xmlValues.getFORM_HPLEIN().get(position) + " mm");
        qmax.setText(modifXML.xmlValues.getFORM_QMAX().get(position) + " m3/h");
        marque.setText(modifXML.xmlValues.getFORM_FAMILLE().get(position));
        type.setText(modifXML.xmlValues.getFORM_TYPE().get(position));

        String texteCalcul = modifXML.xmlValues.getFORM_CALCUL().get(position);
        // The three tests run in order, and each can overwrite the previous text: a code
        // containing both '1' and '2', such as '12', ends with the four-term text, and any code
        // containing 'p' ends with the table text. Only the 'p' case leaves the Simuler button as
        // the layout defines it; every other code makes it visible.
        if(texteCalcul.contains("1")){texteCalcul = "Q = K(L+ah)(h+b)^n";}
        if(texteCalcul.contains("2")){texteCalcul = "Q = C1h^N1+C2h^N2+C3h^N3+C4h^N4";}
        if(texteCalcul.contains("p")){texteCalcul = "Q = [tableau de 25 points Hauteur/Débit]";}else{
            simulerBtn.setVisibility(View.VISIBLE);
        }
        calcul.setText(texteCalcul);
        Integer sizeNbCoef = modifXML.xmlValues.sizeListCOEFFICIENT(position);
        // listCOEFFICIENT(position, true) gives the display lines. The Partager listener captures
        // the same array and sends it as lignesCoef.
        String[] myStringArray2 = modifXML.xmlValues.listCOEFFICIENT(position, true);

        myadapter = new ArrayAdapter<>(context, R.layout.infoslistviewer, android.R.id.text1, myStringArray2);
        lst.setAdapter(myadapter);

        // Only the formuleType extra is sent, with a fixed value for built-in formulas; no index
        // travels in the intent.
        simulerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FormuleActivity.this, SimulationActivity.class);
                intent.putExtra("formuleType","isma");
                startActivity(intent);
            }
        });


        builder.setView(dialogView);
        modifXML.xmlValues.getFORM_COEF().get(position).contains("1");
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.setNeutralButton("Partager", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                sendEmail(myStringArray2);
            }
        });

        builder.show();
    }
    /**
     * Same dialog as fragmentInfosFormule, but read from modifUserXML.xmlValues, and the only call
     * passes 0, because that model holds just the file most recently loaded by readUserXmlFile.
     * All fields are read while the dialog is built, so the wanted file must be the loaded one at
     * call time. Simuler sends formuleType 'user', and Partager calls sendEmailUser, which reloads
     * the file at positionFormule.
     */
    private void fragmentInfosFormuleUser(final int position){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("FORMULE = " + modifUserXML.xmlValues.getFORM_NAME().get(position));

        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.infoformule_fragment, null);
        final TextView hmax = (TextView) dialogView.findViewById(R.id.ValInfosHMAX);
        final TextView hplein = (TextView) dialogView.findViewById(R.id.ValInfosHPLEIN);
        final TextView qmax = (TextView) dialogView.findViewById(R.id.ValInfosQMAX);
        final TextView marque = (TextView) dialogView.findViewById(R.id.ValInfosFAMILLE);
        final TextView type = (TextView) dialogView.findViewById(R.id.ValInfosTYPE);
        final TextView calcul = (TextView) dialogView.findViewById(R.id.ValInfosCALCUL);

        final ListView lst = (ListView) dialogView.findViewById(R.id.infosList);

        final TextView sousTitre = (TextView) dialogView.findViewById(R.id.infosSousTitre);
        final Button simulerBtn = (Button) dialogView.findViewById(R.id.BtnSimulerCalcul);

        sousTitre.setText("");
        hmax.setText(modifUserXML.xmlValues.getFORM_HMAX().get(position) + " mm");
        hplein.setText(modifUserXML.xmlValues.getFORM_HPLEIN().get(position) + " mm");
        qmax.setText(modifUserXML.xmlValues.getFORM_QMAX().get(position) + " m3/h");
        marque.setText(modifUserXML.xmlValues.getFORM_FAMILLE().get(position));
        type.setText(modifUserXML.xmlValues.getFORM_TYPE().get(position));

        String texteCalcul = modifUserXML.xmlValues.getFORM_CALCUL().get(position);
        if(texteCalcul.contains("1")){texteCalcul = "Q = K(L+ah)(h+b)^n";}
        if(texteCalcul.contains("2")){texteCalcul = "Q = C1h^N1+C2h^N2+C3h^N3+C4h^N4";}
        if(texteCalcul.contains("p")){texteCalcul = "Q = [tableau de 25 points Hauteur/Débit]";}else{
            simulerBtn.setVisibility(View.VISIBLE);
        }
        calcul.setText(texteCalcul);
        Integer sizeNbCoef = modifUserXML.xmlValues.sizeListCOEFFICIENT(position);
        String[] myStringArray2 = modifUserXML.xmlValues.listCOEFFICIENT(position, true);

        myadapter = new ArrayAdapter<>(context, R.layout.infoslistviewer, android.R.id.text1, myStringArray2);
        lst.setAdapter(myadapter);

        simulerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FormuleActivity.this, SimulationActivity.class);
                intent.putExtra("formuleType","user");
                startActivity(intent);
            }
        });


        builder.setView(dialogView);
        modifUserXML.xmlValues.getFORM_COEF().get(position).contains("1");
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.setNeutralButton("Partager", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                sendEmailUser(myStringArray2);
            }
        });

        builder.show();
    }
    /**
     * Fills three spinners from LISTE_FAMILLE, LISTE_TYPE and LISTE_CALCUL, each preceded by an
     * empty entry that means no filter on that field. OK passes the three selections to
     * chargeGridViewFormule with filtre false.
     */
    private void fragmentFiltreFormule() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("FILTRE DES FORMULES");

        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.fragment_filtre_formule, null);
        final Spinner spinnerMarque = (Spinner) dialogView.findViewById(R.id.spinnerMarque);
        final Spinner spinnerType = (Spinner) dialogView.findViewById(R.id.spinnerType);
        final Spinner spinnerCalcul = (Spinner) dialogView.findViewById(R.id.spinnerCalcul);

        //LISTE FAMILLE SPINNER
        List<String> categories = new ArrayList<>();
        // Because of this leading '' entry each spinner's adapter is never empty, so a selection
        // exists and getSelectedItem below returns a value.
        categories.add("");
        for (int i=0; i<modifXML.xmlValues.sizeLISTE_FAMILLE(); i++){
            categories.add(modifXML.xmlValues.getStrLISTE_FAMILLE(i));
        }
        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);
        dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerMarque.setAdapter(dataAdapter1);
        //LISTE TYPE D'ECOULEMENT SPINNER
        List<String> categories2 = new ArrayList<>();
        categories2.add("");
        for (int i=0; i<modifXML.xmlValues.sizeLISTE_TYPE(); i++){
            categories2.add(modifXML.xmlValues.getStrLISTE_TYPE(i));
        }
        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories2);
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerType.setAdapter(dataAdapter2);
        //LISTE TYPE FORMULES SPINNER
        List<String> categories3 = new ArrayList<>();
        categories3.add("");
        for (int i=0; i<modifXML.xmlValues.sizeLISTE_CALCUL(); i++){
            categories3.add(modifXML.xmlValues.getStrLISTE_CALCUL(i));
        }
        ArrayAdapter<String> dataAdapter3 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories3);
        dataAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCalcul.setAdapter(dataAdapter3);


        builder.setView(dialogView);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                    // getDataFormule compares the selections with contains, so choosing 'A' as the
                    // family also keeps a family 'AB'.
                    chargeGridViewFormule(false, spinnerMarque.getSelectedItem().toString(), spinnerType.getSelectedItem().toString(), spinnerCalcul.getSelectedItem().toString());
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Erreur de saisie !", Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel reloads the full list, so it also clears a filter applied earlier, not
                // only this dialog's choices.
                chargeGridViewFormule(false, "","","");
                dialog.cancel();
            }
        });

        builder.show();
    }

    //PARTAGE D'UNE FORMULE ISMA
    public void sendEmail(String lignesCoef[]){
        // send email
        Intent email = new Intent(Intent.ACTION_SEND);
        // Builds the shared text for the built-in formula at positionFormule: header fields, then
        // the coefficient lines in lignesCoef, then a height/flow table. Built-in formulas whose coef
        // field contains "1" also get their XML attached.
        email.setType("text/plain");
        // EXTRA_EMAIL holds a single fixed recipient string; the subject line carries the formula
        // name.
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{"destinataire"});
        final String titre = new String("LOGTOOLS-FORMULE : "+ modifXML.xmlValues.getFORM_NAME().get(positionFormule));
        email.putExtra(Intent.EXTRA_SUBJECT, titre);

        // Every field comes from modifXML.xmlValues at positionFormule, so that index must still
        // point at the built-in formula the info dialog showed.
        String msg = "\nTitre = \n\nFormule " + "("+ modifXML.xmlValues.getFORM_ID().get(positionFormule) + "): " + modifXML.xmlValues.getFORM_NAME().get(positionFormule);
        msg += "\nMARQUE= " + modifXML.xmlValues.getFORM_FAMILLE().get(positionFormule);
        msg += "\nTYPE= " + modifXML.xmlValues.getFORM_TYPE().get(positionFormule);
        msg += "\nFORMULE= " + modifXML.xmlValues.getFORM_CALCUL().get(positionFormule);

        msg += "\nHMAX= " + modifXML.xmlValues.getFORM_HMAX().get(positionFormule) + " mm";
        msg += "\nQMAX= " + modifXML.xmlValues.getFORM_QMAX().get(positionFormule) + " m3/h";
        msg += "\nHPLEIN= " + modifXML.xmlValues.getFORM_HPLEIN().get(positionFormule) + " mm";

        msg += "\n\n";
        // The lignesCoef lines are copied as given, one per line, before the computed table.
        for(int i=0; i<lignesCoef.length; i++) {
            msg += lignesCoef[i] + "\n";
        }

        String partageHmm = "";
        String erreurIpr = "";
        // CALCUL DE TABLEAU DE HAUTEUR/DEBIT
        float valCoef = 0;
        float k = 0;
        float l = 0;
        float a = 0;
        float b = 0;
        float n = 0;
        float c1 = 0;
        float n1 = 0;
        float c2 = 0;
        float n2 = 0;
        float c3 = 0;
        float n3 = 0;
        float c4 = 0;
        float n4 = 0;
        float debit = 0;
        float h = 0;

        // Both limits fall back to 500 mm when either value fails to parse. A bad hmax leaves
        // hplein unparsed at 500, and a bad hplein makes the catch reset an already parsed hmax to
        // 500.
        float hmax = 500;
        float hplein = 500;
        try {
            hmax = Float.parseFloat(modifXML.xmlValues.getFORM_HMAX().get(positionFormule));
            hplein = Float.parseFloat(modifXML.xmlValues.getFORM_HPLEIN().get(positionFormule));
        }catch (Exception e){
            hmax = 500;
        }

        // Dispatches on the int form of the calcul code: 1 computes k(l + a h)(h + b)^n, 2
        // computes four power terms, 3 is a point table with no computed rows, and any other value
        // gives an error line.
        switch (modifXML.xmlValues.getFORM_CALCUL(positionFormule)) {
            case 1:
                // Coefficients map by position: entries 0 to 4 fill k, l, a, b and n. Extra
                // entries are ignored and missing ones stay 0. Text that parseFloat cannot read as
                // a number throws NumberFormatException.
                for(int i=0; i< modifXML.xmlValues.sizeListCOEFFICIENT(positionFormule); i++){
                    // The regex keeps digits, ',', '.', '-', '_' and '^' wherever they appear, and
                    // drops everything else before parseFloat. For example, "k = 0.25 m" becomes
                    // "0.25". A decimal comma is read as a point, so "1,5" gives 1.5.
                    String body = XmlValuesModel.texteNombre(modifXML.xmlValues.lireCOEFFICIENT(positionFormule, i));
                    valCoef = Float.parseFloat(body);
                    System.out.println("Coef:" + String.valueOf(valCoef));
                    switch(i){
                        case 0: k = valCoef; break;
                        case 1: l = valCoef; break;
                        case 2: a = valCoef; break;
                        case 3: b = valCoef; break;
                        case 4: n = valCoef; break;
                    }
                }
                partageHmm = "Q(m3/h) = " + String.valueOf(k) + "x(" + String.valueOf(l) + "+" + String.valueOf(a) + "xh)x(" + String.valueOf(b) + "+h)^" + String.valueOf(n) + "\n";

                // The cast applies to hplein before the division, so this is integer division:
                // hplein 505.7 gives 505/10 = 50, and rows run for i = 0 to 50, that is 0 to 500
                // mm in 10 mm steps.
                int iMax = (int) hplein/10;
                for(int i=0; i<=iMax; i++) {
                    // i counts 10 mm steps, so i/100 is the same height in metres: i = 25 is 250
                    // mm, and h = 0.25.
                    h =(float) i / 100;
                    // Example with k = 2, l = 1, a = 0, b = 0 and n = 1.5 at i = 25: 0.25^1.5 =
                    // 0.125, times 1, times 2 gives Q = 0.250 m3/h.
                    debit = (float) Math.pow(h + b, n) * (h * a + l) * k;
                    // Rows up to hmax go into the main table, later rows into erreurIpr, which is
                    // printed after the '--- H > Hmax ---' line. With hmax 300 and hplein 500,
                    // rows 0 to 30 land in the table and rows 31 to 50 after the separator.
                    if (i*10 <= hmax) {
                        // The label appends a literal '0' to i, so i = 7 prints 'H=70mm' and i = 0
                        // prints 'H=00mm'. Locale.US keeps a '.' decimal separator in Q whatever
                        // the device locale.
                        partageHmm += "\n" + "H=" + String.valueOf(i) + "0mm \t\t" + "Q=" + String.format(Locale.US, "%.3f", debit) + " m3/h";
                    }else{
                        erreurIpr += "\n" + "H=" + String.valueOf(i) + "0mm \t\t" + "Q=" + String.format(Locale.US, "%.3f", debit) + " m3/h";
                    }
                }
                break;
            case 2:
                // Entries 0 to 7 fill c1, n1, c2, n2, c3, n3, c4 and n4 in that order. An unset
                // pair stays 0 and adds nothing to Q, since 0 times h^0 is 0.
                for(int i=0; i< modifXML.xmlValues.sizeListCOEFFICIENT(positionFormule); i++){
                    String body = XmlValuesModel.texteNombre(modifXML.xmlValues.lireCOEFFICIENT(positionFormule, i));
                    float coef = Float.parseFloat(body);
                    System.out.println("Coef:" + String.valueOf(coef));

                    switch(i){
                        case 0: c1 = coef; break;
                        case 1: n1 = coef; break;
                        case 2: c2 = coef; break;
                        case 3: n2 = coef; break;
                        case 4: c3 = coef; break;
                        case 5: n3 = coef; break;
                        case 6: c4 = coef; break;
                        case 7: n4 = coef; break;
                    }
                }
                partageHmm = "Q = " + String.valueOf(c1) + "xh^" + String.valueOf(n1) + " + " + String.valueOf(c2) + "xh^" + String.valueOf(n2) + " + " + String.valueOf(c3) + "xh^" + String.valueOf(n3) + " + " + String.valueOf(c4) + "xh^" + String.valueOf(n4) + "\n";

                int iMax2 = (int) hplein/10;
                for(int i=0; i<=iMax2; i++){
                    h = (float) i/100;
                    // Example with c1 = 10, n1 = 2 and the rest 0, at i = 20: h = 0.2, and Q = 10
                    // x 0.04 = 0.400 m3/h.
                    debit = (float) Math.pow(h,n1) * c1 + (float) Math.pow(h,n2) * c2 + (float) Math.pow(h,n3) * c3 + (float) Math.pow(h,n4) * c4;
                    if(i*10 <= hmax){
                        partageHmm += "\n" + "H=" + String.valueOf(i) + "0mm \t\t" + "Q=" + String.format(Locale.US, "%.3f", debit) + " m3/h";
                    }else{
                        erreurIpr += "\n" + "H=" + String.valueOf(i) + "0mm \t\t" + "Q=" + String.format(Locale.US, "%.3f", debit) + " m3/h";
                    }
                }
                break;
            // A point table gives no computed rows, so erreurIpr stays empty and only this label
            // appears before the separator.
            case 3:
                partageHmm = "Tableau de points Hauteur/Débit";
                break;
            default: partageHmm = "Erreur de lecture de la formule !"; break;
        }

        // The separator line is always added, even when every row fitted under hmax and erreurIpr
        // is empty.
        msg += "\n" + partageHmm + "\n--- H > Hmax ---" + erreurIpr;
        email.putExtra(Intent.EXTRA_TEXT, msg);

        if(modifXML.xmlValues.getFORM_COEF().get(positionFormule).contains("1")){
            // A generation error is shown and the share stops, rather than attach a stale file.
            try {
                //GENERATE XML EXPORTER
                GenerateXMLPartager();
            }catch (Exception e){
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Erreur de création du fichier XML !", Toast.LENGTH_LONG).show();
                return;
            }
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context.getApplicationContext(), "com.isma.logtools.fileprovider", new File(String.valueOf(myFileXmlPartager)));
            } else {
                uri = Uri.fromFile(new File(String.valueOf(myFileXmlPartager)));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // setFlags replaces any flags already on the intent. The read grant lets the
                // chosen app open the content URI.
                email.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // EXTRA_STREAM carries the attachment alongside the text in EXTRA_TEXT.
            email.putExtra(Intent.EXTRA_STREAM, uri);
        }
        // The chooser asks the user to pick the sharing app.
        startActivity(Intent.createChooser(email, "Partage en cours..."));
    }
    /**
     * Builds the same text body and flow table as sendEmail, but for the user file at index
     * positionFormule; every value is read at index 0 of modifUserXML.xmlValues.
     */
    public void sendEmailUser(String lignesCoef[]){
        // send email
        readUserXmlFile(2,positionFormule);
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("text/plain");
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{"destinataire"});
        final String titre = new String("LOGTOOLS-FORMULE : "+ modifUserXML.xmlValues.getFORM_NAME().get(0));
        email.putExtra(Intent.EXTRA_SUBJECT, titre);

        String msg = "\nTitre = \n\nFormule " + "("+ modifUserXML.xmlValues.getFORM_ID().get(0) + "): " + modifUserXML.xmlValues.getFORM_NAME().get(0);
        msg += "\nMARQUE= " + modifUserXML.xmlValues.getFORM_FAMILLE().get(0);
        msg += "\nTYPE= " + modifUserXML.xmlValues.getFORM_TYPE().get(0);
        msg += "\nFORMULE= " + modifUserXML.xmlValues.getFORM_CALCUL().get(0);

        msg += "\nHMAX= " + modifUserXML.xmlValues.getFORM_HMAX().get(0) + " mm";
        msg += "\nQMAX= " + modifUserXML.xmlValues.getFORM_QMAX().get(0) + " m3/h";
        msg += "\nHPLEIN= " + modifUserXML.xmlValues.getFORM_HPLEIN().get(0) + " mm";

        msg += "\n\n";
        for(int i=0; i<lignesCoef.length; i++) {
            msg += lignesCoef[i] + "\n";
        }

        String partageHmm = "";
        String erreurIpr = "";
        // CALCUL DE TABLEAU DE HAUTEUR/DEBIT
        float valCoef = 0;
        float k = 0;
        float l = 0;
        float a = 0;
        float b = 0;
        float n = 0;
        float c1 = 0;
        float n1 = 0;
        float c2 = 0;
        float n2 = 0;
        float c3 = 0;
        float n3 = 0;
        float c4 = 0;
        float n4 = 0;
        float debit = 0;
        float h = 0;

        // As in sendEmail, a parse failure on either value leaves both limits at 500 mm.
        float hmax = 500;
        float hplein = 500;
        try {
            hmax = Float.parseFloat(modifUserXML.xmlValues.getFORM_HMAX().get(0));
            hplein = Float.parseFloat(modifUserXML.xmlValues.getFORM_HPLEIN().get(0));
        }catch (Exception e){
            hmax = 500;
        }

        // Same dispatch and coefficient mapping as in sendEmail, applied to index 0 of the user
        // model.
        switch (modifUserXML.xmlValues.getFORM_CALCUL(0)) {
            case 1:
                for(int i=0; i< modifUserXML.xmlValues.sizeListCOEFFICIENT(0); i++){
                    String body = XmlValuesModel.texteNombre(modifUserXML.xmlValues.lireCOEFFICIENT(0, i));
                    valCoef = Float.parseFloat(body);
                    System.out.println("Coef:" + String.valueOf(valCoef));
                    switch(i){
                        case 0: k = valCoef; break;
                        case 1: l = valCoef; break;
                        case 2: a = valCoef; break;
                        case 3: b = valCoef; break;
                        case 4: n = valCoef; break;
                    }
                }
                partageHmm = "Q(m3/h) = " + String.valueOf(k) + "x(" + String.valueOf(l) + "+" + String.valueOf(a) + "xh)x(" + String.valueOf(b) + "+h)^" + String.valueOf(n) + "\n";

                // Same integer division as in sendEmail: rows run from 0 to (int) hplein / 10, 10
                // mm apart.
                int iMax = (int) hplein/10;
                for(int i=0; i<=iMax; i++) {
                    h =(float) i / 100;
                    debit = (float) Math.pow(h + b, n) * (h * a + l) * k;
                    if (i*10 <= hmax) {
                        partageHmm += "\n" + "H=" + String.valueOf(i) + "0mm \t\t" + "Q=" + String.format(Locale.US, "%.3f", debit) + " m3/h";
                    }else{
                        erreurIpr += "\n" + "H=" + String.valueOf(i) + "0mm \t\t" + "Q=" + String.format(Locale.US, "%.3f", debit) + " m3/h";
                    }
                }
                break;
            case 2:
                for(int i=0; i< modifUserXML.xmlValues.sizeListCOEFFICIENT(0); i++){
                    String body = XmlValuesModel.texteNombre(modifUserXML.xmlValues.lireCOEFFICIENT(0, i));
                    float coef = Float.parseFloat(body);
                    System.out.println("Coef:" + String.valueOf(coef));

                    switch(i){
                        case 0: c1 = coef; break;
                        case 1: n1 = coef; break;
                        case 2: c2 = coef; break;
                        case 3: n2 = coef; break;
                        case 4: c3 = coef; break;
                        case 5: n3 = coef; break;
                        case 6: c4 = coef; break;
                        case 7: n4 = coef; break;
                    }
                }
                partageHmm = "Q = " + String.valueOf(c1) + "xh^" + String.valueOf(n1) + " + " + String.valueOf(c2) + "xh^" + String.valueOf(n2) + " + " + String.valueOf(c3) + "xh^" + String.valueOf(n3) + " + " + String.valueOf(c4) + "xh^" + String.valueOf(n4) + "\n";

                int iMax2 = (int) hplein/10;
                for(int i=0; i<=iMax2; i++){
                    h = (float) i/100;
                    debit = (float) Math.pow(h,n1) * c1 + (float) Math.pow(h,n2) * c2 + (float) Math.pow(h,n3) * c3 + (float) Math.pow(h,n4) * c4;
                    if(i*10 <= hmax){
                        partageHmm += "\n" + "H=" + String.valueOf(i) + "0mm \t\t" + "Q=" + String.format(Locale.US, "%.3f", debit) + " m3/h";
                    }else{
                        erreurIpr += "\n" + "H=" + String.valueOf(i) + "0mm \t\t" + "Q=" + String.format(Locale.US, "%.3f", debit) + " m3/h";
                    }
                }
                break;
            case 3:
                partageHmm = "Tableau de points Hauteur/Débit";
                break;
            default: partageHmm = "Erreur de lecture de la formule !"; break;
        }

        msg += "\n" + partageHmm + "\n--- H > Hmax ---" + erreurIpr;
        email.putExtra(Intent.EXTRA_TEXT, msg);

            // Unlike sendEmail, the XML is always generated and attached for user formulas; a
            // generation error is shown and the share stops.
            try {
                //GENERATE XML EXPORTER
                GenerateXMLUserPartager();
            }catch (Exception e){
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Erreur de création du fichier XML !", Toast.LENGTH_LONG).show();
                return;
            }
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context.getApplicationContext(), "com.isma.logtools.fileprovider", new File(String.valueOf(myFileXmlPartager)));
            } else {
                uri = Uri.fromFile(new File(String.valueOf(myFileXmlPartager)));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                email.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            email.putExtra(Intent.EXTRA_STREAM, uri);

        startActivity(Intent.createChooser(email, "Partage en cours..."));
    }

    //GENERATE NEW XML FOR EXPORT FORMULE
    private void GenerateXMLPartager() throws Exception{
        // Builds a file name from the formula name by trimming it and deleting '/', apostrophes,
        // ':', '<', '>' and '|'. For example, ' ABC / 1:2 ' becomes 'ABC  12'. The file goes into
        // Downloads under that name plus '.xml' and replaces any earlier export with the same
        // name.
        String myFileName = modifXML.xmlValues.getFORM_NAME().get(positionFormule).trim().replaceAll("/","").replaceAll("'","").replaceAll(":","").replaceAll("<","").replaceAll(">","").replaceAll("\\|","");
            // The static path is replaced here; sendEmail reads it right after this method returns
            // to build the attachment URI.
            myFileXmlPartager = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + myFileName + ".xml";
        File myFile = new File(String.valueOf(myFileXmlPartager));
        // A failed createNewFile is only printed; the FileWriter below still creates the file when
        // the directory is writable.
        if (!myFile.exists()) {
            try {
                myFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            System.out.println("CreateFile:notExist:" + myFile.toString());
        }
        //SQUELETTE XML VIDE
        try {
            // Overwrites the file (append false) with an empty login/form skeleton, so each export
            // holds only the one formula added below; SAXBuilder then parses that skeleton back.
            FileWriter fw = new FileWriter(myFile, false);
            fw.write("<login><form></form></login>");
            fw.flush();
            fw.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        //WRITE XML
        SAXBuilder builder = new SAXBuilder();
        File xmlFile     = new File(String.valueOf(myFileXmlPartager));
        // If the file holds no parsable XML, build throws. The exception leaves this method, and
        // sendEmail then shows a toast and stops.
        Document document = builder.build(xmlFile);
        Element racine   = document.getRootElement();
        Element FORM     = racine.getChild("form");
        // The formule element receives the header fields in this order: id, famille, type, calcul,
        // name, hmax, qmax and hplein, followed by the coef element.
        Element parent   = new Element("formule");

        parent.addContent(new Element("id").setText(modifXML.xmlValues.getFORM_ID().get(positionFormule)));
        parent.addContent(new Element("famille").setText(modifXML.xmlValues.getFORM_FAMILLE().get(positionFormule)));
        parent.addContent(new Element("type").setText(modifXML.xmlValues.getFORM_TYPE().get(positionFormule)));
        parent.addContent(new Element("calcul").setText(modifXML.xmlValues.getFORM_CALCUL().get(positionFormule)));
        parent.addContent(new Element("name").setText(modifXML.xmlValues.getFORM_NAME().get(positionFormule)));
        parent.addContent(new Element("hmax").setText(modifXML.xmlValues.getFORM_HMAX().get(positionFormule)));
        parent.addContent(new Element("qmax").setText(modifXML.xmlValues.getFORM_QMAX().get(positionFormule)));
        parent.addContent(new Element("hplein").setText(modifXML.xmlValues.getFORM_HPLEIN().get(positionFormule)));

        Element parent2   = new Element("coef");
        parent2.setAttribute("open", "1");

        // ---------------DEBUT COEFFICIENT----------------
        switch (modifXML.xmlValues.getFORM_CALCUL(positionFormule)) {
            case 1:
                parent2.addContent(new Element("k").setText(modifXML.xmlValues.lireCOEFFICIENT(positionFormule, 0)));
                parent2.addContent(new Element("l").setText(modifXML.xmlValues.lireCOEFFICIENT(positionFormule, 1)));
                parent2.addContent(new Element("a").setText(modifXML.xmlValues.lireCOEFFICIENT(positionFormule, 2)));
                parent2.addContent(new Element("b").setText(modifXML.xmlValues.lireCOEFFICIENT(positionFormule, 3)));
                parent2.addContent(new Element("n").setText(modifXML.xmlValues.lireCOEFFICIENT(positionFormule, 4)));
                break;
            case 2:
                parent2.addContent(new Element("c1").setText(modifXML.xmlValues.lireCOEFFICIENT(positionFormule, 0)));
                parent2.addContent(new Element("n1").setText(modifXML.xmlValues.lireCOEFFICIENT(positionFormule, 1)));
                parent2.addContent(new Element("c2").setText(modifXML.xmlValues.lireCOEFFICIENT(positionFormule, 2)));
                parent2.addContent(new Element("n2").setText(modifXML.xmlValues.lireCOEFFICIENT(positionFormule, 3)));
                parent2.addContent(new Element("c3").setText(modifXML.xmlValues.lireCOEFFICIENT(positionFormule, 4)));
                parent2.addContent(new Element("n3").setText(modifXML.xmlValues.lireCOEFFICIENT(positionFormule, 5)));
                parent2.addContent(new Element("c4").setText(modifXML.xmlValues.lireCOEFFICIENT(positionFormule, 6)));
                parent2.addContent(new Element("n4").setText(modifXML.xmlValues.lireCOEFFICIENT(positionFormule, 7)));
                break;
            case 3:
                String tmp[];
                for(int i=0; i< modifXML.xmlValues.sizeListCOEFFICIENT(positionFormule); i++) {
                    String body = modifXML.xmlValues.lireCOEFFICIENT(positionFormule, i).replaceAll("[^0-9_^,_^._^-]", "");
                    System.out.println("PPP.Coef:" + body);
                    tmp = modifXML.xmlValues.lireCOEFFICIENT(positionFormule, i).split(";");
                    if (i == 0) {
                        // The first point entry is stored as pth and each later one as ptq, with
                        // the raw entry text copied as is.
                        parent2.addContent(new Element("pth").setText(modifXML.xmlValues.lireCOEFFICIENT(positionFormule,i)));
                    } else {
                        parent2.addContent(new Element("ptq").setText(modifXML.xmlValues.lireCOEFFICIENT(positionFormule,i)));
                    }
                }
                break;
        }
        // coef goes inside formule, and formule goes inside the skeleton's form element, giving
        // login > form > formule > coef.
        parent.addContent(parent2);
        //INSERTION NOUVEAU PARENT DANS CHILD DE L'ENFANT
        FORM.addContent(parent);
        // -------------------Fin COEFFICIENT------------------

        // PRINT and SAVE
        document.setContent(racine);
        XMLOutputter sortie = new XMLOutputter(Format.getPrettyFormat());
        // The document is written back over the same path with pretty formatting;
        // try-with-resources closes the stream. It is then printed to System.out as well.
        try (FileOutputStream flux = new FileOutputStream(String.valueOf(myFileXmlPartager))) {sortie.output(document, flux);}
        sortie.output(document,System.out);
        System.out.println("--->PARTAGER:" + myFileXmlPartager);

    }
    /**
     * Same export as GenerateXMLPartager, but every value comes from index 0 of
     * modifUserXML.xmlValues, so the file to export must be the loaded one; sendEmailUser loads it
     * just before calling this.
     */
    private void GenerateXMLUserPartager() throws Exception{
        String myFileName = modifUserXML.xmlValues.getFORM_NAME().get(0).trim().replaceAll("/","").replaceAll("'","").replaceAll(":","").replaceAll("<","").replaceAll(">","").replaceAll("\\|","");
        myFileXmlPartager = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + myFileName + ".xml";
        File myFile = new File(String.valueOf(myFileXmlPartager));
        if (!myFile.exists()) {
            try {
                myFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            System.out.println("CreateFile:notExist:" + myFile.toString());
        }
        //SQUELETTE XML VIDE
        try {
            FileWriter fw = new FileWriter(myFile, false);
            fw.write("<login><form></form></login>");
            fw.flush();
            fw.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        //WRITE XML
        SAXBuilder builder = new SAXBuilder();
        File xmlFile     = new File(String.valueOf(myFileXmlPartager));
        Document document = builder.build(xmlFile);
        Element racine   = document.getRootElement();
        Element FORM     = racine.getChild("form");
        Element parent   = new Element("formule");

        parent.addContent(new Element("id").setText(modifUserXML.xmlValues.getFORM_ID().get(0)));
        parent.addContent(new Element("famille").setText(modifUserXML.xmlValues.getFORM_FAMILLE().get(0)));
        parent.addContent(new Element("type").setText(modifUserXML.xmlValues.getFORM_TYPE().get(0)));
        parent.addContent(new Element("calcul").setText(modifUserXML.xmlValues.getFORM_CALCUL().get(0)));
        parent.addContent(new Element("name").setText(modifUserXML.xmlValues.getFORM_NAME().get(0)));
        parent.addContent(new Element("hmax").setText(modifUserXML.xmlValues.getFORM_HMAX().get(0)));
        parent.addContent(new Element("qmax").setText(modifUserXML.xmlValues.getFORM_QMAX().get(0)));
        parent.addContent(new Element("hplein").setText(modifUserXML.xmlValues.getFORM_HPLEIN().get(0)));

        Element parent2   = new Element("coef");
        parent2.setAttribute("open", "1");

        // ---------------DEBUT COEFFICIENT----------------
        switch (modifUserXML.xmlValues.getFORM_CALCUL(0)) {
            case 1:
                parent2.addContent(new Element("k").setText(modifUserXML.xmlValues.lireCOEFFICIENT(0, 0)));
                parent2.addContent(new Element("l").setText(modifUserXML.xmlValues.lireCOEFFICIENT(0, 1)));
                parent2.addContent(new Element("a").setText(modifUserXML.xmlValues.lireCOEFFICIENT(0, 2)));
                parent2.addContent(new Element("b").setText(modifUserXML.xmlValues.lireCOEFFICIENT(0, 3)));
                parent2.addContent(new Element("n").setText(modifUserXML.xmlValues.lireCOEFFICIENT(0, 4)));
                break;
            case 2:
                parent2.addContent(new Element("c1").setText(modifUserXML.xmlValues.lireCOEFFICIENT(0, 0)));
                parent2.addContent(new Element("n1").setText(modifUserXML.xmlValues.lireCOEFFICIENT(0, 1)));
                parent2.addContent(new Element("c2").setText(modifUserXML.xmlValues.lireCOEFFICIENT(0, 2)));
                parent2.addContent(new Element("n2").setText(modifUserXML.xmlValues.lireCOEFFICIENT(0, 3)));
                parent2.addContent(new Element("c3").setText(modifUserXML.xmlValues.lireCOEFFICIENT(0, 4)));
                parent2.addContent(new Element("n3").setText(modifUserXML.xmlValues.lireCOEFFICIENT(0, 5)));
                parent2.addContent(new Element("c4").setText(modifUserXML.xmlValues.lireCOEFFICIENT(0, 6)));
                parent2.addContent(new Element("n4").setText(modifUserXML.xmlValues.lireCOEFFICIENT(0, 7)));
                break;
            case 3:
                String tmp[];
                for(int i=0; i< modifUserXML.xmlValues.sizeListCOEFFICIENT(0); i++) {
                    String body = modifUserXML.xmlValues.lireCOEFFICIENT(0, i).replaceAll("[^0-9_^,_^._^-]", "");
                    System.out.println("PPP.Coef:" + body);
                    tmp = modifUserXML.xmlValues.lireCOEFFICIENT(0, i).split(";");
                    if (i == 0) {
                        parent2.addContent(new Element("pth").setText(modifUserXML.xmlValues.lireCOEFFICIENT(0,i)));
                    } else {
                        parent2.addContent(new Element("ptq").setText(modifUserXML.xmlValues.lireCOEFFICIENT(0,i)));
                    }
                }
                break;
        }
        parent.addContent(parent2);
        //INSERTION NOUVEAU PARENT DANS CHILD DE L'ENFANT
        FORM.addContent(parent);
        // -------------------Fin COEFFICIENT------------------

        // PRINT and SAVE
        document.setContent(racine);
        XMLOutputter sortie = new XMLOutputter(Format.getPrettyFormat());
        try (FileOutputStream flux = new FileOutputStream(String.valueOf(myFileXmlPartager))) {sortie.output(document, flux);}
        sortie.output(document,System.out);
        System.out.println("--->PARTAGER:" + myFileXmlPartager);

    }

    /**
     * Same ordering as getDataFormule, user files first and then built-ins, but the filter is on
     * the name only. rechercheNom must already be uppercased with Locale.FRANCE, because names are
     * uppercased that way before contains. An empty rechercheNom keeps every formula.
     */
    public ArrayList<FormuleItem> getDataFormuleFiltrer(String rechercheNom) {
        ArrayList<FormuleItem> imageItems = new ArrayList<>();

        // As in getDataFormule, each user file is read twice: once while counting and once in the
        // loop.
        int nbUserFormule =  Integer.valueOf(readUserXmlFile(0,0)); //0 FOR COUNT NUM FILE
        for(int i=0; i<nbUserFormule; i++){
            readUserXmlFile(2,i); //2 FOR READ FILE
            if(rechercheNom.length()>0){
                // Example: typing 'abc' sends 'ABC', which matches a formula named 'Abc 12',
                // because its name is uppercased here as well.
                if(modifUserXML.xmlValues.getFORM_NAME().get(0).toUpperCase(Locale.FRANCE).contains(rechercheNom)){
                    imageItems.add(new FormuleItem(modifUserXML.xmlValues.getFORM_FAMILLE().get(0), modifUserXML.xmlValues.getFORM_TYPE().get(0), modifUserXML.xmlValues.getFORM_CALCUL().get(0), modifUserXML.xmlValues.getFORM_NAME().get(0)));
                }
            }else{
                imageItems.add(new FormuleItem(modifUserXML.xmlValues.getFORM_FAMILLE().get(0), modifUserXML.xmlValues.getFORM_TYPE().get(0), modifUserXML.xmlValues.getFORM_CALCUL().get(0), modifUserXML.xmlValues.getFORM_NAME().get(0)));
            }
        }
        // Built-in formulas are bounded by sizeCOEFFICIENT here, as in getDataFormule.
        Integer nbFormule = modifXML.xmlValues.sizeCOEFFICIENT();
        for(int i=0; i<nbFormule; i++){
            if(rechercheNom.length()>0){
                if(modifXML.xmlValues.getFORM_NAME().get(i).toUpperCase(Locale.FRANCE).contains(rechercheNom)){
                    imageItems.add(new FormuleItem(modifXML.xmlValues.getFORM_FAMILLE().get(i), modifXML.xmlValues.getFORM_TYPE().get(i), modifXML.xmlValues.getFORM_CALCUL().get(i), modifXML.xmlValues.getFORM_NAME().get(i)));
                }
            }else{
                imageItems.add(new FormuleItem(modifXML.xmlValues.getFORM_FAMILLE().get(i), modifXML.xmlValues.getFORM_TYPE().get(i), modifXML.xmlValues.getFORM_CALCUL().get(i), modifXML.xmlValues.getFORM_NAME().get(i)));
            }
        }
        return imageItems;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_formule, menu);
        // Returning true makes the inflated menu show.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
            onBackPressed(); return true;
        case R.id.action_aide:
            Toast.makeText(getApplicationContext(),"Aide...",Toast.LENGTH_SHORT).show();
            return true;
        case R.id.menu_filtre_formule:
            fragmentFiltreFormule();
            return true;
        case R.id.menu_outils_formule:
            fragmentNouvelleFormule();
            return true;
        case R.id.action_entetes:
            diplayEntete();
            return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    void showDialog() {
        // getFragmentManager returns the platform fragment manager, not the support one, so the
        // dialog is shown through the platform fragment API under the tag 'dialog'.
        MyDialogFragment newFragment = MyDialogFragment.newInstance();
        newFragment.show(getFragmentManager(), "dialog");
    }

    /**
     * Runs the same two loading calls as onCreate, but failures are only printed, not shown. It
     * then rebuilds the grid with no filter and confirms with a toast, so any active search or
     * spinner filter is dropped.
     */
    public void rechargeListeDesFormules(){
        try {
            modifXML lecture = new modifXML();
            lecture.main(null);
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            //LECTURE DU FICHIER XML
            modifXML  pouet = new modifXML ();
            pouet.readerXML();
        }catch (Exception e){
            e.printStackTrace();
        }
        chargeGridViewFormule(false, "","","");
        Toast.makeText(FormuleActivity.this,  "Liste des FORMULES rechargées", Toast.LENGTH_SHORT).show();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The grid view is looked up again and given focus in touch mode, so the grid, rather than
        // the search field that chargeGridViewFormule expands, holds focus when the screen
        // returns.
        gridViewFormule = (GridView) findViewById(R.id.gridViewFormule);
        gridViewFormule.setFocusableInTouchMode(true);
        gridViewFormule.requestFocus();
    }

    @Override
    protected void onRestart() {
        // Runs when the activity comes back after being stopped, for example after an activity
        // started from fragmentNouvelleFormule or from an info dialog finishes, so the grid is
        // rebuilt from freshly loaded data.
        super.onRestart();
        rechargeListeDesFormules();
    }
}
