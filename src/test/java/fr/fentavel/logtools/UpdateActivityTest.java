/*
 * Drives UpdateActivity against the local Serveur. Each test starts a new server on a free port
 * over a temporary copy of stubs/data and writes the server URL and credentials to the default
 * shared preferences. It then opens MainActivity, which must start UpdateActivity, sets that
 * activity up itself, and pumps the main looper until the version read ends in a dialog. A row
 * counts as up to date unless its text is red, and a button's state is read from its label. The
 * tests cover downloading and importing the documentation zip and the formula file, a failed
 * download, deleting a downloaded file, the application source dialog, the user document and
 * formula syncs, and a wrong password.
 */
package fr.fentavel.logtools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import serveur.Serveur;

/** UpdateActivity against the server stand-in (stubs/), opened from MainActivity as the app does. */
public class UpdateActivityTest extends AppHost {

    /**
     * NOM is the name shown on the source dialog's second button and the host of the site it
     * opens. DEMO and MDP are the login and password the account tests use; any other password
     * gets the server's error.
     */
    static final String NOM = "logtools-server.example", DEMO = "demo", MDP = "motdepasse";
    static final File DONNEES = new File("stubs/data");
    Serveur serveur;

    @Before
    public void demarrer() throws Exception {
        // A fresh server per test means uploads land in a new temporary copy, so stubs/data stays
        // unchanged and can be compared byte for byte with what the app imports.
        serveur = new Serveur(0, DONNEES);
    }

    @After
    public void arreter() throws Exception {
        // Stopping also deletes the temporary copy, so the next test starts from stubs/data again.
        serveur.arreter();
    }

    /** Runs the main looper until the condition holds: AsyncTasks and downloads run on their own threads. */
    static void attendre(long ms, BooleanSupplier condition) throws InterruptedException {
        // With the default of 20000 ms, the loop gives up about 20 s after the call.
        long fin = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            // This assertion only fails once the deadline has passed and the condition is still
            // false.
            assertTrue("Délai dépassé", System.currentTimeMillis() < fin);
            idle();
            // The sleep gives the background threads time to progress between two runs of the
            // looper.
            Thread.sleep(50);
        }
        // A last run after the condition holds lets tasks posted together with the result update
        // the screen before the test reads it.
        idle();
    }

    static void attendre(BooleanSupplier condition) throws InterruptedException {
        attendre(20000, condition);
    }

    static boolean dialogue(String texte) {
        // The match is a substring test on the string form of all dialogs, so a short text such as
        // "Erreur" matches any dialog that contains it.
        return dialogs().toString().contains(texte);
    }

    /** The settings a user enters, then the home screen, which loads them. */
    static MainActivity accueil(String url, String nom, String client, String motDePasse) {
        // commit() writes synchronously, so the values are stored before the home screen reads
        // them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("UrlServeur_preference", url).putString("AdresseUtilisateurXml_preference", nom)
                .putString("Client_preference", client).putString("PassWord_preference", motDePasse).commit();
        return Robolectric.setupActivity(MainActivity.class);
    }

    /** The update screen the home screen opens (no DOC/version.isma yet), before the server answers. */
    UpdateActivity ouvrir(String nom, String client, String motDePasse) {
        // Robolectric only records the intent the home screen starts, so the test checks its class
        // name and then sets up the UpdateActivity itself.
        assertTrue(started(accueil(serveur.url(), nom, client, motDePasse)).contains(UpdateActivity.class.getName()));
        return Robolectric.setupActivity(UpdateActivity.class);
    }

    UpdateActivity lues(String nom, String client, String motDePasse) throws InterruptedException {
        UpdateActivity ua = ouvrir(nom, client, motDePasse);
        // Waiting for either the success dialog or the error dialog lets tests that expect a
        // failure, such as the wrong password, share this helper.
        attendre(() -> dialogue("Lecture des versions terminée") || dialogue("Erreur de connexion"));
        return ua;
    }

    static String texte(UpdateActivity ua, int id) {
        return ((TextView) ua.findViewById(id)).getText().toString();
    }

    static boolean aJour(UpdateActivity ua, int id) {
        // Only Color.RED counts as out of date; any other colour counts as up to date.
        return ((TextView) ua.findViewById(id)).getCurrentTextColor() != Color.RED;
    }

    @Test
    public void versionCheckMarksEachRowUpToDateOrNot() throws Exception {
        installFormulas();
        File formules = logisma("ISMA_Formule.xml");
        // Spreading the local version over indented lines checks that the app trims it: row D2
        // still counts as up to date.
        Files.write(formules.toPath(), read(formules).replace("<version>3</version>", "<version>\n    3\n  </version>").getBytes(StandardCharsets.UTF_8));
        UpdateActivity ua = ouvrir("", "", "");
        // Before the server answers, the formula line shows empty parentheses where the date will
        // go.
        assertEquals("Une mise à jour est disponible ().", texte(ua, R.id.ContentUpdateXml));
        attendre(() -> dialogue("Lecture des versions terminée"));

        // B3, C3 and D3 hold the server's application, documentation and formula versions, taken
        // from the first three lines of info_version.php.
        assertEquals(List.of("1.127", "2", "3"), List.of(texte(ua, R.id.UpdateTitreB3), texte(ua, R.id.UpdateTitreC3), texte(ua, R.id.UpdateTitreD3)));
        assertTrue(aJour(ua, R.id.UpdateTitreB2));
        assertEquals("L'application est à jour (01/12/2026).\nLogTools pour Android.", texte(ua, R.id.ContentUpdateApp));
        assertFalse(aJour(ua, R.id.UpdateTitreC2));
        assertEquals("Une mise à jour est disponible (01/12/2026).\nDocumentations ISMA.", texte(ua, R.id.ContentUpdateDoc));
        assertTrue(aJour(ua, R.id.UpdateTitreD2));
        assertEquals("Les formules sont à jour (01/12/2026).\nFormules ISMA.", texte(ua, R.id.ContentUpdateXml));
        assertEquals("Serveur de remplacement LogTools (stubs/).", texte(ua, R.id.ContentUpdateRecap));
        // Without a login the server sends no account lines, and the user formula title stays
        // hidden.
        assertEquals(View.GONE, ua.findViewById(R.id.TitreUpdateUserXml).getVisibility());
    }

    @Test
    public void documentationZipIsDownloadedThenImported() throws Exception {
        UpdateActivity ua = lues("", "", "");
        Button doc = ua.findViewById(R.id.BtnUpdateDocTelecharger);
        doc.performClick();
        // The progress dialog closes when the download ends, and the button then offers the
        // import.
        attendre(() -> !ua.dialog.isShowing());
        assertEquals("IMPORTER\nFICHIER TELECHARGE", doc.getText().toString());

        // The second click imports the zip: the zip is removed from Download, and each regular
        // file under stubs/data/DOC must appear with the same bytes at the same relative path
        // under LOGISMA.
        doc.performClick();
        assertFalse(new File(PHONE, "Download/doc-isma.zip").exists());
        try (Stream<Path> fichiers = Files.walk(DONNEES.toPath().resolve("DOC"))) {
            for (Path p : fichiers.filter(Files::isRegularFile).collect(Collectors.toList())) {
                assertArrayEquals(Files.readAllBytes(p), Files.readAllBytes(logisma(DONNEES.toPath().relativize(p).toString()).toPath()));
            }
        }
        assertTrue(logisma("DOC/SOCIETE ISMA/Presentation ISMA.pdf").isFile());
        // After the import the local documentation version reads 2, the row is no longer red and
        // the button offers a download again.
        assertEquals("2", texte(ua, R.id.UpdateTitreC2));
        assertTrue(aJour(ua, R.id.UpdateTitreC2));
        assertEquals("TELECHARGER", doc.getText().toString());
    }

    @Test
    public void documentationZipImportKeepsTheDocumentsUntilTheZipOpens() throws Exception {
        File ancien = logisma("DOC/SOCIETE ISMA/Presentation ISMA.pdf");
        ancien.getParentFile().mkdirs();
        Files.write(ancien.toPath(), "pdf".getBytes());
        ByteArrayOutputStream octets = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(octets)) {
            zip.putNextEntry(new ZipEntry("DOC/NOUVEAU/a.pdf"));
            zip.write("nouveau".getBytes());
        }
        File telecharge = new File(PHONE, "Download/doc-isma.zip");
        telecharge.getParentFile().mkdirs();
        // Only the first half of the zip's bytes is written, so the zip cannot be read. It is
        // placed before the screen opens, so the first click imports it rather than downloading.
        Files.write(telecharge.toPath(), Arrays.copyOf(octets.toByteArray(), octets.size() / 2));
        UpdateActivity ua = lues("", "", "");
        Button doc = ua.findViewById(R.id.BtnUpdateDocTelecharger);
        doc.performClick();
        // The failed import must leave the earlier document in place.
        assertTrue(ancien.exists());

        // With the whole zip in place, the next import removes the earlier document and writes the
        // new entry.
        Files.write(telecharge.toPath(), octets.toByteArray());
        doc.performClick();
        assertFalse(ancien.exists());
        assertEquals("nouveau", read(logisma("DOC/NOUVEAU/a.pdf")));
    }

    @Test
    public void failedDownloadLeavesNothingToImport() throws Exception {
        // With "absent/" added to the URL, each request path falls into the server's 404 branch,
        // so both the version read and the download fail.
        assertTrue(started(accueil(serveur.url() + "absent/", "", "", "")).contains(UpdateActivity.class.getName()));
        UpdateActivity ua = Robolectric.setupActivity(UpdateActivity.class);
        attendre(() -> dialogue("Erreur de connexion"));
        Button xml = ua.findViewById(R.id.BtnUpdateXmlTelecharger);
        xml.performClick();
        attendre(() -> dialogue("Téléchargement ERREUR !"));
        // A failed download must leave no file behind, and onResume must set the button back to a
        // plain download.
        assertFalse(new File(PHONE, "Download/ISMA_Formule.xml").exists());
        ua.onResume();
        assertEquals("TELECHARGER", xml.getText().toString());
    }

    @Test
    public void formulaFileIsDownloadedThenImported() throws Exception {
        UpdateActivity ua = lues("", "", "");
        assertFalse(aJour(ua, R.id.UpdateTitreD2));
        Button xml = ua.findViewById(R.id.BtnUpdateXmlTelecharger);
        xml.performClick();
        attendre(() -> !ua.dialog.isShowing());
        assertEquals("IMPORTER\nFICHIER TELECHARGE", xml.getText().toString());

        xml.performClick();
        // Importing removes the downloaded file, and the formula file under LOGISMA must then
        // match the server's copy byte for byte.
        assertFalse(new File(PHONE, "Download/ISMA_Formule.xml").exists());
        assertArrayEquals(Files.readAllBytes(new File(DONNEES, "formules/ISMA_Formule.xml").toPath()), Files.readAllBytes(logisma("ISMA_Formule.xml").toPath()));
        assertEquals("3", texte(ua, R.id.UpdateTitreD2));
        assertTrue(aJour(ua, R.id.UpdateTitreD2));
    }

    @Test
    public void downloadedFileIsDeleted() throws Exception {
        File telecharge = new File(PHONE, "Download/ISMA_Formule.xml");
        telecharge.getParentFile().mkdirs();
        // A formula file already in Download before the screen opens makes the delete button offer
        // to erase it.
        Files.copy(new File(DONNEES, "formules/ISMA_Formule.xml").toPath(), telecharge.toPath());
        UpdateActivity ua = lues("", "", "");
        Button effacer = ua.findViewById(R.id.BtnUpdateXmlEffacer);
        assertEquals("EFFACER\nFICHIER TELECHARGE", effacer.getText().toString());

        effacer.performClick();
        assertFalse(telecharge.exists());
        // After the delete, the button shows "/" and the download button shows a plain download
        // again.
        assertEquals("/", effacer.getText().toString());
        assertEquals("TELECHARGER", texte(ua, R.id.BtnUpdateXmlTelecharger));
    }

    @Test
    public void applicationSourceDialogOpensTheServerSite() throws Exception {
        UpdateActivity ua = lues("", "", "");
        ua.findViewById(R.id.BtnUpdateAppTelecharger).performClick();
        AlertDialog choix = (AlertDialog) ShadowDialog.getLatestDialog();
        // The choice dialog uses all three buttons: positive for the store, negative for the
        // server's site, neutral to cancel.
        assertEquals(List.of("PlayStore", NOM, "Annuler"), List.of(choix.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString(),
                choix.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString(), choix.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString()));

        choix.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Dialog button listeners run through a message posted to the looper, so the looper must
        // run before the started intent is recorded.
        idle();
        Intent site = shadowOf(ua).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://www.logtools-server.example/logiciels", site.getDataString());
    }

    @Test
    public void userDocumentsSyncFillsLogismaPro() throws Exception {
        UpdateActivity ua = lues(NOM, DEMO, MDP);
        // E3 holds the account's document version, which the server sends only after a valid
        // login.
        assertEquals("1", texte(ua, R.id.UpdateTitreE3));
        assertFalse(aJour(ua, R.id.UpdateTitreE2));
        // A phone whose user folders were not made yet.
        assertTrue(logisma("UTILISATEUR/LOGISMA.PRO").delete() && logisma("UTILISATEUR/LOCAL").delete() && logisma("UTILISATEUR").delete());

        ua.findViewById(R.id.BtnUpdateDocUserTelecharger).performClick();
        // The sync must finish without any error dialog, create the deleted folders again and save
        // the server's document under LOGISMA.PRO.
        attendre(() -> dialogue("Documents UTILISATEUR :\nMise à jour terminées."));
        assertFalse(dialogue("Erreur"));
        assertArrayEquals(Files.readAllBytes(new File(DONNEES, "utilisateurs/demo/documents/Releve demo.pdf").toPath()),
                Files.readAllBytes(logisma("UTILISATEUR/LOGISMA.PRO/Releve demo.pdf").toPath()));
        assertEquals("1", texte(ua, R.id.UpdateTitreE2));
        assertEquals("Les documents sont à jour.", texte(ua, R.id.ContentUpdateUserDoc));
    }

    @Test
    public void userFormulasSyncSavesTheServerFormulas() throws Exception {
        UpdateActivity ua = lues(NOM, DEMO, MDP);
        assertFalse(aJour(ua, R.id.UpdateTitreF2));

        ua.findViewById(R.id.BtnUpdateUserXmlTelecharger).performClick();
        attendre(() -> dialogue("Formules UTILISATEUR :\nMise à jour terminées."));
        // The server sends each formula flattened onto one line, yet the saved file must still
        // begin with the XML declaration and keep its name and coef elements.
        String formule = new String(Files.readAllBytes(logisma("UTILISATEUR_XML/demo isma.xml").toPath()), "UTF-8");
        assertTrue(formule, formule.startsWith("<?xml") && formule.contains("<name>demo isma</name>") && formule.contains("<coef open=\"2\">"));
        assertEquals("1", texte(ua, R.id.UpdateTitreF2));
        assertEquals("Les formules sont à jour.", texte(ua, R.id.ContentUpdateUserXml));
    }

    @Test
    public void wrongPasswordShowsTheServerError() throws Exception {
        UpdateActivity ua = lues(NOM, DEMO, "mauvais-mdp");
        // The server answers a known login with a wrong password with its error text, which the
        // app shows after "Message du serveur".
        assertTrue(dialogs().toString(), dialogue("Erreur de connexion | Message du serveur : \n\nErreur : identifiant ou mot de passe incorrect !"));
        // Because the read failed, no server versions are filled in, neither the shared rows nor
        // the account rows.
        assertEquals("", texte(ua, R.id.UpdateTitreB3));
        assertEquals("", texte(ua, R.id.UpdateTitreE3));
    }
}
