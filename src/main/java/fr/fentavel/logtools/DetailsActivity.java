/*
 * Lets the user browse the folder path held in the shared static MainActivity.FolderNamePDF and
 * open, share, rename or delete the files and subfolders in it. chargeListeFichier lists that
 * folder into the ListView and installs the tap and long-press handlers. Rename, delete and the
 * parent-folder button each change the disk or the path and then call chargeListeFichier again.
 * Tapping a subfolder instead appends it to FolderNamePDF and recreates the activity, so onCreate
 * reloads the list. A leading slash in an entry's text marks it as a folder, and every handler
 * tests for that slash to choose its action.
 */
package fr.fentavel.logtools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import static fr.fentavel.logtools.MainActivity.FolderNamePDF;
import static fr.fentavel.logtools.MainActivity.NamePDF;
import static fr.fentavel.logtools.MainActivity.pathToRead;

public class DetailsActivity extends AppCompatActivity {

    public static ListView myListView;
    public static File mCurrentFile;
    public static String mCurrentFichier;

    /**
     * Created while the activity is being constructed on the main thread, so this Handler is bound
     * to the UI looper and Dialogue posts its dialogs back onto the UI thread.
     */
    private Handler handler = new Handler();
    private Context context = this;
    //Gestion de fin de ligne selon l'Os
    private String Newligne = System.getProperty("line.separator");

    Integer[] imgid = {R.drawable.file, R.drawable.folder};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar subtitle shows NamePDF, which is also what decides below whether the utility
        // button appears.
        toolbar.setSubtitle(MainActivity.NamePDF);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);

        // The parent-folder button goes up one level but never above pathToRead. It stores the
        // result in the shared FolderNamePDF before reloading the list.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String chemin = FolderNamePDF;

                //enleve slash final
                while (chemin.charAt(chemin.length() - 1) == '/') {
                    chemin = (chemin.substring(0, chemin.length() - 1));
                }

                // remonte au dossier parent
                chemin = chemin.substring(0, chemin.lastIndexOf(File.separator));

                // For example, with pathToRead "/root", "/root/A/B/" becomes "/root/A" (7
                // characters, more than 5), so it is kept. From "/root/A" the result "/root" (5 ≤
                // 5) is clamped to the root and "HOME" is shown.
                if (chemin.length() <= pathToRead.getPath().length()) {
                    FolderNamePDF = pathToRead.getPath();
                    Snackbar.make(view, "HOME", Snackbar.LENGTH_SHORT)
                            .setActionTextColor(Color.GREEN)
                            .setAction("Action", null).show();
                } else {
                    FolderNamePDF = chemin;
                }
                chargeListeFichier();
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only this first load is guarded. If listFiles returns null because the path is not a
        // readable directory, the loop in chargeListeFichier throws and the dialog below reports
        // it.
        try {
            chargeListeFichier();
        } catch (Exception e) {
            Dialogue.ShowSimpleDialog("Erreur de lecture du dossier", FolderNamePDF + Newligne + "N'existe pas ! : " + e.getMessage(), R.drawable.sign_info_icon, context, handler, null, null);
        }

        // These tests use ==, which is true only when NamePDF is the very same String object as
        // the literal, such as when it was assigned from that same constant. In every other case
        // the utility button and its separator are hidden.
        if (NamePDF == "DETECTEUR D'HYDROCARBURES" || NamePDF == "PRELEVEUR D'ECHANTILLONS" || NamePDF == "DEBITMETRES DLK") {
            Button myButton = (Button) findViewById(R.id.BtnUtilitaireCalcul);
            myButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Each of the three titles opens its own utility screen. The checks are
                    // independent, so at most one of them matches a given NamePDF.
                    if (NamePDF == "PRELEVEUR D'ECHANTILLONS") {
                        Intent myIntent = new Intent(DetailsActivity.this, UtilitairePreleveurActivity.class);
                        DetailsActivity.this.startActivity(myIntent);
                    }
                    if (NamePDF == "DETECTEUR D'HYDROCARBURES") {
                        Intent myIntent = new Intent(DetailsActivity.this, UtilitaireHydrocarbureActivity.class);
                        DetailsActivity.this.startActivity(myIntent);
                    }
                    if (NamePDF == "DEBITMETRES DLK") {
                        Intent myIntent = new Intent(DetailsActivity.this, ReglageDlkActivity.class);
                        DetailsActivity.this.startActivity(myIntent);
                    }

                }
            });
        } else {
            Button myButton = (Button) findViewById(R.id.BtnUtilitaireCalcul);
            View myView = findViewById(R.id.ViewUtilitaireCalcul);
            myButton.setVisibility(View.GONE);
            myView.setVisibility(View.GONE);
        }
    }


    /**
     * Rebuilds the list for the current FolderNamePDF. It normalises the path, records the folder
     * in mCurrentFile, builds the labels, sorts them, sets the adapter and listeners, and finally
     * shows a hint when a known folder is empty.
     */
    private void chargeListeFichier() {
        ArrayList<String> items = new ArrayList<String>();
        ArrayList<String> items2 = new ArrayList<String>();
        ArrayList<String> items3 = new ArrayList<String>();
        ListView listview = (ListView) findViewById(R.id.listFichier);

        //Supprime les slash doublés uniquement
        FolderNamePDF = FolderNamePDF.replace("///", "/");
        // Applying the two replacements in order collapses runs of slashes. For example, "a////b"
        // becomes "a//b" and then "a/b". The folder tap handler relies on this, because it
        // produces a doubled slash.
        FolderNamePDF = FolderNamePDF.replace("//", "/");

        mCurrentFile = new File(FolderNamePDF);

        File[] files = mCurrentFile.listFiles();

        // Entries that are neither a plain file nor a directory are skipped.
        for (File file : files) {
            if (file.isFile()) {
                String SomeFile = file.getName();

                // Files whose name contains "version.isma" in any letter case are hidden from the
                // list.
                if (!SomeFile.toLowerCase().contains("version.isma")) {
                    items2.add(SomeFile);
                    items.add(SomeFile);
                }
            }

            if (file.isDirectory()) {
                String SomeFile = file.getName();
                items2.add(file.getAbsolutePath());
                // A folder's label is its name in upper case with a leading slash, for example
                // "docs" becomes "/DOCS". That slash is how the handlers tell folders from files.
                items.add("/" + SomeFile.toUpperCase());
            }
        }

        // Trie sur les identifiants:
        Collections.sort(items, Collections.<String>reverseOrder());

        // Trie sur les noms:
        Collections.sort(items2, Collections.<String>reverseOrder());

        // items has been sorted in reverse natural order. '/' sorts before digits and letters, so
        // folders come after most files: "report.pdf", "Alpha.txt", "/DOCS". Only these sorted
        // labels reach the adapter.
        String[] myFilesdir = items.toArray(new String[items.size()]);
        customListeExplorerAdapter adapter = new customListeExplorerAdapter(DetailsActivity.this, myFilesdir, imgid);

        listview.setAdapter(adapter);

        // selection dans la liste simple
        ListView listView = (ListView) findViewById(R.id.listFichier);
        // Liste des dossiers : appui simple
        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> myItemsPS, View myViewPS, int myItemPosition, long myItemIdPS) {

                        // The clicked label decides the action. A label with no slash is opened as
                        // a file, and a label with a slash is treated as a subfolder.
                        String selectedItem = (String) myItemsPS.getItemAtPosition(myItemPosition);

                        if (!selectedItem.contains("/")) {
                            afficheFichier(selectedItem.toString());
                        } else {
                            // Appending the label gives, for example, "/root/A" + "/" + "/DOCS" =
                            // "/root/A//DOCS". The doubled slash is collapsed when the recreated
                            // activity reloads the list.
                            FolderNamePDF = FolderNamePDF + File.separator + selectedItem.toString();
                            restartActivity(DetailsActivity.this);
                        }
                    }
                }
        );

        // Liste des dossiers : appui long
        listView.setOnItemLongClickListener(
                new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> myItemsPS, View myViewPS, int myItemPosition, long myItemIdPS) {
                        // A long press opens the action menu for the entry and returns true, so
                        // the press is consumed and no normal click follows.
                        String selectedItem = (String) myItemsPS.getItemAtPosition(myItemPosition);

                        ChoixActionFichierDossier(selectedItem.toString());

                        return true;
                    }
                }
        );


        System.out.println(">>>" + myFilesdir.length);
        System.out.println(">>>" + FolderNamePDF);
        // String.split drops trailing empty strings, so the loop leaves SomeDir holding the last
        // path segment. For example, "/x/LOCAL" gives "LOCAL".
        String[] mydir = FolderNamePDF.split("/");
        // dernier élément du chemin
        String SomeDir = "";
        for (int i = 0; i < mydir.length; i++) {
            SomeDir = mydir[i].toString();
        }
        System.out.println(">>>" + SomeDir);

        // Hints are shown only for the two known folder names, and only when the list is empty
        // after the version.isma filter.
        if (SomeDir.equals("LOCAL") && myFilesdir.length == 0) {
            Dialogue.ShowSimpleDialog("Information", "le dossier LOCAL est vide !\nVous pouvez copier ici vos fichiers et dossiers personnels depuis votre PC via un cordon USB ou depuis un gestionnaire de fichiers sur votre smartphone.", R.drawable.sign_info_icon, context, handler, null, null);
        }
        if (SomeDir.equals("LOGISMA.PRO") && myFilesdir.length == 0) {
            Dialogue.ShowSimpleDialog("Information", "le dossier LOGISMA.PRO est vide !\nPour copiers des fichiers dans ce dossier vous devez vous connecter à LOGISMA.PRO et ajouter des fichiers en ligne, il seront synchroniser ici.", R.drawable.sign_info_icon, context, handler, null, null);
        }
    }


    // Menu choix d'actions fichiers/dossiers
    private void ChoixActionFichierDossier(String TheNameFile) {
        // Builds a radio-button menu for one entry. The chosen action runs when the user presses
        // OK.
        RadioButton ChoixRenommer, ChoixDelete, ChoixPartager;
        TextView TextFileTitleOutils;

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        alertDialog.setTitle("ACTION SUR FICHIER / DOSSIER");

        final String nomDuFichierActuel = TheNameFile;

        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.fragment_file_outils, null);

        ChoixPartager = (RadioButton) rootView.findViewById(R.id.radio_partager);
        ChoixDelete = (RadioButton) rootView.findViewById(R.id.radio_delete);
        ChoixRenommer = (RadioButton) rootView.findViewById(R.id.radio_renommer);

        TextFileTitleOutils = (TextView) rootView.findViewById(R.id.sousTitreFragmentFileOutils);
        TextFileTitleOutils.setText(TheNameFile);

        // Rename is preselected, so pressing OK straight away asks for a new name.
        ChoixRenommer.setChecked(true);

        alertDialog.setView(rootView);

        alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int buttonId) {
                try {
                    if (ChoixRenommer.isChecked()) {

                        // Rename and delete are allowed only while the current path contains
                        // "UTILISATEUR" and neither the path nor the entry contains "LOGISMA.PRO".
                        if (FolderNamePDF.contains("UTILISATEUR") && !FolderNamePDF.contains("LOGISMA.PRO") && !TheNameFile.contains("LOGISMA.PRO")) {
                            demanderNom(nomDuFichierActuel);
                        } else {
                            // The message shows the path after its first "0". For example,
                            // "/storage/emulated/0/X" gives "/X". If there is no "0", indexOf
                            // returns -1, so substring(0) shows the whole path.
                            Dialogue.ShowSimpleDialog("Information", "Les opérations dans ce dossier ne sont pas autorisées ! \n" + FolderNamePDF.substring(FolderNamePDF.indexOf("0") + 1), R.drawable.sign_info_icon, context, handler, null, null);
                        }
                    }

                    if (ChoixPartager.isChecked()) {

                        // Only files can be shared. An entry carrying the folder slash gets the
                        // refusal dialog instead.
                        if (!TheNameFile.contains("/")) {
                            partager(nomDuFichierActuel);
                        } else {
                            Dialogue.ShowSimpleDialog("Information", "Le partage de dossier n'est pas autorisés ! \n" + FolderNamePDF.substring(FolderNamePDF.indexOf("0") + 1), R.drawable.sign_info_icon, context, handler, null, null);
                        }                    }

                    if (ChoixDelete.isChecked()) {
                        if (FolderNamePDF.contains("UTILISATEUR") && !FolderNamePDF.contains("LOGISMA.PRO") && !TheNameFile.contains("LOGISMA.PRO")) {
                            // The slash in the entry chooses between single-file deletion and
                            // recursive folder deletion. Both ask for confirmation first.
                            if (!TheNameFile.contains("/")) {
                                deleteFichier(nomDuFichierActuel.toString());
                            } else {
                                deleteDossier(nomDuFichierActuel.toString());
                            }
                        } else {
                            Dialogue.ShowSimpleDialog("Information", "Les opérations dans ce dossier ne sont pas autorisées ! \n" + FolderNamePDF.substring(FolderNamePDF.indexOf("0") + 1), R.drawable.sign_info_icon, context, handler, null, null);
                        }
                    }

                } catch (Exception e) {
                    // Any exception from the chosen action is reported in a toast, and the menu is
                    // still dismissed below.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Erreur de saisie !\n" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();


            }
        });

        alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int buttonId) {
                // User cancelled the dialog
                dialog.cancel();
            }
        });

        alertDialog.show();
    }

    // Menu demande le nom du dossier
    private void demanderNom(final String nomDuFichierActuel) {
        // ------- Demander Nom fichier
        final String[] m_Text = {""};

        // Asks for a new name for the entry. The title depends on whether the entry is a folder or
        // a file.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        if (nomDuFichierActuel.contains("/")) {
            builder.setTitle("Renommer le dossier");
        } else {
            builder.setTitle("Renommer le fichier");
        }

        // Set up the input
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
        builder.setView(input);

        // Removing the slashes turns a folder label back into a bare name. That name is the
        // upper-cased form built in chargeListeFichier, and it is what the rename looks for on
        // disk.
        final String ancienFichier = nomDuFichierActuel.replace("/", "");
        input.setText(ancienFichier);

        // Set up the buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                m_Text[0] = input.getText().toString();
                Toast.makeText(getApplicationContext(), ("Nouveau :\n" + m_Text[0]), Toast.LENGTH_SHORT).show();

                // Both names are resolved inside the current FolderNamePDF, so a rename never
                // moves the entry to another folder unless the typed name itself contains a path.
                File from = new File(FolderNamePDF, ancienFichier);
                File to = new File(FolderNamePDF, m_Text[0]);
                // If the old entry is not found, nothing is renamed and no error is shown. The
                // list is reloaded either way.
                if (from.exists()) {
                    boolean pLog = from.renameTo(to);
                    if (!pLog) {
                        Dialogue.ShowSimpleDialog("Erreur", "Impossible de renommer " + ancienFichier.toString() + " !", R.drawable.sign_error_icon, context, handler, null, null);
                    }
                }

                chargeListeFichier();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    private void deleteFichier(final String fileToDelete) {
        //  ---------- Supprimer fichier
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle("SUPPRIMER LE FICHIER")
                .setMessage(fileToDelete + " ?")
                .setIcon(R.drawable.sign_question_icon)
                .setCancelable(true)
                .setPositiveButton("Supprimer", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The file path is rebuilt from the current folder and the label. Success
                        // gives a toast and failure gives an error dialog, and both refresh the
                        // list.
                        File file = new File(FolderNamePDF + File.separator + fileToDelete);
                        if (file.delete()) {
                            Toast toast = Toast.makeText(getApplicationContext(), "Fichier supprimé", Toast.LENGTH_LONG);
                            toast.show();
                        } else {
                            Dialogue.ShowSimpleDialog("Erreur", "Impossible de supprimer " + file.toString() + " !", R.drawable.sign_error_icon, context, handler, null, null);

                            System.out.println(file.getName() + " erreur de suppression !");

                        }
                        chargeListeFichier();
                    }
                })
                .setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.cancel();
                    }
                })
                .show();
    }

    private void deleteDossier(final String fileToDelete) {
        //  ---------- Supprimer dossier
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle("SUPPRIMER LE DOSSIER")
                .setMessage(fileToDelete.replace("/", "") + " ?")
                .setIcon(R.drawable.sign_question_icon)
                .setCancelable(true)
                .setPositiveButton("Supprimer", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The label keeps its leading slash, so the path contains "//".
                        // java.io.File normalises repeated separators, so this still names the
                        // folder.
                        File file = new File(FolderNamePDF + File.separator + fileToDelete);

                        // supprimer un dossier
                        if (deleteRecursive(file)) {
                            Toast toast = Toast.makeText(getApplicationContext(), "Dossier supprimé", Toast.LENGTH_LONG);
                            toast.show();
                        } else {
                            Dialogue.ShowSimpleDialog("Erreur", "Impossible de supprimer " + fileToDelete + " !", R.drawable.sign_error_icon, context, handler, null, null);

                            System.out.println(fileToDelete + " erreur de suppression !");
                        }
                        chargeListeFichier();
                    }
                })
                .setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.cancel();
                    }
                })
                .show();
    }

    // Supprime le contenu du dossier
    private boolean deleteRecursive(File fileOrDirectory) {
        // Children are deleted first because File.delete only removes empty directories. The
        // children's results are ignored, and the value returned is the result of the final
        // delete.
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        return fileOrDirectory.delete();
    }

    // Affiche un fichier
    private void afficheFichier(String mafichier) {
        // Opens the file in another app through an ACTION_VIEW intent, with the MIME type guessed
        // from its extension.
        File file = new File(FolderNamePDF + File.separator + mafichier);

        Uri path = null;
        String myMIME = null;

        if (file.exists()) {
            try {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    path = FileProvider.getUriForFile(context.getApplicationContext(), "com.isma.logtools.fileprovider", new File(String.valueOf(file)));
                } else {
                    // Si l'os mobile est inferieur à Nougat (android 7.0)
                    path = Uri.fromFile(new File(String.valueOf(file)));
                }

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // If the extension is unknown or missing, myMIME stays null and the intent carries
                // no type.
                String extension = MimeTypeMap.getFileExtensionFromUrl(path.toString());
                if (extension != null) {
                    myMIME = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                }
                System.out.println("TYPE = " + myMIME);
                intent.setDataAndType(path, myMIME);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // This flag grants the receiving app temporary read access to the content URI.
                    // Without it, the viewer could not open the file.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                startActivity(intent);

            } catch (Exception e) {
                // This catch also handles the case where no installed app accepts the intent, so
                // the dialog reports the MIME type that could not be opened.
                Dialogue.ShowSimpleDialog("Erreur de lecture du fichier", "Aucune application installée ne peut ouvrir ce type de fichier :\n\n" + myMIME, R.drawable.sign_error_icon, context, handler, null, null);

                Toast.makeText(this, "Echec de la lecture : " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "Le fichier n'existe pas !\n" + file.getName(), Toast.LENGTH_LONG).show();
        }
    }

    // Partage le fichier en pièce jointe
    public void partager(String mafichier) {

        // Shares the file as an attachment through ACTION_SEND, with a subject and body naming the
        // file. The file URI is built the same way as in afficheFichier.
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"destinataire"});
        //Objet
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, new String("LOGTOOLS-FICHIER : " + mafichier));

        //Corps
        sharingIntent.putExtra(Intent.EXTRA_TEXT, ("\nTitre = \n" +
                "\nFichier en pièce jointe : " + mafichier));

        //Pièce jointe
        Uri pathToPdfAction = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            pathToPdfAction = FileProvider.getUriForFile(context.getApplicationContext(), "com.isma.logtools.fileprovider", new File(String.valueOf(FolderNamePDF + File.separator + mafichier)));
        } else {
            // Si l'os mobile est inferieur à Nougat (android 7.0)
            pathToPdfAction = Uri.fromFile(new File(String.valueOf(FolderNamePDF + File.separator + mafichier)));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sharingIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // The attachment goes in EXTRA_STREAM. A chooser lets the user pick the target app each
        // time.
        sharingIntent.putExtra(Intent.EXTRA_STREAM, pathToPdfAction); // attach the file

        startActivity(Intent.createChooser(sharingIntent, "Partage de fichier..."));

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu listener (si besoin)
        switch (item.getItemId()) {
            // The toolbar's up arrow, enabled in onCreate, behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }


    }

    /**
     * Recreating the activity runs onCreate again. The static FolderNamePDF survives this, so the
     * new instance lists the updated folder.
     */
    public static void restartActivity(Activity act) {
        act.recreate();
    }
}
