/*
 * Tests the screen that lists user formula XML files, with a local HTTP server started before each
 * test and entered as the server address through UpdateActivityTest.accueil, so export and the
 * later user-formula sync use it. Helpers read each list row's texts, open the first file's dialog
 * and tick an action, reach the screen from the Formules menu, or wait for the upload task. Tests
 * cover listing each folder with its origin label, edit handing the file to AddFormuleActivity,
 * deletion with the version file, an export that comes back through the sync, and an export that
 * is stopped or fails.
 */
package fr.fentavel.logtools;

import static fr.fentavel.logtools.UpdateActivityTest.attendre;
import static fr.fentavel.logtools.UpdateActivityTest.dialogue;
import static fr.fentavel.logtools.FormuleActivityTest.F1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import serveur.Serveur;

/** ImporterXMLActivity: the user formula files, their origin, edit, delete, export to the stand-in. */
public class ImporterXMLActivityTest extends AppHost {

    Serveur serveur;

    @Before
    public void demarrer() throws Exception {
        // Port 0 lets the system pick a free port; serveur.url() then gives the address actually
        // used.
        serveur = new Serveur(0, UpdateActivityTest.DONNEES);
        UpdateActivityTest.accueil(serveur.url(), UpdateActivityTest.NOM, UpdateActivityTest.DEMO, UpdateActivityTest.MDP);
    }

    @After
    public void arreter() throws Exception {
        // Stopped after each test so the next one starts its own server.
        serveur.arreter();
    }

    /** Each row's texts: file name, then origin. */
    static List<String> liste(ImporterXMLActivity ixa) {
        ListView liste = ixa.findViewById(R.id.listFichier_IXA);
        List<String> lignes = new ArrayList<>();
        // Each row's view is built through the adapter and its texts joined with "|", e.g.
        // "locale.xml| Formule locale".
        for (int i = 0; i < liste.getAdapter().getCount(); i++) lignes.add(String.join("|", texts(liste.getAdapter().getView(i, null, liste))));
        return lignes;
    }

    /** Taps the first file, ticks a choice in the dialog and confirms. */
    static void choisir(ImporterXMLActivity ixa, int choix) {
        ListView liste = ixa.findViewById(R.id.listFichier_IXA);
        liste.performItemClick(null, 0, 0);
        // The latest dialog is the action dialog opened by this tap.
        AlertDialog dialogue = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) dialogue.findViewById(choix)).setChecked(true);
        dialogue.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void listsUserXmlAndDownloadWithEachFileOrigin() throws Exception {
        // Two user formulas whose last argument differs; the list labels the "2" one as coming
        // from the server.
        userFormula("locale", "formule1", F1, "1");
        userFormula("serveur", "formule1", F1, "2");
        File telecharge = new File(PHONE, "Download/ISMA_Formule.xml");
        telecharge.getParentFile().mkdirs();
        Files.copy(new File(UpdateActivityTest.DONNEES, "formules/ISMA_Formule.xml").toPath(), telecharge.toPath());
        // notes.xml holds only a comment and a coef with open="2", yet is listed as a server
        // formula, so the label follows the open value.
        Files.write(new File(PHONE, "Download/notes.xml").toPath(), "<!-- opened -->\n<coef open=\"2\">".getBytes());
        ImporterXMLActivity ixa = Robolectric.setupActivity(ImporterXMLActivity.class);
        assertEquals(List.of("serveur.xml| Formule serveur", "locale.xml| Formule locale"), liste(ixa));

        // The Download button switches both the header and the list to the phone's Download
        // folder.
        ixa.findViewById(R.id.Btn_IXA_Download).performClick();
        assertEquals("IMPORTER DES FORMULES .XML\nDOSSIER TELECHARGEMENT", ((android.widget.TextView) ixa.findViewById(R.id.TextIxaImporter)).getText().toString());
        assertEquals(List.of("notes.xml| Formule serveur", "ISMA_Formule.xml| Formule locale"), liste(ixa));

        ixa.findViewById(R.id.Btn_IXA_User_Xml).performClick();
        // The user folder button brings back its two files.
        assertEquals(2, liste(ixa).size());
    }

    /** Formules menu, "Importer", OK: the import/export screen it starts. */
    static ImporterXMLActivity depuisFormules(FormuleActivity formules) {
        formules.onOptionsItemSelected(new RoboMenuItem(R.id.menu_outils_formule));
        AlertDialog choix = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) choix.findViewById(R.id.radio_importer)).setChecked(true);
        choix.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return Robolectric.buildActivity(ImporterXMLActivity.class, shadowOf(formules).getNextStartedActivity()).setup().get();
    }

    /** Whether the first file's dialog lets it be exported. */
    static boolean exportable(ImporterXMLActivity ixa) {
        ((ListView) ixa.findViewById(R.id.listFichier_IXA)).performItemClick(null, 0, 0);
        AlertDialog dialogue = (AlertDialog) ShadowDialog.getLatestDialog();
        // Export is offered when that option in the file's dialog is clickable.
        boolean exportable = dialogue.findViewById(R.id.xml_exporter_logismapro).isClickable();
        // Dismissed so the next tap's dialog is the latest one.
        dialogue.dismiss();
        return exportable;
    }

    @Test
    public void reopenedFromFormulesListsUserXmlAndExportsOnlyThem() throws Exception {
        userFormula("locale", "formule1", F1, "1");
        File telecharge = new File(PHONE, "Download/ISMA_Formule.xml");
        telecharge.getParentFile().mkdirs();
        Files.copy(new File(UpdateActivityTest.DONNEES, "formules/ISMA_Formule.xml").toPath(), telecharge.toPath());
        installFormulas();
        FormuleActivity formules = Robolectric.setupActivity(FormuleActivity.class);
        ImporterXMLActivity ixa = depuisFormules(formules);
        ixa.findViewById(R.id.Btn_IXA_Download).performClick();
        // A file from the Download folder cannot be exported.
        assertFalse(exportable(ixa));
        ixa.finish();

        ixa = depuisFormules(formules);
        // Opened again from Formules, the screen shows the user folder even though Download was
        // shown last, and its file can be exported.
        assertEquals(List.of("locale.xml| Formule locale"), liste(ixa));
        assertTrue(exportable(ixa));
    }

    @Test
    public void editOpensTheFormulaInAddFormuleActivity() throws Exception {
        File f = userFormula("locale", "formule1", F1, "1");
        ImporterXMLActivity ixa = Robolectric.setupActivity(ImporterXMLActivity.class);
        choisir(ixa, R.id.xml_editer);

        Intent edition = shadowOf(ixa).getNextStartedActivity();
        assertEquals(AddFormuleActivity.class.getName(), edition.getComponent().getClassName());
        assertEquals("USER", edition.getStringExtra("id"));
        // Edit leaves the chosen file in VariableGeneral.fileXML and its values, with the formula
        // name, in modifUserXML.
        assertEquals(f, VariableGeneral.fileXML);
        assertEquals(List.of("locale"), modifUserXML.xmlValues.getFORM_NAME());
    }

    @Test
    public void deleteRemovesTheFileAndTheUserVersion() throws Exception {
        File f = userFormula("locale", "formule1", F1, "1");
        File version = logisma("UTILISATEUR_XML/version.isma");
        Files.write(version.toPath(), "1".getBytes());
        ImporterXMLActivity ixa = Robolectric.setupActivity(ImporterXMLActivity.class);
        ListView liste = ixa.findViewById(R.id.listFichier_IXA);
        // The long-click listener is called directly to ask for deletion.
        liste.getOnItemLongClickListener().onItemLongClick(liste, null, 0, 0);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(f.exists());
        // Deleting the formula also removes the user version file next to it.
        assertFalse(version.exists());
        assertEquals(List.of(), liste(ixa));
        assertTrue(dialogue("Fichier locale.xml effacé avec succès."));
    }

    @Test
    public void exportedFormulaComesBackInTheNextUserFormulasSync() throws Exception {
        File f = userFormula("locale", "formule1", F1, "1");
        ImporterXMLActivity ixa = Robolectric.setupActivity(ImporterXMLActivity.class);
        choisir(ixa, R.id.xml_exporter_logismapro);
        // Waits for the server's reply dialog, since the upload runs in the background.
        attendre(() -> dialogue("Réponse du serveur"));
        assertTrue(dialogs().toString(), dialogue("Formule locale.xml reçue avec succès (version 2)."));
        // A successful export marks the local file with the new version, open="2".
        assertTrue(read(f).contains("<coef open=\"2\">"));

        UpdateActivity ua = Robolectric.setupActivity(UpdateActivity.class);
        attendre(() -> dialogue("Lecture des versions terminée"));
        // The update screen reads version 2 for the user formulas from the server.
        assertEquals("2", UpdateActivityTest.texte(ua, R.id.UpdateTitreF3));
        // The local file is deleted so the sync has to download it again.
        assertTrue(f.delete());
        ua.findViewById(R.id.BtnUpdateUserXmlTelecharger).performClick();
        attendre(() -> dialogue("Formules UTILISATEUR :\nMise à jour terminées."));
        // The downloaded file holds the server copy of the exported formula, open="2" included.
        assertTrue(read(f).contains("<name>locale</name><hmax>200</hmax><qmax>50</qmax><hplein>250</hplein><coef open=\"2\">"));
        // The sync also brings the server's other user formula.
        assertTrue(logisma("UTILISATEUR_XML/demo isma.xml").exists());
        assertEquals("2", UpdateActivityTest.texte(ua, R.id.UpdateTitreF2));
    }

    @Test
    public void stopButtonEndsTheExportProgress() throws Exception {
        File f = userFormula("locale", "formule1", F1, "1");
        ImporterXMLActivity ixa = Robolectric.setupActivity(ImporterXMLActivity.class);
        choisir(ixa, R.id.xml_exporter_logismapro);
        // A progress counter of at least 10 shows the upload is under way before it is stopped.
        attendre(() -> VariableGeneral.CntProgress >= 10);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Stop must bring the counter back to 0 within 2.5 seconds.
        attendre(2500, () -> VariableGeneral.CntProgress == 0);
        finExport();
        // The stopped export did not mark the file, which still has open="1".
        assertTrue(read(f).contains("<coef open=\"1\">"));
    }

    /** Waits for the upload task: AsyncTask runs its tasks one after the other. */
    static void finExport() throws Exception {
        // An empty task queued on AsyncTask's serial executor runs only after the tasks queued
        // before it, so its completion means the upload task has ended; get fails after 20
        // seconds.
        FutureTask<Void> fin = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(fin);
        fin.get(20, TimeUnit.SECONDS);
    }

    @Test
    public void serverUrlWithoutSchemeEndsTheExportAsAFailure() throws Exception {
        userFormula("locale", "formule1", F1, "1");
        UpdateActivityTest.accueil(serveur.url().replace("http://", ""), UpdateActivityTest.NOM, UpdateActivityTest.DEMO, UpdateActivityTest.MDP);
        ImporterXMLActivity ixa = Robolectric.setupActivity(ImporterXMLActivity.class);
        choisir(ixa, R.id.xml_exporter_logismapro);
        finExport();
        // After the failed task the counter sits at 90 or more until the dialog's negative button
        // resets it to 0.
        assertTrue(VariableGeneral.CntProgress >= 90);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        attendre(2500, () -> VariableGeneral.CntProgress == 0);
    }
}
