/*
 * Exercises smaller screens: the tools tile and its update button, the current-to-scale converter,
 * a memo kept across a destroyed screen, the help page, and how the home screen handles
 * preferences on return from settings or at launch when one holds the wrong type. Each test builds
 * its own activities, and screens started from another are read through the Robolectric shadow.
 */
package fr.fentavel.logtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** OUTILS, MEMO, help and preferences. */
public class ScreensTest extends AppHost {

    @Test
    public void outilsStartsTheUpdate() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        started(main);
        ((android.widget.GridView) main.findViewById(R.id.gridViewMenu)).performItemClick(null, 12, 12);
        assertEquals(List.of(ToolsActivity.class.getName()), started(main));

        ToolsActivity tools = Robolectric.setupActivity(ToolsActivity.class);
        assertEquals("OUTILS", tools.getSupportActionBar().getSubtitle());
        tools.findViewById(R.id.BtnMiseAJour).performClick();
        assertEquals(List.of(UpdateActivity.class.getName()), started(tools));
    }

    @Test
    public void convertsASignalToTheScale() {
        ToolsActivity tools = Robolectric.setupActivity(ToolsActivity.class);
        ((EditText) tools.findViewById(R.id.ValEchelleMin)).setText("-50");
        ((EditText) tools.findViewById(R.id.ValEchelleMax)).setText("150");
        tools.findViewById(R.id.BtnConvertir).performClick();

        RecyclerView rows = tools.findViewById(R.id.recyclerviewEchelle);
        // Measuring and laying out the list makes it create the row holders; without it
        // findViewHolderForAdapterPosition finds none.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 2000);
        assertEquals(18, rows.getAdapter().getItemCount());
        RecyclerViewAdapterUtilConvertisseurEchelle.ViewHolder row12mA =
                (RecyclerViewAdapterUtilConvertisseurEchelle.ViewHolder) rows.findViewHolderForAdapterPosition(9);
        assertEquals("12 mA", row12mA.textView_1.getText().toString());
        assertEquals("50.00", row12mA.textView_2.getText().toString());
        assertEquals("50.00", row12mA.textView_3.getText().toString());

        ((EditText) tools.findViewById(R.id.ValEchelleMax)).setText("");
        tools.findViewById(R.id.BtnConvertir).performClick();
        // An empty bound makes the conversion fail with a toast.
        assertEquals("Erreur de conversion des données lues !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void memoIsFoundAgainOnReopening() {
        ActivityController<memoActivity> first = Robolectric.buildActivity(memoActivity.class).setup();
        ((EditText) first.get().findViewById(R.id.memoText)).setText("\nRegard n°3\nsonde à nettoyer\n");
        // The first memo screen is destroyed, so the text can only come back from what it saved.
        first.pause().stop().destroy();

        memoActivity again = Robolectric.setupActivity(memoActivity.class);
        assertEquals("\nRegard n°3\nsonde à nettoyer\n", ((EditText) again.findViewById(R.id.memoText)).getText().toString());
    }

    @Test
    public void helpShowsTheHelpPage() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        started(main);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_help));
        Intent help = shadowOf(main).getNextStartedActivity();
        Activity aide = Robolectric.buildActivity(AideActivity.class, help).setup().get();
        assertTrue(((TextView) aide.findViewById(R.id.aideText)).getText().toString().startsWith("LogTools - Aide"));
    }

    @Test
    public void aChangedPreferenceIsUsedOnReturn() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        idle();
        started(main);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        // Settings are started for a result, which is handed back below.
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;

        SetPreferenceActivity preferences = Robolectric.buildActivity(SetPreferenceActivity.class, settings).setup().get();
        ((EditTextPreference) preferences.findPreference("AdresseUtilisateurXml_preference")).setText("logtools server");
        // Returning with RESULT_OK makes the home screen read the preference again, keep it in
        // pref_Serveur and warn about the space.
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
        idle();

        assertEquals("logtools server", VariableGeneral.pref_Serveur);
        assertTrue(dialogs().toString().contains("L'adresse du serveur dans les préférences ne doit pas contenir d'espace !"));
    }

    @Test
    public void unreadablePreferencesAreReset() {
        // The preference is stored as an int; reading it as a boolean would throw, so the home
        // screen must replace it.
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().putInt("Update_preference", 3).commit();
        Robolectric.setupActivity(MainActivity.class);
        // After launch the preference reads as the boolean true.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .getBoolean("Update_preference", false));
    }
}
