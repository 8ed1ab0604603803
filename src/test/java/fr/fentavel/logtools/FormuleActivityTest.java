/*
 * Tests the formula screen, which reads formulas from ISMA_Formule.xml in the logisma folder and
 * shows them in a grid, with user formulas ahead of the starred built-ins. The tests cover loading
 * and its failures, search, the three-spinner filter dialog, the details dialog with its share and
 * simulate buttons, simulating each formula kind, the marque and type header editor, and reloading
 * when the screen comes back. Helpers open the screen, read the names the grid adapter currently
 * holds, and press a button on the latest AlertDialog. Tests that need formulas install the file
 * before opening the screen.
 */
package fr.fentavel.logtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class FormuleActivityTest extends AppHost {

    /**
     * Reads the adapter rather than child views, so the names reflect the current search or
     * filter, including items not laid out.
     */
    static List<String> names(FormuleActivity activity) {
        GridView grid = activity.findViewById(R.id.gridViewFormule);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) names.add(((FormuleItem) grid.getAdapter().getItem(i)).getNom());
        return names;
    }

    static FormuleActivity open() {
        FormuleActivity activity = Robolectric.setupActivity(FormuleActivity.class);
        idle();
        return activity;
    }

    /**
     * Returns whichever dialog is latest after the click, which may be a new one the button
     * opened. This lets the header editor chain Ajouter, Valider, Supprimer and Ok.
     */
    static AlertDialog click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * User formula coefficients are K 1000, L 1, a 0, b 0, n 1.5. At h = 0.2 m, Q = 1000 × 1 ×
     * 0.2^1.5 = 89.443 m3/h, the value asserted when it is shared.
     */
    static final String F1 = "<k>1000</k><l>1</l><a>0</a><b>0</b><n>1.5</n>";

    @Test
    public void listsUserFormulasThenBuiltInOnes() throws Exception {
        installFormulas();
        userFormula("MA FORMULE", "formule1", F1, "1");
        assertEquals(List.of("MA FORMULE", "*VENTURI EXPO VE1", "*PARSHALL 3 POUCES", "*VENTURI RECT VR1",
                "*DEVERSOIR V 90 DEGRES", "*CONDUITE DN300 PPP", "*VENTURI EXPO TABLEAU"), names(open()));
    }

    @Test
    public void missingOrMalformedFileGivesAnEmptyListAndAToast() throws Exception {
        // With no file, the list is empty, a toast reports the failure and the file is not
        // created.
        assertTrue(names(open()).isEmpty());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Erreur de chargement des formules"));
        assertFalse(logisma("ISMA_Formule.xml").exists());

        logisma("").mkdirs();
        // A truncated document also loads as an empty list.
        Files.write(logisma("ISMA_Formule.xml").toPath(), "<login><form>".getBytes(StandardCharsets.UTF_8));
        assertTrue(names(open()).isEmpty());
    }

    @Test
    public void searchFiltersByNameWhateverTheCase() throws Exception {
        installFormulas();
        FormuleActivity activity = open();
        ((SearchView) activity.findViewById(R.id.inputSearch)).setQuery("venturi expo", false);
        assertEquals(List.of("*VENTURI EXPO VE1", "*VENTURI EXPO TABLEAU"), names(activity));
    }

    @Test
    public void filterByMarqueTypeAndCalcul() throws Exception {
        installFormulas();
        userFormula("MA FORMULE", "ppp", "<pth>0;100</pth><ptq>0;10</ptq>", "1");
        FormuleActivity activity = open();

        // Each row gives marque, type and calcul. The filters combine: GENERIQUE with conduite
        // matches only the built-in ppp formula, so adding calcul formule1 leaves nothing.
        String[][] filters = {{"ISMA", "", "ppp"}, {"", "venturi exponentiel", ""}, {"GENERIQUE", "conduite", "formule1"}};
        String[][] expected = {{"MA FORMULE", "*CONDUITE DN300 PPP"}, {"*VENTURI EXPO VE1", "*VENTURI EXPO TABLEAU"}, {}};
        for (int f = 0; f < filters.length; f++) {
            activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_filtre_formule));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            int[] spinners = {R.id.spinnerMarque, R.id.spinnerType, R.id.spinnerCalcul};
            for (int s = 0; s < 3; s++) {
                Spinner spinner = dialog.findViewById(spinners[s]);
                for (int i = 0; i < spinner.getCount(); i++) {
                    // An item equal to the wanted string is selected; if none is equal, the
                    // spinner keeps its current selection.
                    if (spinner.getItemAtPosition(i).equals(filters[f][s])) spinner.setSelection(i);
                }
            }
            click(DialogInterface.BUTTON_POSITIVE);
            assertEquals(List.of(expected[f]), names(activity));
        }
    }

    @Test
    public void detailsShareAndSimulateABuiltInFormula() throws Exception {
        installFormulas();
        FormuleActivity activity = open();
        GridView grid = activity.findViewById(R.id.gridViewFormule);
        // Position 0 is *VENTURI EXPO VE1. A null view is enough for the grid's item-click
        // listener.
        grid.performItemClick(null, 0, 0);
        AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("300 mm", ((TextView) details.findViewById(R.id.ValInfosHMAX)).getText().toString());
        assertEquals("Q = K(L+ah)(h+b)^n", ((TextView) details.findViewById(R.id.ValInfosCALCUL)).getText().toString());
        assertEquals("K = 1500", ((ListView) details.findViewById(R.id.infosList)).getAdapter().getItem(0));

        ((Button) details.findViewById(R.id.BtnSimulerCalcul)).performClick();
        Intent simulation = shadowOf(activity).getNextStartedActivity();
        assertEquals("isma", simulation.getStringExtra("formuleType"));

        // The neutral button of the details dialog shares, through a chooser that wraps the send
        // intent.
        click(DialogInterface.BUTTON_NEUTRAL);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("Q(m3/h) = 1500.0x(0.2+0.0xh)x(0.0+h)^1.6"));
        // The built-in has K 1500, L 0.2 and n 1.6, so at 0.3 m Q = 300 × 0.3^1.6 = 43.703, and at
        // 0.31 m Q = 46.057. Heads past Hmax 300 mm follow a marker line.
        assertTrue(text.contains("H=300mm \t\tQ=43.703 m3/h\n--- H > Hmax ---\nH=310mm \t\tQ=46.057 m3/h"));
        Uri xml = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The formula is also written as an XML file in Downloads under its own name and attached
        // through the file provider, with the space encoded as %20.
        assertEquals("content://com.isma.logtools.fileprovider/download/*VENTURI%20EXPO%20VE1.xml", xml.toString());
        assertTrue(read(new File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_DOWNLOADS), "*VENTURI EXPO VE1.xml")).contains("<n>1.6</n>"));
    }

    @Test
    public void aClosedBuiltInIsSharedWithoutItsXmlAndAUserOneWithIt() throws Exception {
        installFormulas();
        userFormula("MA FORMULE", "formule1", F1, "1");
        FormuleActivity activity = open();
        GridView grid = activity.findViewById(R.id.gridViewFormule);

        // The user formula at position 0 shifts every built-in down by one.
        grid.performItemClick(null, 4, 4); // *DEVERSOIR V 90 DEGRES, coef open="0"
        click(DialogInterface.BUTTON_NEUTRAL);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertFalse(share.hasExtra(Intent.EXTRA_STREAM));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("H=100mm \t\tQ=15.710 m3/h"));

        grid.performItemClick(null, 0, 0);
        assertEquals("FORMULE = MA FORMULE", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        click(DialogInterface.BUTTON_NEUTRAL);
        share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("H=200mm \t\tQ=89.443 m3/h"));
        // Unlike the closed built-in, the user formula is sent with its XML file.
        assertTrue(share.hasExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aCoefficientWithADecimalCommaIsSharedAndSimulated() throws Exception {
        installFormulas();
        // The L coefficient is rewritten with a decimal comma. The shared Q and the simulation
        // title both still read it as 0.2.
        Files.writeString(logisma("ISMA_Formule.xml").toPath(), read(logisma("ISMA_Formule.xml")).replace("<l>0.2</l>", "<l>0,2</l>"));
        FormuleActivity activity = open();
        ((GridView) activity.findViewById(R.id.gridViewFormule)).performItemClick(null, 0, 0);
        click(DialogInterface.BUTTON_NEUTRAL);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("H=300mm \t\tQ=43.703 m3/h"));

        SimulationActivity simulation = Robolectric.buildActivity(SimulationActivity.class,
                new Intent().putExtra("formuleType", "isma")).setup().get();
        assertEquals("Q(m3/h) = 1500.0(0.2+0.0h)(0.0+h)^1.6",
                ((TextView) simulation.findViewById(R.id.TitreFormuleSimulation)).getText().toString());
    }

    @Test
    public void aPointTableWhoseFlowsEndWithASeparatorListsEachLine() throws Exception {
        installFormulas();
        // The flow list ends with a separator, yet the details still list one line per head, three
        // in all.
        userFormula("MA FORMULE", "ppp", "<pth>0;100;200</pth><ptq>0;10;</ptq>", "1");
        ((GridView) open().findViewById(R.id.gridViewFormule)).performItemClick(null, 0, 0);
        ListView lines = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.infosList);
        assertEquals(3, lines.getAdapter().getCount());
        assertEquals("H=100 mm    Q=10 m3/h", lines.getAdapter().getItem(1));
    }

    @Test
    public void simulatesEachKindOfFormula() throws Exception {
        installFormulas();
        // Reads the formula file before each simulation is built from
        // FormuleActivity.positionFormule.
        new modifXML().readerXML();
        // formule1, formule2, ppp: Q at 100 mm, rows of the 10 mm table
        int[] positions = {0, 2, 4};
        String[] q100 = {"Q= 7.536 m3/h", "Q= 12.807 m3/h", "Q= 3.583 m3/h"};
        int[] rows = {36, 46, 49};
        for (int p = 0; p < positions.length; p++) {
            FormuleActivity.positionFormule = positions[p];
            SimulationActivity simulation = Robolectric.buildActivity(SimulationActivity.class,
                    new Intent().putExtra("formuleType", "isma")).setup().get();
            GridView table = simulation.findViewById(R.id.liste);
            assertEquals(rows[p], table.getAdapter().getCount());
            // Item 10 of the 10 mm table is 100 mm. For VE1 that gives 300 × 0.1^1.6 = 7.536 m3/h.
            table.performItemClick(null, 10, 10);
            assertEquals(q100[p], ((TextView) simulation.findViewById(R.id.ValQcalculeSimulation)).getText().toString());

            NumberPicker picker = simulation.findViewById(R.id.numberPicker1);
            int max = picker.getMaxValue();
            // Each press of the increase button raises the picker's maximum by 100.
            simulation.findViewById(R.id.imageViewAugmenteHplein).performClick();
            assertEquals(max + 100, picker.getMaxValue());
        }
    }

    @Test
    public void headerEditorAddsAndRemovesAMarqueAndAType() throws Exception {
        installFormulas();
        FormuleActivity activity = open();
        int[] buttons = {R.id.button1, R.id.button2};
        String[] typed = {"debimetre", "CANAL VENTURI"};
        // Marques are stored in upper case and types in lower case, whatever case is typed.
        String[] added = {"<famille>DEBIMETRE</famille>", "<type>canal venturi</type>"};
        // Index 2 of the marque list is GENERIQUE and index 5 of the type list is conduite. Each
        // is removed after Supprimer, then Ok.
        int[] removedAt = {2, 5};
        String[] removed = {"Marque : 'GENERIQUE' supprimée.", "TYPE : 'conduite' supprimé."};
        for (int b = 0; b < 2; b++) {
            activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_entetes));
            ((Button) ShadowAlertDialog.getLatestAlertDialog().findViewById(buttons[b])).performClick();
            AlertDialog input = click(DialogInterface.BUTTON_POSITIVE); // Ajouter
            ((EditText) ((ViewGroup) shadowOf(input).getView()).getChildAt(1)).setText(typed[b]);
            click(DialogInterface.BUTTON_POSITIVE); // Valider
            assertTrue(read(logisma("ISMA_Formule.xml")).contains(added[b]));

            activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_entetes));
            ((Button) ShadowAlertDialog.getLatestAlertDialog().findViewById(buttons[b])).performClick();
            ((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listeCalcul))
                    .performItemClick(null, removedAt[b], removedAt[b]);
            click(DialogInterface.BUTTON_NEUTRAL); // Supprimer
            click(DialogInterface.BUTTON_POSITIVE); // Ok
            assertTrue(dialogs().toString().contains(removed[b]));
        }
        // The added DEBIMETRE ends the marque list and GENERIQUE is gone. Likewise, canal venturi
        // ends the type list and conduite is gone.
        assertEquals(List.of("ISMA", "PARSHALL", "DEBIMETRE"), modifXML.xmlValues.getLISTE_FAMILLE());
        assertEquals(List.of("venturi exponentiel", "canal parshall", "venturi rectangulaire",
                "deversoir triangulaire", "deversoir rectangulaire", "canal venturi"), modifXML.xmlValues.getLISTE_TYPE());
    }

    @Test
    public void listReloadsOnReturn() throws Exception {
        installFormulas();
        ActivityController<FormuleActivity> controller = Robolectric.buildActivity(FormuleActivity.class).setup();
        // The formula is written while the screen is stopped, so it shows only if the list is
        // loaded again on the way back to resumed.
        controller.pause().stop();
        userFormula("NOUVELLE", "formule1", F1, "1");
        controller.restart().start().resume();
        assertEquals("NOUVELLE", names(controller.get()).get(0));
    }
}
