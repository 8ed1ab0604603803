/*
 * Checks the home screen: the contents of its tile grid and the screens two tiles open, the
 * startup checks for installed formulas, mounted storage and the update screen shown at most once
 * a month, two menu actions, and which user folders are created from the saved server credentials.
 * started(main) is called once before the actions under test, so the later call lists only the
 * activities those actions started.
 */
package fr.fentavel.logtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import java.util.List;

public class MainActivityTest extends AppHost {

    @Test
    public void homeGridHoldsFifteenTilesAndATileOpensItsScreen() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        started(main);
        GridView grid = main.findViewById(R.id.gridViewMenu);

        // Fifteen tiles; titles carry a second line, a blank one for single-line tiles.
        assertEquals(15, grid.getAdapter().getCount());
        assertEquals("SOCIETE\n ", ((ImageItem) grid.getAdapter().getItem(0)).getTitle());
        assertEquals("DEBITMETRE DLK\ndocumentations", ((ImageItem) grid.getAdapter().getItem(4)).getTitle());
        assertEquals("UTILISATEUR\n ", ((ImageItem) grid.getAdapter().getItem(14)).getTitle());

        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 4, 4);
        assertEquals(List.of(FormuleActivity.class.getName(), DetailsActivity.class.getName()), started(main));
        // The DLK tile sets the document name and folder before starting DetailsActivity.
        assertEquals("DEBITMETRES DLK", MainActivity.NamePDF);
        assertTrue(MainActivity.FolderNamePDF.endsWith("LOGISMA_VP/DOC/DLK"));
    }

    @Test
    public void missingFormulaFileAsksForAnUpdate() throws Exception {
        Robolectric.setupActivity(MainActivity.class);
        idle();
        // Without installed formulas the home screen warns at startup; once installed, the warning
        // is gone.
        assertTrue(dialogs().toString().contains("FORMULES NON INSTALLEES"));

        installFormulas();
        ShadowDialog.reset();
        Robolectric.setupActivity(MainActivity.class);
        idle();
        assertFalse(dialogs().toString().contains("FORMULES NON INSTALLEES"));
    }

    @Test
    public void updateScreenOpensOncePerMonth() throws Exception {
        String update = UpdateActivity.class.getName();
        // With no version files the update screen starts at launch.
        assertTrue(started(Robolectric.setupActivity(MainActivity.class)).contains(update));

        logisma("DOC").mkdirs();
        // A version file and a freshly written checker file stop it from starting.
        Files.write(logisma("DOC/version.isma").toPath(), "3".getBytes());
        File checker = logisma("DOC/checker.isma");
        Files.write(checker.toPath(), "hello".getBytes());
        assertFalse(started(Robolectric.setupActivity(MainActivity.class)).contains(update));

        // Dating the checker 40 days back, more than a month, starts the update screen again and
        // resets the checker's date to now, within a minute.
        checker.setLastModified(System.currentTimeMillis() - 40L * 24 * 3600 * 1000);
        assertTrue(started(Robolectric.setupActivity(MainActivity.class)).contains(update));
        assertTrue(System.currentTimeMillis() - checker.lastModified() < 60000);
    }

    @Test
    public void unmountedStorageIsRefused() {
        // With storage unmounted the home screen shows a storage dialog and finishes.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        idle();
        assertTrue(dialogs().toString().contains("DOSSIER DE STOCKAGE"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void menuChecksVersionsAndShowsTheInformation() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        idle();
        started(main);
        ShadowDialog.reset();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_verifierVersion));
        assertEquals(List.of(UpdateActivity.class.getName()), started(main));

        // The information item shows a dialog instead of starting a screen.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_check));
        idle();
        assertTrue(dialogs().toString().contains("Message d'informations"));
    }

    @Test
    public void logismaProFolderOnlyWithFullAccess() throws Exception {
        // "motdepasse" has 10 characters and "court" 5; the LOGISMA.PRO folder is expected only
        // for a password of at least 7 characters.
        String[] passwords = {"motdepasse", "court"};
        for (String password : passwords) {
            // Each run starts from an empty phone so folders from the previous run do not count.
            emptyPhone();
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("AdresseUtilisateurXml_preference", "logtools-server.example")
                    .putString("Client_preference", "demo").putString("PassWord_preference", password).commit();
            Robolectric.setupActivity(MainActivity.class);
            // The LOCAL folder is created in both cases.
            assertTrue(logisma("UTILISATEUR/LOCAL").isDirectory());
            assertEquals(password.length() >= 7, logisma("UTILISATEUR/LOGISMA.PRO").isDirectory());
        }
    }
}
