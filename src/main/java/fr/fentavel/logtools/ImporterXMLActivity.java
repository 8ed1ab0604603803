/*
 * Lists the .xml formula files in one of two external-storage folders, the UTILISATEUR_XML
 * documents folder or the public Downloads folder, and lets the user open, delete or upload a
 * chosen file. onCreate picks the folder, then chargeListeFichier fills the list and wires its
 * click handlers. A tap opens fragmentFichierXml, which either hands the file to modifUserXML and
 * AddFormuleActivity or, from UTILISATEUR_XML only, starts exporter. The upload runs in CallAPI
 * while a thread started by viewProgress polls the shared VariableGeneral.CntProgress,
 * StopProgress and MessProgress fields and the static reponseHttp. Static fields carry the current
 * folder, file and folder kind across handlers and across recreate().
 */
package fr.fentavel.logtools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Most of the screen's state is held in static fields, so it outlives the instance when
 * restartActivity recreates the activity.
 */
public class ImporterXMLActivity extends AppCompatActivity {

    /**
     * Assigned by viewProgress before its background thread starts, so each export replaces the
     * previous dialog reference that the thread updates and dismisses.
     */
    private static ProgressDialog progress;

    /**
     * Folder currently listed. The two buttons reassign it, onCreate resets it on a first start,
     * and a list entry containing "/" appends a subfolder to it. Every path built for listing,
     * deleting and error messages starts from it.
     */
    private static String myFileXmlUser = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)+"/LOGISMA_VP/UTILISATEUR_XML";

    public static String mCurrentFichier;
    /**
     * Set by chargeListeFichier to the listed folder; the item click handler prefixes it to the
     * tapped name to build nomDuFichierActuel.
     */
    public static File mCurrentFile;
    public static ListView myListView;

    /**
     * Body of the last server reply. exporter clears it, CallAPI fills it, and the progress thread
     * reads it after closing the dialog: empty shows nothing, text containing "succès" gives an
     * info dialog, anything else an error dialog.
     */
    private static String reponseHttp = "";
    /**
     * Path of the tapped file, built as folder + "/" + name, for example
     * ".../UTILISATEUR_XML/A.xml". afficheXML, exporter, CallAPI and renommerParamOpenXmlFile all
     * read it.
     */
    public static String nomDuFichierActuel = "";

    /**
     * True while UTILISATEUR_XML is listed. It selects the title text and, in fragmentFichierXml,
     * both greys out and guards the export choice.
     */
    public static boolean dossierUtilisateurXmlActif = true;
    /**
     * Two icon ids passed to the list adapter together with the file names.
     */
    Integer[] imgid = {R.drawable.smartphone48, R.drawable.web48};
    /**
     * Passed to every Dialogue call, including those made from the progress thread; it is created
     * on the thread that builds the activity.
     */
    private Handler handler = new Handler();
    /**
     * The field initializer captures the activity itself, so dialogs raised from worker threads
     * still get an activity context.
     */
    private Context context = ImporterXMLActivity.this;

    private String Newligne = System.getProperty("line.separator");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_importer_xml);
        // The toolbar becomes the action bar so that getSupportActionBar below is non-null and the
        // home arrow reaches onOptionsItemSelected.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarIXA);
        setSupportActionBar(toolbar);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab_IXA);
        // Reloads the list from the current folder. Any exception from chargeListeFichier, for
        // example when listFiles returns null for a folder that cannot be read, ends in the error
        // dialog naming myFileXmlUser.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Rechargement la liste des fichiers de formules .XML", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                try {
                    chargeListeFichier();
                } catch (Exception e) {
                    Dialogue.ShowSimpleDialog("Erreur de lecture du dossier",myFileXmlUser + Newligne + "N'existe pas !", R.drawable.sign_info_icon, context, handler, null, null);
                }
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Locks the orientation to the one in use at creation, so later turning the device does
        // not rotate this screen.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        TextView txtdossier = (TextView) findViewById(R.id.TextIxaImporter);
        // Opened from Formules, the screen lists UTILISATEUR_XML. Recreated by restartActivity(),
        // it keeps the folder chosen before.
        if (VariableGeneral.premierDemarrageImporterXML) {
            myFileXmlUser = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)+"/LOGISMA_VP/UTILISATEUR_XML";
            dossierUtilisateurXmlActif = true;
            VariableGeneral.premierDemarrageImporterXML = false;
        }
        // After a recreate() the flag still holds the folder kind chosen before, so the title
        // matches the folder being listed.
        txtdossier.setText(dossierUtilisateurXmlActif ? "IMPORTER DES FORMULES\nDOSSIER UTILISATEUR_XML" : "IMPORTER DES FORMULES .XML\nDOSSIER TELECHARGEMENT");
        try {
            chargeListeFichier();
        } catch (Exception e) {
            Dialogue.ShowSimpleDialog("Erreur de lecture du dossier",myFileXmlUser + Newligne + "N'existe pas !", R.drawable.sign_info_icon, context, handler, null, null);
        }

        // Switches to the public Downloads folder; concatenating "" turns the File into its path
        // string. Clearing the flag disables export for files listed from there.
        Button btn_download = (Button)findViewById(R.id.Btn_IXA_Download);
        btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myFileXmlUser = Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DOWNLOADS ) + "";
                TextView txtdossier = (TextView)findViewById(R.id.TextIxaImporter);
                txtdossier.setText("IMPORTER DES FORMULES .XML\nDOSSIER TELECHARGEMENT");
                dossierUtilisateurXmlActif = false;
                try {
                    chargeListeFichier();
                } catch (Exception e) {
                    Dialogue.ShowSimpleDialog("Erreur de lecture du dossier",myFileXmlUser + Newligne + "N'existe pas !", R.drawable.sign_info_icon, context, handler, null, null);
                }
            }
        });

        // Restores the UTILISATEUR_XML path and the flag, which re-enables export.
        Button btn_utilisateur = (Button)findViewById(R.id.Btn_IXA_User_Xml);
        btn_utilisateur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myFileXmlUser = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)+"/LOGISMA_VP/UTILISATEUR_XML";
                TextView txtdossier = (TextView)findViewById(R.id.TextIxaImporter);
                txtdossier.setText("IMPORTER DES FORMULES\nDOSSIER UTILISATEUR_XML");
                dossierUtilisateurXmlActif = true;
                try {
                    chargeListeFichier();
                } catch (Exception e) {
                    Dialogue.ShowSimpleDialog("Erreur de lecture du dossier",myFileXmlUser + Newligne + "N'existe pas !", R.drawable.sign_info_icon, context, handler, null, null);
                }
            }
        });
    }


    /**
     * Shows a modal progress dialog and starts a thread that advances VariableGeneral.CntProgress
     * by one each second until it reaches 100. CallAPI jumps the counter forward, so the dialog
     * closes about 5 s after a reply (95) or about 10 s after a network failure (90). With no
     * jumps it closes after roughly 100 s. The stop button (StopProgress) ends the thread sooner,
     * and CallAPI sends nothing once it is pressed.
     */
    public void viewProgress(View view, String titre) {
        // prepare for a progress bar dialog
        progress = new ProgressDialog(this);
        progress.setTitle(titre);
        progress.setMessage("Connexion web");
        progress.setProgressNumberFormat("sec");
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setIndeterminate(false);
        // Not cancelable, so the back key does not close it; only the negative button ends the
        // wait early.
        progress.setCancelable(false);
        progress.setProgress(0);
        // Cleared before the dialog shows, so a stop pressed during an earlier export does not end
        // this one at once.
        VariableGeneral.StopProgress = false;

        progress.setButton(ProgressDialog.BUTTON_NEGATIVE,"--> Appuyer ici pour arrêter <--", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only sets the flag: the loop sees it within one second, and CallAPI reads it
                // just before sending the request.
                VariableGeneral.StopProgress = true;
            }
        });

        progress.show();


        // create a thread for updating the progress bar
        Thread background = new Thread () {
            public void run() {
                while (VariableGeneral.CntProgress < 100 && !VariableGeneral.StopProgress) {
                    try {

                        // A value of 95 or more is only reached once CallAPI has its reply, so
                        // from then on the label reports that communication is in progress.
                        if(VariableGeneral.CntProgress >= 95){
                            VariableGeneral.MessProgress = "Communication en cours...";
                        }
                        // Sleeps before updating, so each value shown lags the shared counter by
                        // up to one second.
                        sleep(1000);

                        // update the progress bar
                        progress.setProgress(VariableGeneral.CntProgress);
                        // The number format slot is reused to show the status text instead of a
                        // count.
                        progress.setProgressNumberFormat(VariableGeneral.MessProgress );
                        // Uses the same lock as CallAPI when it jumps the counter to 95 or 90, so
                        // this increment and those jumps do not interleave.
                        synchronized (VariableGeneral.class) { VariableGeneral.CntProgress++; }
                        System.out.println("Http.Cnt = " + VariableGeneral.CntProgress + " -> message : "+VariableGeneral.MessProgress);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // close the progress bar dialog
                progress.dismiss();
                // reponseHttp is still empty when the user stopped before sending or the request
                // failed before a body was read, and then no dialog follows.
                if(reponseHttp.length()>0){
                    if(reponseHttp.contains("succès")){
                        Dialogue.ShowSimpleDialog("Réponse du serveur", reponseHttp, R.drawable.sign_info_icon, context, handler, null, null);
                    }else {
                        Dialogue.ShowSimpleDialog("Erreur d'envoi", reponseHttp, R.drawable.sign_error_icon, context, handler, null, null);
                    }
                }
                // Reset to 0 so the next export starts from zero; exporter sets 0 as well before
                // starting.
                VariableGeneral.CntProgress = 0;
            }
        };
        background.start();
    }


    /**
     * Rewrites the current file in place, turning each <coef open="1"> into <coef open="2">.
     * CallAPI calls it only after a reply containing "succès".
     */
    private void renommerParamOpenXmlFile(){
        File inputFile = new File(String.valueOf(nomDuFichierActuel));

        try {
            BufferedReader br = new BufferedReader(new FileReader(inputFile));
            StringBuffer sb = new StringBuffer();
            String line;
            while ((line = br.readLine()) != null) {
                // Lines without "open" cannot hold the tag; on other lines the replace changes
                // nothing unless the exact tag text is present.
                if (line.contains("open")) {
                    System.out.println("OPEN TROUVE : "+line);
                    line = line.replace("<coef open=\"1\">", "<coef open=\"2\">");
                }
                System.out.println(line);
                sb.append(line);
                // Lines are rejoined with '\n' whatever the original separators were, so the
                // rewritten file always ends with a newline.
                sb.append('\n');
            }
            br.close();
            // Opening the stream truncates the file; the whole content is already in sb and the
            // reader is closed first. getBytes uses the platform default charset.
            FileOutputStream fOut = new FileOutputStream(inputFile);
            fOut.write(sb.toString().getBytes());
            fOut.close();
        } catch (Exception e) {
            System.out.println("Problem reading file.");
        }

    }
    /**
     * Rebuilds the list for myFileXmlUser: creates the folder if it is missing, collects the
     * regular files whose name contains ".xml" in any case, checks each name, sorts, installs the
     * adapter and re-registers the listeners. The buttons, the FAB, onCreate and the delete
     * handler call it.
     */
    private void chargeListeFichier() {

        ArrayList<String> listeFileXmlUser = new ArrayList<>();
        ArrayList<String> listeFileXmlUserBase = new ArrayList<>();
        ArrayList<String> listeDossierXmlUser = new ArrayList<>();
        ListView listView = (ListView) findViewById(R.id.listFichier_IXA);

        File pathExist = new File(myFileXmlUser);
        // mkdirs also creates missing parent folders; its result is not checked, so the listing
        // below can still fail.
        if (!pathExist.exists()) {
            System.out.println("CreateDir:pathExist:"+pathExist.toString());
            pathExist.isDirectory();
            pathExist.mkdirs();
        }

        mCurrentFile = new File(myFileXmlUser);

        // listFiles returns null when the path is not a readable directory; the resulting
        // exception propagates to the caller's catch.
        for (File file : mCurrentFile.listFiles()) {
            if (file.isFile()) {
                String nom = file.getName();
                // A containment test, not a suffix test: "a.xml.bak" is listed as well.
                if(nom.toLowerCase().contains(".xml")){
                    listeFileXmlUserBase.add(nom);
                    listeFileXmlUser.add(nom);
                    System.out.println("--->Fichier liste XML : "+file);
                    // Each listed file is read by verifieNomName, which may show one warning
                    // dialog per mismatching file during a single reload.
                    verifieNomName(String.valueOf(file));
                }
            }
        }

        // Descending natural String order, where uppercase sorts before lowercase: "b.xml",
        // "B.xml", "a.xml" becomes "b.xml", "a.xml", "B.xml".
        Collections.sort(listeFileXmlUser,Collections.reverseOrder());
        Collections.sort(listeFileXmlUserBase,Collections.reverseOrder());

        String[] listFileDossierXmlUser = new String[listeFileXmlUser.size()];
        listFileDossierXmlUser = listeFileXmlUser.toArray(listFileDossierXmlUser);

        customListeImporterFichierXmlAdapter ado = new customListeImporterFichierXmlAdapter(ImporterXMLActivity.this, listFileDossierXmlUser, imgid);

        listView.setAdapter(ado);

        // The same ListView is looked up again; setting the listeners on every reload replaces the
        // previous ones.
        ListView listViewClick = (ListView) findViewById(R.id.listFichier_IXA);
        listViewClick.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selectedFromList = (String) (parent.getItemAtPosition(position));
                // A name without "/" is opened as a file. A name with "/" is appended to the
                // folder path and the activity is recreated, and because
                // premierDemarrageImporterXML is already false, onCreate keeps that path.
                if(!selectedFromList.contains("/")){
                    nomDuFichierActuel = mCurrentFile+"/"+selectedFromList.toString();
                    fragmentFichierXml();
                }else{
                    myFileXmlUser = myFileXmlUser +""+ File.separator + "" + selectedFromList.toString();
                    restartActivity(ImporterXMLActivity.this);
                }
            }
        });

        listViewClick.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                String item = (String) parent.getItemAtPosition(position);
                // After confirmation, deletes the file and then version.isma in the same folder,
                // and finally reloads the list whatever the outcome.
                Dialogue.ShowConfirmationDialog(String.format("Supprimer un fichier"), "Confirmer la suppression du fichier :\n" + item+" ?", R.drawable.sign_question_icon, context, handler, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            File file = new File(myFileXmlUser + "/" + item);
                            if (file.delete()) {
                                // version.isma is deleted only after the chosen file was deleted;
                                // the toast reports failure also when version.isma did not exist.
                                File verFile = new File(myFileXmlUser + "/version.isma");
                                if(verFile.delete()){
                                    Toast.makeText(getApplicationContext(), "Fichier de version UTILISATEUR réinitialisé", Toast.LENGTH_LONG).show();
                                }else{
                                    Toast.makeText(getApplicationContext(), "Erreur de réinitialisation du fichier de version UTILISATEUR !", Toast.LENGTH_LONG).show();
                                }
                                Dialogue.ShowSimpleDialog("Information", "Fichier "+item+" effacé avec succès.", R.drawable.sign_info_icon, context, handler, null, null);
                                System.out.println(verFile.getName() + " is deleted!");
                            } else {
                                System.out.println("Delete operation is failed.");
                                Dialogue.ShowSimpleDialog("Erreur", "Impossible d'effacer le fichier : "+item, R.drawable.sign_info_icon, context, handler, null, null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs even when the delete failed, so the list always reflects the folder
                        // as it now is.
                        try {
                            chargeListeFichier();
                        } catch (Exception e) {
                            Dialogue.ShowSimpleDialog("Erreur de lecture du dossier", myFileXmlUser + Newligne + "N'existe pas !", R.drawable.sign_info_icon, context, handler, null, null);
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(getApplicationContext(), "Suppression annulée !", Toast.LENGTH_LONG).show();
                    }
                });
                // Returning true consumes the long press, so the normal click handler does not
                // also fire.
                return true;
            }
        });
    }

    /**
     * Warns when the file name without ".xml" differs from the text after the first "name" in the
     * file's content.
     */
    private void verifieNomName(String filename) {
        String[] myfile = filename.split("/");
        String sfile = "";
        String text = "";
        // Leaves sfile as the last path segment with every lowercase ".xml" removed, e.g.
        // "/x/UTILISATEUR_XML/A.xml" gives "A". An upper-case "A.XML" keeps its extension and
        // never matches.
        for(int i=0; i<myfile.length; i++){
            sfile = myfile[i].replace(".xml","");
        }
        try {

            FileInputStream fis = new FileInputStream(new File(filename));
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line + System.getProperty("line.separator"));
            }
            fis.close();
            String contenu = sb.toString();
            // Splits on the first "name" anywhere in the content. For "<f>\n<name>A</name>", piece
            // [1] is ">A</"; dropping ">" and then "</" gives "A".
            if(contenu.contains("<name>")){
                text = contenu.split("name")[1].replace(">","").replace("</","").replace("\n", "");
            }
            bufferedReader.close();

        } catch (FileNotFoundException e) {
            System.out.println("--->Fichier liste XML : " + e.getMessage());
        } catch (IOException e) {
            System.out.println("--->Fichier liste XML : " + e.getMessage());
        }
        // text stays "" when no <name> tag is found or the read failed, so the warning then shows
        // an empty formula name.
        if(!sfile.equals(text)){
            Dialogue.ShowSimpleDialog("Avertissement", "Le nom du fichier et le nom de la formule doivent être identiques !\n\n" +
                    "Le nom du fichier :\n'"+sfile+"'\n\nLe nom de la formule : \n'"+text+"'", R.drawable.sign_warning_icon, context, handler, null, null);
        }
    }


    /**
     * Stores the file in VariableGeneral.fileXML, runs modifUserXML's main and then readerXML in
     * that order, and opens AddFormuleActivity with id "USER" and its first-start flag set.
     */
    private void afficheXML(String nomFichier) {
        File fichier = new File(String.valueOf(nomFichier));
        if (fichier.exists()) {
            try {
                VariableGeneral.fileXML = fichier;
                try {
                    // Failures of either modifUserXML step are only logged, so AddFormuleActivity
                    // still starts after them.
                    new modifUserXML().main(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    new modifUserXML().readerXML();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                VariableGeneral.premierDemarrageAddFormuleActivity = true;
                Intent myIntent = new Intent(this, AddFormuleActivity.class);
                myIntent.putExtra("id", "USER");
                startActivity(myIntent);
            }catch (Exception e){
                Toast.makeText(this, "Echec de la lecture : "+e.getMessage()+"\n Fichier : "+fichier, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "Le fichier n'existe pas !\n"+fichier.getName(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Dialog offering edit/import or export for nomDuFichierActuel; OK tests each radio button
     * separately and does nothing when neither is checked.
     */
    private void fragmentFichierXml() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("Importer/Exporter une formule");
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_fichier_xml, null);
        RadioButton ChoixEditer = (RadioButton) view.findViewById(R.id.xml_editer);
        RadioButton ChoixExporter = (RadioButton) view.findViewById(R.id.xml_exporter_logismapro);
        TextView mSousTitre = (TextView)view.findViewById(R.id.sousTitreFFX);
        mSousTitre.setText("...");
        // In Downloads mode the export choice is greyed and not clickable; the OK handler also
        // checks the flag and shows a dialog instead.
        if(!dossierUtilisateurXmlActif) {
            ChoixExporter.setClickable(false);
            ChoixExporter.setTextColor(Color.GRAY);
        }
        alertDialog.setView(view);

        alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                    if (ChoixEditer.isChecked()) {
                        Toast.makeText(getApplicationContext(),
                                "XML EDITER / IMPORTER", Toast.LENGTH_SHORT)
                                .show();
                        afficheXML(nomDuFichierActuel);
                    }
                    if (ChoixExporter.isChecked()) {

                        if (dossierUtilisateurXmlActif){
                            Toast.makeText(getApplicationContext(),
                                    "XML EXPORTER vers le serveur", Toast.LENGTH_SHORT)
                                    .show();
                            // The network check comes first, then the server name check, and only
                            // then exporter.
                            if(isConnectingToInternet(ImporterXMLActivity.this)){
                                Toast.makeText(getApplicationContext(),"Accès internet validé", Toast.LENGTH_LONG).show();
                                // Export runs only if the configured server name contains
                                // "logtools-server.example"; the equals test is covered by contains.
                                if(VariableGeneral.pref_Serveur.equals("logtools-server.example") || VariableGeneral.pref_Serveur.contains("logtools-server.example")){
                                    exporter();
                                }else{
                                    Dialogue.ShowSimpleDialog("Nom du serveur", "Le nom du serveur n'est pas conforme ! "+ VariableGeneral.pref_Serveur, R.drawable.sign_error_icon, context, handler, null, null);
                                }
                            }
                            else{
                                System.out.print("internet is not available");
                                Dialogue.ShowSimpleDialog("Connexion internet", "Aucune connexion internet, veuillez connecter votre appareil pour utiliser cette fonction", R.drawable.sign_error_icon, context, handler, null, null);
                            }
                        }else{
                            Dialogue.ShowSimpleDialog("Connexion au serveur", "Cette fonction est uniquement disponible depuis le dossier UTILISATEUR_XML !", R.drawable.sign_info_icon, context, handler, null, null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Erreur de saisie !", Toast.LENGTH_LONG).show();
                }
            }
        });
        alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    /**
     * Returns true when any network reported by getAllNetworkInfo is CONNECTED, and false when the
     * service or the list is null. It does not test reaching the server.
     */
    public static boolean isConnectingToInternet(Context _context) {
        ConnectivityManager connectivity = (ConnectivityManager) _context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }

        }
        return false;
    }



    /**
     * Uploads nomDuFichierActuel as a multipart POST to pref_UrlServeur + "formules/reception.php"
     * with login, pass, provenance and fichier parts. It reports progress only by writing
     * CntProgress: 2, 5, 10, then 95 after a reply or 90 on failure. Being an inner class lets it
     * call renommerParamOpenXmlFile.
     */
    public class CallAPI extends AsyncTask<String, String, String> {

        /**
         * exporter supplies pref_Client and pref_MotDePasse here.
         */
        String loginAPI;
        String passwordAPI;


        public CallAPI(String login, String pass){
            this.loginAPI = login;
            this.passwordAPI = pass;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            System.out.println("super 1");
        }
        @Override
        protected String doInBackground(String... params) {
            System.out.println("super 2");
            MediaType MEDIA_TYPE_MARKDOWN
                    = MediaType.parse("text/xml");
            System.out.println("super 2.1");
            OkHttpClient client = new OkHttpClient();
            System.out.println("super 2.2");

            System.out.println("http "+VariableGeneral.pref_UrlServeur+"formules/reception.php");
            System.out.println("login "+loginAPI);
            System.out.println("pass ********");

            VariableGeneral.CntProgress = 2;
            File sourceFile = new File(new File(nomDuFichierActuel).getAbsolutePath());
            Log.e("File Name", sourceFile.getName()+"===========");
            System.out.println("File Name "+sourceFile.getName()+"===========" +sourceFile.getAbsolutePath());
            // A missing file is only logged; building the body goes on.
            if (!sourceFile.exists()) {
                System.out.println("FICHIER :"+sourceFile.getName()+" INTROUVABLE !");
            }
            System.out.println("super 2.3");
            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("login", loginAPI )
                    .addFormDataPart("pass", passwordAPI )
                    .addFormDataPart("provenance", "LOGTOOLS ANDROID")
                    .addFormDataPart("fichier", sourceFile.getName(), RequestBody.create(MEDIA_TYPE_MARKDOWN, sourceFile))
                    .build();
            System.out.println("super 2.4");
            Request request=null;
            VariableGeneral.CntProgress = 5;
            VariableGeneral.MessProgress = "Connexion...";
            try {
                request = new Request.Builder()
                        .url(VariableGeneral.pref_UrlServeur + "formules/reception.php")
                        .post(requestBody)
                        .build();
            } catch (Exception e) {
                e.printStackTrace();
                // This 90 is overwritten by the 10 set just below, so the wait continues from
                // there.
                VariableGeneral.CntProgress = 90;
            }
            System.out.println("super 2.5");
            try {
                Response response;
                VariableGeneral.CntProgress = 10;
                try {
                    // The stop flag is read only after this 3 s pause, so a stop pressed during it
                    // keeps the request from being sent; reponseHttp then stays empty.
                    Thread.sleep(3*1000); //3 secondes
                } catch(InterruptedException ex) {
                    ex.printStackTrace();
                }
                if (VariableGeneral.StopProgress) { return ""; }
                response = client.newCall(request).execute();
                System.out.println("-----------RESPONSE--POST-------------");
                System.out.println(response);

                // A reply containing "succès" triggers the in-place rewrite of the file before the
                // counter jumps to 95.
                reponseHttp = response.body().string();
                if(reponseHttp.contains("succès")){ renommerParamOpenXmlFile(); }
                System.out.println("reponseHttp > "+reponseHttp);
                System.out.println("FIN.http");
                // From 95 the progress thread needs five more one-second steps to reach 100; the
                // 90 set on failure needs ten.
                synchronized (VariableGeneral.class) { VariableGeneral.CntProgress = 95; }
            } catch (Exception e) {
                e.printStackTrace();
                synchronized (VariableGeneral.class) { VariableGeneral.CntProgress = 90; }
            }
            // The result is not used; the reply travels through reponseHttp instead.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            System.out.println("super 3");
            super.onPostExecute(result);
            System.out.println("super 4");
        }

    }

    /**
     * Exports only when the path contains ".xml" in any case. Resetting the message, counter and
     * reply before viewProgress starts its thread keeps the thread from acting on the previous
     * export's values.
     */
    private void exporter(){
        if (nomDuFichierActuel.toLowerCase().contains(".xml")){
            VariableGeneral.MessProgress = "Intialisation de connexion...";
            VariableGeneral.CntProgress = 0;
            reponseHttp = "";
            viewProgress(null, "Communication avec le serveur");

            try{
                // The task and the progress thread run independently; they share only CntProgress,
                // StopProgress, MessProgress and reponseHttp.
                new CallAPI(VariableGeneral.pref_Client,VariableGeneral.pref_MotDePasse).execute();
            }catch(Exception e){
                e.printStackTrace();
                VariableGeneral.CntProgress = 90;
            }
        }else{
            // The message shows only the file's name, not its folder.
            Dialogue.ShowSimpleDialog("Fichier incompatible", "Le fichier sélectionné :\n\n"+ new File(new File(nomDuFichierActuel).getAbsolutePath()).getName()+"\n\nN'est pas compatible pour l'exportation vers le serveur.", R.drawable.sign_error_icon, context, handler, null, null);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar home arrow behaves like the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * The static folder path and flag survive recreate(), which is how a subfolder chosen in the
     * list is kept when onCreate runs again.
     */
    public static void restartActivity(Activity activity)
    {
        activity.recreate();
    }
}
