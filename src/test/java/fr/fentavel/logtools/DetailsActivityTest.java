/*
 * Robolectric tests of the file browser DetailsActivity, opened the way the home tiles open it:
 * static fields of MainActivity give the folder and title before the activity is built. Helpers
 * read the list entries, simulate a long press followed by a choice in the action dialog, and fill
 * in and confirm the follow-up dialog. Each test then checks the list, the files left on the
 * emulated phone storage, toasts, dialogs still showing or started intents. Folders appear with a
 * leading slash after the files, and version.isma files never appear in the lists tested here.
 */
package fr.fentavel.logtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class DetailsActivityTest extends AppHost {

    /** Opens a folder of Documents/LOGISMA_VP as the home tiles do. */
    private static ActivityController<DetailsActivity> open(String folder, String name) {
        // Set before building, so the new activity finds its folder and title when it is created.
        MainActivity.pathToRead = logisma(folder);
        MainActivity.FolderNamePDF = MainActivity.pathToRead.getPath();
        MainActivity.NamePDF = name;
        ActivityController<DetailsActivity> controller = Robolectric.buildActivity(DetailsActivity.class).setup();
        // Runs work posted to the main looper, such as start-up dialogs, before the test looks at
        // the screen.
        idle();
        return controller;
    }

    private static List<String> entries(DetailsActivity activity) {
        ListView list = activity.findViewById(R.id.listFichier);
        List<String> entries = new ArrayList<>();
        // Reads the adapter's items rather than row views, so the result does not depend on what
        // is laid out on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) entries.add((String) list.getAdapter().getItem(i));
        return entries;
    }

    /** Long press on an entry, pick an action in the dialog, then OK. */
    private static void act(DetailsActivity activity, String entry, int radio) {
        ListView list = activity.findViewById(R.id.listFichier);
        list.getOnItemLongClickListener().onItemLongClick(list, null, entries(activity).indexOf(entry), 0);
        Dialog choice = ShadowDialog.getLatestDialog();
        // The radio button selects the action and the positive button applies it. The choice
        // dialog is a framework AlertDialog, while confirm expects the AndroidX one.
        choice.findViewById(radio).performClick();
        ((android.app.AlertDialog) choice).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Presses the positive button of the last dialog, after typing text in its field if given. */
    private static void confirm(String text) {
        // Follow-up dialogs are AndroidX AlertDialogs, hence a different cast from the one in act.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The text field is the first child of the dialog's custom frame. Passing null skips
        // typing, as delete confirmations have nothing to enter.
        if (text != null) ((EditText) ((FrameLayout) dialog.findViewById(R.id.custom)).getChildAt(0)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void touch(String path) throws Exception {
        // createNewFile fails when the parent folder is missing, so the folders are made first.
        logisma(path).getParentFile().mkdirs();
        logisma(path).createNewFile();
    }

    @Test
    public void browsesASectionEntersAFolderGoesUpAndOpensAFile() throws Exception {
        touch("DOC/DLK/notice.pdf");
        touch("DOC/DLK/version.isma");
        touch("DOC/DLK/SCHEMAS/plan.pdf");
        ActivityController<DetailsActivity> controller = open("DOC/DLK", "DEBITMETRES DLK");
        // version.isma is left out of the list, and the subfolder follows the file with a leading
        // slash.
        assertEquals(List.of("notice.pdf", "/SCHEMAS"), entries(controller.get()));

        ListView list = controller.get().findViewById(R.id.listFichier);
        // Position 1 is /SCHEMAS, so the click enters that folder and the list shows its contents.
        list.performItemClick(null, 1, 1);
        idle();
        assertEquals(List.of("plan.pdf"), entries(controller.get()));

        // The floating button goes back up one level to the section's own listing.
        controller.get().findViewById(R.id.fab).performClick();
        assertEquals(List.of("notice.pdf", "/SCHEMAS"), entries(controller.get()));

        list = controller.get().findViewById(R.id.listFichier);
        list.performItemClick(null, 0, 0);
        Intent view = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file opens through a fileprovider content URI built from its path below Documents,
        // with the PDF MIME type, rather than through a raw file path.
        assertEquals(Uri.parse("content://com.isma.logtools.fileprovider/documents/LOGISMA_VP/DOC/DLK/notice.pdf"), view.getData());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void renamesAndDeletesAFileAndAFolderUnderLocal() throws Exception {
        touch("UTILISATEUR/LOCAL/a.txt");
        touch("UTILISATEUR/LOCAL/DOSSIER/b.txt");
        DetailsActivity activity = open("UTILISATEUR/LOCAL", "UTILISATEUR").get();

        act(activity, "a.txt", R.id.radio_renommer);
        confirm("c.txt");
        // After a rename, a toast reports the new name.
        assertEquals("Nouveau :\nc.txt", ShadowToast.getTextOfLatestToast());
        act(activity, "/DOSSIER", R.id.radio_renommer);
        confirm("REP");
        assertEquals(List.of("c.txt", "/REP"), entries(activity));
        // Renaming the folder carries its contents along under the new name.
        assertTrue(logisma("UTILISATEUR/LOCAL/REP/b.txt").exists());

        act(activity, "c.txt", R.id.radio_delete);
        confirm(null);
        assertEquals("Fichier supprimé", ShadowToast.getTextOfLatestToast());
        act(activity, "/REP", R.id.radio_delete);
        confirm(null);
        assertEquals("Dossier supprimé", ShadowToast.getTextOfLatestToast());
        // LOCAL is empty after both deletes, so deleting a folder also removes the files inside
        // it.
        assertEquals(0, logisma("UTILISATEUR/LOCAL").list().length);
    }

    @Test
    public void refusesToRenameOrDeleteInADocumentationSectionAndInLogismaPro() throws Exception {
        touch("DOC/DLK/notice.pdf");
        touch("UTILISATEUR/LOGISMA.PRO/pro.pdf");
        DetailsActivity section = open("DOC/DLK", "DEBITMETRES DLK").get();
        act(section, "notice.pdf", R.id.radio_renommer);
        act(section, "notice.pdf", R.id.radio_delete);
        DetailsActivity user = open("UTILISATEUR", "UTILISATEUR").get();
        act(user, "/LOGISMA.PRO", R.id.radio_renommer);
        act(user, "/LOGISMA.PRO", R.id.radio_delete);
        DetailsActivity pro = open("UTILISATEUR/LOGISMA.PRO", "UTILISATEUR").get();
        act(pro, "pro.pdf", R.id.radio_delete);

        // Each of the five refused actions leaves exactly one dialog carrying the refusal text and
        // asks for no confirmation, and the files stay in place.
        assertEquals(5, dialogs().stream().filter(d -> d.contains("Les opérations dans ce dossier ne sont pas autorisées")).count());
        assertEquals(5, dialogs().size());
        assertTrue(logisma("DOC/DLK/notice.pdf").exists());
        assertTrue(logisma("UTILISATEUR/LOGISMA.PRO/pro.pdf").exists());
    }

    @Test
    public void sharesAFileButNotAFolder() throws Exception {
        touch("DOC/DLK/notice.pdf");
        logisma("DOC/DLK/SCHEMAS").mkdirs();
        DetailsActivity activity = open("DOC/DLK", "DEBITMETRES DLK").get();

        act(activity, "notice.pdf", R.id.radio_partager);
        // Sharing goes through a chooser whose EXTRA_INTENT holds the SEND intent with a subject
        // and the file's content URI.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("LOGTOOLS-FICHIER : notice.pdf", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(Uri.parse("content://com.isma.logtools.fileprovider/documents/LOGISMA_VP/DOC/DLK/notice.pdf"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));

        act(activity, "/SCHEMAS", R.id.radio_partager);
        // A folder share starts no activity and only shows a refusal dialog.
        assertTrue(started(activity).isEmpty());
        assertTrue(dialogs().toString().contains("Le partage de dossier n'est pas autorisés"));
    }

    @Test
    public void emptyLocalAndLogismaProShowAHint() throws Exception {
        logisma("UTILISATEUR/LOGISMA.PRO").mkdirs();
        touch("UTILISATEUR/LOCAL/version.isma");
        open("UTILISATEUR/LOGISMA.PRO", "UTILISATEUR");
        // LOCAL holding only version.isma still counts as empty and shows its hint, just as the
        // truly empty LOGISMA.PRO does.
        open("UTILISATEUR/LOCAL", "UTILISATEUR");
        assertEquals(2, dialogs().size());
        assertTrue(dialogs().get(0).contains("le dossier LOGISMA.PRO est vide"));
        assertTrue(dialogs().get(1).contains("le dossier LOCAL est vide"));

        // Clearing the dialog record means only the dialogs of the next opening are counted.
        ShadowDialog.reset();
        touch("UTILISATEUR/LOCAL/a.txt");
        open("UTILISATEUR/LOCAL", "UTILISATEUR");
        assertTrue(dialogs().isEmpty());
    }

    @Test
    public void onlyDlkSamplerAndDetectorSectionsOpenTheirCalculationTool() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Drains any intents MainActivity started while setting up, so the next
        // getNextStartedActivity returns the tile's intent.
        started(main);
        GridView grid = main.findViewById(R.id.gridViewMenu);
        List<String> tools = new ArrayList<>();
        // Grid positions of five section tiles; only three of them make the calculation button
        // visible.
        for (int tile : new int[]{4, 7, 8, 11, 14}) {
            grid.performItemClick(null, tile, tile);
            // The activity is built from the intent MainActivity started, so it opens on that
            // tile's folder and title.
            DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            View button = details.findViewById(R.id.BtnUtilitaireCalcul);
            if (button.getVisibility() == View.VISIBLE) {
                button.performClick();
                tools.addAll(started(details));
            }
        }
        // The tools are listed in tile order: DLK setting, sampler, then hydrocarbon detector.
        assertEquals(List.of(ReglageDlkActivity.class.getName(), UtilitairePreleveurActivity.class.getName(),
                UtilitaireHydrocarbureActivity.class.getName()), tools);
    }
}
