/*
 * Checks SocieteActivity's contact actions under Robolectric. A tap on the call image must
 * vibrate, the PDF button must start a viewer intent for the presentation file, and the web, email
 * and Facebook images must start intents with the expected addresses. A second test covers an
 * absent presentation file.
 */
package fr.fentavel.logtools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SocieteActivityTest extends AppHost {

    @Test
    public void vibratesAndOpensThePresentationWebSiteEmailAndFacebook() throws Exception {
        // Only the file's existence matters here, so an empty file is created; the second test
        // shows that without it the button shows a toast instead of starting an intent.
        logisma("DOC/SOCIETE ISMA").mkdirs();
        logisma("DOC/SOCIETE ISMA/Presentation ISMA.pdf").createNewFile();
        SocieteActivity activity = Robolectric.setupActivity(SocieteActivity.class);

        activity.findViewById(R.id.imageViewAppeler).performClick();
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // A vibration pattern alternates off and on durations, so {0, 200} means no delay, then
        // 200 ms of vibration.
        assertArrayEquals(new long[]{0, 200}, shadowOf(vibrator).getPattern());

        activity.findViewById(R.id.buttonPdf).performClick();
        Intent pdf = shadowOf(activity).getNextStartedActivity();
        // The file provider URI maps the LOGISMA folder under documents/LOGISMA_VP, and the spaces
        // in the folder and file names appear percent-encoded as %20.
        assertEquals(Uri.parse("content://com.isma.logtools.fileprovider/documents/LOGISMA_VP/DOC/SOCIETE%20ISMA/Presentation%20ISMA.pdf"), pdf.getData());
        assertEquals("application/pdf", pdf.getType());

        activity.findViewById(R.id.imageViewWeb).performClick();
        assertEquals(Uri.parse("http://www.company.example"), shadowOf(activity).getNextStartedActivity().getData());

        activity.findViewById(R.id.imageViewEmail).performClick();
        // The email tap starts an intent that carries the ACTION_SEND intent in its EXTRA_INTENT
        // extra, so the recipient is read from that inner intent.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"contact@company.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        activity.findViewById(R.id.imageViewFacebook).performClick();
        assertEquals(Uri.parse("http://www.facebook.com/examplecompany"), shadowOf(activity).getNextStartedActivity().getData());

    }

    @Test
    public void aMissingPresentationIsToldAndNothingOpens() {
        SocieteActivity activity = Robolectric.setupActivity(SocieteActivity.class);
        activity.findViewById(R.id.buttonPdf).performClick();

        // The toast names the missing file on a second line, no intent is started, and the click
        // does not create the missing folder.
        assertEquals("Le fichier n'existe pas !\nPresentation ISMA.pdf", ShadowToast.getTextOfLatestToast());
        assertTrue(started(activity).isEmpty());
        assertFalse(logisma("DOC/SOCIETE ISMA").exists());
    }
}
