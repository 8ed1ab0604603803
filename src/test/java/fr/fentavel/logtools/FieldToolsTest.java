/*
 * Drives three field-tool screens through Robolectric: it types into their fields, clicks their
 * buttons and answers their dialogs, then checks the exact text they display and the text they
 * hand to a share chooser. The DLK adjustment screen is opened on one of its bottom-navigation
 * tabs, while the sampler and hydrocarbon-detector screens are set up directly. Small helpers read
 * a TextView, fill an EditText, fill the latest dialog's field and press OK, and pull the shared
 * text from the next started intent. The DLK screen's static inputs are reset before every test so
 * that each test starts from the same values.
 */
package fr.fentavel.logtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Timer;
import java.util.TimerTask;

public class FieldToolsTest extends AppHost {

    @Before
    public void dlkDefaults() {
        // These inputs are static fields of the activity class, so values changed by one test
        // would otherwise carry into the next. The asserted tab values below, such as coefficient
        // A 79.365, assume S1 1.7 with the switch off.
        ReglageDlkActivity.A_S1 = "1.7";
        ReglageDlkActivity.A_Switch = false;
        ReglageDlkActivity.B_Position = 0;
        ReglageDlkActivity.C_Hp = "0";
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /**
     * Builds a started and resumed activity, then switches its bottom navigation to the given
     * item. idle() is called before returning so callers assert only after that switch.
     */
    private static ReglageDlkActivity dlkTab(int item) {
        ReglageDlkActivity activity = Robolectric.setupActivity(ReglageDlkActivity.class);
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(item);
        idle();
        return activity;
    }

    /** Types in the field of the last dialog and presses OK. */
    private static void answer(String value) {
        // Only the most recent dialog is used, so call this right after the click that opens it.
        // The input is the first child of the dialog's custom-view frame, and the positive button
        // plus idle() apply the value before the caller's asserts.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((FrameLayout) dialog.findViewById(R.id.custom)).getChildAt(0)).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String shared(Activity activity) {
        // The next started intent is the chooser. The send intent sits in its EXTRA_INTENT and
        // carries the message in EXTRA_TEXT. Robolectric removes the intent it returns, so each
        // share can be read once.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void dlkTabACalculatesCoefficientsAndGain() {
        ReglageDlkActivity activity = dlkTab(R.id.navigation_home);
        assertEquals("79.365", text(activity, R.id.FragAValCoefA));
        assertEquals("-134.921", text(activity, R.id.FragAValCoefB));
        assertEquals("-300.0", text(activity, R.id.FragAValDecal));
        assertEquals("-12.600", text(activity, R.id.FragAValInfoPente));

        type(activity, R.id.editTextS1, "3.0");
        // The switch is clicked after S1 is typed, and it starts from off because of the reset.
        // Both changes show in the values read next, including S1= 3.0 echoed after coefficient B.
        activity.findViewById(R.id.switch1).performClick();
        assertEquals("100.000", text(activity, R.id.FragAValCoefA));
        assertTrue(text(activity, R.id.FragAValCoefB).startsWith("-600.000\nS1= 3.0"));
        assertEquals("-10.000", text(activity, R.id.FragAValInfoPente));
    }

    @Test
    public void dlkTabBShowsTheChannelTableAndKeepsTheChoice() {
        ReglageDlkActivity activity = dlkTab(R.id.navigation_dashboard);
        assertEquals("39.24 m3/h", text(activity, R.id.FragBValQplein));

        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(6);
        idle();
        assertEquals("C1= ", text(activity, R.id.FragBTextCoef1));
        assertEquals("-1.535", text(activity, R.id.FragBValCoef1));
        assertEquals("234.47 m3/h", text(activity, R.id.FragBValQplein));

        // A fresh activity is built here, so the choice made above must persist beyond the first
        // instance. It is checked as the item label, not as its index.
        activity = dlkTab(R.id.navigation_dashboard);
        assertEquals("Canal Venturi EXPO 4", ((Spinner) activity.findViewById(R.id.spinner)).getSelectedItem());
    }

    @Test
    public void dlkTabCCalculatesTheOffset() {
        ReglageDlkActivity activity = dlkTab(R.id.navigation_notifications);
        type(activity, R.id.editTextHplein, "200");
        assertEquals("415.0", text(activity, R.id.FragCValDistZero));
        assertEquals("-385.0", text(activity, R.id.FragCValDecal));
    }

    @Test
    public void samplerCalculatesPulsesTableIntervalPresetAndShares() {
        UtilitairePreleveurActivity activity = Robolectric.setupActivity(UtilitairePreleveurActivity.class);
        assertEquals("m3/imp = 5.000\n nbPrel = 100", text(activity, R.id.TextResultatImplus));

        // The second flask preset fills in 4 flasks of 15. The result is read after
        // BtnCalculImpuls: 1.667 m3 per pulse over 300 samples.
        activity.findViewById(R.id.BtnConfFlacons_2).performClick();
        assertEquals("4", text(activity, R.id.ValParamNbFlacons));
        assertEquals("15", text(activity, R.id.ValVolumeFlacon));
        activity.findViewById(R.id.BtnCalculImpuls).performClick();
        assertEquals("m3/imp = 1.667\n nbPrel = 300", text(activity, R.id.TextResultatImplus));

        // Clicking the result opens a dialog for a manual value. Once it is set, the text gains
        // the manual-mode prefix and the sample count stays 300.
        activity.findViewById(R.id.TextResultatImplus).performClick();
        answer("2.5");
        assertEquals("(mode manuel)\nm3/imp = 2.500\n nbPrel = 300", text(activity, R.id.TextResultatImplus));

        activity.findViewById(R.id.BtnCalculIntervalle).performClick();
        // The interval is the manual 2.5 m3 per pulse at the typed flow: 2.5 / 90 h × 3600 = 100
        // s.
        answer("90");
        assertEquals("Si débit = 90 m3/h\nintervalle = 100.0 sec", text(activity, R.id.TextResultatIntervalle));

        activity.findViewById(R.id.BtnPartager).performClick();
        // Each row multiplies the pulse volume by the divisor. The counts are daily flow over
        // volume, e.g. row 1 gives 360 / 2.5 = 144 and 750 / 2.5 = 300. Later rows scale both
        // flows by the divisor, so their counts stay the same.
        assertTrue(shared(activity).endsWith("\nm3/imp = 2.500\nNombre de Prélèvements = 300\n\n"
                + "Tableau de réglage du diviseur :\n"
                + "Div./Intervalle  /  Débit m3Jour  /  Nbre Prélèv.\n"
                + "1 / 2.500  /  360.0...750.0  /  144...300\n"
                + "2 / 5.000  /  720.0...1500.0  /  144...300\n"
                + "3 / 7.500  /  1080.0...2250.0  /  144...300\n"));
    }

    @Test
    public void samplerWithAZeroMinimumFinishesWithAnEmptyTable() {
        UtilitairePreleveurActivity activity = Robolectric.setupActivity(UtilitairePreleveurActivity.class);
        type(activity, R.id.ValVolumeJourMini, "0");
        // No timeout ends a loop on the main looper's thread, so a timer stops it after 30 s.
        Thread main = Thread.currentThread();
        // The timer thread is a daemon, so it cannot keep the test JVM alive. cancel() in finally
        // keeps it from firing at the main thread once the click has returned in time.
        Timer stop = new Timer(true);
        stop.schedule(new TimerTask() { public void run() { main.stop(); } }, 30000);
        try {
            activity.findViewById(R.id.BtnCalculImpuls).performClick();
        } finally {
            stop.cancel();
        }
        // With 0 m3 per pulse, the shared table keeps its header and has no rows.
        assertEquals("m3/imp = 0.000\n nbPrel = 100", text(activity, R.id.TextResultatImplus));
        activity.findViewById(R.id.BtnPartager).performClick();
        assertTrue(shared(activity).endsWith("Tableau de réglage du diviseur :\nDiv./Intervalle  /  Débit m3Jour  /  Nbre Prélèv.\n"));
    }

    @Test
    public void hydrocarbonDetectorCalculatesLevelsTableAndShares() {
        UtilitaireHydrocarbureActivity activity = Robolectric.setupActivity(UtilitaireHydrocarbureActivity.class);
        // The scale maps counts 100 to 2100 onto 4 to 20 mA. For example, 500 gives (500 − 100) /
        // 2000 = 20 % and 4 + 16 × 0.2 = 7.20 mA, and the oil level 450 gives 17.5 % and 6.80 mA.
        assertEquals("4.00mA (0.0 %)", text(activity, R.id.ValCalBlankResultat));
        assertEquals("10.40mA (40.0 %)", text(activity, R.id.ValCalWaterResultat));
        assertEquals("15.20mA (70.0 %)", text(activity, R.id.ValCalOilResultat));
        assertEquals("7.20mA (20.0 %)", text(activity, R.id.TextResultInstantannee));
        assertEquals("500\n7.20mA (20.0 %)", text(activity, R.id.ValErrorLevelWaterResultat));
        assertEquals("450\n6.80mA (17.5 %)", text(activity, R.id.ValErrorLevelOilResultat));
        assertEquals("100", text(activity, R.id.TextResultat4mA));
        assertEquals("2100", text(activity, R.id.TextResultat20mA));

        // The typed instant value is applied by the refresh click: 1100 gives 1000 / 2000 = 50 %,
        // so 12.00 mA.
        type(activity, R.id.ValInstantannee, "1100");
        activity.findViewById(R.id.BtnRafraichir).performClick();
        assertEquals("12.00mA (50.0 %)", text(activity, R.id.TextResultInstantannee));

        activity.findViewById(R.id.BtnPartager).performClick();
        String message = shared(activity);
        assertTrue(message.contains("BLANK= 100  4.00mA (0.0 %)\n"));
        assertTrue(message.contains("OIL  = 25%  450  6.80mA (17.5 %)\n"));
        // The shared table runs from the 4 mA count to the 20 mA count, with first row 100 at 4.00
        // and last row 2100 at 20.00.
        assertTrue(message.contains("4mA  = 100\n20mA = 2100\n\nDetectLevel  /  mA  /  % de mA\n100  /  4.00  /  0.00\n"));
        assertTrue(message.endsWith("2100  /  20.00  /  100.00\n"));
    }

    @Test
    public void unreadableInputsAreReportedAndKeepTheLastResults() {
        UtilitairePreleveurActivity sampler = Robolectric.setupActivity(UtilitairePreleveurActivity.class);
        // An empty sample volume cannot be converted, so the result shows 0, and an empty manual
        // answer leaves it at 0.
        type(sampler, R.id.ValVolumeEchantillon, "");
        sampler.findViewById(R.id.BtnCalculImpuls).performClick();
        assertEquals("0", text(sampler, R.id.TextResultatImplus));
        sampler.findViewById(R.id.TextResultatImplus).performClick();
        answer("");
        assertEquals("0", text(sampler, R.id.TextResultatImplus));
        // The interval text is saved to check that a failed conversion leaves the earlier result
        // in place.
        String interval = text(sampler, R.id.TextResultatIntervalle);
        sampler.findViewById(R.id.BtnCalculIntervalle).performClick();
        answer("");
        assertEquals(interval, text(sampler, R.id.TextResultatIntervalle));
        // Two toasts are expected over the three failed entries, the latest one carrying the
        // conversion error.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Erreur de conversion des données lues !", ShadowToast.getTextOfLatestToast());

        UtilitaireHydrocarbureActivity detector = Robolectric.setupActivity(UtilitaireHydrocarbureActivity.class);
        // A decimal comma in this field is not taken, so the blank result keeps its default 4.00
        // mA.
        type(detector, R.id.ValCalBlank, "1,5");
        detector.findViewById(R.id.BtnRafraichir).performClick();
        assertEquals("4.00mA (0.0 %)", text(detector, R.id.ValCalBlankResultat));

        idle();
        // After idle(), exactly two shown dialogs are expected to carry the conversion error
        // message.
        assertEquals(2, dialogs().stream().filter(d -> d.contains("Erreur de conversion des données lues !")).count());
    }
}
