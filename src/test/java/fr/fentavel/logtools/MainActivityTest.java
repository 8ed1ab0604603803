package fr.fentavel.logtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class MainActivityTest extends AppHost {

    @Test
    public void homeGridHoldsFifteenTilesAndATileOpensItsScreen() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        started(main);
        GridView grid = main.findViewById(R.id.gridViewMenu);

        assertEquals(15, grid.getAdapter().getCount());
        assertEquals("SOCIETE\n ", ((ImageItem) grid.getAdapter().getItem(0)).getTitle());
        assertEquals("DEBITMETRE DLK\ndocumentations", ((ImageItem) grid.getAdapter().getItem(4)).getTitle());
        assertEquals("UTILISATEUR\n ", ((ImageItem) grid.getAdapter().getItem(14)).getTitle());

        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 4, 4);
        assertEquals(List.of(FormuleActivity.class.getName(), DetailsActivity.class.getName()), started(main));
        assertEquals("DEBITMETRES DLK", MainActivity.NamePDF);
        assertTrue(MainActivity.FolderNamePDF.endsWith("LOGISMA_VP/DOC/DLK"));
    }

    @Test
    public void missingFormulaFileAsksForAnUpdate() throws Exception {
        Robolectric.setupActivity(MainActivity.class);
        idle();
        assertTrue(dialogs().toString().contains("FORMULES NON INSTALLEES"));

        installFormulas();
        ShadowDialog.reset();
        Robolectric.setupActivity(MainActivity.class);
        idle();
        assertFalse(dialogs().toString().contains("FORMULES NON INSTALLEES"));
    }
}
