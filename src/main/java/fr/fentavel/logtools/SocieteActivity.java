/*
 * Shows a contact screen where each icon gives a short vibration and then opens a web page, a
 * social page or an email composer, while the button opens a PDF from shared storage. sendEmail
 * fills the message body with the current date and time. menuContact hands the PDF to a viewer app
 * through a content URI or a file URI, chosen by Android version.
 */
package fr.fentavel.logtools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.Calendar;

public class SocieteActivity extends AppCompatActivity {
	private Handler handler = new Handler();
	/**
	 * Holds the activity itself; vibreur and menuContact use it for the system service and the
	 * FileProvider lookup.
	 */
	private Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_societe);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setTitle("Présentation Exemple");

		FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View view) {
				 Snackbar.make(view, "Présentation Exemple", Snackbar.LENGTH_LONG).setAction("Action",
				 null).show();
			 }
		});

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// fige l'orientation de l'écran sur l'orientation courante
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		Button buttonPdf = (Button) findViewById(R.id.buttonPdf);
		buttonPdf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v1) {
				// Only the file name is passed; menuContact adds the fixed Documents subfolder.
				menuContact(("Presentation ISMA.pdf"));// pour lancer le fichier
			}
		});


		ImageView imgvAppeler = (ImageView) findViewById(R.id.imageViewAppeler);
		imgvAppeler.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				vibreur();
			}
		});

		ImageView imgvSocWeb = (ImageView) findViewById(R.id.imageViewWeb);
		imgvSocWeb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				vibreur();
				// ACTION_VIEW on an http URI lets the system choose a browser; if no app can
				// handle it, startActivity throws ActivityNotFoundException.
				Intent intentSocWeb = new Intent(Intent.ACTION_VIEW);
				intentSocWeb.setData(Uri.parse("http://www.company.example"));
				startActivity(intentSocWeb);
			}
		});

		ImageView imgvEmail = (ImageView) findViewById(R.id.imageViewEmail);
		imgvEmail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				vibreur();
				sendEmail();
			}
		});

		ImageView imgvFacebook = (ImageView) findViewById(R.id.imageViewFacebook);
		imgvFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				vibreur();
				Intent intentIsmaFacebook = new Intent(Intent.ACTION_VIEW);
				intentIsmaFacebook.setData(Uri.parse("http://www.facebook.com/examplecompany"));
				startActivity(intentIsmaFacebook);
			}
		});

	}

	/**
	 * Builds a plain-text ACTION_SEND with one recipient, the subject LogTools and the send time
	 * as body, and lets the user pick the sending app through a chooser.
	 */
	public void sendEmail() {
		String fileTitre = "LogTools";
		Intent sendCSV = new Intent(Intent.ACTION_SEND);
		sendCSV.setType("text/plain");
		sendCSV.putExtra(Intent.EXTRA_EMAIL, new String[] { "contact@company.example" });// envoie
																					// a...
		sendCSV.putExtra(Intent.EXTRA_SUBJECT, new String(fileTitre));

		// recup la date système
		Calendar c = Calendar.getInstance();
		String messageDate = "";
		int jour = c.get(Calendar.DATE);
		// Each field is padded to two digits by hand, giving DD/MM/YYYY HH:MM:SS and a blank line,
		// e.g. hour 9 and minute 7 give " 09:07".
		if (jour < 10) {
			messageDate += "Date/heure du message : 0" + String.valueOf(jour);
		} else {
			messageDate += "Date/heure du message : " + String.valueOf(jour);
		}
		// Calendar.MONTH counts from 0, so index 2 becomes "/03".
		int mois = (c.get(Calendar.MONTH)) + 1;
		if (mois < 10) {
			messageDate += "/0" + String.valueOf(mois);
		} else {
			messageDate += "/" + String.valueOf(mois);
		}
		int annee = c.get(Calendar.YEAR);
		if (annee < 9) {
			messageDate += "/200" + String.valueOf(annee);
		} else {
			messageDate += "/" + String.valueOf(annee);
		}
		// end recup la date système

		// recup l'heure système
		int heure = c.get(Calendar.HOUR_OF_DAY);
		// HOUR_OF_DAY runs from 0 to 23, so the time uses a 24-hour clock.
		if (heure < 10) {
			messageDate += " 0" + String.valueOf(heure);
		} else {
			messageDate += " " + String.valueOf(heure);
		}
		int minute = c.get(Calendar.MINUTE);
		if (minute < 10) {
			messageDate += ":0" + String.valueOf(minute);
		} else {
			messageDate += ":" + String.valueOf(minute);
		}
		int seconde = c.get(Calendar.SECOND);
		if (seconde < 10) {
			messageDate += ":0" + String.valueOf(seconde);
		} else {
			messageDate += ":" + String.valueOf(seconde);
		}
		messageDate += "\n\n";
		sendCSV.putExtra(Intent.EXTRA_TEXT, messageDate.toString());
		startActivity(Intent.createChooser(sendCSV, "Partage du fichier CSV..."));
	}// fin send email

	private void vibreur() {
		Vibrator vb = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// Delay then on-time in milliseconds: start at once and vibrate 200 ms; repeat index -1
		// plays the pattern once.
		long pattern[] = { 0, 200 };
		vb.vibrate(pattern, -1);
	}

	/**
	 * Opens a PDF from a fixed subfolder of the public Documents directory, or toasts the file
	 * name when the file is absent.
	 */
	private void menuContact(final String file_pdf_a_ouvrir) {
		Uri path;

		File fichierAouvrir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
				"LOGISMA_VP/DOC/SOCIETE ISMA/" + file_pdf_a_ouvrir);
		if (fichierAouvrir.exists()) { // controle l'existence du fichier pour
										// lancer une application
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					path = FileProvider.getUriForFile(context.getApplicationContext(),
							"com.isma.logtools.fileprovider", new File(String.valueOf(fichierAouvrir)));
				} else {
					path = Uri.fromFile(new File(String.valueOf(fichierAouvrir)));// lecture fichier depuis le SDcard
				}

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(path, "application/pdf");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					// Gives the viewer temporary read access; only the content URI needs this
					// grant.
					intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}
				startActivity(intent);
			} catch (Exception e) {
				// Failures such as no installed PDF viewer (ActivityNotFoundException) or a path
				// FileProvider is not configured for end here and are shown as a toast.
				Toast.makeText(this, "Echec de la lecture : " + e.getMessage(), Toast.LENGTH_LONG).show();
			}
		} else {// afficher un message pour dire que le fichier est pas
				// present
			Toast.makeText(this, "Le fichier n'existe pas !\n" + fichierAouvrir.getName(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The up arrow acts as back; other items go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
