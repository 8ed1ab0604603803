/*
 * Robolectric tests of the two weir calculators: DeversoirUActivity for the rectangular weir and
 * DeversoirVActivity for the V-notch. The built-in formula file is installed and read before each
 * test. A test types dimensions in millimetres, presses Calcul, and checks the flow, the
 * coefficients and the red or black compliance colours. It then opens the H/Q table dialog, shares
 * the result, and saves a user formula file, which FormuleEditorTest.fichier reads back. Other
 * tests cover the overwrite question, input errors and a save that cannot be written.
 */
package fr.fentavel.logtools;

import static fr.fentavel.logtools.FormuleEditorTest.fichier;
import static fr.fentavel.logtools.FormuleEditorTest.saisir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class DeversoirTest extends AppHost {

    @Before
    public void formules() throws Exception {
        // Saving names the formula with the first marque, so the formula lists are loaded into
        // modifXML.xmlValues before every test.
        installFormulas();
        new modifXML().readerXML();
    }

    private static String texte(Activity activite, int id) {
        return ((TextView) activite.findViewById(id)).getText().toString();
    }

    private static int couleur(Activity activite, int id) {
        // The compliance checks are judged by the colour currently applied to each line: red
        // fails, black passes.
        return ((TextView) activite.findViewById(id)).getCurrentTextColor();
    }

    private static AlertDialog dialogue() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void cliquer(AlertDialog dialogue, int bouton) {
        dialogue.getButton(bouton).performClick();
        // Idling after the click lets work the button posted run before the next assertion.
        idle();
    }

    /** The rows of the water-column table dialog the button opens. */
    private static List<String> tableau(Activity activite, int bouton) {
        activite.findViewById(bouton).performClick();
        ListView liste = dialogue().findViewById(R.id.listeCalcul);
        String[] lignes = new String[liste.getAdapter().getCount()];
        // Rows are read from the adapter items, so every row is seen, including any not laid out.
        for (int i = 0; i < lignes.length; i++) lignes[i] = (String) liste.getAdapter().getItem(i);
        return List.of(lignes);
    }

    /** Partager, then Ok: the text of the intent the chooser gets. */
    private static String partager(Activity activite) {
        // In the table dialog the neutral button is Partager, which first asks for confirmation.
        cliquer(dialogue(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Partager la formule ?", shadowOf(dialogue()).getTitle().toString());
        cliquer(dialogue(), DialogInterface.BUTTON_POSITIVE);
        Intent choix = shadowOf(activite).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, choix.getAction());
        // The shared text is carried by the SEND intent wrapped inside the chooser.
        return ((Intent) choix.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Ajouter: names the formula in the dialog (first marque) and confirms. */
    private static void ajouter(Activity activite, int bouton, String nom) {
        activite.findViewById(bouton).performClick();
        ((EditText) dialogue().findViewById(R.id.inputNom)).setText(nom);
        cliquer(dialogue(), DialogInterface.BUTTON_POSITIVE);
    }

    /** The button's click is refused with the input error toast. */
    private static void erreurDeSaisie(Activity activite, int bouton) {
        // Clearing earlier toasts stops a previous message from satisfying the assertion.
        ShadowToast.reset();
        activite.findViewById(bouton).performClick();
        assertEquals("Erreur de saisie !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rectangularWeirCalculatesChecksTabulatesSharesAndSaves() throws Exception {
        DeversoirUActivity u = Robolectric.setupActivity(DeversoirUActivity.class);
        saisir(u, R.id.editTextDeversoirUB, "450");
        saisir(u, R.id.editTextDeversoirUb, "300");
        saisir(u, R.id.editTextDeversoirUPelle, "200");
        saisir(u, R.id.editTextDeversoirUHmax, "100");
        u.findViewById(R.id.BtnDeversoirUCalcul).performClick();

        // Qmax is shown with three decimals and the coefficients with four.
        assertEquals("Qmax = \t\t62.917 m3/h", texte(u, R.id.textViewDeversoirUResultQmax));
        assertEquals("K = 3231.0161", texte(u, R.id.textViewDeversoirUCoefficientK));
        assertEquals("L = 0.5937", texte(u, R.id.textViewDeversoirUCoefficientL));
        assertEquals("A = 0.1300", texte(u, R.id.textViewDeversoirUCoefficientA));
        // (B-b)/2 = (450 - 300) / 2 = 75 mm, which is under the 100 minimum, so only this line
        // turns red.
        assertEquals("(B-b)/2 = \t\t75.0  (>=100m)", texte(u, R.id.textViewDeversoirUConformiteBb));
        assertEquals(Color.RED, couleur(u, R.id.textViewDeversoirUConformiteBb));
        for (int id : new int[]{R.id.textViewDeversoirUConformiteHP, R.id.textViewDeversoirUConformiteH,
                R.id.textViewDeversoirUConformiteb, R.id.textViewDeversoirUConformiteP}) {
            assertEquals(Color.BLACK, couleur(u, id));
        }

        List<String> lignes = tableau(u, R.id.BtnDeversoirUAfficherTableau);
        // Eleven rows, from H = 0 to H = Hmax = 100 mm; the first row already shows a small
        // non-zero Q.
        assertEquals(11, lignes.size());
        assertEquals(" H = 0 mm \t\tQ = 0.061 m3/h", lignes.get(0));
        // A regex, since the spacing between H and Q differs between rows.
        assertTrue(lignes.get(10), lignes.get(10).matches(" H = 100 mm\\s+Q = 62.917 m3/h"));
        String partage = partager(u);
        assertTrue(partage.contains("\nB= 450 mm\nb= 300 mm\nPelle= 200 mm\nHmax= 100 mm\n"));
        assertTrue(partage.contains("\n(B-b)/2= 75.0 (mini=100mm)\n"));
        // The shared text ends with the Hmax row of the table.
        assertTrue(partage.endsWith(lignes.get(10) + "\n"));

        ajouter(u, R.id.BtnDeversoirUAjouter, "Seuil U");
        // Saving under a new name closes the screen at once.
        assertTrue(u.isFinishing());
        XmlValuesModel lu = fichier("Seuil U");
        // Fields read back in order: id, famille, type, calcul, hmax, qmax and hplein.
        assertEquals(List.of("7", "ISMA", "deversoir rectangulaire", "formule1", "100", "62.917", "100"), List.of(lu.getFORM_ID().get(0),
                lu.getFORM_FAMILLE().get(0), lu.getFORM_TYPE().get(0), lu.getFORM_CALCUL().get(0), lu.getFORM_HMAX().get(0),
                lu.getFORM_QMAX().get(0), lu.getFORM_HPLEIN().get(0)));
        assertEquals(List.of("3231.0161", "0.5937", "0.1300", "0.0010", "1.5000"), List.of(lu.listCOEFFICIENT(0, false)));
    }

    @Test
    public void vNotchWeirFindsTheAngleCalculatesTabulatesSharesAndSaves() throws Exception {
        DeversoirVActivity v = Robolectric.setupActivity(DeversoirVActivity.class);
        // Tapping this label opens a dialog that works out the angle from two typed lengths; these
        // two give 90.0, written to the angle field and toasted.
        v.findViewById(R.id.textView4).performClick();
        AlertDialog angle = dialogue();
        ((EditText) angle.findViewById(R.id.inputNumber1)).setText("100");
        ((EditText) angle.findViewById(R.id.inputNumber2)).setText("200");
        cliquer(angle, DialogInterface.BUTTON_POSITIVE);
        assertEquals("90.0", texte(v, R.id.editTextDeversoirVAngle));
        assertEquals("Angle = 90.0°", ShadowToast.getTextOfLatestToast());

        saisir(v, R.id.editTextDeversoirVB, "600");
        saisir(v, R.id.editTextDeversoirVPelle, "300");
        v.findViewById(R.id.BtnDeversoirVCalcul).performClick();
        // Hmax is not typed here, so the field's preset value is used; the shared text later shows
        // it as 100 mm.
        idle();
        assertEquals("Qmax = \t\t15.877 m3/h", texte(v, R.id.textViewDeversoirVResultQmax));
        assertEquals("K = 4915.6230", texte(v, R.id.textViewDeversoirVCoefficientK));
        assertEquals("B = 0.0009", texte(v, R.id.textViewDeversoirVCoefficientB));
        assertEquals(Color.BLACK, couleur(v, R.id.textViewDeversoirVConformiteHP));
        // A compliant calculation leaves no warning dialog showing.
        assertTrue(dialogs().isEmpty());

        List<String> lignes = tableau(v, R.id.BtnDeversoirVAfficherTableau);
        assertEquals(11, lignes.size());
        assertTrue(lignes.get(10), lignes.get(10).matches(" H = 100 mm\\s+Q = 15.877 m3/h"));
        String partage = partager(v);
        assertTrue(partage.contains("\nB= 600 mm\nPelle= 300 mm\nHmax= 100 mm\nAngle= 90.0°\n"));
        assertTrue(partage.contains("\nK = 4915.6230\nL = 1\nA = 0\nB = 0.0009\nN = 2.5\n"));
        assertTrue(partage.endsWith(lignes.get(10) + "\n"));

        ajouter(v, R.id.BtnDeversoirVAjouter, "Seuil V");
        assertTrue(v.isFinishing());
        XmlValuesModel lu = fichier("Seuil V");
        // The V-notch saves qmax with four decimals, 15.8770, while the rectangular weir saved
        // 62.917.
        assertEquals(List.of("deversoir triangulaire", "formule1", "15.8770"), List.of(lu.getFORM_TYPE().get(0),
                lu.getFORM_CALCUL().get(0), lu.getFORM_QMAX().get(0)));
        assertEquals(List.of("4915.6230", "1", "0", "0.0009", "2.5000"), List.of(lu.listCOEFFICIENT(0, false)));
    }

    @Test
    public void vNotchHeightAndCrestMinimumsAreInMillimetres() {
        DeversoirVActivity v = Robolectric.setupActivity(DeversoirVActivity.class);
        saisir(v, R.id.editTextDeversoirVB, "600");
        saisir(v, R.id.editTextDeversoirVAngle, "90");
        // 59 and 89 are flagged red while 60 and 90 pass black, so the minimums are 60 mm for H
        // and 90 mm for the crest, both inclusive.
        saisir(v, R.id.editTextDeversoirVHmax, "59");
        saisir(v, R.id.editTextDeversoirVPelle, "89");
        v.findViewById(R.id.BtnDeversoirVCalcul).performClick();
        assertEquals(Color.RED, couleur(v, R.id.textViewDeversoirVConformiteH));
        assertEquals(Color.RED, couleur(v, R.id.textViewDeversoirVConformiteP));

        saisir(v, R.id.editTextDeversoirVHmax, "60");
        saisir(v, R.id.editTextDeversoirVPelle, "90");
        v.findViewById(R.id.BtnDeversoirVCalcul).performClick();
        assertEquals(Color.BLACK, couleur(v, R.id.textViewDeversoirVConformiteH));
        assertEquals(Color.BLACK, couleur(v, R.id.textViewDeversoirVConformiteP));
    }

    @Test
    public void bothWeirsWaitForTheOverwriteAnswerBeforeClosing() throws Exception {
        File existant = logisma("UTILISATEUR_XML/Seuil.xml");
        existant.getParentFile().mkdirs();
        for (Class<? extends Activity> ecran : List.of(DeversoirUActivity.class, DeversoirVActivity.class)) {
            // The old content is reset before each screen, so a premature overwrite would show up.
            Files.writeString(existant.toPath(), "ancien");
            Activity activite = Robolectric.setupActivity(ecran);
            boolean u = ecran == DeversoirUActivity.class;
            saisir(activite, u ? R.id.editTextDeversoirUB : R.id.editTextDeversoirVB, "600");
            saisir(activite, u ? R.id.editTextDeversoirUb : R.id.editTextDeversoirVAngle, "90");
            saisir(activite, u ? R.id.editTextDeversoirUPelle : R.id.editTextDeversoirVPelle, "300");
            saisir(activite, u ? R.id.editTextDeversoirUHmax : R.id.editTextDeversoirVHmax, "100");
            activite.findViewById(u ? R.id.BtnDeversoirUCalcul : R.id.BtnDeversoirVCalcul).performClick();

            ajouter(activite, u ? R.id.BtnDeversoirUAjouter : R.id.BtnDeversoirVAjouter, "Seuil");
            // An existing name triggers the overwrite question; until it is answered, the screen
            // stays open and the file is unchanged.
            assertEquals("Ecraser le fichier existant ?", shadowOf(dialogue()).getTitle().toString());
            assertFalse(activite.isFinishing());
            assertEquals("ancien", Files.readString(existant.toPath()));
            // Answering yes writes the new formula over the file and only then closes the screen.
            cliquer(dialogue(), DialogInterface.BUTTON_POSITIVE);
            assertTrue(activite.isFinishing());
            assertEquals(u ? "deversoir rectangulaire" : "deversoir triangulaire", fichier("Seuil").getFORM_TYPE().get(0));
        }
    }

    @Test
    public void anEmptyFieldOrAZeroCrestGivesAnInputErrorAndTheScreenStays() {
        DeversoirUActivity u = Robolectric.setupActivity(DeversoirUActivity.class);
        // With every field empty, both Calcul and the table are refused.
        erreurDeSaisie(u, R.id.BtnDeversoirUCalcul);
        erreurDeSaisie(u, R.id.BtnDeversoirUAfficherTableau);
        saisir(u, R.id.editTextDeversoirUB, "600");
        // A zero crest width b is refused even when the other fields are filled.
        saisir(u, R.id.editTextDeversoirUb, "0");
        saisir(u, R.id.editTextDeversoirUPelle, "300");
        saisir(u, R.id.editTextDeversoirUHmax, "100");
        erreurDeSaisie(u, R.id.BtnDeversoirUCalcul);
        DeversoirVActivity v = Robolectric.setupActivity(DeversoirVActivity.class);
        // Clearing the V screen's preset Hmax is enough for the table to be refused.
        saisir(v, R.id.editTextDeversoirVHmax, "");
        erreurDeSaisie(v, R.id.BtnDeversoirVAfficherTableau);
        assertFalse(u.isFinishing() || v.isFinishing());
    }

    @Test
    public void bothWeirsReportAUserFileThatCannotBeWritten() throws Exception {
        // A plain file sitting where the UTILISATEUR_XML folder should be makes the save fail: an
        // error toast appears and the screen stays open.
        Files.writeString(logisma("UTILISATEUR_XML").toPath(), "un fichier à la place du dossier");
        for (Class<? extends Activity> ecran : List.of(DeversoirUActivity.class, DeversoirVActivity.class)) {
            Activity activite = Robolectric.setupActivity(ecran);
            ajouter(activite, ecran == DeversoirUActivity.class ? R.id.BtnDeversoirUAjouter : R.id.BtnDeversoirVAjouter, "Seuil");
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Erreur d'enregistrement du fichier !"));
            assertFalse(activite.isFinishing());
        }
    }
}
