package fr.fentavel.logtools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/**
 * What a phone gives the app and the host must set: storage, and reading what is on screen.
 * Tests extend it: each starts on an empty phone. The root is the same for the whole run, as
 * some classes keep paths built when they are loaded.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

    public static final File PHONE = new File("target/test-phone").getAbsoluteFile();

    @Before
    public void emptyPhone() throws IOException {
        if (PHONE.exists()) {
            try (Stream<java.nio.file.Path> files = Files.walk(PHONE.toPath())) {
                files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        phone(PHONE);
        VariableGeneral.premierDemarrageDeversoirU = true;
        VariableGeneral.premierDemarrageDeversoirV = true;
        VariableGeneral.premierDemarrageImporterXML = true;
        VariableGeneral.premierDemarrageAddFormuleActivity = true;
        VariableGeneral.StopProgress = false;
        MainActivity.NamePDF = "";
        MainActivity.FolderNamePDF = "";
        MainActivity.pathToRead = null;
        modifXML.xmlValues = new XmlValuesModel();
        modifUserXML.xmlValues = new XmlValuesModel();
        FormuleActivity.positionFormule = 1;
    }

    /**
     * External storage mounted, with Documents, Download ... under one root, which is also the
     * volume Environment.isExternalStorageManager looks at, as on a phone.
     */
    public static void phone(File root) {
        ShadowEnvironment.addExternalDir(root.getAbsolutePath());
        root.mkdirs();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(root.toPath());
    }

    /** Documents/LOGISMA_VP/ + path on the phone. */
    public static File logisma(String path) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "LOGISMA_VP/" + path);
    }

    /** Installs the built-in formula file the server serves. */
    public static void installFormulas() throws IOException {
        logisma("").mkdirs();
        Files.copy(new File("stubs/data/formules/ISMA_Formule.xml").toPath(), logisma("ISMA_Formule.xml").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
    }

    /** A user formula file in UTILISATEUR_XML, as the app writes one. */
    public static File userFormula(String name, String calcul, String coefs, String open) throws IOException {
        File file = logisma("UTILISATEUR_XML/" + name + ".xml");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("<login><form><formule><id>7</id><famille>ISMA</famille><type>conduite</type>"
                + "<calcul>" + calcul + "</calcul><name>" + name + "</name><hmax>200</hmax><qmax>50</qmax>"
                + "<hplein>250</hplein><coef open=\"" + open + "\">" + coefs + "</coef></formule></form></login>")
                .getBytes(StandardCharsets.UTF_8));
        return file;
    }

    public static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs what the main looper holds (posted dialogs, AsyncTask results). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The class names of the activities started by this one, in order, emptying the record. */
    public static List<String> started(Activity activity) {
        List<String> names = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            names.add(0, intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction());
        }
        return names;
    }

    /** The visible texts of a view tree, in drawing order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** The texts of every dialog still showing, one string per dialog. */
    public static List<String> dialogs() {
        List<String> dialogs = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) dialogs.add(String.join(" | ", texts(dialog.getWindow().getDecorView())));
        }
        return dialogs;
    }
}
