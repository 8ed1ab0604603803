package fr.fentavel.logtools;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import serveur.Serveur;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start on its host (no test): storage mounted, the server stand-in (stubs/) started
 * and the server URL preference pointed at it, then the launcher intent, as a phone does.
 * Prints the screen's title, texts and open dialogs and saves target/start.png.
 * Run: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        AppHost.phone(new File("target/phone"));
        Serveur serveur = new Serveur(0, new File("stubs/data"));
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
                .putString("UrlServeur_preference", serveur.url()).commit();
        System.out.println("Serveur : " + serveur.url());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("fr.fentavel.logtools");
        launcher.setComponent(launcher.resolveActivity(
                org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()));
        Activity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        AppHost.idle();

        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getTitle());
        for (String text : AppHost.texts(screen)) System.out.println(text.replace("\n", " / "));
        for (String dialog : AppHost.dialogs()) System.out.println("[dialogue] " + dialog);

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Ecran : target/start.png");
        serveur.arreter();
    }
}
