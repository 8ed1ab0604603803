/*
 * Compares the local versions of the app, the document set, the formula XML and, under full server
 * access, the user documents and user formulas with versions read from a server page, and lets the
 * user download, import or delete the matching files. onResume is the single refresh path: it
 * rereads the local version files, rebuilds the table and buttons, and rafraichirResultat paints
 * rows red where the local and web texts differ. Most click handlers end by calling it. Server
 * replies are handled in messageRetourPhp by a tag: it fills the url fields or writes user files,
 * then calls onResume. Zip and formula downloads run on a plain worker thread through
 * verifierVersionMAJ and downloadFile. These share dwnload_file_path, dwnload_file_rename, the
 * byte counters and the progress dialog fields, so the two path fields must be set before
 * verifierVersionMAJ is called.
 */
package fr.fentavel.logtools;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateActivity extends AppCompatActivity {

    /**
     * Log tag for the messages that saveLigneToXmlFile and saveDocStringToFile write when they
     * refuse a file name outside their folder.
     */
    private static final String TAG = "UpdateActivity";
    /**
     * Date field of the formula line in the version reply. It is shown in brackets in the formula
     * status text and stays empty until a reply has been parsed.
     */
    private String urlXmlDate="";

    /**
     * Base server address from the preferences, copied when the activity object is built, so a
     * later change to the preference only reaches a new instance. Downloads append a file name to
     * it, and httpPostRead appends the page name.
     */
    String dwnload_folder_path = VariableGeneral.pref_UrlServeur;
    /**
     * The page and file names below are relative to dwnload_folder_path. This one answers the
     * version request sent by lectureVersionPhp.
     */
    String nom_fichier_maj_php = "info_version.php";
    String nom_fichier_xml ="ISMA_Formule.xml";
    String nom_fichier_doczip ="doc-isma.zip";
    /**
     * Name of the version file kept in the document folder and in both user folders.
     * lireLocalVersionDoc reads it, and a user sync rewrites it through saveLigneToXmlFile.
     */
    String nom_fichier_version ="version.isma";
    String nom_fichier_user_doc_php ="docs_utils/synchro.php";
    String nom_fichier_user_xml ="formules/synchro.php";
    /**
     * The four local folders live under the public Documents directory and end with a separator,
     * because file names are appended to them directly. lireLocalVersionDoc tells them apart only
     * by the substrings "XML/", "UTILISATEUR/" and "DOC/" in these paths, so renaming a folder can
     * send its version to another field.
     */
    String local_folder_xml_utilisateur_path = android.os.Environment.getExternalStoragePublicDirectory(
            android.os.Environment.DIRECTORY_DOCUMENTS).getPath()+"/LOGISMA_VP/UTILISATEUR_XML/";
    String local_folder_logisma_vp_path = android.os.Environment.getExternalStoragePublicDirectory(
            android.os.Environment.DIRECTORY_DOCUMENTS).getPath()+"/LOGISMA_VP/";
    String local_folder_doc_isma_path = android.os.Environment.getExternalStoragePublicDirectory(
            android.os.Environment.DIRECTORY_DOCUMENTS).getPath()+"/LOGISMA_VP/DOC/";
    String local_folder_doc_utilisateur_path = android.os.Environment.getExternalStoragePublicDirectory(
            android.os.Environment.DIRECTORY_DOCUMENTS).getPath()+"/LOGISMA_VP/UTILISATEUR/LOGISMA.PRO/";
    /**
     * Byte counters shared by the download thread and the UI runnables it posts, and reset by
     * verifierVersionMAJ. totalSize is the server's Content-Length, which HttpURLConnection
     * reports as -1 when no length is sent.
     */
    int downloadedSize = 0;
    int totalSize = 0;
    /**
     * Progress bar, progress text and dialog of the running download. showProgress sets all three
     * before the worker starts, and the runnables posted by downloadFile update or dismiss them.
     */
    ProgressBar pb;
    TextView cur_val;
    Dialog dialog;
    /**
     * Name under which the current download is saved in Downloads. showSucces reads the file back
     * under this same name.
     */
    String dwnload_file_rename = "new_file_version.isma";

    /**
     * Passed to every Dialogue.ShowSimpleDialog call together with context.
     */
    private Handler handler = new Handler();
    private Context context = this;
    /**
     * Web-side values filled in by messageRetourPhp: version, date and message for each of three
     * rows, two info lines, and the two user versions. They are empty until a reply arrives, so a
     * row with a non-empty local value compares as different; for example, localApp "1.127"
     * against urlApp "" shows the application row in red.
     */
    private String urlApp="",urlDoc="",urlXml="",urlUserDoc="",urlUserXml="",urlInfo_1="",urlInfo_2="";
    private String urlAppDate="",urlDocDate="",urlAppMessage="",urlDocMessage="",urlXmlMessage="";
    /**
     * Local versions that rafraichirResultat compares with the url fields. lireLocalVersionDoc
     * stores "0" when a version file is missing.
     */
    private String localApp="",localDoc="",localXml="",localUserDoc="",localUserXml="";
    /**
     * Full address of the current download. Besides the fetch itself, showSucces checks it for
     * "version" to choose between comparing versions and simply refreshing.
     */
    private String dwnload_file_path="";
    /**
     * Static, so every instance of this screen shares it. Each onCreate recomputes it before the
     * floating button, demarrage or onResume read it.
     */
    private static boolean serveurFullAccess;

    /**
     * Sets up the toolbar, locks the orientation, decides server access, wires the floating button
     * and sends the first version request. The reply comes later, so the onResume that follows
     * still shows empty web columns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.logon);

        // Locks the screen in the orientation it opened in, so turning the device does not
        // recreate the activity and lose the url fields, the progress dialog and the download
        // state held in instance fields.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Contrôle de l'accès au serveur
        if (VariableGeneral.pref_Serveur.equals("logtools-server.example") && VariableGeneral.pref_Client.length()>=3 && VariableGeneral.pref_MotDePasse.length()>=7) {
            // Full access, which unlocks the two user rows and their buttons, needs the server
            // preference to equal one fixed name, a client name of at least 3 characters and a
            // password of at least 7. A 2-character client name gives restricted access whatever
            // the password.
            serveurFullAccess=true;
        } else { serveurFullAccess=false; }

        FloatingActionButton fab = findViewById(R.id.fab);
        // Checks that the formula XML and the document version file exist and are readable, and
        // reports both in one snackbar. demarrage sends a new version request first; the direct
        // onResume call redraws from local files while that reply is pending.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                demarrage();
                String nom_Fichier = local_folder_logisma_vp_path+ nom_fichier_xml;
                File file = new File(nom_Fichier);
                String nom_Fichier_version = local_folder_doc_isma_path+ nom_fichier_version;
                File file_version = new File(nom_Fichier_version);
                String result = "";
                if (file.exists() && file.canRead()) {
                    result = "Fichier XML.OK" ;
                } else {
                    result = "Fichier XML.introuvable !" ;
                }
                if (file_version.exists() && file_version.canRead()) {
                    result = result+"\nFichier VERSION_DOC.OK";
                } else {
                    result = result+"\nFichier VERSION introuvable !";
                }
                Snackbar.make(view, result, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                    onResume();
            }
        });

        // Version text of this build. It is compared as text with the first field of the first
        // line of the server's reply.
        localApp = "1.127";
        // Reads the local versions and sends the version request; the reply fills the web columns
        // later.
        demarrage();
    }

    /**
     * Reads the local versions of the document set and the formula XML, plus the two user folders
     * under full access, then sends the version request. onResume repeats the same local reads
     * each time it runs, so the request is what this adds.
     */
    private void demarrage(){
        //Lecture du local : Fichier version des documents
        lireLocalVersionDoc(local_folder_doc_isma_path+ nom_fichier_version);
        //Lecture du local : version du fichier des formules (balise <version>)
        lireLocalVersionXml();
        if (serveurFullAccess) {//lecture utilisateur
            //Lecture du local : Fichier version des documents utilisateur
            lireLocalVersionDoc(local_folder_doc_utilisateur_path+ nom_fichier_version);
            lireLocalVersionDoc(local_folder_xml_utilisateur_path+ nom_fichier_version);
        }
        //Lecture du WEB et affichage
        lectureVersionPhp();
    }

    /**
     * Rereads the local versions, rewrites every label of the version table from the current local
     * and url fields, and sets the import or download labels from the Downloads folder. It then
     * hides the user rows without full access, attaches the click handlers and ends with
     * rafraichirResultat. setOnClickListener replaces a view's earlier listener, so repeated calls
     * do not stack handlers.
     */
    @Override
    public void onResume(){
        super.onResume();
        //Lecture du local : Fichier version des documents
        lireLocalVersionDoc(local_folder_doc_isma_path+ nom_fichier_version);
        //Lecture du local : version du fichier des formules (balise <version>)
        lireLocalVersionXml();
        if (serveurFullAccess) {
            //Lecture du local : Fichier version des documents utilisateur
            lireLocalVersionDoc(local_folder_doc_utilisateur_path+ nom_fichier_version);
            lireLocalVersionDoc(local_folder_xml_utilisateur_path+ nom_fichier_version);
        }

        // The views are looked up on every call, because onResume is the refresh path run after
        // every action.
        TextView titreUpdateRecap = (TextView)findViewById(R.id.TitreUpdateRecap);
        TextView UpdateTitreA1 = (TextView)findViewById(R.id.UpdateTitreA1);
        TextView UpdateTitreA2 = (TextView)findViewById(R.id.UpdateTitreA2);
        TextView UpdateTitreA3 = (TextView)findViewById(R.id.UpdateTitreA3);
        TextView UpdateTitreB1 = (TextView)findViewById(R.id.UpdateTitreB1);
        TextView UpdateTitreB2 = (TextView)findViewById(R.id.UpdateTitreB2);
        TextView UpdateTitreB3 = (TextView)findViewById(R.id.UpdateTitreB3);
        TextView UpdateTitreC1 = (TextView)findViewById(R.id.UpdateTitreC1);
        TextView UpdateTitreC2 = (TextView)findViewById(R.id.UpdateTitreC2);
        TextView UpdateTitreC3 = (TextView)findViewById(R.id.UpdateTitreC3);
        TextView UpdateTitreD1 = (TextView)findViewById(R.id.UpdateTitreD1);
        TextView UpdateTitreD2 = (TextView)findViewById(R.id.UpdateTitreD2);
        TextView UpdateTitreD3 = (TextView)findViewById(R.id.UpdateTitreD3);
        TextView UpdateTitreE1 = (TextView)findViewById(R.id.UpdateTitreE1);
        TextView UpdateTitreE2 = (TextView)findViewById(R.id.UpdateTitreE2);
        TextView UpdateTitreE3 = (TextView)findViewById(R.id.UpdateTitreE3);
        TextView UpdateTitreF1 = (TextView)findViewById(R.id.UpdateTitreF1);
        TextView UpdateTitreF2 = (TextView)findViewById(R.id.UpdateTitreF2);
        TextView UpdateTitreF3 = (TextView)findViewById(R.id.UpdateTitreF3);
        TextView titreUpdateApp = (TextView)findViewById(R.id.TitreUpdateApp);
        TextView contentUpdateApp = (TextView)findViewById(R.id.ContentUpdateApp);
        Button btnUpdateAppTelecharger = (Button)findViewById(R.id.BtnUpdateAppTelecharger);
        TextView titreUpdateDoc = (TextView)findViewById(R.id.TitreUpdateDoc);
        TextView contentUpdateDoc = (TextView)findViewById(R.id.ContentUpdateDoc);
        Button btnUpdateDocTelecharger = (Button)findViewById(R.id.BtnUpdateDocTelecharger);
        Button btnUpdateDocEffacer = (Button)findViewById(R.id.BtnUpdateDocEffacer);
        TextView titreUpdateXml = (TextView)findViewById(R.id.TitreUpdateXml);
        TextView contentUpdateXml = (TextView)findViewById(R.id.ContentUpdateXml);
        Button btnUpdateXmlTelecharger = (Button)findViewById(R.id.BtnUpdateXmlTelecharger);
        Button btnUpdateXmlEffacer = (Button)findViewById(R.id.BtnUpdateXmlEffacer);
        TextView titreUpdateUserDoc = (TextView)findViewById(R.id.TitreUpdateUserDoc);
        TextView contentUpdateUserDoc = (TextView)findViewById(R.id.ContentUpdateUserDoc);
        Button btnUpdateDocUserTelecharger = (Button)findViewById(R.id.BtnUpdateDocUserTelecharger);
        Button btnUpdateDocUserEffacer = (Button)findViewById(R.id.BtnUpdateDocUserEffacer);
        // These two, and the pair below, look up the same ids as the variables just above them, so
        // both names refer to the same buttons.
        Button btnUpdateDocUserTelecharger2 = (Button)findViewById(R.id.BtnUpdateDocUserTelecharger);
        Button btnUpdateDocUserEffacer2 = (Button)findViewById(R.id.BtnUpdateDocUserEffacer);
        TextView titreUpdateUserXml = (TextView)findViewById(R.id.TitreUpdateUserXml);
        TextView contentUpdateUserXml = (TextView)findViewById(R.id.ContentUpdateUserXml);
        Button btnUpdateUserXmlTelecharger = (Button)findViewById(R.id.BtnUpdateUserXmlTelecharger);
        Button btnUpdateUserXmlEffacer = (Button)findViewById(R.id.BtnUpdateUserXmlEffacer);
        Button btnUpdateUserXmlTelecharger2 = (Button)findViewById(R.id.BtnUpdateUserXmlTelecharger);
        Button btnUpdateUserXmlEffacer2 = (Button)findViewById(R.id.BtnUpdateUserXmlEffacer);

        titreUpdateRecap.setText("RECAPITULATIF DES VERSIONS");
        titreUpdateApp.setText("APPLICATION LogTools");
        titreUpdateDoc.setText("DOCUMENTS ISMA");
        titreUpdateXml.setText("FORMULES ISMA");
        titreUpdateUserDoc.setText("DOCUMENTS UTILISATEUR");
        titreUpdateUserXml.setText("FORMULES UTILISATEUR");
        // The user formula buttons never switch to an import label, unlike the formula XML and zip
        // rows handled by existFileXml and existFileZip.
        btnUpdateUserXmlTelecharger2.setText("TELECHARGER");
        btnUpdateUserXmlEffacer2.setText("/");

        // Row A is the column header. Rows B to F each pair an item with its local version and its
        // web version.
        UpdateTitreA1.setText("  ");
        UpdateTitreA2.setText("LOCAL");
        UpdateTitreA3.setText("WEB");
        UpdateTitreB1.setText("APPLICATION");
        UpdateTitreB2.setText(localApp);
        UpdateTitreB3.setText(urlApp);
        UpdateTitreC1.setText("FICHIER DOC");
        UpdateTitreC2.setText(localDoc);
        UpdateTitreC3.setText(urlDoc);
        UpdateTitreD1.setText("FICHIER XML");
        UpdateTitreD2.setText(localXml);
        UpdateTitreD3.setText(urlXml);
        UpdateTitreE1.setText("UTILISATEUR DOC");
        UpdateTitreE2.setText(localUserDoc);
        UpdateTitreE3.setText(urlUserDoc);
        UpdateTitreF1.setText("UTILISATEUR XML");
        UpdateTitreF2.setText(localUserXml);
        UpdateTitreF3.setText(urlUserXml);
        //XML LOGISMA
        existFileXml();
        //ZIP LOGISMA
        existFileZip();


        // Without full access, the user titles and buttons are removed from the layout with GONE.
        // The grey colour and setActivated only change appearance and state, and the user click
        // listeners below are not attached at all.
        if (! serveurFullAccess) {//Accès restreint
            titreUpdateUserDoc.setTextColor(Color.GRAY);
            titreUpdateUserDoc.setVisibility(View.GONE);
            titreUpdateUserXml.setTextColor(Color.GRAY);
            titreUpdateUserXml.setVisibility(View.GONE);
            btnUpdateDocUserTelecharger2.setBackgroundColor(Color.GRAY);
            btnUpdateDocUserTelecharger2.setActivated(false);
            btnUpdateDocUserTelecharger2.setVisibility(View.GONE);
            btnUpdateDocUserEffacer2.setBackgroundColor(Color.GRAY);
            btnUpdateDocUserEffacer2.setActivated(false);
            btnUpdateDocUserEffacer2.setVisibility(View.GONE);
            btnUpdateUserXmlTelecharger2.setBackgroundColor(Color.GRAY);
            btnUpdateUserXmlTelecharger2.setActivated(false);
            btnUpdateUserXmlTelecharger2.setVisibility(View.GONE);
            btnUpdateUserXmlEffacer2.setBackgroundColor(Color.GRAY);
            btnUpdateUserXmlEffacer2.setActivated(false);
            btnUpdateUserXmlEffacer2.setVisibility(View.GONE);
            contentUpdateUserDoc.setText("Documents utilisateur non disponible !");
            contentUpdateUserXml.setText("Formules utilisateur non disponible !");
        }

        //-------------------Actions--------------------

        //XML LOGISMA
        final Button bXmlTelecharger = btnUpdateXmlTelecharger;
        // The label decides the action. "TELECHARGER" downloads. The "IMPORTER\nFICHIER
        // TELECHARGE" label set by existFileXml holds "TELECHARGE" but not "TELECHARGER", so that
        // click imports the file already in Downloads.
        bXmlTelecharger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "Téléchargement des formules XML...", Toast.LENGTH_SHORT).show();
                if (bXmlTelecharger.getText().toString().toUpperCase().contains("TELECHARGER")) {
                    telechargerXml();
                } else {//import
                    importerFichierXML();
                }
                // The download runs on its own thread, so this refresh shows the state from before
                // it ends. showSucces refreshes again once the file is saved.
                onResume();
            }
        });
        final Button bXmlEffacer = btnUpdateXmlEffacer;
        bXmlEffacer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the "/" label there is no downloaded file, and the click only refreshes.
                if (bXmlEffacer.getText().toString().toUpperCase().contains("EFFACER")) {
                    deleteXmlFileDownload();
                }
                onResume();
            }
        });
        //ZIP LOGISMA
        final Button bDocTelecharger = btnUpdateDocTelecharger;
        // Same pattern as the formula row: download the document zip, or extract the one already
        // in Downloads through copieZip.
        bDocTelecharger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "Téléchargement des documentations PDF...",
                        Toast.LENGTH_LONG).show();
                if (bDocTelecharger.getText().toString().toUpperCase().contains("TELECHARGER")) {
                    telechargerDoc();
                } else {
                    copieZip(nom_fichier_doczip);
                }
                onResume();
            }
        });
        // The zip in Downloads is deleted only when existFileZip has set the delete label.
        final Button bDocEffacer = btnUpdateDocEffacer;
        bDocEffacer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bDocEffacer.getText().toString().toUpperCase().contains("EFFACER")) {
                    deleteZipFileDownload(nom_fichier_doczip);
                }
                onResume();
            }
        });

        //APP
        btnUpdateAppTelecharger.setOnClickListener(new View.OnClickListener() {
            // Nothing is downloaded here. The dialog lets the user open one of two web pages in
            // another app through openUrlLogisma, or cancel.
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Choisir la source du téléchargement");
                builder.setIcon(R.drawable.cloud_sync_icon);
                builder.setMessage("Privilégier d'utiliser le PlayStore de Google, cette variante est la plus simple pour bénéficier des mises à jour automatiques.\nPour les tablettes non compatibles utiliser le site 'LOGTOOLS-SERVER.EXAMPLE' en téléchargent le fichier '.APK' pour installer l'application.");
                builder.setCancelable(true);
                builder.setPositiveButton("PlayStore", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        openUrlLogisma("https://play.google.com/store/apps/developer?id=ISMA&hl=fr  ");
                    }
                });
                builder.setNegativeButton("logtools-server.example", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        openUrlLogisma("https://www.logtools-server.example/logiciels");
                    }
                });
                builder.setNeutralButton("Annuler", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });


        //documents utilisateur
        if (serveurFullAccess) {
            // These listeners exist only under full access. In restricted mode the buttons are
            // hidden and this code attaches no handler to them.
            final Button bDocUserTelecharger = btnUpdateDocUserTelecharger;
            bDocUserTelecharger.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getApplicationContext(), "Téléchargement des documents PDF utilisateur...", Toast.LENGTH_LONG).show();
                    // The request is sent only while the label contains "TELECHARGER". Its
                    // "downloadDoc" tag selects the user document branch of messageRetourPhp.
                    if (bDocUserTelecharger.getText().toString().toUpperCase().contains("TELECHARGER")) {
                        dwnload_UserDoc();
                    }
                    onResume();
                }
            });
            final Button bDocUserEffacer = btnUpdateDocUserEffacer;
            bDocUserEffacer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bDocUserEffacer.getText().toString().toUpperCase().contains("EFFACER");
                    onResume();
                }
            });
            //xml utilisateur
            final Button bXmlUserTelecharger = btnUpdateUserXmlTelecharger;
            bXmlUserTelecharger.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getApplicationContext(), "Téléchargement des formules XML utilisateur...", Toast.LENGTH_SHORT).show();
                    // onResume always labels this button "TELECHARGER", so under full access every
                    // click sends the request with the "downloadXml" tag.
                    if (bXmlUserTelecharger.getText().toString().toUpperCase().contains("TELECHARGER")) {
                        dwnload_UserXml();
                    }
                    onResume();
                }
            });
        }

        // Runs last, so its colours and status texts are applied over the labels set above.
        rafraichirResultat();
    }

    /**
     * Hands the address to whichever installed app handles a VIEW intent for it, opening above
     * this screen.
     */
    private void openUrlLogisma(String url){
        // create an Intent to take you over to a given url
        Intent myIntent = new Intent(Intent.ACTION_VIEW);
        myIntent.setData(Uri.parse(url));
        startActivity(myIntent);
    }

    /**
     * Switches the formula row between download and import. A formula XML already in Downloads
     * turns the main button into import and shows the delete label; otherwise the button reads
     * download and the delete button shows "/". The click handlers in onResume branch on these
     * exact texts.
     */
    private void existFileXml(){
        Button btnUpdateXmlTelecharger = (Button)findViewById(R.id.BtnUpdateXmlTelecharger);
        Button btnUpdateXmlEffacer = (Button)findViewById(R.id.BtnUpdateXmlEffacer);
        //Vérifier si existe (si oui, TELECHARGER devient IMPORTER et EFFACER apparait)
        String pathFile = android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_DOWNLOADS).getPath()+"/"+ nom_fichier_xml;
        File file = new File(pathFile);
        if (file.exists()) {
            btnUpdateXmlTelecharger.setText("IMPORTER\nFICHIER TELECHARGE");
            btnUpdateXmlEffacer.setText("EFFACER\nFICHIER TELECHARGE");
        } else {
            btnUpdateXmlTelecharger.setText("TELECHARGER");
            btnUpdateXmlEffacer.setText("/");
        }
    }

    /**
     * Same label switch as existFileXml, for the document zip in Downloads.
     */
    private void existFileZip(){
        //Vérifier si existe (si oui, TELECHARGER devient IMPORTER et EFFACER apparait)
        Button btnUpdateDocTelecharger = (Button)findViewById(R.id.BtnUpdateDocTelecharger);
        Button btnUpdateDocEffacer = (Button)findViewById(R.id.BtnUpdateDocEffacer);
        String pathFile = android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_DOWNLOADS).getPath()+"/"+ nom_fichier_doczip;
        File file = new File(pathFile);
        if (file.exists()) {
            btnUpdateDocTelecharger.setText("IMPORTER\nFICHIER TELECHARGE");
            btnUpdateDocEffacer.setText("EFFACER\nFICHIER TELECHARGE");
        } else {
            btnUpdateDocTelecharger.setText("TELECHARGER");
            btnUpdateDocEffacer.setText("/");
        }
    }

    /**
     * Colours each row and writes its status text. A row is up to date when the local text equals
     * the trimmed web text; for example, local "1.127" matches web "1.127 ", but the local side is
     * not trimmed. Up-to-date rows get the primary colour and the shape_btn background; the others
     * get red text and the shape background.
     */
    private void rafraichirResultat(){
         //Paramètrage du bouton APP
        TextView UpdateTitreB2 = (TextView)findViewById(R.id.UpdateTitreB2);
        Button btnUpdateAppTelecharger = (Button)findViewById(R.id.BtnUpdateAppTelecharger);
        TextView contentUpdateApp = (TextView)findViewById(R.id.ContentUpdateApp);
        TextView contentUpdateRecap = (TextView)findViewById(R.id.ContentUpdateRecap);
        // Shows item 3 of the version reply, which is empty until a reply has been parsed.
        contentUpdateRecap.setText(urlInfo_1);
        if (localApp.equals(urlApp.trim())){//A JOUR--------------------
            UpdateTitreB2.setTextColor(getResources().getColor(R.color.colorPrimary));
            btnUpdateAppTelecharger.setBackground(getResources().getDrawable(R.drawable.shape_btn));
            // urlAppMessage starts with a line break when messageRetourPhp sets it, so the server
            // message lands on its own line.
            contentUpdateApp.setText("L'application est à jour ("+urlAppDate+")."+urlAppMessage);
        } else {//non à jour
            UpdateTitreB2.setTextColor(Color.RED);
            btnUpdateAppTelecharger.setBackground(getResources().getDrawable(R.drawable.shape));
            contentUpdateApp.setText("Une mise à jour est disponible ("+urlAppDate+")."+urlAppMessage);
        }
        //Paramètrage du bouton DOC
        TextView UpdateTitreC2 = (TextView)findViewById(R.id.UpdateTitreC2);
        TextView contentUpdateDoc = (TextView)findViewById(R.id.ContentUpdateDoc);
        Button btnUpdateDocTelecharger = (Button)findViewById(R.id.BtnUpdateDocTelecharger);
        if (localDoc.equals(urlDoc.trim())){//A JOUR
            UpdateTitreC2.setTextColor(getResources().getColor(R.color.colorPrimary));
            btnUpdateDocTelecharger.setBackground(getResources().getDrawable(R.drawable.shape_btn));
            contentUpdateDoc.setText("Les documents sont à jour ("+urlDocDate+")."+urlDocMessage);
        } else {//non à jour
            UpdateTitreC2.setTextColor(Color.RED);
            btnUpdateDocTelecharger.setBackground(getResources().getDrawable(R.drawable.shape));
            contentUpdateDoc.setText("Une mise à jour est disponible ("+urlDocDate+")."+urlDocMessage);
        }
        //Paramètrage du bouton XML
        TextView UpdateTitreD2 = (TextView)findViewById(R.id.UpdateTitreD2);
        Button btnUpdateXmlTelecharger = (Button)findViewById(R.id.BtnUpdateXmlTelecharger);
        TextView contentUpdateXml = (TextView)findViewById(R.id.ContentUpdateXml);
        if (localXml.equals(urlXml.trim())){//A JOUR
            UpdateTitreD2.setTextColor(getResources().getColor(R.color.colorPrimary));
            btnUpdateXmlTelecharger.setBackground(getResources().getDrawable(R.drawable.shape_btn));
            contentUpdateXml.setText("Les formules sont à jour ("+urlXmlDate+")."+urlXmlMessage);
        } else {//non à jour
            UpdateTitreD2.setTextColor(Color.RED);
            btnUpdateXmlTelecharger.setBackground(getResources().getDrawable(R.drawable.shape));
            contentUpdateXml.setText("Une mise à jour est disponible ("+urlXmlDate+")."+urlXmlMessage);
        }
        //Paramètrage du bouton DOC_USER
        TextView UpdateTitreE2 = (TextView)findViewById(R.id.UpdateTitreE2);
        TextView contentUpdateUserDoc = (TextView)findViewById(R.id.ContentUpdateUserDoc);
        Button btnUpdateDocUserTelecharger = (Button)findViewById(R.id.BtnUpdateDocUserTelecharger);
        //Une version web "0" est considérée à jour
        if (localUserDoc.equals(urlUserDoc.trim()) || (urlUserDoc.trim()).equals("0")){//A JOUR
            UpdateTitreE2.setTextColor(getResources().getColor(R.color.colorPrimary));
            btnUpdateDocUserTelecharger.setBackground(getResources().getDrawable(R.drawable.shape_btn));
            // Unlike the three rows above, the user rows show no date or message from the server.
            contentUpdateUserDoc.setText("Les documents sont à jour.");
        } else {//non à jour
            UpdateTitreE2.setTextColor(Color.RED);
            btnUpdateDocUserTelecharger.setBackground(getResources().getDrawable(R.drawable.shape));
            contentUpdateUserDoc.setText("Une mise à jour est disponible.");
        }
        //Paramètrage du bouton XML_USER
        TextView UpdateTitreF2 = (TextView)findViewById(R.id.UpdateTitreF2);
        Button btnUpdateUserXmlTelecharger = (Button)findViewById(R.id.BtnUpdateUserXmlTelecharger);
        TextView contentUpdateUserXml = (TextView)findViewById(R.id.ContentUpdateUserXml);
        if (localUserXml.equals(urlUserXml.trim()) || (urlUserXml.trim()).equals("0")){//A JOUR
            UpdateTitreF2.setTextColor(getResources().getColor(R.color.colorPrimary));
            btnUpdateUserXmlTelecharger.setBackground(getResources().getDrawable(R.drawable.shape_btn));
            contentUpdateUserXml.setText("Les formules sont à jour.");
        } else {//non à jour
            UpdateTitreF2.setTextColor(Color.RED);
            btnUpdateUserXmlTelecharger.setBackground(getResources().getDrawable(R.drawable.shape));
            contentUpdateUserXml.setText("Une mise à jour est disponible.");
        }


        //Paramètrage du bouton BTN_Effacer en fonction de la présence des fichiers téléchargés
        //XML, avec TEXTE
        Button btnUpdateXmlEffacer = (Button)findViewById(R.id.BtnUpdateXmlEffacer);
        // Checked after the row texts, so a pending file in Downloads replaces the formula status
        // text with the import-or-delete prompt and marks the delete button with shape5.
        String pathFile = android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_DOWNLOADS).getPath()+"/"+ nom_fichier_xml;
        File file = new File(pathFile);
        if (file.exists()) {//Fichier présent
            btnUpdateXmlEffacer.setBackground(getResources().getDrawable(R.drawable.shape5));
            contentUpdateXml.setText("Un fichier est déjà présent dans le dossier de TELECHARGEMENT, vous pouvez l'importer ou le supprimer ?");
        } else { //aucun fichier
            btnUpdateXmlEffacer.setBackground(getResources().getDrawable(R.drawable.shape_btn));
        }
        //ZIP
        Button btnUpdateDocEffacer = (Button)findViewById(R.id.BtnUpdateDocEffacer);
        // Same override for the document zip row.
        pathFile = android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_DOWNLOADS).getPath()+"/"+ nom_fichier_doczip;
        file = new File(pathFile);
        if (file.exists()) {//Fichier présent
            btnUpdateDocEffacer.setBackground(getResources().getDrawable(R.drawable.shape5));
            contentUpdateDoc.setText("Un fichier est déjà présent dans le dossier de TELECHARGEMENT, vous pouvez l'importer ou le supprimer ?");
        } else { //aucun fichier
            btnUpdateDocEffacer.setBackground(getResources().getDrawable(R.drawable.shape_btn));
        }
    }


    /**
     * Posts the stored client name and password to the version page through an httpPostReader
     * task. The "lectureVersion" tag is the value messageRetourPhp switches on to parse the reply
     * as version lines.
     */
    private void lectureVersionPhp() {
        //Lecture de la page php
        String myUserName = VariableGeneral.pref_Client;
        String myUserPass = VariableGeneral.pref_MotDePasse;
        try {
            new httpPostReader(this, this.serveurFullAccess, myUserName, myUserPass, nom_fichier_maj_php,"lectureVersion").execute();
        } catch (Exception e) {
            e.printStackTrace();
            // If the task cannot start, the shared progress counter gets the same value
            // httpPostRead sets when its request fails.
            VariableGeneral.CntProgress=90;
        }
    }

    /**
     * Same request for the user formula page, tagged "downloadXml".
     */
    private void dwnload_UserXml() {
        String myUserName = VariableGeneral.pref_Client;
        String myUserPass = VariableGeneral.pref_MotDePasse;
        try {
            new httpPostReader(this, this.serveurFullAccess, myUserName, myUserPass, nom_fichier_user_xml,"downloadXml").execute();
        } catch (Exception e) {
            e.printStackTrace();
            VariableGeneral.CntProgress=90;
        }
    }

    /**
     * Same request for the user document page, tagged "downloadDoc".
     */
    private void dwnload_UserDoc() {
        String myUserName = VariableGeneral.pref_Client;
        String myUserPass = VariableGeneral.pref_MotDePasse;
        try {
            new httpPostReader(this, this.serveurFullAccess, myUserName, myUserPass, nom_fichier_user_doc_php,"downloadDoc").execute();
        } catch (Exception e) {
            e.printStackTrace();
            VariableGeneral.CntProgress=90;
        }
    }

    /**
     * Handles a server reply by its tag. A reply containing "Erreur :" goes to an error dialog,
     * and nothing is parsed or written. Otherwise the tag picks version parsing, user formula
     * saving or user document saving. Every path ends in onResume, and the method catches nothing,
     * so exceptions from parsing or writing reach its caller.
     */
    public void messageRetourPhp(String veryBigDataString, String typeTraitement) throws IOException {
        //Texte reçu avec \n en séparateur de lignes
        System.out.println("RETOUR>"+"Traitement des données en fin de téléchargement.");
        String result = "Connexion au serveur avec succès.";
        int duration = Toast.LENGTH_SHORT;
        Toast toast = Toast.makeText(getApplicationContext(), result, duration);
        toast.show();
        System.out.println("POST_RESULT_2 = " + typeTraitement);

        // ERREURS
        if (veryBigDataString.contains("Erreur :")) {
            System.out.println("POST_RESULT_3 = " + veryBigDataString);
            Dialogue.ShowSimpleDialog("Erreur de connexion", "Message du serveur : \n\n"+veryBigDataString, R.drawable.sign_error_icon, context, handler,null,null);
        } else {
            // typeTraitement is one of the tags passed by lectureVersionPhp, dwnload_UserXml and
            // dwnload_UserDoc. Any other value shows the download error.
            switch (typeTraitement) {
                case "lectureVersion": {
                    // One item per line: the application, documents and formulas as
                    // "version;date;message", then two info lines, then the user document and user
                    // formula versions. Lines after the seventh are ignored, and a shorter reply
                    // leaves the missing fields as they were.
                    String[] test = veryBigDataString.split("\n");
                    for (int iii = 0; iii < test.length; iii++) {
                        switch(iii){
                            case 0: {//APP
                                // After this warning, the first line is still split into fields,
                                // so its first field still becomes urlApp.
                                if (test[iii].toUpperCase().contains("INTERNET")) {//APP=INTERNET
                                    Dialogue.ShowSimpleDialog("Information", "Vous devez disposer d\'une connexion à internet pour vérifier la version de vos données, et la disponibilité d\'une mise à jour logiciel !", R.drawable.sign_warning_icon, context, handler, null, null);
                                }
                                // For example, "1.128;d;note" gives urlApp "1.128", urlAppDate "d"
                                // and urlAppMessage "\nnote". Fields after the third are ignored.
                                String[] test_a = test[iii].split(";");
                                for (int iii_a = 0; iii_a < test_a.length; iii_a++) {//APP
                                    switch (iii_a) {
                                        case 0:
                                            TextView idTV = (TextView) findViewById(R.id.UpdateTitreB3);
                                            idTV.setText(test_a[iii_a]);
                                            urlApp = test_a[iii_a];
                                            break;
                                        case 1: urlAppDate = test_a[iii_a];
                                            break;
                                        case 2: urlAppMessage = "\n" + test_a[iii_a];
                                            break;
                                        default: break;
                                    }
                                }
                                break;}
                            case 1: {//DOC
                                String[] test_b = test[iii].split(";");
                                for (int iii_b = 0; iii_b < test_b.length; iii_b++) {//DOC
                                    switch (iii_b) {
                                        case 0:
                                            TextView idTV = (TextView) findViewById(R.id.UpdateTitreC3);
                                            idTV.setText(test_b[iii_b]);
                                            urlDoc = test_b[iii_b];
                                            break;
                                        case 1: urlDocDate = test_b[iii_b];
                                            break;
                                        case 2: urlDocMessage = "\n" + test_b[iii_b];
                                            break;
                                        default: break;
                                    }
                                }
                                break;
                            }
                            case 2: {//XML
                                String[] test_b = test[iii].split(";");
                                for (int iii_b = 0; iii_b < test_b.length; iii_b++) {//XML
                                    switch (iii_b) {
                                        case 0:
                                            TextView idTV = (TextView) findViewById(R.id.UpdateTitreD3);
                                            idTV.setText(test_b[iii_b]);
                                            urlXml = test_b[iii_b];
                                            break;
                                        case 1: urlXmlDate = test_b[iii_b];
                                            break;
                                        case 2: urlXmlMessage = "\n" + test_b[iii_b];
                                            break;
                                        default: break;
                                    }
                                }
                                break;}
                            // rafraichirResultat shows item 3 in the recap box; item 4 is appended
                            // to the closing dialog below.
                            case 3: urlInfo_1= test[iii];break;
                            case 4: urlInfo_2= test[iii];break;
                            // The user versions are whole lines, not split on ";". They feed the
                            // comparisons in rafraichirResultat, where a web "0" counts as up to
                            // date.
                            case 5: //USER DOC
                                urlUserDoc= test[iii];
                                TextView hui = (TextView)findViewById(R.id.UpdateTitreE3);
                                hui.setText(test[iii]);
                                break;
                            case 6: //USER XML
                                urlUserXml= test[iii];
                                hui = (TextView)findViewById(R.id.UpdateTitreF3);
                                hui.setText(test[iii]);
                                break;
                        }
                    }//INFO
                    // Shown after every version reply, including one with fewer lines than
                    // expected.
                    Dialogue.ShowSimpleDialog("Information", "Lecture des versions terminée.\nLes boutons en fond rouge indiquent la disponibilité d\'une mise à jour (faites défiler l\'écran 'Mise à jour' vers le bas).\n\n"+urlInfo_2, R.drawable.sign_info_icon, context, handler,null,null);
                    break;
                }
                // The order matters. renommerParamOpenXmlFiles first sets the existing user files
                // back to open="1". Then item 0 is stored as the user formula version, item 1 is
                // only logged as a count, and each later item containing open="2" is saved as its
                // own file. After a sync, only the formulas from this reply carry open="2".
                case "downloadXml": {
                    String result1 = "Connexion au serveur avec succès.";
                    int duration1 = Toast.LENGTH_SHORT;
                    Toast toast1 = Toast.makeText(getApplicationContext(), result1, duration1);
                    toast1.show();
                    //  /LOGISMA_VP/UTILISATEUR_XML/
                    renommerParamOpenXmlFiles();
                    String result2 = "Formules UTILISATEUR : statut renommé";
                    int duration2 = Toast.LENGTH_SHORT;
                    Toast toast2 = Toast.makeText(getApplicationContext(), result2, duration2);
                    toast2.show();
                    //Décomposition des formules (ligne=formule), sauvegardées si open="2"
                    String[] _test = veryBigDataString.split("\n");
                    String nbF="0";
                    for (int _iii = 0; _iii < _test.length; _iii++) {
                        if (_iii <2){
                            if (_iii==0){
                                //sauvegarde dans le dossier utilisateur XML
                                saveLigneToXmlFile(local_folder_xml_utilisateur_path , nom_fichier_version, _test[_iii]);
                                System.out.println(">>>Version des formules = "+_test[_iii]);
                            }
                            if (_iii==1){
                                System.out.println(">>>Nombre de formules = "+_test[_iii]);
                                nbF = _test[_iii];
                            }
                        } else {
                            if (_test[_iii].contains("open=\"2\"")){//formule à enregistrer
                                System.out.println(">>>Formules n°"+String.valueOf(_iii-1)+"/"+nbF+"="+_test[_iii]);
                                // 6 is the length of "<name>", so a line holding
                                // "<name>abc</name>" is saved as "abc.xml". A kept line must
                                // contain both tags, opening first; otherwise substring throws and
                                // handling of the reply stops there.
                                int k = _test[_iii].indexOf("<name>");
                                int l = _test[_iii].indexOf("</name>");
                                String nomFile = _test[_iii].substring((k+6),l)+".xml";
                                System.out.println(">>>>>>>>Formules n°"+String.valueOf(_iii-1)+"/"+nbF+"="+nomFile);
                                // The name comes from the reply, so saveLigneToXmlFile refuses one
                                // that resolves outside the user formula folder, such as "../x",
                                // and the loop moves on to the next item.
                                saveLigneToXmlFile(local_folder_xml_utilisateur_path , nomFile, _test[_iii]);
                            }
                        }
                    }


                    String result3 = "Formules UTILISATEUR :\nMise à jour terminées.";
                    int duration3 = Toast.LENGTH_SHORT;
                    Toast toast3 = Toast.makeText(getApplicationContext(), result3, duration3);
                    toast3.show();
                    Dialogue.ShowSimpleDialog("Information", result3, R.drawable.sign_info_icon, context, handler,null,null);
                    break;}
                case "downloadDoc": {
                    // The old user documents are cleared before the new set is written, so
                    // documents left out of the reply do not survive a sync.
                    clearDocStringToFile();
                    saveDocStringToFile(veryBigDataString);
                    Dialogue.ShowSimpleDialog("Information", "Documents UTILISATEUR :\nMise à jour terminées.", R.drawable.sign_info_icon, context, handler,null,null);
                    break;}
                // Reached by any tag other than the three above.
                default:{
                    Toast.makeText(getApplicationContext(), "Erreur de téléchargement !", Toast.LENGTH_LONG).show();
                    Dialogue.ShowSimpleDialog("Information", "Erreur de téléchargement.", R.drawable.sign_error_icon, context, handler,null,null);
                    break;}
            }//SWITCH
        }//AFFICHAGES
        // Also runs after an error reply, so the table is redrawn with whatever fields were set
        // before.
        onResume();
    }

    /**
     * Rewrites every file in the user formula folder whose lowercased name contains ".xml",
     * turning each exact <coef open="2"> into <coef open="1"> and keeping all other lines. The
     * folder is created if missing, which leaves nothing to rewrite. Each file is read fully into
     * memory and then overwritten with its lines joined by \n, so \r\n endings become \n and a
     * final line break is added. A read or write error is printed, and the next file is processed.
     */
    private void renommerParamOpenXmlFiles(){
        // /LOGISMA_VP/UTILISATEUR_XML/
        String path = local_folder_xml_utilisateur_path;
        File dir = new File(path);
        if(!dir.exists())
        {
            System.out.println("CreateDir:pathExist:" + dir.toString());
            dir.isDirectory();
            dir.mkdirs();
        }
        File[] files = new File(path).listFiles();
        System.out.println("OPEN TROUVE A : NBRE" + files.length);
        for (File file : files) {
            System.out.println("OPEN TROUVE A : FILE " + file.getName());
            if (file.isFile()) {
                if (file.getName().toLowerCase().contains(".xml")){
                    File d1 = new File(String.valueOf(file));
                    try
                    {
                        StringBuffer sb = new StringBuffer();
                        BufferedReader br = new BufferedReader(new FileReader(d1));

                        String line = null;
                        while ((line = br.readLine()) != null)
                        {
                            // Only the exact text <coef open="2"> is replaced; a line with other
                            // spacing or quoting keeps its value.
                            if (line.contains("<coef open=")) {
                                System.out.println("OPEN TROUVE A : " + line);
                                line = line.replace("<coef open=\"2\">", "<coef open=\"1\">");
                            } else {
                                System.out.println("OPEN TROUVE A : PAS DE COEF ! : " + line);
                            }
                            System.out.println("OPEN TROUVE A : NOUVEL LINE : " + line);
                            System.out.println(line);
                            sb.append(line);
                            sb.append('\n');
                        }
                        br.close();
                        // The reader is closed before the same file is reopened for writing, and
                        // that reopening truncates it.
                        FileOutputStream fileOut = new FileOutputStream(d1);
                        fileOut.write(sb.toString().getBytes());
                        fileOut.close();
                    }
                    catch (Exception e)
                    {
                        System.out.println("Problem reading file.");
                    }
                } else {
                    System.out.println("OPEN TROUVE A : PAS DE .XML"  + file.getName());
                }
            } else {
                System.out.println("OPEN TROUVE A : NOT A FILE"  + file.getName());
            }
        }
    }

    /**
     * Writes text as the whole content of folder_save + fileName, creating the folder first. A
     * name that resolves outside the folder, such as "../a.xml", is refused. An existing file is
     * deleted and recreated, so the append-mode stream starts from an empty file, and no line
     * break is added. Returns true only when the write completes; file errors show a toast and
     * return false.
     */
    private boolean saveLigneToXmlFile(String folder_save, String fileName, String text) {
        try {
            new File(folder_save).mkdirs();
            File gpxfile = new File(folder_save + fileName);
            if (!estDansDossier(new File(folder_save), gpxfile)) {
                Log.d(TAG, "Nom de fichier hors du dossier : " + fileName);
                return false;
            }
            if (!gpxfile.exists())
            {
                gpxfile.createNewFile();
            } else {
                gpxfile.delete();
                gpxfile.createNewFile();
            }
            FileOutputStream fileOut = new FileOutputStream(gpxfile, true);
            fileOut.write(text.getBytes());
            fileOut.close();
            return true;
        } catch (FileNotFoundException e) {
            Log.d(TAG, e.getMessage());
            Toast.makeText(getApplicationContext(), "Erreur d'enregistrement de la version WEB !"+e.getMessage(), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
            Toast.makeText(getApplicationContext(), "Erreur d'enregistrement de la version WEB !"+e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return false;
    }
    /**
     * Runs before saveDocStringToFile writes the new set. An error shows a dialog, and the caller
     * still goes on to write.
     */
    private void clearDocStringToFile()  {
        try {
            File[] allDocFiles = new File(local_folder_doc_utilisateur_path ).listFiles();
            // Removes files and empty subfolders only, since File.delete fails on a non-empty
            // folder and leaves it in place. A folder that does not exist yet has nothing to clear.
            if (allDocFiles == null) { return; }
            for (File f : allDocFiles) {
                if (f.isFile() && f.exists()) {
                    f.delete();
                }
                if (f.isDirectory() && f.exists()) {
                    f.delete();
                }
            }

        } catch (Exception e) {
            Dialogue.ShowSimpleDialog("Message d'erreur", "Erreur lors de la suppression des anciens fichiers du dossier DOCUMENTS UTILISATEUR !"+e.getMessage(), R.drawable.sign_error_icon, context, handler,null,null);
        }
    }
    /**
     * Reads item 0 as the version, logs item 1 as the file count, then reads one "name;base64"
     * item per document. The version goes to the version file first. Each document is then decoded
     * from Base64 without line wrapping and written under its name, replacing any file of that
     * name. A name resolving outside the user document folder is logged and skipped. Fewer than
     * two lines, an item without ";", or invalid Base64 throws and stops the loop at that item.
     */
    private boolean saveDocStringToFile(String text) throws IOException {
        //Lignes séparées par \n : version, nombre de fichiers, puis "nom;pdf en base64"
        String[] test = text.split("\n");
        System.out.println("Version : "+test[0]);
        System.out.println("NB fichier pdf : "+ test[1]);
        //sauvegarde de la version
        saveLigneToXmlFile(local_folder_doc_utilisateur_path , nom_fichier_version, test[0]);
        System.out.println("Version WEB des documents utilisateur = "+test[0]);
        String[] test_doc_filea;
        for (int iii_b = 2; iii_b < test.length; iii_b++) {
            test_doc_filea = test[iii_b].split(";");
            // /LOGISMA_VP/UTILISATEUR/
            new File(local_folder_doc_utilisateur_path ).mkdirs();
            File doc_file = new File(local_folder_doc_utilisateur_path + test_doc_filea[0]);
            if (!estDansDossier(new File(local_folder_doc_utilisateur_path), doc_file)) {
                Log.d(TAG, "Nom de document hors du dossier : " + test_doc_filea[0]);
                continue;
            }
            if (!doc_file.exists())
            {
                doc_file.createNewFile();
            } else {
                doc_file.delete();
                doc_file.createNewFile();
            }
            FileOutputStream fileOut = new FileOutputStream(doc_file);
            byte[] pdfAsBytes = Base64.decode(test_doc_filea[1], Base64.NO_WRAP);

            fileOut.write(pdfAsBytes );
            fileOut.close();
        }
        return false;
    }

    /**
     * Shows the raw body of the last httpPostRead request, held in
     * VariableGeneral.reponseHttpPost, in a dialog that only the ok button closes. It is called
     * from httpPostRead.onPostExecute, which AsyncTask runs on the UI thread.
     */
    private void TraitementReceptionHttpPost() {
        try {
            String test =  "{\"version\":1,\"0\":\"<?xml version=\\\"1.0\\\" encoding=\\\"UTF-8\\\"?>"+
                    "<login><form><formule><id>1<\\/id><famille>AUTRES<\\/famille><type>D\\u00e9versoir rectangulaire<\\/type>"+
                    "<calcul>formule1<\\/calcul><name>demo isma<\\/name><hmax>100<\\/hmax><qmax>22.893<\\/qmax><hplein>100<\\/hplein>"+
                    "<coef open=\\\"2\\\"><k>1053.4999<\\/k><l>0.6020<\\/l><a>0.7500<\\/a><b>0.0010<\\/b><n>1.5000<\\/n>"+
                    "<\\/coef><\\/formule><\\/form><\\/login>\"}";
            JSONArray array = new JSONArray(test);
            Log.i(UpdateActivity.class.getName()
                    ,"Number of entries " + array.length());
            System.out.println("JSON>>"+UpdateActivity.class.getName()+"Number of entries " + array.length());
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                Log.i(UpdateActivity.class.getName(), jsonObject.getString("text"));
                System.out.println(UpdateActivity.class.getName() + jsonObject.getString("text"));
            }
        } catch (Exception e) {
            System.out.println("JSON>>JSON error"+e.getMessage());
            e.printStackTrace();
        }

        // Every exception from the parse above is caught, so this dialog opens in all cases.
        new AlertDialog.Builder(UpdateActivity.this)
                .setTitle("Résultat de la lecture http VERSION")
                .setMessage("synchro.php :\n\n"+VariableGeneral.reponseHttpPost)
                .setCancelable(false)
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {}
                }).show();
    }

    /**
     * Joins all lines of the version file with no separator, or uses "0" when the file is missing
     * or unreadable. The result goes to a field chosen by the path: "XML/" sets localUserXml,
     * "UTILISATEUR/" sets localUserDoc and "DOC/" sets localDoc. For example,
     * ".../UTILISATEUR_XML/version.isma" contains only "XML/", so it sets localUserXml. A path
     * matching none sets nothing, and one matching two sets both.
     */
    private void lireLocalVersionDoc(String nom_fichier) {
        StringBuilder text = new StringBuilder();
        try {
            File _File = new File(nom_fichier);
            if(_File.exists())
            {
                FileReader fr = new FileReader(nom_fichier);
                BufferedReader br = new BufferedReader(fr);
                String line;
                while ((line = br.readLine()) != null) {
                    text.append(line);
                }
                fr.close();
            } else {
                text.append("0");
            }
        }
        catch (FileNotFoundException e) {e.printStackTrace(); text.append("0");
        } catch (IOException e) { e.printStackTrace(); text.append("0"); }
        System.out.println(">>>>>>> FILE.local.DOC="+text.toString()+".");
        if (nom_fichier.contains("XML/")){localUserXml=text.toString();};
        if (nom_fichier.contains("UTILISATEUR/")){localUserDoc = text.toString();};
        if (nom_fichier.contains("DOC/")){localDoc = text.toString();};
    }

    /**
     * Reads the formula XML from the Documents folder into one string with no line breaks, or "0"
     * when missing or unreadable, and takes localXml from its <version> tag. Each <version> needs
     * its </version> before the next <version>, because substring throws when the closing tag is
     * missing.
     */
    private void lireLocalVersionXml() {
        String fullPath = local_folder_logisma_vp_path+ nom_fichier_xml;
        StringBuilder text = new StringBuilder();
        try {
            File _File = new File(fullPath);
            if(_File.exists())
            {
                FileReader fr = new FileReader(fullPath);
                BufferedReader br = new BufferedReader(fr);
                String line;
                while ((line = br.readLine()) != null) {
                    text.append(line);
                }
                fr.close();
            } else {
                text.append("0");
            }
         }
        catch (FileNotFoundException e) {e.printStackTrace(); text.append("0");
            } catch (IOException e) { e.printStackTrace(); text.append("0"); }
        for (String phrase : text.toString().split("(?=<version>)")) {
            //si trouve la balise <version></version>, extraire la version de la balise
            if (phrase.contains("<version>")) {
                // 9 is the length of "<version>", so "<version> 12 </version>" gives "12". The file
                // was read with its line breaks removed and split before each <version>, so each
                // token holding the tag starts with it. If several tokens hold the tag, the last
                // one wins. If none does, localXml keeps its previous value.
                System.out.println(">>>>>>> FILE.local.XML.VERSION="+phrase+".");
                //extraire la chaine correspondant à la version, entre :
                String version = phrase.substring(phrase.indexOf("<version>") + 9,phrase.indexOf("</version>")).trim();
                System.out.println(">>>>>>> FILE.local.XML.VERSION.POS="+version+".");
                localXml = version;
            }
        }
    }

    /**
     * Points the shared download fields at the document zip on the server, saved in Downloads
     * under the zip name, and starts it in foreground mode so that errors are shown. Unless the
     * base address contains "version", showSucces only refreshes when the download ends, and
     * existFileZip then offers the import.
     */
    private void telechargerDoc() {
        dwnload_file_path = dwnload_folder_path+nom_fichier_doczip;
        dwnload_file_rename = nom_fichier_doczip;
        boolean BermetValiderMAJ = false;
        verifierVersionMAJ(BermetValiderMAJ);
    }

    /**
     * Same for the formula XML, fetched from the "formules/" folder under the base address and
     * saved in Downloads under its own name, where existFileXml then offers the import.
     */
    private void telechargerXml() {
        dwnload_file_path = dwnload_folder_path+"formules/"+nom_fichier_xml;
        dwnload_file_rename = nom_fichier_xml;
        boolean BermetValiderMAJ = false;
        verifierVersionMAJ(BermetValiderMAJ);
    }

    /** Affiche la progression et télécharge dwnload_file_path dans un thread
     *
     * @param ModeArrierePlan=false
     */
    private void verifierVersionMAJ(final boolean ModeArrierePlan) {
        // Must run on the UI thread. The counters are reset and the progress dialog is built here
        // before the worker starts, because the runnables that downloadFile posts use pb, cur_val
        // and dialog straight away.
        downloadedSize = 0;
        totalSize = 0;

        showProgress(dwnload_file_path);
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloadFile(ModeArrierePlan);
            }
        }).start();
    }

    /**
     * Runs on the worker thread started by verifierVersionMAJ, and views are touched only through
     * runOnUiThread. A file of the same name in Downloads is overwritten, and deleted when the
     * download fails. In background mode, errors are not shown.
     */
    void downloadFile(final boolean ModeArrierePlan){
        File SDCardRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File file = new File(SDCardRoot, dwnload_file_rename);
        FileOutputStream fileOutput = null;
        try {
            URL url = new URL(dwnload_file_path.toString());
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoOutput(true);
            urlConnection.connect();
            // The output file is opened only after the connection is made. A MalformedURLException
            // is thrown earlier, while no file exists yet, so its catch has nothing to delete.
            fileOutput = new FileOutputStream(file);
            InputStream inputStream = urlConnection.getInputStream();
            // getContentLength gives -1 when the server sends no length.
            totalSize = urlConnection.getContentLength();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {pb.setMax(totalSize);}
            });
            byte[] buffer = new byte[1024];
            int bufferLength = 0;
            // read returns -1 at the end of the stream, which ends the loop. Each chunk of up to
            // 1024 bytes is written before the counter grows.
            while ( (bufferLength = inputStream.read(buffer)) > 0 )
            {
                fileOutput.write(buffer, 0, bufferLength );
                downloadedSize += bufferLength;
                // Each runnable reads the shared counters when it runs, so it shows the latest
                // totals. For example, 512000 of 1024000 bytes display as 500.0Ko, Total=1000.0Ko
                // and 50%.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pb.setProgress(downloadedSize);
                        float per = ( (float)downloadedSize/totalSize ) * 100;
                        float dKo = ( (float)downloadedSize/1024 );
                        float tKo = ( (float)totalSize/1024 );
                        cur_val.setText(dKo+"Ko\n" + "Total=" + tKo+"Ko\n\n" + (int)per  + "% téléchargé.");
                    }
                });
            }
            fileOutput.close();

            // On success, the dialog is dismissed and showSucces runs, both on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                    showSucces(ModeArrierePlan);
                }
            });
        }
        catch (MalformedURLException e) {
            if (ModeArrierePlan==false) {showError("Erreur : MalformedURLException " + e);}
            dialog.dismiss(); e.printStackTrace();
        }
        catch (IOException e) {
            // An I/O failure deletes the partial file, so existFileXml and existFileZip do not
            // offer it for import.
            if (ModeArrierePlan==false) {showError("Erreur : IOException " + e);}
            file.delete(); dialog.dismiss(); e.printStackTrace();
        }
        catch (Exception e) {
            if (ModeArrierePlan==false) {showError("Error : Veuillez vérifier votre connexion internet " + e);}
            file.delete(); dialog.dismiss();
        }
        finally {
            // Closes the output on the error paths too; after a full download it is already closed.
            if (fileOutput != null) {try {fileOutput.close();} catch (IOException e) {e.printStackTrace();}}
        }
    }//downloadFile

    /**
     * Posts an error dialog naming the current download address to the UI thread, so the worker
     * thread can call it.
     */
    void showError(final String err){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(UpdateActivity.this)
                        .setTitle("Téléchargement ERREUR !")
                        .setMessage("Fichier :\n\n"+dwnload_file_path.toString()+"\n\n"+err)
                        .setCancelable(false)
                        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {}
                        }).show();
            }
        });
    }

    /**
     * Après téléchargement d'un fichier de version, compare la version web à la version locale des documents
     * et propose le téléchargement de la mise à jour si elles diffèrent
     * @param ModeArrierePlan=false
     */
    void showSucces(final boolean ModeArrierePlan){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only a download whose address contains "version" is compared; any other finished
                // download takes the refresh in the else branch.
                if (dwnload_file_path.toString().contains("version")) {//Comparaison dest
                    StringBuilder http = new StringBuilder();
                    StringBuilder text = new StringBuilder();
                    try {
                        //Lecture du fichier de version distant téléchargé
                        String f2 = android.os.Environment
                                .getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS
                                ).getPath() + "/" + dwnload_file_rename;
                        File file_http_pathname = new File(f2);
                        String line2;
                        if (file_http_pathname.exists()) {//fichier distant téléchargé
                            FileReader fr = new FileReader(f2);
                            BufferedReader reader = new BufferedReader(fr);
                            while ((line2 = reader.readLine()) != null) {
                                http.append(line2);
                            }
                        } else {
                            http.append("0");
                        }
                        //Lecture de la version du fichier local
                        String f3 = local_folder_doc_isma_path + nom_fichier_version;
                        File fileLocal = new File(f3);
                        String line3;
                        if (fileLocal.exists()) {//fichier local
                            FileReader fr = new FileReader(f3);
                            BufferedReader reader = new BufferedReader(fr);
                            while ((line3 = reader.readLine()) != null) {
                                text.append(line3);
                            }
                        } else {
                            text.append("0");
                        }
                        System.out.println(">>>>>>> FILE : Web=" + http.toString() + ". local=" + text.toString() + ".");
                        // Both versions are whole-number texts joined from their lines, and a
                        // missing file counts as 0. Web "12" against local "12" means no update.
                        // Text that is not an integer, such as "1.2", throws and ends in the catch
                        // toast.
                        int iVersionServeur = Integer.parseInt(String.valueOf(http));
                        if (Integer.parseInt(String.valueOf(text)) == iVersionServeur) {
                            // Foreground mode opens a dialog; background mode only shows a short
                            // toast.
                            if (ModeArrierePlan==false) {
                                new AlertDialog.Builder(UpdateActivity.this)
                                        .setTitle("VERSION")
                                        .setMessage("Aucune mise à jour disponible.\nWEB version = " + http.toString() + "\nLocal version = " + text.toString())
                                        .setCancelable(false)
                                        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                            }
                                        }).show();
                            } else { //test en démarrage
                                Toast T = Toast.makeText(getBaseContext(), "Aucune mise à jour des documents n'est disponible.", Toast.LENGTH_SHORT);
                                T.show();
                            }
                        } else {//Une nouvelle version est disponible : message pour téléchargement
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new AlertDialog.Builder(UpdateActivity.this)
                                            .setTitle("VERSION")
                                            .setMessage("Une mise à jour des documents est disponible.\nTélécharger la mise à jour ?")
                                            .setCancelable(false)
                                            .setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                }
                                            })
                                            .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // Accepting points the shared fields at the document
                                                    // zip and starts a new download with a new progress
                                                    // dialog.
                                                    dwnload_file_path = dwnload_folder_path + nom_fichier_doczip;
                                                    dwnload_file_rename = nom_fichier_doczip;
                                                    //MISE A JOUR EFFECTIVE
                                                    verifierVersionMAJ(false);
                                                }
                                            })
                                            .show();
                                }
                            });
                        }
                    } catch (Exception e) {
                        Toast.makeText(context, "CATCH. VERSION : " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Refreshes so the row of the file just saved in Downloads switches to its
                    // import and delete labels.
                    onResume();
                    dwnload_file_path.toString().contains(nom_fichier_xml);
                }
            }//RUNONUITHREAD
        });
    }

    /**
     * Builds and shows the progress dialog, and stores its views in dialog, cur_val and pb for the
     * runnables posted by downloadFile. The Annuler button dismisses the dialog.
     */
    void showProgress(String file_path){
        dialog = new Dialog(UpdateActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.myprogressdialog);
        dialog.setTitle("Progression du téléchargement");

        TextView text = (TextView) dialog.findViewById(R.id.tv1);
        text.setText("TELECHARGEMENT EN COURS\n\nSource du téléchargement :\n"+file_path);
        cur_val = (TextView) dialog.findViewById(R.id.cur_pg_tv);
        cur_val.setText("Téléchargement ...");
        Button btnAnnuler = (Button) dialog.findViewById(R.id.BtnAnnuler);
        btnAnnuler.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // The bar is fetched and set to zero after show, before verifierVersionMAJ starts the
        // worker that sets its maximum first.
        pb = (ProgressBar)dialog.findViewById(R.id.progress_bar);
        pb.setProgress(0);
    }

    /**
     * Delete files and sub Folders in the documents folder
     * @param fileNameStr : name of the downloaded zip file
     */
    private void deletDocFolder(String fileNameStr) {
        File dir = null;
        // Only the document zip name maps to a folder, the document folder; for any other name dir
        // stays null.
        if(fileNameStr.contains(nom_fichier_doczip)){
            dir = new File(local_folder_doc_isma_path);
        }
        try {
            // Empties the folder but keeps it. Files are deleted, and each subfolder is emptied
            // through deleteFolder and then removed.
            if (dir != null && dir.isDirectory()) {//search it
                String[] children = dir.list();//list content
                for (int iii = 0; iii < children.length; iii++) {
                    //check 1 by 1 in case of subFolder or not
                    File child = new File(dir, children[iii]);
                    if (child.isDirectory()) {//it's a folder ==> clear subFile
                        String[] subChild = child.list();
                        for (int jjj = 0; jjj < subChild.length; jjj++) {
                            // deleteFolder empties child completely on the first pass, so the
                            // later deletes in this loop find nothing left.
                            if (child.isDirectory()) {deleteFolder(child);}// a subFolder exists... delete subFolder and content.
                            new File(child, subChild[jjj]).delete();//delete subFiles.
                        }
                        child.delete();//empty subfolder is deleted
                    } else {
                        child.delete();
                    }
                }//end of 1st loop
            } else {
                Log.d("myLOGTOOLS", "Le dossier " + dir.toString() + " n'existe pas !");
                Toast.makeText(getApplicationContext(), "Le dossier " + dir.toString() + " n'existe pas !", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("ERREUR\n"+e.getMessage());
            Toast.makeText(this, "Erreur :\n" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }// end of module deleteDocFolder

    /**
     * Deletes everything inside fileOrDirectory, depth first, but keeps fileOrDirectory itself; a
     * plain file passed in is not touched. Each nested folder is emptied by the recursive call and
     * then removed once empty.
     */
    private void deleteFolder(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {//search it
            String[] children = fileOrDirectory.list();//list content
            for (int iii = 0; iii < children.length; iii++) {
                //check 1 by 1 in case of subFolder or not
                File child = new File(fileOrDirectory, children[iii]);
                if (child.isDirectory()) {//it's a folder ==> clear subFile
                    String[] subChild = child.list();
                    for(int jjj=0;jjj<subChild.length;jjj++)
                    {
                        if (child.isDirectory()) {deleteFolder(child);}// a subFolder exists... delete subFolder and content.
                        new File(child, subChild[jjj]).delete();//delete subFiles.
                    }
                    child.delete();//empty subfolder is deleted
                } else {child.delete();}
            }//end of 1st loop
        }
    }//end of deleteFolder

    /**
     * Deletes the named file from Downloads, reports the outcome in a toast, and refreshes so the
     * row goes back to its download label. Nothing is reported when the file is already gone.
     */
    private void deleteZipFileDownload(String fnomFichierZip) {
        String PathURL = android.os.Environment
                .getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS).getPath() + "/" + fnomFichierZip;
        File file = new File (PathURL);
        if (file.exists()) {
            boolean deleted = file.delete();
            if (deleted==false){
                Toast.makeText(getApplicationContext(),"ERREUR ! Impossible d'effacer le fichier ZIP !\n"+fnomFichierZip, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(),"Fichier ZIP effacé avec succès !\n"+fnomFichierZip, Toast.LENGTH_LONG).show();
            }
        }
        onResume();
    }

    /**
     * Same for the formula XML in Downloads.
     */
    private void deleteXmlFileDownload() {
        String PathURL = android.os.Environment
                .getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS).getPath() + "/" + nom_fichier_xml;
        File file = new File (PathURL);
        if (file.exists()) {
            boolean deleted = file.delete();
            if (deleted==false){
                Toast.makeText(getApplicationContext(),"ERREUR ! Impossible d'effacer le fichier XML !", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(),"Fichier XML effacé avec succès !", Toast.LENGTH_LONG).show();
            }
        }
        onResume();
    }

    /**
     * Runs on the UI thread from the import button. It empties the document folder, extracts the
     * zip from Downloads into the folder above it, then deletes the zip. Entry paths are kept, so
     * an entry "DOC/a.pdf" lands in local_folder_doc_isma_path. Each entry must resolve inside the
     * destination; otherwise an IOException stops extraction with a toast, and entries already
     * written stay.
     */
    private void copieZip(String fnomFichierZip) {
        ZipFile zip = null;
        try {
            System.out.println("copieZip");
            String PathURL = android.os.Environment
                    .getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS).getPath() + "/" + fnomFichierZip;
            String zipFile = PathURL;
            String unzipLocation = local_folder_logisma_vp_path;
            // From API 24, the charset form of the constructor decodes entry names explicitly as
            // UTF-8; older versions use the single-argument constructor.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                zip = new ZipFile(zipFile, Charset.forName("UTF-8"));
            }else{
                zip = new ZipFile(zipFile);
            }
            System.out.println("deleteZip...");
            File bigFile_a = new File(PathURL);//LOGISMA.Zip
            // The old document folder is emptied only once the zip opens. A missing or truncated
            // zip fails above into the catch toast and the current documents stay.
            if (bigFile_a.exists()) {//si le zip est présent, effacer l'ancien dossier des documents
                deletDocFolder(fnomFichierZip);
            }
            System.out.println("...deletedZip");
            System.out.println("ZIP size " + zip.size());
            //Read the zip file
            Enumeration<? extends ZipEntry> enumeration = zip.entries();
            String destination = unzipLocation;
            System.out.println("ZIP read...");
            while(enumeration.hasMoreElements()){
                // extract entries to "destination" folder
                ZipEntry entry = enumeration.nextElement();
                File entryTarget = new File(destination + File.separator + entry.getName());
                // Refuses names such as "../x" that resolve outside the destination, before
                // anything is written for that entry.
                if (!estDansDossier(new File(destination), entryTarget)) {
                    throw new IOException("Entrée ZIP hors du dossier de destination : " + entry.getName());
                }
                // A file entry's parent folders are created first, so a zip needs no folder
                // entries.
                if (entry.isDirectory()) {
                    dirChecker(destination, entry.getName());
                } else {
                    System.out.println("ZIP EXTRACT > " + entry.getName());
                    File destFile = new File(destination + File.separator + entry.getName());
                    // Creates the entry's parent folders. getParentFile is not null here, because
                    // the path always starts with the destination.
                    destFile.getParentFile().mkdirs();
                    //Get the file from the zip, which we will copy/extract
                    int size;
                    byte[] buffer = new byte[2048];
                    try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(destFile));
                        BufferedInputStream bin = new BufferedInputStream(zip.getInputStream(entry))) {
                        while ((size = bin.read(buffer)) != -1) {
                            //Copy the files using BufferedInputStream
                            bos.write(buffer, 0, size);
                        }
                        //Once the files are copied, close the streams and move to the next file inside the folder
                        bin.close();
                        bos.flush();
                        bos.close();
                    }
                }
            }
            //close the zip
            zip.close();

            Toast.makeText(getApplicationContext(), "Fichier importé et extrait avec succès :" + fnomFichierZip + " ...", Toast.LENGTH_LONG).show();
            File fileDetekter = new File(PathURL);
            // Deleting the zip makes the next refresh show the download label again; if the delete
            // fails, the row keeps offering the import.
            boolean deleted = fileDetekter.delete();
            if (deleted==false){
                Toast.makeText(getApplicationContext(), "ERREUR ! Impossible de traiter le fichier ZIP !", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "Fichier ZIP traité avec succès !\n"+fileDetekter.toString(), Toast.LENGTH_LONG).show();
            }
        }  // end of try

        catch(IOException e)
        {
            e.printStackTrace();
            System.out.println("ERROR ZIP"+e.getMessage());
            Toast.makeText(this, "Echec d'extraction du ZIP :\n"+e.getMessage(), Toast.LENGTH_LONG).show();
        }
        finally {
            // Closes the zip when an entry fails too; after a full extraction it is already closed.
            if (zip != null) {try {zip.close();} catch (IOException e) {e.printStackTrace();}}
        }
    }//end of copieZip


    /**
     * Resolves both paths with getCanonicalPath, which removes "." and ".." and follows symbolic
     * links, then accepts the base itself or any path below it. With base /a/b, /a/b/c passes,
     * /a/b/../c becomes /a/c and fails, and /a/bc fails because of the added separator.
     * Canonicalising can throw IOException, which callers catch or pass on.
     */
    private static boolean estDansDossier(File base, File f) throws IOException {
        String basePath = base.getCanonicalPath();
        String path = f.getCanonicalPath();
        return path.equals(basePath) || path.startsWith(basePath + File.separator);
    }

    /**
     * Creates the folder of a directory entry when it is not already a folder. A failed mkdirs
     * shows a dialog, and extraction continues.
     */
    private void dirChecker(String destination, String entryName) {//called by copieZip
        File f = new File(destination + File.separator + entryName);
        System.out.println(">>>>>>>>>>>"+f.toString());
        if(!f.isDirectory()) {
            if (!f.mkdirs()) {
                Dialogue.ShowSimpleDialog("Erreur de lecture du dossier", f.toString() + "\nN\'existe pas !", R.drawable.sign_info_icon, context, handler,null,null);
            }
        }
    }//end of dirChecker

    /**
     * After confirmation, copies the formula XML to the first free backup name in the same folder.
     * The names tried are "(copie)", then "(copie1)", "(copie2)" and so on; with the first two
     * taken, the counter reaches 2 and the copy is written as "(copie2)".
     */
    private void sauvegarderFichierXml() {
        //AlertDialog
        new AlertDialog.Builder(UpdateActivity.this).setTitle("Copie de sauvegarde du fichier XML").setMessage("Créer une copie ?")
                .setCancelable(false).setPositiveButton("ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Créer une copie de sauvegarde ISMA_Formule(copieN).xml sous un nom encore libre
                File folder = new File(local_folder_logisma_vp_path);
                folder.mkdirs();
                String fileNameStr = local_folder_logisma_vp_path + "ISMA_Formule(copie).xml";
                File destFile = new File(fileNameStr);
                int iii = 1;
                while (destFile.exists()) {
                    fileNameStr = local_folder_logisma_vp_path + "ISMA_Formule(copie" + String.valueOf(iii) + ").xml";
                    destFile = new File(fileNameStr);
                    iii += 1;
                }
                //sauvegarder le fichier
                copyFile(folder.getPath() + "/", nom_fichier_xml, destFile.toString());
            }
        })
                .setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {}
                }).show();

    }

    /**
     * Looks for the formula XML in Downloads, then in the bluetooth and Bluetooth folders of
     * external storage, then in the document folder, and moves the first one found into the
     * formula folder under its own name with renameTo. When none exists, the last candidate is
     * kept, the move fails and the not-found toast appears. On Android's file system a rename onto
     * an existing file replaces it, so both branches below make the same move.
     */
    private void importerFichierXML() {
        File sdCard = new File(local_folder_logisma_vp_path );
        sdCard.mkdirs();
        //dossier d'accueil
        android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOCUMENTS).mkdirs();

        File LOGISMA_VP_dir = new File(local_folder_logisma_vp_path);
        //Recherche du fichier : téléchargements, bluetooth, Bluetooth, dossier DOC
         String PathFile = android.os.Environment
                .getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS).getPath() + "/" + nom_fichier_xml;
        File Fifi = new File(PathFile);
        if (Fifi.exists()) {
            Toast.makeText(getApplicationContext(), "Dossier : " + Fifi.toString(), Toast.LENGTH_LONG).show();
        } else {
            String nomFichier = nom_fichier_xml;
            PathFile = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/bluetooth";
            Fifi = new File(PathFile+File.separator+nomFichier);
            if (Fifi.exists()) {
                Toast.makeText(getApplicationContext(), "Dossier : " + Fifi.toString(), Toast.LENGTH_LONG).show();
            } else {
                PathFile = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/Bluetooth";
                Fifi = new File(PathFile + File.separator + nomFichier);
                if (Fifi.exists()) {
                    Toast.makeText(getApplicationContext(), "Dossier : " + Fifi.toString(), Toast.LENGTH_LONG).show();
                } else {
                    Fifi = new File(local_folder_doc_isma_path + File.separator + nom_fichier_xml);
                    if (Fifi.exists()) {
                        Toast.makeText(getApplicationContext(), "Dossier : " + Fifi.toString(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        //Si le fichier des formules existe déjà, il est remplacé
        File file = new File(local_folder_logisma_vp_path+nom_fichier_xml);
        if (file.exists()) {//---------------------------OUI EXISTE ---> remplacer
            // use the rename file this command move file between folder
            if (!Fifi.renameTo(new File(LOGISMA_VP_dir, Fifi.getName()))) {
                //erreur de déplacement vers dossier d'import /LOGISMA_VP
                Toast.makeText(getApplicationContext(), "ERREUR ! Le fichier \'ISMA_Formule.xml\' est introuvable !", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "Fichier \'ISMA_Formule.xml\' déplacé et importé avec succès !\n" + Fifi.toString(), Toast.LENGTH_LONG).show();
                // Afterwards, the Downloads copy is checked for deletion and the screen is
                // refreshed.
                deleteXmlFileDownload();//effacer le fichier dans téléchargement.
            }

        } else {//-----------------------------------NON, pas encore de fichier dans le dossier d'import
            // use the rename file this command move file between folder
            if (!Fifi.renameTo(new File(LOGISMA_VP_dir, Fifi.getName()))) {
                //erreur de déplacement vers dossier d'import /LOGISMA_VP
                Toast.makeText(getApplicationContext(), "ERREUR ! Le fichier \'ISMA_Formule.xml\' est introuvable !", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "Fichier \'ISMA_Formule.xml\' déplacé et importé avec succès !\n" + Fifi.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Copies dirPath + srcFName byte by byte to destFName, overwriting it. A destination
     * containing "xml" gets a confirmation dialog and any other gets a toast; errors only show a
     * toast and a log line.
     */
    private void copyFile(String dirPath, String srcFName, String destFName){
        try {
            InputStream in = new FileInputStream(dirPath+srcFName);
            OutputStream out = new FileOutputStream(destFName);

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
            out.flush();
            out.close();

            if (destFName.toString().contains("xml")) {
                Dialogue.ShowSimpleDialog("Copie de fichier", "Le fichier \n" + destFName.toString() + " à été sauvegardé avec succès !", R.drawable.sign_info_icon, context, handler,null,null);
            }else{
                Toast.makeText(getApplicationContext(), "Fichier \n"+destFName.toString()+"\n à été sauvegardé avec succès !", Toast.LENGTH_LONG).show();
            }
        } catch (FileNotFoundException e) {
            Toast.makeText(getApplicationContext(), "Erreur !\n" + e.getMessage(), Toast.LENGTH_LONG).show();
            Log.e("tag", e.getMessage());
        }
        catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Erreur !\n" + e.getMessage(), Toast.LENGTH_LONG).show();
            Log.e("tag", e.getMessage());
        }
    }//CopyFile

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lecture Page PHP par POST (login, pass) sur le serveur
     */
    public class httpPostRead extends AsyncTask<String, String, String> {
        String loginString;
        String passString;
        String httpFileToRead;

        public httpPostRead(String _loginString, String _passString, String _fileToRead) {
            loginString=_loginString;
            passString=_passString;
            httpFileToRead=_fileToRead;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            OkHttpClient client = new OkHttpClient();
            String http = dwnload_folder_path ;
            System.out.println("http "+http);
            System.out.println("file "+httpFileToRead);
            System.out.println("login "+loginString);
            // Only a mask is printed, never the password.
            System.out.println("pass ***");

            VariableGeneral.CntProgress=2;
            MultipartBody formBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("login", loginString)
                    .addFormDataPart("pass", passString)
                    .addFormDataPart("provenance", "LOGTOOLS ANDROID")
                    .build();
            VariableGeneral.CntProgress=5;
            VariableGeneral.MessProgress="Connexion...";
            Request request;
            try {
                request = new Request.Builder()
                    .url(http + httpFileToRead)
                    .post(formBody)
                    .build();
            } catch (Exception e) {
                e.printStackTrace();
                VariableGeneral.CntProgress=90;
                request = null;
            }
            try {
                VariableGeneral.CntProgress=10;

                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Response response = client.newCall(request).execute();
                System.out.println("-----------RESPONSE--POST-------------");
                System.out.println(response);

                // OkHttp's body().string() reads the whole body and closes it.
                VariableGeneral.reponseHttpPost = response.body().string();
                System.out.println(VariableGeneral.reponseHttpPost);

                System.out.println("FIN.http");
                VariableGeneral.CntProgress=95;
            } catch (IOException e) {
                e.printStackTrace();
                VariableGeneral.CntProgress=90;
            }

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the UI thread, so the dialog can be built there.
            TraitementReceptionHttpPost();
            super.onPostExecute(result);
        }
    }//end of class httpPostRead


    private void lectureXmlUserPhp(){
    }

}
