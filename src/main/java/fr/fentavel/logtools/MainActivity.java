/*
 * The home screen of the app: it checks storage permissions, loads the user's preferences into the
 * static fields of VariableGeneral, and shows a grid of fifteen tiles whose clicks open other
 * screens. getData builds the tile list in a fixed order, and the click handler in onCreate relies
 * on that same order, mapping each position to a screen. The documentation tiles first set the
 * public static fields pathToRead, FolderNamePDF and NamePDF, then start DetailsActivity. At
 * startup onCreate also opens the update screen at most once per calendar month, which it tracks
 * through the modification date of a marker file, and warns when the formula XML file is missing.
 * The options menu, preference reloading and a small private config file read and write round out
 * the activity.
 */
package fr.fentavel.logtools;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

//noinspection ALL
public class MainActivity extends AppCompatActivity {

    private GridView gridView;
    private GridViewAdapter gridAdapter;
    /**
     * Public and static so other screens can read them without Intent extras. The grid click
     * handler sets them just before startActivity. Tiles 0, 1 and 13 leave them unchanged, and
     * tile 12 sets only NamePDF, so those tiles keep whatever an earlier tile stored.
     */
    public static String FolderNamePDF = "";
    public static String NamePDF = "";

    /**
     * Storage Permissions variables
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * hasPermissions checks the whole array in one call, and checkPermissions requests it in one
     * call with REQUEST_EXTERNAL_STORAGE as the request code. Network state, vibrate and internet
     * are normal permissions granted at install, so in practice only the two storage entries can
     * trigger a prompt.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.VIBRATE,
            Manifest.permission.INTERNET
    };

    private Context mContext;

    /**
     * Name of the app-private file inside internal storage, written by saveConfig through
     * openFileOutput and read by readFileConfig through openFileInput.
     */
    private static final String STORETEXT = "logtools.txt";
    private boolean firstFolder = true;

    /**
     * Created while the activity is constructed on the main thread, so it posts to the main
     * looper; it is handed to the Dialogue helpers along with context.
     */
    private Handler handler = new Handler();
    /**
     * The field initializer runs at construction, so this holds the activity itself and can serve
     * as a window context for the Dialogue dialogs.
     */
    private Context context = this;

    /**
     * Folder of the last documentation tile clicked; it is null until one of those tiles has been
     * used.
     */
    public static File pathToRead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Installing the toolbar as the action bar is what makes the items inflated in
        // onCreateOptionsMenu appear.
        Toolbar barreMenu = findViewById(R.id.toolbar);
        setSupportActionBar(barreMenu);

        TextView textviewtoolbar = findViewById(R.id.toolbarText);
        // The try catches a missing toolbarText view, in which case findViewById returns null and
        // append throws.
        try {
            textviewtoolbar.append("  v1.127");
        } catch (Exception e) {
            e.printStackTrace();
        }

       // The permission request is asynchronous: onCreate does not wait for the user's answer, and
       // the file checks below run right away.
       checkPermissions(this);

        // loadPref has to run before the pref_Update and pref_Message checks further down, because
        // those read the static values it fills. loadPref catches its own exceptions, so this
        // outer catch sees only what escapes that handler.
        try{
            // Read preferences to be able to check if Update function is activated and avoid errors
            loadPref();
            System.out.println("PrefLoaded.");
        } catch (Exception e) {
            Toast.makeText(MainActivity.this, "Préférence.Catch :\n" + e.getMessage(),
                    Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

        // On Android 11 and later, all-files access is a separate special permission. When it is
        // missing, the system settings page for this package opens. startActivity does not block,
        // so the rest of onCreate still runs behind that page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            if (!Environment.isExternalStorageManager()) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        }

        // When the shared storage is neither mounted nor readable, a dialog is shown and the
        // activity is finished. finish only schedules the close, so the code below still executes
        // during this call.
        if(!isExternalStorageWritable() || !isExternalStorageReadable()) {
            String tittle = "DOSSIER DE STOCKAGE";
            String descrpt = "ACCES REFUSE !', Mémoire de stockage non accessible, fermeture de l'application ...";
            Dialogue.ShowSimpleDialog(tittle,
                    descrpt,
                    /* icon */		R.drawable.sign_info_icon,
                    context, handler, null, null);
            finish();
        }

        // The adapter list comes from getData, whose item order is the same order the switch on
        // position relies on. Any exception while building the grid is caught and reported as a
        // long toast.
        try {
            gridView = (GridView) findViewById(R.id.gridViewMenu);
            gridAdapter = new GridViewAdapter(MainActivity.this, R.layout.grid_item_layout, getData());
            gridView.setAdapter(gridAdapter);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
                    // The clicked item is used only for its title in the default branch.
                    ImageItem item = (ImageItem) parent.getItemAtPosition(position);
                        //items are added in this order: societe, formule, venturiEXP, capteurs, DLK, venturiRECT, aerateur,
                        //                              preleveurs, detecteurs, regulateur, services, divers, outils, memo, utilisateur
                        switch (position) {

                            case 0: // SOCIETE
                                Intent intentS = new Intent(MainActivity.this, SocieteActivity.class);
                                startActivity(intentS);
                                break;
                            case 1: //ACTIVITY FORMULES
                                Intent intentF = new Intent(MainActivity.this, FormuleActivity.class);
                                startActivity(intentF);
                                break;
                            case 2: // DETAIL VENTURI EXP
                                // Every documentation tile follows the same three steps. It
                                // resolves a subfolder of the public Documents directory, stores
                                // its full path in FolderNamePDF and a display title in NamePDF,
                                // then starts DetailsActivity. The static fields are written
                                // before startActivity so they are in place when the new screen is
                                // created.
                                pathToRead = Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DOCUMENTS + "/LOGISMA_VP/DOC/VENTURI EXPO");
                                FolderNamePDF = pathToRead.getPath();
                                NamePDF = "VENTURI EXPONENTIEL";

                                Intent intentV = new Intent(MainActivity.this, DetailsActivity.class);
                                startActivity(intentV);
                                break;

                            case 3: // CAPTEURS
                                pathToRead = Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DOCUMENTS + "/LOGISMA_VP/DOC/CAPTEURS");
                                FolderNamePDF = pathToRead.getPath();
                                NamePDF = "CAPTEURS ULTRASONS";

                                Intent intentC = new Intent(MainActivity.this, DetailsActivity.class);
                                startActivity(intentC);
                                break;

                            case 4: // DLK
                                pathToRead = Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DOCUMENTS + "/LOGISMA_VP/DOC/DLK");
                                FolderNamePDF = pathToRead.getPath();
                                NamePDF = "DEBITMETRES DLK";

                                Intent intentDLK = new Intent(MainActivity.this, DetailsActivity.class);
                                startActivity(intentDLK);
                                break;

                            case 5: // VENTURI RECTANGULAIRE
                                pathToRead = Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DOCUMENTS + "/LOGISMA_VP/DOC/SEUILS ET VENTURI RECT");
                                FolderNamePDF = pathToRead.getPath();
                                NamePDF = "VENTURI RECT. & SEUILS";

                                Intent intentVEN = new Intent(MainActivity.this, DetailsActivity.class);
                                startActivity(intentVEN);
                                break;

                            case 6: // AERATEURS
                                pathToRead = Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DOCUMENTS + "/LOGISMA_VP/DOC/AERATEURS");
                                FolderNamePDF = pathToRead.getPath();
                                NamePDF = "AERATEURS";

                                Intent intentAER = new Intent(MainActivity.this, DetailsActivity.class);
                                startActivity(intentAER);
                                break;

                            case 7: // PRELEVEURS
                                pathToRead = Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DOCUMENTS + "/LOGISMA_VP/DOC/PRELEVEURS");
                                FolderNamePDF = pathToRead.getPath();
                                NamePDF = "PRELEVEUR D'ECHANTILLONS";

                                Intent intentPRE = new Intent(MainActivity.this, DetailsActivity.class);
                                startActivity(intentPRE);
                                break;

                            case 8: // DETECTEURS HC
                                pathToRead = Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DOCUMENTS + "/LOGISMA_VP/DOC/DETECTEURS HC");
                                FolderNamePDF = pathToRead.getPath();
                                NamePDF = "DETECTEUR D'HYDROCARBURES";

                                Intent intentDET = new Intent(MainActivity.this, DetailsActivity.class);
                                startActivity(intentDET);
                                break;

                            case 9: // REGULATEUR DE DEBIT
                                pathToRead = Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DOCUMENTS + "/LOGISMA_VP/DOC/REGULATION DE DEBIT");
                                FolderNamePDF = pathToRead.getPath();
                                NamePDF = "REGULATEUR DE DEBIT";

                                Intent intentREG = new Intent(MainActivity.this, DetailsActivity.class);
                                startActivity(intentREG);
                                break;

                            case 10: // SERVICES
                                pathToRead = Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DOCUMENTS + "/LOGISMA_VP/DOC/SERVICES");
                                FolderNamePDF = pathToRead.getPath();
                                NamePDF = "SERVICES";

                                Intent intentSER = new Intent(MainActivity.this, DetailsActivity.class);
                                startActivity(intentSER);
                                break;

                            case 11: // DIVERS
                                pathToRead = Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DOCUMENTS + "/LOGISMA_VP/DOC/DIVERS");
                                FolderNamePDF = pathToRead.getPath();
                                NamePDF = "DIVERS";

                                Intent intentDIV = new Intent(MainActivity.this, DetailsActivity.class);
                                startActivity(intentDIV);
                                break;

                            case 12: // ACTIVITY OUTILS
                                // Only NamePDF is set here, so FolderNamePDF and pathToRead still
                                // hold the previous tile's folder, or their initial values.
                                NamePDF = "OUTILS";//not relevant but (never null)
                                Intent intentOUT = new Intent(MainActivity.this, ToolsActivity.class);
                                startActivity(intentOUT);
                                break;

                            case 13: // ACTIVITY MEMO
                                Intent intentME = new Intent(MainActivity.this, memoActivity.class);
                                startActivity(intentME);
                                break;

                            case 14: // ACTIVITY UTILISATEUR
                                // Unlike the other folder tiles this one is not under the DOC
                                // subfolder. getData creates it, along with its LOCAL subfolder,
                                // when the tile list is built.
                                pathToRead = Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DOCUMENTS + "/LOGISMA_VP/UTILISATEUR");
                                FolderNamePDF = pathToRead.getPath();
                                NamePDF = "UTILISATEUR";

                                Intent intentUTI = new Intent(MainActivity.this, DetailsActivity.class);
                                startActivity(intentUTI);
                                break;

                            default:
                        //While waiting for the real intent:
                        Toast.makeText(getApplicationContext(), "Bientôt disponible : " + item.getTitle(), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            });
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Erreur 02 : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        // Verify Update if pref_Update = true

            if(VariableGeneral.pref_Update) {
                // The update check runs only when pref_Update, loaded by loadPref above, is true.
                // When version.isma exists, the update screen opens at most once per month. When
                // it is absent, the update screen opens on every launch.
                try {
                    // Verify application Version and Update for formules and documentations
                    final String appPath = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOCUMENTS) + "/LOGISMA_VP/DOC/version.isma";
                    final File appFile = new File(appPath);
                        if (appFile.exists()) {
                            // Manage a verify Update by month. Create last verify date file and check if has been updated the same month
                            SimpleDateFormat df = new SimpleDateFormat("MM");
                            //check if work at new month, to verify update
                            String dfUpdateDate = "00";
                            // ce fichier mémorise la date de dernier contrôle, pour ne faire qu'un contrôle par mois
                            final String umPath = Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_DOCUMENTS) + "/LOGISMA_VP/DOC/checker.isma";

                            // verify if main update file exist
                            final File umFile = new File(umPath);
                            // This flag separates a missing marker from one that exists, since a
                            // missing marker leaves dfUpdateDate at its initial value.
                            boolean exist_lastUpdate = false;

                            // Only the marker's modification time is used, formatted as a
                            // two-digit month. For example, a marker touched in March gives "03".
                            if (umFile.exists()) {
                                exist_lastUpdate = true;
                                long lastUpdateDate = umFile.lastModified();
                                Date date = new Date(lastUpdateDate);
                                dfUpdateDate = df.format(date);
                            }
                            // Example: the marker gives "03" and today formats as "04", so the
                            // strings differ and the update screen opens. On a second launch in
                            // April the marker now gives "04", which matches, and nothing happens.
                            // A missing marker leaves "00", which matches no real month, and
                            // exist_lastUpdate is false as well.
                            if (!dfUpdateDate.contentEquals(df.format(Calendar.getInstance().getTime())) ||
                                    (!exist_lastUpdate)) {
                                // it could call Update action to proceed to update program
                                verifierUpdateOnStart();
                                // Then delete actual date file and send new
                                if (umFile.exists()) {
                                    // The marker is deleted and written again so that its
                                    // modification time becomes now. Only that timestamp is ever
                                    // read, not the file's content.
                                    umFile.delete();
                                }

                                try {
                                    // The marker is rewritten right after the update screen is
                                    // started, without waiting for it, so the next launch in the
                                    // same month skips the check whatever the update screen did.
                                    FileWriter updateFile = new FileWriter(umFile);
                                    updateFile.append("hello");
                                    updateFile.flush();
                                    updateFile.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            //if file is not found, attempt to execute Update in any case
                            verifierUpdateOnStart();
                        }
                } catch (Exception e) {
                    // This catch covers file access failures, such as a refused storage
                    // permission, as well as any other error in the check, and shows the message
                    // in a long toast.
                    Toast.makeText(getApplicationContext(), "Erreur 03 : " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
        }

            // verify if Formules exist else advise to run de update process
        try {
            // The formulas are expected as one XML file directly under the app's Documents
            // subfolder, and its absence is the only thing checked.
            String xmlFilePath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOCUMENTS) + "/LOGISMA_VP/ISMA_Formule.xml";
            //check and send error if xml file does not exist by adding the test
            final File f_xmlFile = new File(xmlFilePath);
            if(!f_xmlFile.exists()) {
                // The dialog cannot be dismissed by tapping outside it or pressing back; its only
                // button opens the update screen.
                new AlertDialog.Builder(this)
                        .setTitle("FORMULES NON INSTALLEES")
                        .setMessage("Vous devez exécuter une mise à jour depuis le menu OUTILS !")
                        .setIcon(R.drawable.sign_warning_icon)
                        .setCancelable(false)
                        .setPositiveButton("ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        //Go to update activity
                                        verifierUpdateOnStart();
                                    }
                                }).show();
            }
        } catch (Exception e) {
            // Reached when checking the formula file throws. The OK button then tries to create
            // the Documents directory and the app's subfolder beneath it.
            new AlertDialog.Builder(this)
                    .setTitle("ERREUR DE DOSSIER DES FORMULES")
                    .setIcon(R.drawable.sign_error_icon)
                    .setMessage("Vous devez re-démarrer pour continuer !")
                    .setCancelable(false)
                    .setPositiveButton("ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    //Create path to external storage and verify if it exists
                                    try {
                                        String myDocFolder = Environment.getExternalStoragePublicDirectory(
                                                Environment.DIRECTORY_DOCUMENTS).toString();
                                        final File myDocPath = new File(myDocFolder);
                                        final String foldLogisma = Environment.getExternalStoragePublicDirectory(
                                                Environment.DIRECTORY_DOCUMENTS) + "/LOGISMA_VP";
                                        final File logismaPath = new File(foldLogisma);
                                        // Si le dossier n'existe pas, on le créé.
                                        if (!myDocPath.exists()) {
                                            System.out.println("CreateDir:pathExist:" + myDocPath.toString());
                                            myDocPath.isDirectory();
                                            // mkdirs also creates any missing parent directories.
                                            // Its boolean result is not checked, so a failed
                                            // creation is not reported.
                                            myDocPath.mkdirs();
                                        }
                                        if (!logismaPath.exists()) {
                                            System.out.println("CreateDir:pathExist:" + logismaPath.toString());
                                            logismaPath.isDirectory();
                                            logismaPath.mkdirs();
                                        }
                                    } catch (Exception e) {
                                        //making error dialog
                                        new AlertDialog.Builder(MainActivity.this)
                                                .setTitle("ERREUR DE DOSSIER")
                                                .setMessage("Impossible de créer le dossier DOCUMENTS !")
                                                .setIcon(R.drawable.sign_warning_icon)
                                                .setCancelable(false)
                                                .setPositiveButton("ok",
                                                        new DialogInterface.OnClickListener() {
                                                            // This empty listener only lets the button dismiss
                                                            // the dialog.
                                                            public void onClick(DialogInterface dialog, int which) {
                                                            }
                                                        }).show();
                                    }
                                }
                            }).show();
        }

        // While pref_Message is on, each start shows a confirmation dialog whose positive button
        // opens the web page in a browser; the negative button only closes the dialog. Once the
        // option is turned off in preferences, a long toast reminder is shown instead.
        if (VariableGeneral.pref_Message) {
            String tittle = "Message d'informations";
            String descrpt = "ATTENTION : FIN DE DEPLOIEMENT DES APPLICATIONS ISMA SUR LE PLAY STORE DE GOOGLE !" +
                            "\n\nLes mises à jours des applications LOGISMA_VP et LogTools sont désormais disponibles sur notre cloud DOCS-CLOUD.EXAMPLE." +
                            "\nDésinstaller les applications issues du PlayStore de Google, avant d'installer les applications à partir de DOCS-CLOUD.EXAMPLE." +
                            "\nEnsuite télécharger et installer les fichiers .APK, cliquer sur le logo ISMA sur la fenêtre d'accueil pour se connecter à DOCS-CLOUD.EXAMPLE." +
                            "\nDésactiver ce message dans le menu 'préférences'." +
                            "\n\nAccéder au site internet DOCS-CLOUD.EXAMPLE ?" +
                            "\nhttps://docs-cloud.example/logiciels" +
                            "\n\n(Ce lien nécessite une connexion internet)";
            Dialogue.ShowConfirmationDialog(tittle,
                    descrpt,
                    /* icon */		R.drawable.sign_warning_icon,
                    context, handler, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) { // When button clicked
                            // ACTION_VIEW with an https URI lets the system choose an installed
                            // browser to open the page.
                            Intent navigation = new Intent(Intent.ACTION_VIEW);
                            navigation.setData(Uri.parse("https://docs-cloud.example/logiciels"));
                            startActivity(navigation);
                        }},
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) { // When button clicked

                        }}
            );
        } else {
            // rappel écran de mise à jour des outils
            Toast.makeText(getApplicationContext(), "Mise à jour, https://docs-cloud.example\n(cliquer sur logo ISMA)", Toast.LENGTH_LONG).show();
        }
    }

// Function to install images and text on the activity --------------------------------------------
    private ArrayList<ImageItem> getData() {
        // The tile list is built from the R.array.image_ids typed array: entry i supplies the
        // bitmap and a fixed title chosen by i. Entries beyond index 14 produce no item, so the
        // grid holds at most fifteen tiles. Building the UTILISATEUR tile also creates its folders
        // as a side effect.
        final ArrayList<ImageItem> imageItems = new ArrayList<>();
        TypedArray imgs = getResources().obtainTypedArray(R.array.image_ids);
        for (int i = 0; i < imgs.length(); i++) {
            // -1 is the fallback when entry i holds no resource reference. The image is decoded at
            // full resource size for every tile.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imgs.getResourceId(i, -1));
            //items are added in this order: societe, formule, venturiEXP, capteurs, DLK, venturiRECT, aerateur,
            //                              preleveurs, detecteurs, regulateur, services, divers, outils, memo, utilisateur
            switch (i) {
                case 0: // SOCIETE
                    imageItems.add(new ImageItem(bitmap, "SOCIETE\n "));
                    break;
                case 1: // FORMULES
                    imageItems.add(new ImageItem(bitmap, "FORMULES\n "));
                    break;
                case 2: // VENTURI EXP
                    imageItems.add(new ImageItem(bitmap, "VENTURI EXPO\ndocumentations"));
                    break;
                case 3: // CAPTEURS
                    imageItems.add(new ImageItem(bitmap, "CAPTEUR ULTRASONS\ndocumentations"));
                    break;
                case 4: // DLK
                    imageItems.add(new ImageItem(bitmap, "DEBITMETRE DLK\ndocumentations"));
                    break;
                case 5: // VENTURI RECTANGULAIRE
                    imageItems.add(new ImageItem(bitmap, "VENTURI RECT.\ndocumentations"));
                    break;
                case 6: // AERATEURS
                    imageItems.add(new ImageItem(bitmap, "AERATEUR\ndocumentations"));
                    break;
                case 7: // PRELEVEURS
                    imageItems.add(new ImageItem(bitmap, "PRELEVEUR\ndocumentations"));
                    break;
                case 8: // DETECTEURS HC
                    imageItems.add(new ImageItem(bitmap, "DETECTEUR HC\ndocumentations"));
                    break;
                case 9: // REGULATEUR DE DEBIT
                    imageItems.add(new ImageItem(bitmap, "REGULATEUR\ndocumentations"));
                    break;
                case 10: // SERVICES
                    imageItems.add(new ImageItem(bitmap, "SERVICES\n "));
                    break;
                case 11: // DIVERS
                    imageItems.add(new ImageItem(bitmap, "DIVERS\ndocumentations"));
                    break;
                case 12: // OUTILS
                    imageItems.add(new ImageItem(bitmap, "OUTILS\n "));
                    break;
                case 13: // MEMO
                    imageItems.add(new ImageItem(bitmap, "MEMO\n "));
                    break;
                case 14: // UTILISATEUR
                    imageItems.add(new ImageItem(bitmap, "UTILISATEUR\n "));
                    // verify if user document folder path exists else create path and sub-folders
                    try {
                        final String foldLogismaUserdoc = Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DOCUMENTS) + "/LOGISMA_VP/UTILISATEUR";
                        final File logismaUserDocPath = new File(foldLogismaUserdoc);

                        // Si le dossier n'existe pas, on le créé.
                        if (!logismaUserDocPath.exists()) {
                            System.out.println("CreateDir:pathExist:" + logismaUserDocPath.toString());
                            logismaUserDocPath.isDirectory();
                            logismaUserDocPath.mkdirs();

                        }
                        //check if parameters set sur SetPreferenceActivty are correct
                        if(VariableGeneral.pref_Serveur.equals("logtools-server.example") &&
                                VariableGeneral.pref_Client.length() >= 3 &&
                                VariableGeneral.pref_MotDePasse.length() >= 7) {
                            final String foldLogismaPROdoc = Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_DOCUMENTS) + "/LOGISMA_VP/UTILISATEUR/LOGISMA.PRO";
                            final File logismaPROdocPath = new File(foldLogismaPROdoc);

                            // Si le dossier n'existe pas, on le créé.
                            if (!logismaPROdocPath.exists()) {
                                System.out.println("CreateDir:pathExist:" + logismaPROdocPath.toString());
                                logismaPROdocPath.isDirectory();
                                logismaPROdocPath.mkdirs();

                            }
                        }
                        // The LOCAL subfolder is created no matter what the preferences hold.
                        final String foldLogismaLOCdoc = Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DOCUMENTS) + "/LOGISMA_VP/UTILISATEUR/LOCAL";
                        final File logismaLOCdocPath = new File(foldLogismaLOCdoc);

                        // Si le dossier n'existe pas, on le créé.
                        if (!logismaLOCdocPath.exists()) {
                            System.out.println("CreateDir:pathExist:" + logismaLOCdocPath.toString());
                            logismaLOCdocPath.isDirectory();
                            logismaLOCdocPath.mkdirs();

                        }
                    } catch (Exception e) {
                        //making error dialog

                        new AlertDialog.Builder(this)
                                .setTitle("Erreur")
                                .setMessage("Impossible de créer le dossier UTILISATEUR !")
                                .setCancelable(false)
                                .setPositiveButton("ok",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        }).show();

                    }
                    break;
            }
        }
        // The typed array has to be recycled after use; by this point every resource id has
        // already been read.
        imgs.recycle();
        return imageItems;
    }
// ----------------------------------------------------

    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    Log.v("$$$$$LOGTOOLS$$$$$","persmission REFUSE : "+permission.toString());
                    return false;
                } else {
                    Log.v("$$$$$LOGTOOLS$$$$$","persmission ACCEPTE : "+permission.toString());
                }
            }
        } else {
            Log.v("$$$$$LOGTOOLS$$$$$","persmission ERREUR ! ");
            return true;
        }
        return true;
    }

    /**
     * hasPermissions is given this, not the activity parameter, while the request uses activity;
     * from onCreate both are the same object. The whole array is requested, and the system prompts
     * only for the entries still missing.
     */
    public void checkPermissions(Activity activity) {
        if (!hasPermissions(this, PERMISSIONS_STORAGE)) {
            Log.v("$$$$$LOGTOOLS$$$$$","liste de permissions ERREUR ! ");

            ActivityCompat.requestPermissions (
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        } else {
            Log.v("$$$$$LOGTOOLS$$$$$","liste de permissions OK ! ");
        }
    }

    /**
     * Returning true makes the inflated menu visible.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Shared entry point to the update screen, used by the monthly check, the missing-formula
     * dialog and the action_verifierVersion menu item.
     */
    private void verifierUpdateOnStart() {
        Intent i = new Intent(MainActivity.this, UpdateActivity.class);
        startActivity(i);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        if (id == R.id.action_verifierVersion) {
            verifierUpdateOnStart();
            return true;
        }

        // Shows a short toast, then the same confirmation dialog that onCreate shows when
        // pref_Message is on, whatever the current value of that preference.
        if (id == R.id.menu_check) {
            Toast.makeText(getApplicationContext(), "LogTools Version 1.127\nISMA au service de l'eau...",
                    Toast.LENGTH_SHORT).show();
            String tittle = "Message d'informations";
            String descrpt = "ATTENTION : FIN DE DEPLOIEMENT DES APPLICATIONS ISMA SUR LE PLAY STORE DE GOOGLE !" +
                    "\n\nLes mises à jours des applications LOGISMA_VP et LogTools sont désormais disponibles sur notre cloud DOCS-CLOUD.EXAMPLE." +
                    "\nDésinstaller les applications issues du PlayStore de Google, avant d'installer les applications à partir de DOCS-CLOUD.EXAMPLE." +
                    "\nEnsuite télécharger et installer les fichiers .APK, cliquer sur le logo ISMA sur la fenêtre d'accueil pour se connecter à DOCS-CLOUD.EXAMPLE." +
                    "\nDésactiver ce message dans le menu 'préférences'." +
                    "\n\nAccéder au site internet DOCS-CLOUD.EXAMPLE ?" +
                    "\nhttps://docs-cloud.example/logiciels" +
                    "\n\n(Ce lien nécessite une connexion internet)";
            Dialogue.ShowConfirmationDialog(tittle,
                    descrpt,
                    /* icon */		R.drawable.sign_warning_icon,
                    context, handler, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) { // When button clicked
                            Intent navigation = new Intent(Intent.ACTION_VIEW);
                            navigation.setData(Uri.parse("https://docs-cloud.example/logiciels"));
                            startActivity(navigation);
                        }},
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) { // When button clicked

                        }}
            );
            return true;
        }
        //goto aide activity
        if (id == R.id.action_help) {

            // The help page is handed over through the static AideActivity.htmlAsString, set
            // before startActivity so it is in place when that screen is created.
            String html_name = getString(R.string.html_main);
            Intent i = new Intent(MainActivity.this, AideActivity.class);
            AideActivity.htmlAsString = html_name;
            startActivity(i);
            return true;
        }

        if (id == R.id.action_settings) {
            Intent intent = new Intent(this, SetPreferenceActivity.class);
            // The settings screen is started for a result only so that onActivityResult runs on
            // return and reloads the preferences.
            startActivityForResult(intent, 0);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //read preference value after user change some options
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code and result code are not checked, so any return to this activity through
        // onActivityResult reloads every preference.
        super.onActivityResult(requestCode, resultCode, data);
        try {
            loadPref();
        } catch (Exception e) {
            Toast.makeText(MainActivity.this, "Catch :\n" + e.getMessage(),
                    Toast.LENGTH_SHORT).show();
            removeAllSharedPreferences();
            e.printStackTrace();
        }
    }

    /**
     * Clears every key in the default preferences file. commit writes synchronously, so the clear
     * is done before the defaults are reapplied. setDefaultValues with readAgain set to true then
     * restores each default declared in R.xml.preferences.
     */
    private void removeAllSharedPreferences(){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        settings.edit().clear().commit();
        //setting preference default values to prevent crash when changing properties
        PreferenceManager.setDefaultValues(this, R.xml.preferences, true);
    }

    //Loading preferences variables on MainView
    private void loadPref(){
        //try to read preferences and show toast if error occured
        try{
            // Defaults: flags true, strings empty but the server URL, so after a successful load the
            // string fields are never null. A failure, for example a stored value of another type
            // for one of these keys, clears all preferences.
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            VariableGeneral.pref_Update = pref.getBoolean("Update_preference",true);
            VariableGeneral.pref_Message = pref.getBoolean("message_preference",true);
            VariableGeneral.pref_Client = pref.getString("Client_preference","");
            VariableGeneral.pref_MotDePasse = pref.getString("PassWord_preference","");
            VariableGeneral.pref_Serveur = pref.getString("AdresseUtilisateurXml_preference","");
            VariableGeneral.pref_UrlServeur = pref.getString("UrlServeur_preference","https://logtools-server.example/logtools/");

            // The warning needs both a space and a length over 5. Example: "my host" has 7
            // characters and a space, so it triggers the dialog; "a b" has only 3 characters and
            // does not.
            if(VariableGeneral.pref_Serveur.contains(" ")
                     && VariableGeneral.pref_Serveur.length() > 5){
                Dialogue.ShowSimpleDialog("Information","L'adresse du serveur dans les préférences ne doit pas contenir d'espace !",
                        R.drawable.sign_info_icon, context, handler, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The VariableGeneral fields assigned before the failing read keep their values; only
            // the stored preferences are reset.
            removeAllSharedPreferences();
            Toast toast = Toast.makeText(getApplicationContext(), "Erreur de lecture des préférences : " + e.getMessage(), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP | Gravity.LEFT,0,0);
            toast.show();
        }
    }


    /**
     * MODE_PRIVATE replaces any existing content with the fixed seven-field string, which
     * readFileConfig turns into seven lines. The catch takes Throwable, so any error becomes a
     * toast instead of escaping.
     */
    private void saveConfig(){
        OutputStreamWriter outputStreamWriter;
        try {
            outputStreamWriter = new OutputStreamWriter(openFileOutput(STORETEXT, Context.MODE_PRIVATE));
            outputStreamWriter.write("0;1;2;3;4;5;6;");
            outputStreamWriter.close();
            Toast.makeText(MainActivity.this, "The contents are saved in the file.",
                    Toast.LENGTH_LONG).show();
        }
        catch (Throwable e) {
            Toast.makeText(MainActivity.this, "ConfigFile.W Exception: " + e.toString(),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads the private config file, keeps its first seven non-empty semicolon-separated fields,
     * and shows them one per line in a long toast.
     */
    public void readFileConfig() {
        String ret = "";

        try {
            // If the file does not exist, openFileInput throws FileNotFoundException. The handler
            // below then creates the file with saveConfig, but ret stays empty, so this call shows
            // an empty list.
            InputStream is = openFileInput(STORETEXT);

            if ( is != null ) {
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader bReader = new BufferedReader(isr);
                StringBuilder contenu = new StringBuilder();
                String thisLine;
                // readLine removes line breaks, so a file on several lines is joined into one
                // string with no separator.
                while ((thisLine = bReader.readLine()) != null) {
                    contenu.append(thisLine);
                }

                is.close();
                ret = contenu.toString();
            }
        }
        catch (FileNotFoundException e) {
            saveConfig();
            Toast.makeText(MainActivity.this, "ConfigFile.R Exception: " + e.toString(),
                    Toast.LENGTH_LONG).show();
        }
        catch (Throwable e) {
            Toast.makeText(MainActivity.this, "ConfigFile.R Exception: " + e.toString(),
                    Toast.LENGTH_LONG).show();
        }
        String result = new String(ret);
        String messageLue = "";
        //check if data is correct
        if(result.length()>5) {
            // split drops trailing empty fields, and the length check below skips empty ones in
            // the middle. Example: "0;1;2;3;4;5;6;" gives seven fields, and messageLue becomes
            // "0\n1\n2\n3\n4\n5\n6".
            String[] loadedDatas = result.split(";");
            int i = 0;
            // counts the non-empty fields read so far; only the first seven are kept
            int compteur = 0;

            while ((i) < (loadedDatas.length)) {

                if (loadedDatas[i].length() > 0) {

                    // compteur advances only on non-empty fields, and only cases 0 to 6 exist.
                    // Once seven fields have been taken, compteur is 7, and any later field
                    // matches no case and is ignored.
                    switch (compteur) {

                        case 0:
                            compteur = compteur + 1;
                            try {
                                messageLue = loadedDatas[i];
                            } catch (Exception e) {
                                Toast.makeText(MainActivity.this, "0: " + loadedDatas.toString(),
                                        Toast.LENGTH_LONG).show();
                            }
                            break;
                        case 1:
                            compteur = compteur + 1;
                            try {
                                messageLue = messageLue + "\n" + loadedDatas[i];
                            } catch (Exception e) {
                                Toast.makeText(MainActivity.this, "1: " + loadedDatas.toString(),
                                        Toast.LENGTH_LONG).show();
                            }
                            break;
                        case 2:
                            compteur = compteur + 1;
                            try {
                                messageLue = messageLue + "\n" + loadedDatas[i];
                            } catch (Exception e) {
                                Toast.makeText(MainActivity.this, "2: " + loadedDatas.toString(),
                                        Toast.LENGTH_LONG).show();
                            }
                            break;
                        case 3:
                            compteur = compteur + 1;
                            try {
                                messageLue = messageLue + "\n" + loadedDatas[i];
                            } catch (Exception e) {
                                Toast.makeText(MainActivity.this, "3: " + loadedDatas.toString(),
                                        Toast.LENGTH_LONG).show();
                            }
                            break;

                        case 4:
                            compteur = compteur + 1;
                            try {
                                messageLue = messageLue + "\n" + loadedDatas[i];
                            } catch (Exception e) {
                                Toast.makeText(MainActivity.this, "4: " + loadedDatas.toString(),
                                        Toast.LENGTH_LONG).show();
                            }
                            break;

                        case 5:
                            compteur = compteur + 1;
                            try {
                                messageLue = messageLue + "\n" + loadedDatas[i];
                            } catch (Exception e) {
                                Toast.makeText(MainActivity.this, "5: " + loadedDatas.toString(),
                                        Toast.LENGTH_LONG).show();
                            }
                            break;

                        case 6:
                            compteur = compteur + 1;
                            try {
                                messageLue = messageLue + "\n" + loadedDatas[i];
                            } catch (Exception e) {
                                Toast.makeText(MainActivity.this, "6: " + loadedDatas.toString(),
                                        Toast.LENGTH_LONG).show();
                            }
                            break;
                    }
                }
                i = i + 1;
            }
        }
        // The toast is shown on every call, including when nothing could be read.
        Toast.makeText(MainActivity.this, "ConfigFile.Lue:\n" + messageLue, Toast.LENGTH_LONG).show();
    }

    /* Checks if external storage is available for read and write */
    public boolean isExternalStorageWritable() {
        // Writing is treated as possible only when the state is exactly MEDIA_MOUNTED.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /* Checks if external storage is available to at least read */
    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        // Reading also accepts a read-only mount, so storage can be readable while not writable.
        // The check in onCreate fails as soon as either test fails.
        return Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }
}
