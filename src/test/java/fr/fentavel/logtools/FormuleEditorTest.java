/*
 * Drives the formula editor end to end: each test opens the Formules screen, starts a new-formula
 * editor through its menu dialog, ticks the marque, type and calcul radios, fills the numeric
 * fields, then runs the coefficient screen for a result and hands that result back to the editor
 * before saving. Saved files are read back from UTILISATEUR_XML with modifXML and checked field by
 * field, and one test loads the saved coefficients in the simulation screen. Helpers share state
 * through Robolectric's shadows (latest dialog, next started activity, last toast) and through
 * static fields of AddFormuleActivity such as TabPPPh, which the last test resets before use.
 */
package fr.fentavel.logtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

public class FormuleEditorTest extends AppHost {

    /** "Nouvelle formule" from the Formules menu: the editor it starts, with marque, type, calcul and name chosen. */
    private static AddFormuleActivity nouvelleFormule(FormuleActivity formules, int calcul, String nom) {
        // The menu item opens a choice dialog; confirming it without ticking another choice makes
        // the Formules screen start the editor, whose intent is then taken from the shadow.
        formules.onOptionsItemSelected(new RoboMenuItem(R.id.menu_outils_formule));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // getNextStartedActivity removes the intent from Robolectric's queue, so each call here
        // picks up the editor started by this call's dialog.
        AddFormuleActivity add = Robolectric.buildActivity(AddFormuleActivity.class,
                shadowOf(formules).getNextStartedActivity()).setup().get();
        ((RadioGroup) add.findViewById(R.id.radio_group_famille)).getChildAt(0).performClick();
        ((RadioGroup) add.findViewById(R.id.radio_group_type)).getChildAt(0).performClick();
        ((RadioGroup) add.findViewById(R.id.radio_group_calcul)).getChildAt(calcul).performClick();
        saisir(add, R.id.editTextNvFormNom, nom);
        saisir(add, R.id.editTextNvFormHmax, "300");
        // Qmax is typed with a decimal comma; the first test expects it stored as "50.5".
        saisir(add, R.id.editTextNvFormQmax, "50,5");
        saisir(add, R.id.editTextNvFormHplein, "350");
        return add;
    }

    /** "Modifier les coefficients": runs the screen the editor starts and hands its result back. */
    private static <T extends Activity> void coefficients(AddFormuleActivity add, Class<T> ecran, Consumer<T> saisie) {
        add.findViewById(R.id.BtnNouvelleFormuleModifierCoef).performClick();
        ShadowActivity.IntentForResult demande = shadowOf(add).getNextStartedActivityForResult();
        // Checks which screen the button started before building it, so a wrong calcul-to-screen
        // choice fails here instead of in the cast to T.
        assertEquals(ecran.getName(), demande.intent.getComponent().getClassName());
        // The coefficient screen is built from the editor's own intent, so it sees whatever extras
        // the editor put there.
        T activite = Robolectric.buildActivity(ecran, demande.intent).setup().get();
        saisie.accept(activite);
        // The saisie callback must end the screen, through its return button or back, or there is
        // no result to deliver.
        assertTrue(activite.isFinishing());
        // Delivers the screen's result code and intent to the editor as the answer to its request,
        // as Android would on return.
        shadowOf(add).receiveResult(demande.intent, shadowOf(activite).getResultCode(), shadowOf(activite).getResultIntent());
    }

    static void saisir(Activity activite, int id, String texte) {
        ((EditText) activite.findViewById(id)).setText(texte);
    }

    private static void enregistrer(AddFormuleActivity add) {
        // Saving may show a confirmation dialog or a toast; the following idle() lets that work
        // run before the caller checks it.
        add.findViewById(R.id.BtnNouvelleFormuleAjouterXml).performClick();
        idle();
    }

    /** Taps a cell of the point table and answers its dialog; returns the dialog title. */
    private static String point(FormulePPPActivity ppp, int cellule, String h, String q) {
        // Clears earlier dialogs so the latest dialog below is the one this tap opened.
        ShadowDialog.reset();
        GridView grille = ppp.findViewById(R.id.gridView1);
        grille.performItemClick(null, cellule, cellule);
        AlertDialog dialogue = ShadowAlertDialog.getLatestAlertDialog();
        String titre = String.valueOf(shadowOf(dialogue).getTitle());
        // A null value leaves that field as the dialog filled it, which lets a test change only
        // the flow of a line.
        if (h != null) ((EditText) dialogue.findViewById(R.id.inputNumber1)).setText(h);
        if (q != null) ((EditText) dialogue.findViewById(R.id.inputNumber2)).setText(q);
        dialogue.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return titre;
    }

    /** Clicks a button of the open dialog whose title starts with the given text. */
    private static void repondre(String titre, int bouton) {
        // Matches on title prefix among dialogs still showing, so a dismissed dialog with the same
        // title from an earlier save is skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && String.valueOf(shadowOf((AlertDialog) dialog).getTitle()).startsWith(titre)) {
                ((AlertDialog) dialog).getButton(bouton).performClick();
                idle();
                return;
            }
        }
        // The failure lists the shown dialogs so a wrong title is easy to spot.
        throw new AssertionError("pas de dialogue " + titre + " : " + dialogs());
    }

    static XmlValuesModel fichier(String nom) throws Exception {
        // Reads the file the editor wrote for a formula name, e.g. "Canal F1" gives
        // UTILISATEUR_XML/Canal F1.xml.
        return modifXML.lire(logisma("UTILISATEUR_XML/" + nom + ".xml"));
    }

    @Test
    public void aNewFormulaOfEachKindIsSavedThenListedFirstOnTheFormulesScreen() throws Exception {
        installFormulas();
        // The controller is kept so the Formules screen can be restarted below and rebuild its
        // list.
        ActivityController<FormuleActivity> formules = Robolectric.buildActivity(FormuleActivity.class).setup();

        AddFormuleActivity f1 = nouvelleFormule(formules.get(), 0, "Canal F1");
        coefficients(f1, FormuleF1Activity.class, e -> {
            saisir(e, R.id.editTextNouvelleK, "633.6");
            saisir(e, R.id.editTextNouvelleN, "1.547");
            e.findViewById(R.id.BtnNouvelleFormule1Retour).performClick();
        });
        // Only K and N were typed; L, A and B show the values the F1 screen returned untouched,
        // 1.0, 0.0 and 0.0.
        assertEquals("K= 633.6\nL= 1.0\nA= 0.0\nB= 0.0\nN= 1.547", ((TextView) f1.findViewById(R.id.ListeDesCoefs)).getText().toString());
        enregistrer(f1);

        AddFormuleActivity f2 = nouvelleFormule(formules.get(), 1, "Canal F2");
        coefficients(f2, FormuleF2Activity.class, e -> {
            saisir(e, R.id.editTextNouvelleC1, "400");
            saisir(e, R.id.editTextNouvelleN1, "1.5");
            e.findViewById(R.id.BtnNouvelleFormule2Retour).performClick();
        });
        enregistrer(f2);

        AddFormuleActivity ppp = nouvelleFormule(formules.get(), 2, "Canal PPP");
        coefficients(ppp, FormulePPPActivity.class, e -> {
            point(e, 6, "20", "1.5");
            e.onBackPressed();
        });
        enregistrer(ppp);
        assertEquals("Fichier des formules XML mis à jour avec succès.", ShadowToast.getTextOfLatestToast());

        XmlValuesModel lu = fichier("Canal F1");
        // First radio choices give ISMA and "venturi exponentiel", and the comma in "50,5" comes
        // back as "50.5".
        assertEquals(List.of("7", "ISMA", "venturi exponentiel", "formule1", "300", "50.5", "350"), List.of(lu.getFORM_ID().get(0),
                lu.getFORM_FAMILLE().get(0), lu.getFORM_TYPE().get(0), lu.getFORM_CALCUL().get(0), lu.getFORM_HMAX().get(0),
                lu.getFORM_QMAX().get(0), lu.getFORM_HPLEIN().get(0)));
        assertEquals(List.of("633.6", "1.0", "0.0", "0.0", "1.547"), List.of(lu.listCOEFFICIENT(0, false)));
        lu = fichier("Canal F2");
        // The F2 screen returns eight coefficients: the typed C1 = 400 and N1 = 1.5, the others at
        // 0.0 and 1.0 pairs.
        assertEquals(List.of("400.0", "1.5", "0.0", "1.0", "0.0", "1.0", "0.0", "1.0"), List.of(lu.listCOEFFICIENT(0, false)));
        lu = fichier("Canal PPP");
        assertEquals("ppp", lu.getFORM_CALCUL().get(0));
        assertTrue(lu.lireCOEFFICIENT(0, 0).startsWith("0.0;20.0;0.0;"));
        assertTrue(lu.lireCOEFFICIENT(0, 1).startsWith("0.0;1.5;0.0;"));

        // Cycling the screen through restart makes it read the formula files again.
        formules.pause().stop().restart().start().resume();
        GridView grille = formules.get().findViewById(R.id.gridViewFormule);
        List<String> noms = new ArrayList<>();
        for (int i = 0; i < grille.getAdapter().getCount(); i++) noms.add(((FormuleItem) grille.getAdapter().getItem(i)).getNom());
        // Six entries come from the installed formulas and three from the files just saved.
        assertEquals(9, noms.size());
        // Only membership is checked: the three new formulas come before every installed one, in
        // any order among themselves.
        assertEquals(Set.of("Canal F1", "Canal F2", "Canal PPP"), new HashSet<>(noms.subList(0, 3)));
        assertEquals("*VENTURI EXPO VE1", noms.get(3));
    }

    @Test
    public void anEmptyCoefficientKeepsTheEditorOpenAndTheStoredCoefficients() throws Exception {
        installFormulas();
        FormuleActivity formules = Robolectric.setupActivity(FormuleActivity.class);
        // For each kind: the field set to 5, the field emptied, and the return button; for F2 the
        // emptied field is N4.
        int[][] champs = {{R.id.editTextNouvelleK, R.id.editTextNouvelleN, R.id.BtnNouvelleFormule1Retour},
                {R.id.editTextNouvelleC1, R.id.editTextNouvelleN4, R.id.BtnNouvelleFormule2Retour}};
        // Expected start of the editor's coefficient text: the editor's defaults, e.g. K= 1000.0
        // rather than the 5 that was typed.
        String[] affiche = {"K= 1000.0\nL= 1.0\nA= 0.0\nB= 0.0\nN= 1.0", "C1= 1000.0\nN1= 1.0\n"};
        for (int f = 0; f < 2; f++) {
            AddFormuleActivity add = nouvelleFormule(formules, f, "Canal");
            int[] c = champs[f];
            Class<? extends Activity> ecran = f == 0 ? FormuleF1Activity.class : FormuleF2Activity.class;
            coefficients(add, ecran, e -> {
                saisir(e, c[0], "5");
                saisir(e, c[1], "");
                e.findViewById(c[2]).performClick();
                // With an empty field the return button refuses: the screen stays open with an
                // error toast, and back then ends it without changing the editor's coefficients.
                assertFalse(e.isFinishing());
                assertEquals("Erreur de saisie !", ShadowToast.getTextOfLatestToast());
                e.onBackPressed();
            });
            assertTrue(((TextView) add.findViewById(R.id.ListeDesCoefs)).getText().toString().startsWith(affiche[f]));
        }
    }

    /**
     * A formula already on disk under the same name, with K = 5, compared byte for byte after a
     * refusal.
     */
    private static final String ANCIEN = "<login><form><formule><id>9</id><famille>GENERIQUE</famille><type>conduite</type>"
            + "<calcul>formule1</calcul><name>Canal</name><hmax>400</hmax><qmax>40</qmax><hplein>480</hplein><coef open=\"1\">"
            + "<k>5</k><l>1</l><a>0</a><b>0</b><n>2</n></coef></formule></form></login>";

    @Test
    public void anExistingFormulaIsOverwrittenOnlyAfterConfirmation() throws Exception {
        installFormulas();
        File existant = logisma("UTILISATEUR_XML/Canal.xml");
        existant.getParentFile().mkdirs();
        Files.writeString(existant.toPath(), ANCIEN);
        FormuleActivity formules = Robolectric.setupActivity(FormuleActivity.class);
        AddFormuleActivity add = nouvelleFormule(formules, 0, "Canal");

        enregistrer(add);
        // Saving over an existing file asks first; answering no cancels with a toast and leaves
        // the file as it was.
        repondre("Ecraser le fichier existant ?", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Copie annulée !", ShadowToast.getTextOfLatestToast());
        assertEquals(ANCIEN, Files.readString(existant.toPath()));

        enregistrer(add);
        repondre("Ecraser le fichier existant ?", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Canal", fichier("Canal").getFORM_NAME().get(0));
        // After confirmation the file holds the editor's K of 1000.0, not the old 5.
        assertEquals("1000.0", fichier("Canal").lireCOEFFICIENT(0, 0));
    }

    @Test
    public void anImportedFormulaIsEditedAndSavedBack() throws Exception {
        installFormulas();
        new modifXML().readerXML();
        File importe = logisma("UTILISATEUR_XML/Conduite.xml");
        importe.getParentFile().mkdirs();
        // An imported ppp formula with three points: heights 0, 100, 200 and flows 0, 5, 12.
        Files.writeString(importe.toPath(), "<login><form><formule><id>9</id><famille>GENERIQUE</famille><type>conduite</type>"
                + "<calcul>ppp</calcul><name>Conduite</name><hmax>400</hmax><qmax>40</qmax><hplein>480</hplein><coef open=\"1\">"
                + "<pth>0;100;200</pth><ptq>0;5;12</ptq></coef></formule></form></login>");
        // What ImporterXMLActivity does before starting the editor.
        VariableGeneral.fileXML = importe;
        new modifUserXML().readerXML();
        ImporterXMLActivity.nomDuFichierActuel = importe.getPath();
        // The "USER" extra makes the editor fill itself from the values modifUserXML just read, as
        // the Hplein field showing 480 confirms.
        AddFormuleActivity add = Robolectric.buildActivity(AddFormuleActivity.class,
                new Intent().putExtra("id", "USER")).setup().get();
        idle();
        // Loading an imported formula opens no dialog.
        assertTrue(dialogs().isEmpty());
        assertEquals("480", ((EditText) add.findViewById(R.id.editTextNvFormHplein)).getText().toString());
        // The coefficient text lists each point as its own line, heights and flows shown as
        // floats.
        assertTrue(((TextView) add.findViewById(R.id.ListeDesCoefs)).getText().toString()
                .startsWith("\nLigne(1)  H=0.0 \t Q=0.0\nLigne(2)  H=100.0 \t Q=5.0\nLigne(3)  H=200.0 \t Q=12.0\n"));

        coefficients(add, FormulePPPActivity.class, e -> {
            assertEquals("Hauteur et débit\nLigne n°3", point(e, 11, null, "15"));
            e.onBackPressed();
        });
        saisir(add, R.id.editTextNvFormQmax, "45");
        enregistrer(add);
        // Conduite.xml already exists, so overwriting must be confirmed.
        repondre("Ecraser le fichier existant ?", DialogInterface.BUTTON_POSITIVE);
        // Here the success message is looked for among dialogs, while the first test reads it from
        // the last toast.
        assertTrue(dialogs().toString().contains("Fichier des formules XML mis à jour avec succès."));

        XmlValuesModel lu = fichier("Conduite");
        // Family, type and calcul come from the imported file and Qmax from the edit.
        assertEquals(List.of("GENERIQUE", "conduite", "ppp", "45"), List.of(lu.getFORM_FAMILLE().get(0), lu.getFORM_TYPE().get(0),
                lu.getFORM_CALCUL().get(0), lu.getFORM_QMAX().get(0)));
        assertTrue(lu.lireCOEFFICIENT(0, 0).startsWith("0.0;100.0;200.0;0.0;"));
        // Flows now read 0, 5, 15, followed by zeros for the unused lines.
        assertTrue(lu.lireCOEFFICIENT(0, 1).startsWith("0.0;5.0;15.0;0.0;"));
    }

    @Test
    public void tinyAndHugeCoefficientsAreSavedAsPlainDecimalsTheSimulationReads() throws Exception {
        installFormulas();
        AddFormuleActivity add = nouvelleFormule(Robolectric.setupActivity(FormuleActivity.class), 0, "Petit");
        coefficients(add, FormuleF1Activity.class, e -> {
            // A very small and a very large value, to see how the file writes them.
            saisir(e, R.id.editTextNouvelleK, "0.00085");
            saisir(e, R.id.editTextNouvelleL, "12345678");
            e.findViewById(R.id.BtnNouvelleFormule1Retour).performClick();
        });
        enregistrer(add);
        // The file holds them as plain decimals "0.00085" and "12345678", with no exponent.
        assertEquals(List.of("0.00085", "12345678", "0.0", "0.0", "1.0"), List.of(fichier("Petit").listCOEFFICIENT(0, false)));

        // Position 0 selects the first formula in the list, which the first test shows is a user
        // formula.
        FormuleActivity.positionFormule = 0;
        SimulationActivity simulation = Robolectric.buildActivity(SimulationActivity.class,
                new Intent().putExtra("formuleType", "user")).setup().get();
        // The simulation title prints the same values in Java's float notation, 8.5E-4 and
        // 1.2345678E7, after reading the plain decimals from the file.
        assertEquals("Q(m3/h) = 8.5E-4(1.2345678E7+0.0h)(0.0+h)^1.0",
                ((TextView) simulation.findViewById(R.id.TitreFormuleSimulation)).getText().toString());
    }

    @Test
    public void eachCellOfThePointTableOpensItsOwnLine() {
        // TabPPPh is static and could hold points from an earlier test; zeroing it makes the index
        // checks below meaningful.
        Arrays.fill(AddFormuleActivity.TabPPPh, 0);
        FormulePPPActivity ppp = Robolectric.setupActivity(FormulePPPActivity.class);
        assertEquals("Hauteur et débit\nLigne n°1", point(ppp, 3, "10", "1"));
        assertEquals("Hauteur et débit\nLigne n°1", point(ppp, 4, "10", "1"));
        assertEquals("Hauteur et débit\nLigne n°1", point(ppp, 5, "10", "1"));
        assertEquals("Hauteur et débit\nLigne n°3", point(ppp, 9, "30", "3"));
        assertEquals("Hauteur et débit\nLigne n°25", point(ppp, 77, "250", "25"));
        assertEquals(10f, AddFormuleActivity.TabPPPh[0], 0);
        assertEquals(0f, AddFormuleActivity.TabPPPh[1], 0);
        assertEquals(3f, AddFormuleActivity.TabPPPq[2], 0);
        assertEquals("25.0", ((GridView) ppp.findViewById(R.id.gridView1)).getAdapter().getItem(77));

        ShadowDialog.reset();
        ((GridView) ppp.findViewById(R.id.gridView1)).performItemClick(null, 2, 2);
        // A header cell opens no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
